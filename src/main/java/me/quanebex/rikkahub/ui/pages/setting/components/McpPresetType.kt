/*
 * Transport kinds an MCP preset can declare for reaching its server.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

/**
 * MCP 传输类型
 */
enum class McpPresetType {
    SSE,
    STREAMABLE_HTTP
}
