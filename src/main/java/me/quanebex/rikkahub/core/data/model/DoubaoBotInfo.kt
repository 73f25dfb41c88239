package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.Serializable

/**
 * Bot 信息
 */
@Serializable
data class DoubaoBotInfo(
    val name: String,
    val avatar: String = "",
    val description: String = ""
)
