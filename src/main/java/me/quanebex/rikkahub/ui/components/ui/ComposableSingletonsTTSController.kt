package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.FastForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$TTSControllerKt` {
  /**
   * Both icons pass a null description. Any button hosting them needs its own accessible label, or
   * it is announced without a name.
   */
  internal val `lambda$_510130316`: @Composable () -> Unit = {
    Icon(Icons.Rounded.Close, null)
  }

  internal val `lambda$_46167023`: @Composable () -> Unit = {
    Icon(Icons.Rounded.FastForward, null)
  }
}
