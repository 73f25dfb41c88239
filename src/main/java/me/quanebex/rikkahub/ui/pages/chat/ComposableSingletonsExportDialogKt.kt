/*
 * Keeps one shared row-scoped composable that shows a literal Cancel label, usable as button
 * content.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$ExportDialogKt` {
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
