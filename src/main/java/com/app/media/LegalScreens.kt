/*
 * Shows the app's legal and consent UI: a consent dialog whose inline links hand off to caller
 * callbacks, a support dialog, and two full-screen document viewers. Both viewers share
 * LegalWebContent, which hosts a WebView and tracks loading and failure in Compose state. On retry
 * it asks its parent to reload, and the parent bumps a key so the content, state included, is
 * rebuilt and the page loads again. Navigation stays with the caller through the onBack, onAgree,
 * onReject and open callbacks.
 */
package com.app.media

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.app.media.ui.theme.MediaCoral
import com.app.media.ui.theme.MediaInk
import com.app.media.ui.theme.MediaMuted
import com.app.media.ui.theme.MediaPanel
import com.app.media.ui.theme.MediaTeal
import kotlinx.coroutines.delay

/**
 * Loaded by PrivacyPolicyScreen and also stored as the privacy link's annotation value in the
 * consent text. The click handler matches only on the tag, so it never reads this value.
 */
private const val PRIVACY_URL =
    "https://legal.example/common/media-assistant/privacy_policy.html"

/**
 * Back press, outside taps and dismiss requests do nothing, so the user leaves only through
 * onAgree or onReject. Opening a document does not close the dialog; the caller decides whether to
 * hide it.
 */
@Composable
fun PrivacyConsentDialog(
    onAgree: () -> Unit,
    onReject: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenAgreement: () -> Unit
) {
    // Each link sits between a push and a pop, so its annotation covers exactly the styled title
    // text. The two link ranges do not overlap, so one tap fires at most one of the two open
    // callbacks.
    val annotated = buildAnnotatedString {
        append("欢迎使用简媒格式助手。请阅读并同意")
        pushStringAnnotation("agreement", "user_agreement")
        withStyle(SpanStyle(color = MediaTeal, textDecoration = TextDecoration.Underline)) { append("《用户协议》") }
        pop()
        append("和")
        pushStringAnnotation("privacy", PRIVACY_URL)
        withStyle(SpanStyle(color = MediaTeal, textDecoration = TextDecoration.Underline)) { append("《隐私政策》") }
        pop()
        append("后继续使用。所有媒体文件均在本机处理。")
    }
    // A tap is turned into a character offset and checked against each tag. A tap on plain text
    // matches neither tag, so nothing is called.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("同意后继续使用", fontWeight = FontWeight.Bold) },
        text = {
            ClickableText(
                text = annotated,
                style = MaterialTheme.typography.bodyMedium.copy(color = MediaInk, textAlign = TextAlign.Center),
                onClick = { offset ->
                    annotated.getStringAnnotations("privacy", offset, offset).firstOrNull()?.let { onOpenPrivacy() }
                    annotated.getStringAnnotations("agreement", offset, offset).firstOrNull()?.let { onOpenAgreement() }
                }
            )
        },
        confirmButton = { TextButton(onClick = onAgree) { Text("同意并继续", color = MediaTeal, fontWeight = FontWeight.Bold) } },
        dismissButton = { TextButton(onClick = onReject) { Text("不同意", color = MediaMuted) } },
        containerColor = MediaPanel,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}

/**
 * Back press or an outside tap calls onDismiss, and so does the decline button; only the confirm
 * button calls onConfirm. The card is capped at 348dp wide.
 */
@Composable
fun SupportRewardDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        val shape = RoundedCornerShape(30.dp)
        Box(
            modifier = Modifier
                .widthIn(max = 348.dp)
                .fillMaxWidth()
                .clip(shape)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(Color(0x5264DDF2), Color(0x36159FC4), Color(0x4864DDF2))
                    )
                )
        ) {
            // The column has a fixed height, so the weighted spacer below takes the leftover space
            // and pins the button row to the bottom edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(348.dp)
                    .padding(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.media_icon_audio),
                    contentDescription = null,
                    modifier = Modifier
                        .height(82.dp)
                        .fillMaxWidth(0.34f),
                    contentScale = ContentScale.Fit
                )

                Spacer(Modifier.height(48.dp))

                Text(
                    text = "支持简媒格式助手",
                    color = MediaInk,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )

                Spacer(Modifier.height(10.dp))

                Text(
                    text = "观看一段激励广告，支持我们继续完善本地媒体转换体验。",
                    color = MediaMuted,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.weight(1f))

                // Both buttons have weight 1f, so they split the width left after the 10dp gap
                // evenly.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("暂不支持", color = MediaMuted)
                    }

                    Button(
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = MediaCoral)
                    ) {
                        Text("我要支持", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

@Composable
fun PrivacyPolicyScreen(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    // Starts at 0, and each retry adds one, for example 0 to 1. Because the new key differs from
    // the old one, the old WebView is discarded along with its loading and failure state.
    var reloadKey by remember { mutableIntStateOf(0) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .windowInsetsPadding(WindowInsets.safeDrawing),
        horizontalAlignment = Alignment.Start
    ) {
        // Header with a fixed 56dp height. The web content below gets the rest of the height
        // through weight(1f).
        Row(Modifier.fillMaxWidth().height(56.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("‹", modifier = Modifier.clickable(onClick = onBack).padding(horizontal = 18.dp), color = MediaInk, style = MaterialTheme.typography.headlineLarge)
            Text("隐私协议", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, color = MediaInk)
        }
        // A new key recreates the web content, which reloads the page.
        key(reloadKey) {
            LegalWebContent(url = PRIVACY_URL, modifier = Modifier.fillMaxWidth().weight(1f)) { reloadKey += 1 }
        }
    }
}

/**
 * Same layout and reload mechanism as PrivacyPolicyScreen, but the page comes from the app's
 * bundled assets instead of the network. The 20-second timeout in LegalWebContent still applies.
 */
@Composable
fun UserAgreementScreen(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    var reloadKey by remember { mutableIntStateOf(0) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .windowInsetsPadding(WindowInsets.safeDrawing),
        horizontalAlignment = Alignment.Start
    ) {
        Row(Modifier.fillMaxWidth().height(56.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("‹", modifier = Modifier.clickable(onClick = onBack).padding(horizontal = 18.dp), color = MediaInk, style = MaterialTheme.typography.headlineLarge)
            Text("用户协议", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, color = MediaInk)
        }
        // A new key recreates the web content, which reloads the page.
        key(reloadKey) {
            LegalWebContent(url = "file:///android_asset/user.html", modifier = Modifier.fillMaxWidth().weight(1f)) { reloadKey += 1 }
        }
    }
}

/**
 * Hosts one WebView for url, with a spinner on top while loading and a message with a retry button
 * after a failure. Nothing resets this state in place, so onRetry depends on the caller recreating
 * the composable.
 */
@Composable
private fun LegalWebContent(url: String, modifier: Modifier, onRetry: () -> Unit) {
    // Starts true, so the spinner shows and the timeout starts on first composition. It becomes
    // false on page finish, on a main-frame error or on timeout.
    var loading by remember { mutableStateOf(true) }
    // Null means no error, and non-null text shows the failure panel. Nothing here clears it, so
    // only a rebuild through onRetry removes it.
    var webFailure by remember { mutableStateOf<String?>(null) }
    // Lets the timeout reach the WebView. On release it is cleared only if it still points to the
    // released instance, so a newer view is not lost.
    var activeWebView by remember { mutableStateOf<WebView?>(null) }

    // Give up after 20 seconds if the page is still loading.
    LaunchedEffect(loading) {
        // The effect restarts whenever loading changes. When loading turns false, the pending
        // delay is cancelled, so a page that finishes within 20 seconds never shows the timeout
        // message.
        if (!loading) return@LaunchedEffect
        delay(20_000)
        webFailure = "加载超时，请检查网络后重试。"
        loading = false
        // If the view was already released, activeWebView is null and the ?. call skips the stop.
        activeWebView?.stopLoading()
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // onRelease stops and destroys the WebView when it leaves composition, including when a
        // new key replaces it on retry.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // Recorded inside the factory so the timeout effect can reach this exact
                    // instance.
                    activeWebView = this
                    setBackgroundColor(android.graphics.Color.WHITE)
                    // Scripts and DOM storage are enabled for every page loaded here, whether
                    // remote or bundled.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            // This can also fire after a failed load. It only clears the spinner
                            // and leaves any failure message showing.
                            loading = false
                        }

                        override fun onReceivedError(
                            view: WebView?,
                            request: WebResourceRequest?,
                            error: WebResourceError?
                        ) {
                            // Errors from subresources such as images or scripts are ignored; only
                            // a failed main document shows the failure panel. A null description
                            // falls back to the generic text.
                            if (request?.isForMainFrame == true) {
                                webFailure = error?.description?.toString() ?: "加载失败"
                                loading = false
                            }
                        }
                    }
                    // Runs once in the factory, and recomposition does not run the factory again.
                    // A different url therefore takes effect only after a rebuild.
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = {
                it.stopLoading()
                it.destroy()
                if (activeWebView === it) activeWebView = null
            }
        )
        // In practice the spinner and the failure panel never show together, because every path
        // that sets webFailure also sets loading to false.
        if (loading) {
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = MediaCoral)
                Spacer(Modifier.height(12.dp))
                Text("正在加载协议…", color = MediaInk)
            }
        }
        webFailure?.let { message ->
            Column(modifier = Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(message, color = MediaInk, textAlign = TextAlign.Center)
                Spacer(Modifier.height(12.dp))
                // Calls the caller's retry, which rebuilds this composable with fresh state and a
                // new WebView.
                Button(onClick = onRetry) { Text("重新加载") }
            }
        }
    }
}
