package me.quanebex.ai.ui

import kotlinx.serialization.Serializable

/**
 * 使用的世界书条目信息
 *
 * @param lorebookName 世界书名称
 * @param lorebookCover 世界书封面（Avatar 的 JSON），没有时为 null
 * @param entryIndex 条目在世界书中的序号，从 0 开始
 */
@Serializable
data class UsedLorebookEntry(
    val lorebookName: String,
    val lorebookCover: String? = null,
    val entryIndex: Int,
)
