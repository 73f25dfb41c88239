/*
 * Keeps two icon lambdas, close and fast-forward, each built once when the object is first
 * accessed.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.FastForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$TTSControllerKt` {
  /**
   * Both icons pass a null content description, which marks them as decorative to accessibility
   * services.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Close, null)
  }

  internal val fastForwardIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.FastForward, null)
  }
}
