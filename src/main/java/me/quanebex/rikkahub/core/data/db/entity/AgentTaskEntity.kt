package me.quanebex.rikkahub.core.data.db.entity

import kotlinx.serialization.Serializable

/**
 * AI主动发信任务实体
 */
@Serializable
data class AgentTaskEntity(
    val id: Long = 0,

    val assistantId: String, // 关联的助手ID

    val taskType: String, // 任务类型

    val taskData: String, // 任务数据

    val scheduledTime: Long, // 计划执行时间

    val endTime: Long? = null, // 结束时间

    val repeatInterval: Long = 0, // 重复间隔

    val isExecuted: Boolean = false, // 是否已执行

    val createdAt: Long = System.currentTimeMillis(),

    val model: String? = null, // 模型
)
