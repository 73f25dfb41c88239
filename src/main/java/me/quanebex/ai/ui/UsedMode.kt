package me.quanebex.ai.ui

import kotlinx.serialization.Serializable

/**
 * 使用的模式信息
 *
 * @param modeId 模式ID
 * @param modeName 模式显示名称
 * @param modeIcon 模式图标
 * @param priority 模式优先级
 * @param activationReason 激活原因
 */
@Serializable
data class UsedMode(
    val modeId: String,
    val modeName: String,
    val modeIcon: String? = null,
    val priority: Int = 0,
    val activationReason: String? = null
)
