/*
 * Lists five chat activity kinds, with remaining tools grouped under TOOL_OTHER.
 */
package me.quanebex.rikkahub.ui.components.chat

enum class ActivityType {
    REASONING,
    SEARCH,
    PYTHON,
    MCP,
    TOOL_OTHER,
}
