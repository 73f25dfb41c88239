/*
 * Holds Compose lambdas that each show one localized string, for the background picker's buttons
 * and title. Because they live in an object, each lambda is built once and the same instance is
 * passed on every recomposition.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R

// Shared button and title contents used by the background picker.
internal object ComposableSingletonsBackgroundPickerKt {
  /**
   * The RowScope receiver lets these lambdas fill row-scoped content slots, such as a button's
   * content.
   */
  internal val lambda_cancel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.assistant_page_cancel))
  }

  internal val lambda_enterImageUrl: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.assistant_page_enter_image_url))
  }

  internal val lambda_removeBackground: @Composable RowScope.() -> Unit =
      {
      Text(stringResource(R.string.assistant_page_remove_background))
  }

  internal val lambda_remove: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.assistant_page_remove))
  }

  internal val lambda_selectFromGallery: @Composable RowScope.() -> Unit =
      {
      Text(stringResource(R.string.assistant_page_select_from_gallery))
  }

  /**
   * This one has no receiver, so it fits slots typed as a plain composable, such as a dialog
   * title.
   */
  internal val lambda_selectBackground: @Composable () -> Unit = {
      Text(stringResource(R.string.assistant_page_select_background))
  }
}
