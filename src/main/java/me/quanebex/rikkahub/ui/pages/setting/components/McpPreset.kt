package me.quanebex.rikkahub.ui.pages.setting.components

/**
 * MCP 服务预设配置
 *
 * @param name 服务显示名称
 * @param url MCP 服务地址
 * @param type 传输类型（SSE 或 STREAMABLE_HTTP）
 * @param description 服务简短描述
 * @param headers 可选的额外 HTTP 请求头
 * @param authHelpUrl 鉴权帮助页面（可选）
 */
data class McpPreset(
    val name: String,
    val url: String,
    val type: McpPresetType,
    val description: String? = null,
    val headers: List<Pair<String, String>> = emptyList(),
    val authHelpUrl: String? = null,
)
