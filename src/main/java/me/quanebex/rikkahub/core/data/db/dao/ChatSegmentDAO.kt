/*
 * Room access to chat segments, the summarized slices of conversations that serve as segment
 * memories: per conversation in message order, per assistant, by time range, and the light
 * projection that retrieval scores on.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.ChatSegmentEntity
import me.quanebex.rikkahub.core.data.db.entity.SegmentEmbeddingProjection

/**
 * Room supplies the implementation, and the two Flow methods emit a fresh list whenever
 * chat_segments is written.
 */
@Dao
interface ChatSegmentDAO {
    /**
     * REPLACE deletes any row that clashes on a unique key and inserts the new one, so inserting a
     * segment with an existing key overwrites it; the Long returned is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSegment(segment: ChatSegmentEntity): Long

    @Query("SELECT * FROM chat_segments WHERE conversation_id = :conversationId ORDER BY start_index ASC")
    suspend fun getSegmentsByConversation(conversationId: String): List<ChatSegmentEntity>

    /**
     * There is no ORDER BY, so rows come in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM chat_segments WHERE assistant_id = :assistantId")
    suspend fun getSegmentsByAssistant(assistantId: String): List<ChatSegmentEntity>

    /**
     * Only end_time is tested, and both bounds are included: with startTime 100 and endTime 200,
     * segments ending at 100 or 200 match and one ending at 201 does not, whenever it began.
     */
    @Query(
        "SELECT * FROM chat_segments WHERE assistant_id = :assistantId AND end_time >= :startTime " +
            "AND end_time <= :endTime ORDER BY end_time ASC"
    )
    suspend fun getSegmentsByAssistantAndTimeRange(assistantId: String, startTime: Long, endTime: Long): List<ChatSegmentEntity>

    /**
     * Newest-ending segments come first, the reverse of the time-range query.
     */
    @Query("SELECT * FROM chat_segments WHERE assistant_id = :assistantId ORDER BY end_time DESC")
    fun getSegmentsByAssistantFlow(assistantId: String): Flow<List<ChatSegmentEntity>>

    @Query("SELECT * FROM chat_segments WHERE conversation_id = :conversationId ORDER BY start_index ASC")
    fun getSegmentsByConversationFlow(conversationId: String): Flow<List<ChatSegmentEntity>>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM chat_segments WHERE id = :id")
    suspend fun getSegmentById(id: Int): ChatSegmentEntity?

    /**
     * Null when the conversation has no segment yet.
     */
    @Query("SELECT MAX(end_index) FROM chat_segments WHERE conversation_id = :conversationId")
    suspend fun getLatestSegmentEndIndex(conversationId: String): Int?

    @Query(
        "SELECT id, embedding, embedding_model_id, keywords, end_time as timestamp, conversation_id " +
            "FROM chat_segments WHERE assistant_id = :assistantId"
    )
    /**
     * end_time is aliased as timestamp so the projection reads it under that name; only these six
     * columns are read across all of an assistant's segments.
     */
    suspend fun getSegmentProjections(assistantId: String): List<SegmentEmbeddingProjection>

    /**
     * Ids with no row are left out, and the result does not follow the order of ids.
     */
    @Query("SELECT * FROM chat_segments WHERE id IN (:ids)")
    suspend fun getSegmentsByIds(ids: List<Int>): List<ChatSegmentEntity>

    /**
     * Deleting for a conversation with no segments changes nothing.
     */
    @Query("DELETE FROM chat_segments WHERE conversation_id = :conversationId")
    suspend fun deleteSegmentsByConversation(conversationId: String)

    @Query("DELETE FROM chat_segments WHERE assistant_id = :assistantId")
    suspend fun deleteSegmentsByAssistant(assistantId: String)

    @Query("DELETE FROM chat_segments WHERE id = :id")
    suspend fun deleteSegmentById(id: Int)

    /**
     * The increment happens inside SQL, so concurrent callers never read and write back a stale
     * count; an unknown id changes nothing.
     */
    @Query("UPDATE chat_segments SET recall_count = recall_count + 1 WHERE id = :id")
    suspend fun incrementRecallCount(id: Int)
}
