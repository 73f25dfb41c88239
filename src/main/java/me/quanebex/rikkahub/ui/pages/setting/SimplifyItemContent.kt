/*
 * Draws the batch simplification result row at a list index, taking its checked state from
 * batchCheckedKeys and routing toggle and retry to the view model.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class SimplifyItemContent(
        private val items: List<McpSimplifyItemState>,
        private val vm: McpToolDescVM,
        private val uiState: State<McpToolDescUiState>,
) {
@Composable
operator fun invoke(
        scope: LazyItemScope,
        index: Int,
) {
        with(scope) {
                val item = items[index]
                // isRunning reads the single batchRunning flag, so every row gets the same value.
                McpBatchResultRow(
                        state = item,
                        checked = uiState.value.batchCheckedKeys.contains(item.key),
                        running = uiState.value.batchRunning,
                        onToggle = { vm.toggleBatchChecked(item.key) },
                        onRetry = { vm.retryBatchItem(item) },
                )
        }
}
}
