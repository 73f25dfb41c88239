package me.quanebex.rikkahub.data.ai.mcp

import kotlin.uuid.Uuid

/** A tool with the server it belongs to. */
data class McpToolRef(
    val serverId: Uuid,
    val serverName: String,
    val tool: McpTool,
)
