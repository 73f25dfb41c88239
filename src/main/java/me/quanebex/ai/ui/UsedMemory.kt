package me.quanebex.ai.ui

import kotlinx.serialization.Serializable

/**
 * 记忆使用信息
 */
@Serializable
data class UsedMemory(
    val memoryId: Int,
    val memoryContent: String,
    val memoryType: Int,
    val priority: Int = 0,
    val activationReason: String? = null
)
