package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * 角色扮演模式文本颜色规则
 */
@Serializable
data class RpStyleRule(
    val id: String = Uuid.random().toString(),
    val pattern: String = "*",
    val colorHex: String = "#808080", // 字体颜色
    val enabled: Boolean = true
)
