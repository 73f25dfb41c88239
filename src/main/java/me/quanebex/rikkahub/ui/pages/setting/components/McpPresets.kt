/*
 * The MCP servers the add dialog offers ready-made: public servers that need no key. Their address
 * only fills the editor; the user can change it before saving.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

internal val MCP_PRESETS = listOf(
    McpPreset(
        name = "DeepWiki",
        url = "https://mcp.deepwiki.com/mcp",
        type = McpPresetType.STREAMABLE_HTTP,
        description = "Documentation of public GitHub repositories",
    ),
    McpPreset(
        name = "Context7",
        url = "https://mcp.context7.com/mcp",
        type = McpPresetType.STREAMABLE_HTTP,
        description = "Up-to-date library documentation",
    ),
)
