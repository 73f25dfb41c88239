/*
 * Room row for a comment on a diary, keyed by a random UUID string and stamped with its creation
 * time in epoch milliseconds.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlin.uuid.Uuid

/**
 * Indexing diaryId lets queries filter comments by diary without a full scan.
 */
@Entity(tableName = "diary_comments", indices = [Index("diaryId")])
data class DiaryCommentEntity(
  @PrimaryKey
  val id: String = Uuid.random().toString(),
  val diaryId: String,
  val senderId: String,
  val replyToId: String? = null,
  val content: String,
  val createdAt: Long = System.currentTimeMillis(),
)
