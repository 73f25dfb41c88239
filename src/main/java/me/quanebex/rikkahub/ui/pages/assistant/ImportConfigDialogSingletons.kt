/*
 * Keeps the import config dialog's button bodies and title as single composable instances in one
 * object, reused on every recomposition. Their text is resolved through stringResource each time
 * one runs.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import me.quanebex.rikkahub.R

internal object ImportConfigDialogSingletons {
    val importLabelButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.import_label))
    }
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.cancel))
    }
    val dialogTitleText: @Composable () -> Unit = {
        Text(stringResource(id = R.string.import_config_dialog_title))
    }
}
