/*
 * Serializable enum of three header choices, encoded by constant name, so renaming a constant
 * changes the encoded value.
 */
package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

@Serializable
enum class NewChatHeaderStyle {
    NONE,           // 无
    GREETING,       // 问候语
    BIG_ICON,       // 大图标
}
