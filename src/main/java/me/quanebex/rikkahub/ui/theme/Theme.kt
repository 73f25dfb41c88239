/*
 * The app theme: Material 3 colours for light or dark, the dark flag that pages read through
 * LocalDarkMode, and a few extra palette colours (extendColors) that Material's scheme has no
 * role for. groupContainerColor is the container of cards that sit on a page among settings
 * groups: a step lower in dark mode so they stand off the black background, a step higher in light.
 */
package me.quanebex.rikkahub.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import me.quanebex.rikkahub.common.ui.theme.LocalDarkTheme

/** Whether the app is drawn dark; provided by [RikkahubTheme]. */
val LocalDarkMode = staticCompositionLocalOf { false }

/** Palette colours outside the Material scheme; the number is the shade, as in a colour ramp. */
@Immutable
data class ExtendColors(
    val gray6: Color,
    val red6: Color,
    val green6: Color,
)

private val LightExtendColors = ExtendColors(
    gray6 = Color(0xFF8A8A8E),
    red6 = Color(0xFFE5484D),
    green6 = Color(0xFF30A46C),
)

private val DarkExtendColors = ExtendColors(
    gray6 = Color(0xFF98989D),
    red6 = Color(0xFFFF6369),
    green6 = Color(0xFF3DD68C),
)

private val LocalExtendColors = staticCompositionLocalOf { LightExtendColors }

val MaterialTheme.extendColors: ExtendColors
    @Composable
    @ReadOnlyComposable
    get() = LocalExtendColors.current

@Composable
@ReadOnlyComposable
fun groupContainerColor(): Color =
    if (LocalDarkMode.current) {
        MaterialTheme.colorScheme.surfaceContainerLow
    } else {
        MaterialTheme.colorScheme.surfaceContainerHigh
    }

/**
 * 应用主题：RouteActivity 用它包住整个界面
 *
 * - darkTheme 决定配色，同时提供 LocalDarkMode / LocalDarkTheme 给页面读取
 * - 暗色模式下背景为纯黑，卡片用 groupContainerColor() 区分层级
 */
@Composable
fun RikkahubTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colorScheme = if (darkTheme) {
        darkColorScheme(background = Color.Black, surface = Color.Black)
    } else {
        lightColorScheme()
    }
    CompositionLocalProvider(
        LocalDarkMode provides darkTheme,
        LocalDarkTheme provides darkTheme,
        LocalExtendColors provides if (darkTheme) DarkExtendColors else LightExtendColors,
    ) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
