/*
 * Maps each ThemeStyle to a Material colour scheme plus two extra colours and installs both for
 * the content. GaldeTraTheme provides the extra colours through a composition local and wraps the
 * content in MaterialTheme. Composables read the extra colours back through
 * MaterialTheme.cocColors.
 */
package com.galdetra.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The app's colour themes, chosen in appearance settings. */
enum class ThemeStyle(val label: String) {
    CLASSIC("经典"),
    DARK("暗夜"),
    FOREST("森林"),
}

/** Colours beside the Material scheme: row dividers and the accent of controls. */
@Immutable
data class CocColors(val hairline: Color, val accent: Color)

/**
 * The default equals CLASSIC's pair, so reading it outside GaldeTraTheme still yields the classic
 * hairline and accent.
 */
private val LocalCocColors = staticCompositionLocalOf { CocColors(Color(0xFFE0DDD5), Color(0xFFE08A1E)) }

val MaterialTheme.cocColors: CocColors
    @Composable
    @ReadOnlyComposable
    get() = LocalCocColors.current

/**
 * Only primary, background and surface are set; all other roles keep the light or dark scheme
 * defaults.
 */
private fun schemeOf(style: ThemeStyle): Pair<ColorScheme, CocColors> = when (style) {
    ThemeStyle.CLASSIC -> lightColorScheme(
        primary = Color(0xFF8A4B00),
        background = Color(0xFFFBF8F2),
        surface = Color(0xFFFFFFFF),
    ) to CocColors(hairline = Color(0xFFE0DDD5), accent = Color(0xFFE08A1E))
    ThemeStyle.DARK -> darkColorScheme(
        primary = Color(0xFFFFB95C),
        background = Color(0xFF16181C),
        surface = Color(0xFF22252B),
    ) to CocColors(hairline = Color(0xFF3A3E46), accent = Color(0xFFFFB95C))
    ThemeStyle.FOREST -> lightColorScheme(
        primary = Color(0xFF2E6B3A),
        background = Color(0xFFF1F6EF),
        surface = Color(0xFFFFFFFF),
    ) to CocColors(hairline = Color(0xFFD3DFCF), accent = Color(0xFF3F8F4E))
}

@Composable
fun GaldeTraTheme(style: ThemeStyle, content: @Composable () -> Unit) {
    val (scheme, coc) = schemeOf(style)
    // staticCompositionLocalOf recomposes the whole subtree when the provided value changes, as
    // happens when the style switches.
    CompositionLocalProvider(LocalCocColors provides coc) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
