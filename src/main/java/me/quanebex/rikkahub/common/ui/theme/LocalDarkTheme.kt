/*
 * Composition local for whether the dark theme is active, defaulting to false.
 */
package me.quanebex.rikkahub.common.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

@Suppress("CompositionLocalAllowlist")
val LocalDarkTheme = staticCompositionLocalOf { false }
