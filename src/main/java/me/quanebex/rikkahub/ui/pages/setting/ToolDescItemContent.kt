/*
 * Draws the tool description card at a list index, passing view model state flags and action
 * callbacks to McpToolDescItemCard.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

class ToolDescItemContent(
        private val items: List<McpToolDescItem>,
        private val vm: McpToolDescVM,
        private val uiState: State<McpToolDescUiState>,
        private val pendingResetKey: MutableState<String?>,
) {

/**
 * Reset only stores the item's key in pendingResetKey rather than calling the view model.
 */
@Composable
operator fun invoke(scope: LazyItemScope, index: Int) {
	// The scope receiver is required for Modifier.animateItem, an extension on LazyItemScope.
	with(scope) {
		val item = items[index]
		// Each flag reads uiState.value during composition, so state changes recompose this row.
		McpToolDescItemCard(
			item = item,
			batchMode = uiState.value.batchSelectionMode,
			batchSelected = uiState.value.batchSelectedKeys.contains(item.key),
			simplifying = uiState.value.simplifyingKeys.contains(item.key),
			onToggleSelect = { vm.toggleBatchSelect(item.key) },
			onEdit = { newDesc -> vm.updateDescription(item, newDesc) },
			onSimplify = { vm.simplifySingle(item) },
			onReset = { pendingResetKey.value = item.key },
			modifier = Modifier.animateItem()
		)
	}
}
}
