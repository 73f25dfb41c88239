/*
 * Outcome of simplifying one server tool's original text.
 */
package me.quanebex.rikkahub.ui.pages.setting

import kotlin.uuid.Uuid

data class McpSimplifyItemState(
    val key: String,
    val serverId: Uuid,
    val serverName: String,
    val toolName: String,
    val originalText: String,
    val simplifiedText: String? = null,
    val error: String? = null,
) {
    /**
     * Success depends only on simplifiedText being non-null; error is not consulted.
     */
    val isSuccess: Boolean get() = simplifiedText != null
}
