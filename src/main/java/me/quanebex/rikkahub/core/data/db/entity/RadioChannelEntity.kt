/*
 * Describes one radio channel as a Room table row keyed by a string id. Each row holds display
 * text, an optional cover and icon, a channel-wide system prompt, the creator, a sort order, a
 * status and timestamps. The index leads with status and then updated_at, so queries that filter
 * on one status and sort or range by update time can use it.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 电台频道。
 */
@Entity(
    tableName = "RadioChannelEntity",
    indices = [Index(value = ["status", "updated_at"])],
)
data class RadioChannelEntity(
    @PrimaryKey val id: String,

    /** 频道名称 */
    @ColumnInfo("name")
    val name: String,

    /** 一句话介绍 */
    @ColumnInfo("description")
    val description: String = "",

    /** 频道封面，可为 null */
    @ColumnInfo("cover")
    val cover: String? = null,

    /** 频道图标，可为 null */
    @ColumnInfo("icon", defaultValue = "NULL")
    val icon: String? = null,

    /** 频道级系统提示词 */
    @ColumnInfo("system_prompt")
    val systemPrompt: String = "",

    /** 创建这个频道的 id */
    @ColumnInfo("creator_id")
    val creatorId: String,

    /** 排序序号 */
    @ColumnInfo("sort_order")
    val sortOrder: Int = 0,

    /** 状态，见 [RadioChannelStatus] */
    @ColumnInfo("status")
    val status: String = RadioChannelStatus.ACTIVE,

    @ColumnInfo("created_at")
    val createdAt: Long,

    @ColumnInfo("updated_at")
    val updatedAt: Long,
)
