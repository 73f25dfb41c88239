/*
 * Keeps the call history page's back button and sort icon as singleton composable lambdas, which
 * are reused unchanged across recompositions.
 */
package me.quanebex.rikkahub.ui.pages.call

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Sort
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import me.quanebex.rikkahub.ui.components.nav.BackButton

object ComposableSingletonsHistoryCallPageKt {
  internal val historyBackButtonLambda: @Composable () -> Unit = {
    BackButton()
  }

  /**
   * A null content description gives the icon no accessibility label.
   */
  internal val sortIconLambda: @Composable () -> Unit = {
    Icon(Icons.Rounded.Sort, contentDescription = null)
  }
}
