/*
 * Robolectric tests that follow the consent dialog's links into the agreement and privacy pages.
 * They check which URL the WebView loads, how back navigation returns, and how the loading, error
 * and timeout states appear. A link is reached by tapping inside the laid-out consent text, and
 * the WebView is found by walking the activity's view tree. Load events are replayed by calling
 * the WebViewClient held by the shadow directly, with hand-made requests and errors. Each test
 * starts from a fresh MainActivity showing the consent page.
 */
package com.app.media

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.view.children
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LegalPagesTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * This is both the URL the privacy page must load and the URL the fake requests report.
     */
    private val privacyUrl = "https://legal.example/common/media-assistant/privacy_policy.html"

    /** Taps the middle of [label] in the consent text, where its link annotation lies. */
    private fun tapConsentLink(label: String) {
        // The substring match must hit exactly one node, the consent body text, for single() below
        // to pass.
        val node = composeRule.onNodeWithText("欢迎使用", substring = true)
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the node's text layout, which gives
        // positions for each character.
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        val layout = layouts.single()
        // Picks a character inside the label, so the tap lands on its link; for example, "《用户协议》"
        // starting at index 20 has length 6, so middle is 23.
        val middle = layout.layoutInput.text.text.indexOf(label) + label.length / 2
        node.performTouchInput { click(layout.getBoundingBox(middle).center) }
        composeRule.waitForIdle()
    }

    private fun webView(): WebView {
        // Depth-first search that returns the first WebView found, or null, in which case the !!
        // below throws.
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        return find(composeRule.activity.window.decorView)!!
    }

    /**
     * Only mainFrame varies between requests; the tests expect main-frame errors to replace the
     * page and subresource errors to be ignored.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(privacyUrl)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A null description exercises the screen's fallback failure text.
     */
    private fun error(description: String?) = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription(): CharSequence? = description
    }

    private fun playError(mainFrame: Boolean, description: String?) {
        val view = webView()
        // Calls the client the screen installed, as the WebView would on a failed load, then waits
        // so Compose recomposes before the next assertion.
        shadowOf(view).webViewClient.onReceivedError(view, request(mainFrame), error(description))
        composeRule.waitForIdle()
    }

    @Test
    fun agreementLinkOpensBundledAgreementAndSystemBackReturns() {
        tapConsentLink("《用户协议》")
        composeRule.onNodeWithText("用户协议").assertIsDisplayed()
        // The agreement comes from the app's bundled assets, not from the network.
        assertEquals("file:///android_asset/user.html", shadowOf(webView()).lastLoadedUrl)
        val page = composeRule.activity.assets.open("user.html").bufferedReader().readText()
        assertTrue(page.contains("<title>用户协议</title>"))
        // Unlike pressBack, this does not throw if the press would leave the app, so the test can
        // go on to check that the consent dialog is back.
        Espresso.pressBackUnconditionally()
        composeRule.onNodeWithText("同意后继续使用").assertIsDisplayed()
    }

    @Test
    fun privacyLinkOpensPrivacyUrlAndArrowReturns() {
        tapConsentLink("《隐私政策》")
        composeRule.onNodeWithText("隐私协议").assertIsDisplayed()
        assertEquals(privacyUrl, shadowOf(webView()).lastLoadedUrl)
        composeRule.onNodeWithText("‹").performClick()
        composeRule.onNodeWithText("同意后继续使用").assertIsDisplayed()
    }

    @Test
    fun spinnerShowsUntilFinishAndSubresourceFailureShowsNothing() {
        tapConsentLink("《隐私政策》")
        composeRule.onNodeWithText("正在加载协议…").assertIsDisplayed()
        // A subresource failure must leave the spinner up and show no error text.
        playError(mainFrame = false, description = "net::ERR_FAILED")
        composeRule.onNodeWithText("net::ERR_FAILED").assertDoesNotExist()
        composeRule.onNodeWithText("正在加载协议…").assertIsDisplayed()
        val view = webView()
        shadowOf(view).webViewClient.onPageFinished(view, privacyUrl)
        composeRule.waitForIdle()
        composeRule.onNodeWithText("正在加载协议…").assertDoesNotExist()
        // A finished page starts no timeout.
        composeRule.mainClock.advanceTimeBy(21_000)
        composeRule.onNodeWithText("加载超时，请检查网络后重试。").assertDoesNotExist()
    }

    @Test
    fun mainFrameFailureShowsItsDescriptionOrFallbackAndRetryReloads() {
        tapConsentLink("《隐私政策》")
        playError(mainFrame = true, description = "net::ERR_NAME_NOT_RESOLVED")
        composeRule.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertIsDisplayed()
        composeRule.onNodeWithText("正在加载协议…").assertDoesNotExist()
        val failed = webView()
        composeRule.onNodeWithText("重新加载").performClick()
        composeRule.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertDoesNotExist()
        composeRule.onNodeWithText("正在加载协议…").assertIsDisplayed()
        // Retry must build a new WebView rather than reload the failed one.
        assertNotSame(failed, webView())
        assertEquals(privacyUrl, shadowOf(webView()).lastLoadedUrl)
        // With no description the screen falls back to "加载失败".
        playError(mainFrame = true, description = null)
        composeRule.onNodeWithText("加载失败").assertIsDisplayed()
    }

    @Test
    fun stillLoadingAfterTwentySecondsShowsTimeout() {
        tapConsentLink("《用户协议》")
        // At 19 seconds no timeout is shown yet; the extra 1.5 seconds below crosses the limit,
        // which lies between 19 and 20.5 seconds.
        composeRule.mainClock.advanceTimeBy(19_000)
        composeRule.onNodeWithText("加载超时，请检查网络后重试。").assertDoesNotExist()
        composeRule.mainClock.advanceTimeBy(1_500)
        composeRule.onNodeWithText("加载超时，请检查网络后重试。").assertIsDisplayed()
        composeRule.onNodeWithText("正在加载协议…").assertDoesNotExist()
        composeRule.onNodeWithText("重新加载").assertIsDisplayed()
    }
}
