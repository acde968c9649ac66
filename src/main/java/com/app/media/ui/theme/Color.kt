/*
 * Fixed ARGB color constants; only some of them are mapped into the light Material scheme.
 */
package com.app.media.ui.theme

import androidx.compose.ui.graphics.Color

val MediaCream = Color(0xFFF2FCFF)
val MediaInk = Color(0xFF274263)
val MediaMuted = Color(0xFF6A7D89)
val MediaCoral = Color(0xFFFF735E)
val MediaCoralSoft = Color(0xFFFFDFD4)
val MediaTeal = Color(0xFF008AA0)
val MediaTealSoft = Color(0xFFDDFBFF)
val MediaBlue = Color(0xFF52B8E9)
val MediaLine = Color(0xFF0B8297)
/**
 * The only color with partial alpha (0xCC), so whatever lies beneath shows faintly through it.
 */
val MediaPanel = Color(0xCCF8FEFF)
