/*
 * Wraps content in MaterialTheme with one fixed light color scheme and the Typography value, with
 * no dark or dynamic variant.
 */
package com.app.media.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColorScheme = lightColorScheme(
    primary = MediaCoral,
    onPrimary = MediaPanel,
    secondary = MediaTeal,
    tertiary = MediaBlue,
    background = MediaCream,
    onBackground = MediaInk,
    surface = MediaPanel,
    onSurface = MediaInk,
)

@Composable
fun MediaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = Typography,
        content = content,
    )
}
