/*
 * Provides an add icon and the text lambdas for a tag input dialog, each reading its text from
 * string resources at composition time so it follows the current locale. The icon and the dialog
 * title, label and placeholder take no receiver, while the confirm and cancel labels require a
 * RowScope receiver.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R

internal object `ComposableSingletons$TagListKt` {
  /**
   * Padding comes before size, so the 16 dp icon sits in a 28 dp box (6 dp per side), tinted with
   * the theme's primary color and carrying a spoken description.
   */
  internal val addIcon: @Composable () -> Unit = {
    Icon(
      Icons.Rounded.Add,
      stringResource(R.string.add),
      Modifier.padding(6.dp).size(16.dp),
      MaterialTheme.colorScheme.primary
    )
  }

  internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
  }

  internal val tagInputDialogTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.tag_input_dialog_title))
  }

  internal val tagInputLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.tag_input_dialog_label))
  }

  internal val tagInputPlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.tag_input_dialog_placeholder))
  }
}
