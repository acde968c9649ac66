/*
 * Robolectric tests of MainActivity's start flow: the consent dialog at launch, rejection
 * finishing the activity, agreeing to reach the support dialog, and the support dialog closing
 * either way. Each test gets a fresh activity from the compose rule.
 */
package com.app.media

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun consentDialogShowsAtStartAndBackLeavesItOpen() {
        composeRule.onNodeWithText("同意后继续使用").assertIsDisplayed()
        // Back must neither close the consent dialog nor finish the activity.
        Espresso.pressBackUnconditionally()
        composeRule.onNodeWithText("同意后继续使用").assertIsDisplayed()
        assertFalse(composeRule.activity.isFinishing)
    }

    @Test
    fun rejectFinishesTheActivity() {
        // The activity is captured before the click, because the check that follows is on that
        // same instance finishing.
        val activity = composeRule.activity
        composeRule.onNodeWithText("不同意").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreeShowsSupportDialogAndNotNowClosesIt() {
        composeRule.onNodeWithText("同意并继续").performClick()
        composeRule.onNodeWithText("同意后继续使用").assertDoesNotExist()
        composeRule.onNodeWithText("支持简媒格式助手").assertIsDisplayed()
        composeRule.onNodeWithText("暂不支持").performClick()
        composeRule.onNodeWithText("支持简媒格式助手").assertDoesNotExist()
    }

    @Test
    fun supportWatchesTheRewardedAdAndThanksTheUser() {
        composeRule.onNodeWithText("同意并继续").performClick()
        composeRule.onNodeWithText("我要支持").performClick()
        composeRule.onNodeWithText("支持简媒格式助手").assertDoesNotExist()
        // RewardedAds calls back at once here, so the toast exists as soon as the click returns.
        assertEquals("感谢您的支持！", ShadowToast.getTextOfLatestToast())
    }
}
