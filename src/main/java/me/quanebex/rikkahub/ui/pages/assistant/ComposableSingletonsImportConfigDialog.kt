/*
 * Holds reusable composable lambdas for the import config dialog's buttons and title, each
 * rendering one localized Text from a string resource.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R

// Shared composable content used by the import config dialog
internal object ComposableSingletonsImportConfigDialogKt {
    val ImportLabelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.import_label))
    }
    val CancelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.cancel))
    }
    /**
     * Takes no RowScope receiver, unlike the two button labels, so it fits a plain title slot.
     */
    val ImportConfigDialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.import_config_dialog_title))
    }
}
