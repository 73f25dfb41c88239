package me.quanebex.rikkahub.service

// 扩展通知信息数据类
data class NotificationInfo(
    val id: Int,
    val packageName: String,
    val title: String,
    val content: String,
    val postTime: Long
)
