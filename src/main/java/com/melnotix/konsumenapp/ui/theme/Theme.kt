/*
 * Builds the app's Material 3 theme from the palette in Color.kt and the type scale in Type.kt.
 * Two fixed colour schemes are kept, and JTLKonsumenTheme picks one by a boolean. It then wraps
 * content in MaterialTheme so descendants read colours and text styles from it.
 */
package com.melnotix.konsumenapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The container colours and the scrim are inline literals rather than palette constants, so
 * editing Color.kt does not change them.
 */
private val JtlLightColorScheme = lightColorScheme(
    primary = JtlOrange,
    onPrimary = JtlSurface,
    primaryContainer = Color(0xFFFFEEE0),
    onPrimaryContainer = JtlOrangeDark,
    secondary = JtlNavy,
    onSecondary = JtlSurface,
    secondaryContainer = Color(0xFFE8EEF5),
    onSecondaryContainer = JtlNavy,
    tertiary = JtlGold,
    onTertiary = JtlNavy,
    background = JtlBackground,
    onBackground = JtlTextPrimary,
    surface = JtlSurface,
    onSurface = JtlTextPrimary,
    surfaceVariant = JtlSurfaceCard,
    onSurfaceVariant = JtlTextSecondary,
    error = ColorError,
    onError = JtlSurface,
    outline = JtlBorder,
    outlineVariant = JtlDivider,
    scrim = Color(0x80000000)
)

/**
 * The dark scheme sets fewer roles, so unset ones such as tertiary, secondaryContainer and
 * outlineVariant keep darkColorScheme's defaults.
 */
private val JtlDarkColorScheme = darkColorScheme(
    primary = JtlOrangeLight,
    onPrimary = JtlNavy,
    primaryContainer = JtlOrangeDark,
    onPrimaryContainer = JtlSurface,
    secondary = JtlNavyLight,
    onSecondary = JtlSurface,
    background = JtlNavy,
    onBackground = JtlSurface,
    surface = JtlNavyMedium,
    onSurface = JtlSurface,
    onSurfaceVariant = JtlTextHint,
    error = ColorError,
    outline = JtlNavyLight
)

/**
 * darkTheme defaults to false and is not tied to the system setting here, so callers must pass
 * true to get the dark scheme.
 */
@Composable
fun JTLKonsumenTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) JtlDarkColorScheme else JtlLightColorScheme

    // No shapes argument is passed, so MaterialTheme's default shapes apply.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = JtlTypography,
        content = content
    )
}
