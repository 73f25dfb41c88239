/*
 * Stores one radio episode under a channel, with its title, body text, creator, status, visibility
 * and timestamps. A new row defaults to DRAFT and PUBLIC, with no publish time. The first index
 * serves per-channel listings filtered by status and visibility and ordered by update time. The
 * second index serves per-creator listings ordered by update time.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 电台集，挂在频道下。
 */
@Entity(
    tableName = "RadioEpisodeEntity",
    indices = [
        Index(value = ["channel_id", "status", "visibility", "updated_at"]),
        Index(value = ["creator_agent_id", "updated_at"]),
    ],
)
/**
 * liked is an integer flag with a default of 0.
 */
data class RadioEpisodeEntity(
    @PrimaryKey val id: String,

    /** 所属频道 id */
    @ColumnInfo("channel_id")
    val channelId: String,

    /** 单期标题 */
    @ColumnInfo("title")
    val title: String,

    /** 正文 */
    @ColumnInfo("content")
    val content: String = "",

    /** 创作者 id */
    @ColumnInfo("creator_agent_id")
    val creatorAgentId: String,

    /** 状态：DRAFT / PUBLISHED（见 [RadioEpisodeStatus]），默认 DRAFT */
    @ColumnInfo("status")
    val status: String = RadioEpisodeStatus.DRAFT,

    /** 可见性：PRIVATE / PUBLIC，见 [RadioEpisodeVisibility]。默认 PUBLIC。 */
    @ColumnInfo("visibility")
    val visibility: String = RadioEpisodeVisibility.PUBLIC,

    @ColumnInfo("created_at")
    val createdAt: Long,

    @ColumnInfo("updated_at")
    val updatedAt: Long,

    /** 发布时间，可为 null */
    @ColumnInfo("published_at")
    val publishedAt: Long? = null,

    /** 好评标记 */
    @ColumnInfo("liked")
    val liked: Int = 0,
)
