/*
 * Holds a single composable lambda that draws the rounded share icon with a null content
 * description, so accessibility services treat it as decorative.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ShareSheetKt` {
  internal val shareIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Share, null)
  }
}
