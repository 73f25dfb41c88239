/*
 * Stores one audit row for each radio episode deletion: the episode's id and title, its channel
 * and creator, who deleted it, why, and when. Separate indices on episode_id and creator_agent_id
 * let the log be searched by either field.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 电台集删除审计日志：记录一集被谁删、何时、什么原因。
 */
@Entity(
    tableName = "RadioEpisodeDeletionLogEntity",
    indices = [Index("episode_id"), Index("creator_agent_id")],
)
/**
 * operatorType holds a RadioOperatorType string. requestedByUser is an integer flag that defaults
 * to 0, and channelId may be null.
 */
data class RadioEpisodeDeletionLogEntity(
    @PrimaryKey val id: String,

    /** 被删除的剧集 id */
    @ColumnInfo("episode_id")
    val episodeId: String,

    /** 被删除剧集的标题 */
    @ColumnInfo("episode_title")
    val episodeTitle: String,

    /** 所属频道 id，可为 null */
    @ColumnInfo("channel_id")
    val channelId: String? = null,

    /** 剧集创建者 */
    @ColumnInfo("creator_agent_id")
    val creatorAgentId: String,

    /** 实际操作者 id */
    @ColumnInfo("operator_id")
    val operatorId: String,

    /** [RadioOperatorType]：'user' 或 'agent'。 */
    @ColumnInfo("operator_type")
    val operatorType: String,

    @ColumnInfo("reason")
    val reason: String = "",

    /** 是否由用户直接请求删除 */
    @ColumnInfo("requested_by_user")
    val requestedByUser: Int = 0,

    @ColumnInfo("deleted_at")
    val deletedAt: Long,
)
