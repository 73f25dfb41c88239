/*
 * Immutable state for a tool description screen: loaded items, search text, an optional server
 * filter, and key sets tracking in-progress simplification, batch selection and checked batch
 * results; loading starts true.
 */
package me.quanebex.rikkahub.ui.pages.setting

import kotlin.uuid.Uuid

data class McpToolDescUiState(
    val loading: Boolean = true,
    val items: List<McpToolDescItem> = emptyList(),
    val searchQuery: String = "",
    val selectedServerId: Uuid? = null,
    val simplifyingKeys: Set<String> = emptySet(),
    val batchSelectionMode: Boolean = false,
    val batchSelectedKeys: Set<String> = emptySet(),
    val batchRunning: Boolean = false,
    val batchResults: List<McpSimplifyItemState> = emptyList(),
    val batchCheckedKeys: Set<String> = emptySet(),
    val singlePreview: Pair<String, String>? = null,
)
