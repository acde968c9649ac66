/*
 * Runs the app's start flow on one Compose screen, where a single remembered Page value picks what
 * is drawn. The flow opens on the consent dialog. From there the user can open the agreement or
 * privacy page and come back, or reject consent, which finishes the activity. Agreeing leads to
 * the support dialog, and dismissing it or finishing the rewarded ad moves to an empty page. The
 * callbacks passed to each composable make every page change, so adding a page means adding both
 * an enum value and a branch in the when.
 */
package com.app.media

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.app.media.ads.RewardedAds
import com.app.media.ui.theme.MediaTheme

/**
 * None draws nothing, so once the support step is left the surface stays blank.
 */
private enum class Page { Consent, Agreement, Privacy, Support, None }

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MediaTheme {
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // remember keeps the page across recompositions but not across activity
                    // recreation, so a configuration change starts again at the consent page.
                    var page by remember { mutableStateOf(Page.Consent) }
                    when (page) {
                        Page.Consent -> PrivacyConsentDialog(
                            onAgree = { page = Page.Support },
                            onReject = { finish() },
                            onOpenPrivacy = { page = Page.Privacy },
                            onOpenAgreement = { page = Page.Agreement }
                        )
                        Page.Agreement -> UserAgreementScreen(onBack = { page = Page.Consent })
                        Page.Privacy -> PrivacyPolicyScreen(onBack = { page = Page.Consent })
                        Page.Support -> SupportRewardDialog(
                            onDismiss = { page = Page.None },
                            onConfirm = {
                                RewardedAds.show(this) {
                                    // This runs only when RewardedAds reports the reward, so until
                                    // then the support dialog stays shown.
                                    page = Page.None
                                    Toast.makeText(this, "感谢您的支持！", Toast.LENGTH_SHORT).show()
                                }
                            }
                        )
                        Page.None -> {}
                    }
                }
            }
        }
    }
}
