package me.quanebex.rikkahub.data.ai.mcp

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * An MCP server the user added, as kept in Settings.mcpServers.
 */
@Serializable
data class McpServerConfig(
    val id: Uuid = Uuid.random(),
    val commonOptions: McpCommonOptions = McpCommonOptions(),
) {
    fun clone(id: Uuid = this.id, commonOptions: McpCommonOptions = this.commonOptions): McpServerConfig =
        copy(id = id, commonOptions = commonOptions)
}

/**
 * What every kind of server has: its name and the tools it last listed.
 */
@Serializable
data class McpCommonOptions(
    val name: String = "",
    val tools: List<McpTool> = emptyList(),
)

/**
 * A tool of an MCP server. [customDescription], when set, replaces the server's [description] in
 * what the model is told.
 */
@Serializable
data class McpTool(
    val name: String = "",
    val description: String? = null,
    val customDescription: String? = null,
)
