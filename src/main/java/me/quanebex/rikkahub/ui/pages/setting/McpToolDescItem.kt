/*
 * Wraps an McpTool with its server and the text being edited.
 */
package me.quanebex.rikkahub.ui.pages.setting

import kotlin.uuid.Uuid
import me.quanebex.rikkahub.data.ai.mcp.McpTool

data class McpToolDescItem(
    val serverId: Uuid,
    val serverName: String,
    val tool: McpTool,
    val editContent: String,
) {
    /**
     * Computed once at construction via mcpToolKey.
     */
    val key = mcpToolKey(serverId, tool.name)
    val originalDescription get() = tool.description.orEmpty()
    /**
     * True when customDescription is non-null, even if empty.
     */
    val isCustomized get() = tool.customDescription != null
}
