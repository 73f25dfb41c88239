/*
 * Draws one transcript row for a lazy-list index by looking up the entry in the list it was given.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class CallTranscriptItemContent(
    private val items: List<CallTranscriptEntry>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Every row gets the same false flag, whatever its index or role.
        TranscriptPanelRow(item.role, item.text, false)
    }
}
