/*
 * Composition local for the UI haptics flag, defaulting to enabled when not provided.
 */
package me.quanebex.rikkahub.common.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalUIHapticsEnabled = staticCompositionLocalOf { true }
