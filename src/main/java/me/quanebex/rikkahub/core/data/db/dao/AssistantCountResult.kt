package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.ColumnInfo

/**
 * 按助手统计的数量查询结果
 */
data class AssistantCountResult(
    @ColumnInfo(name = "assistant_id")
    val assistantId: String,
    @ColumnInfo(name = "count")
    val count: Int
)
