package me.quanebex.rikkahub.data.ai.tools

/**
 * 电台底层工具元信息。
 *
 * 这里保存的是“工具是什么、该怎么理解”，而不是完整 schema。
 */
data class RadioCatalogEntry(
    val name: String,
    val description: String,
)
