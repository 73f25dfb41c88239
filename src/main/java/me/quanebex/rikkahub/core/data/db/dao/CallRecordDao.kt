/*
 * Declares the Room queries for call_records. These are Flow lists of an assistant's calls in four
 * sort orders or by conversation, one-shot lookups, and single-statement updates that move a call
 * through its lifecycle and manage its audio. Audio retention rests on three columns: audio holds
 * the path, audio_expires_at the cleanup deadline, and audio_forever a pin that the cleanup
 * queries skip. Each update writes its columns in one statement, so related fields never change
 * apart.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity

@Dao
interface CallRecordDao {
    /**
     * The Flow reruns the query whenever call_records changes; newest start_time first.
     */
    @Query("SELECT * FROM call_records WHERE assistant_id = :assistantId ORDER BY start_time DESC")
    fun getByAssistant(assistantId: String): Flow<List<CallRecordEntity>>

    /**
     * Calls of equal duration come back in no guaranteed order.
     */
    @Query("SELECT * FROM call_records WHERE assistant_id = :assistantId ORDER BY duration_ms DESC")
    fun getByAssistantLongestFirst(assistantId: String): Flow<List<CallRecordEntity>>

    @Query("SELECT * FROM call_records WHERE assistant_id = :assistantId ORDER BY duration_ms ASC")
    fun getByAssistantShortestFirst(assistantId: String): Flow<List<CallRecordEntity>>

    @Query("SELECT * FROM call_records WHERE assistant_id = :assistantId ORDER BY start_time ASC")
    fun getByAssistantOldestFirst(assistantId: String): Flow<List<CallRecordEntity>>

    /**
     * The correlated subquery keeps, for each assistant, the rows whose start_time equals that
     * assistant's latest. Two calls sharing that time both appear, and a NULL start_time never
     * equals the maximum.
     */
    @Query(
        """
        SELECT * FROM call_records
        WHERE assistant_id IN (
            SELECT assistant_id FROM call_records GROUP BY assistant_id
        ) AND start_time = (
            SELECT MAX(start_time) FROM call_records AS cr2
            WHERE cr2.assistant_id = call_records.assistant_id
        )
        """
    )
    fun getLatestByAllAssistants(): Flow<List<CallRecordEntity>>

    @Query("SELECT * FROM call_records")
    suspend fun getAll(): List<CallRecordEntity>

    /**
     * Rows left in a non-terminal status (CALLING / CONNECTED), e.g. after the process
     * died before the call could be finalized.
     */
    @Query("SELECT * FROM call_records WHERE status IN ('CALLING', 'CONNECTED')")
    suspend fun getLeftoverConnected(): List<CallRecordEntity>

    /**
     * Returns null when no record has that id.
     */
    @Query("SELECT * FROM call_records WHERE id = :callId")
    suspend fun getById(callId: String): CallRecordEntity?

    @Query("SELECT * FROM call_records WHERE id = :callId")
    fun getByIdFlow(callId: String): Flow<CallRecordEntity?>

    /**
     * REPLACE removes a conflicting row and inserts record whole, so values written earlier by the
     * targeted updates below are replaced by those in record.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(record: CallRecordEntity)

    /**
     * status is stored as given; the current status is not checked first.
     */
    @Query("UPDATE call_records SET status = :status, connected_at = :connectedAt WHERE id = :callId")
    suspend fun markConnected(callId: String, status: String, connectedAt: Long)

    /**
     * A null connectedAt, disconnectedAt or endReason stores SQL NULL, overwriting any earlier
     * value, such as the time set by markConnected.
     */
    @Query(
        "UPDATE call_records SET status = :status, connected_at = :connectedAt, disconnected_at = :disconnectedAt, duration_ms = :durationMs, end_reason = :endReason WHERE id = :callId"
    )
    suspend fun updateEnded(callId: String, status: String, connectedAt: Long?, disconnectedAt: Long?, durationMs: Long, endReason: String?)

    /** Lightweight status-only update. */
    @Query("UPDATE call_records SET status = :status WHERE id = :callId")
    suspend fun updateStatus(callId: String, status: String)

    /** Writes both the new status and the structured end reason in one statement. */
    @Query("UPDATE call_records SET status = :status, end_reason = :endReason WHERE id = :callId")
    suspend fun updateStatusWithReason(callId: String, status: String, endReason: String?)

    /** Write both the audio path and its auto-cleanup deadline in one statement. */
    @Query("UPDATE call_records SET audio = :audio, audio_expires_at = :audioExpiresAt WHERE id = :callId")
    suspend fun updateAudio(callId: String, audio: String?, audioExpiresAt: Long?)

    /** Forever pin toggle. Pinning sets [audio_expires_at] to null so cleanup skips the row;
     * un-pinning leaves the deadline unchanged. */
    @Query("UPDATE call_records SET audio_forever = :forever, audio_expires_at = CASE WHEN :forever = 1 THEN NULL ELSE audio_expires_at END WHERE id = :callId")
    suspend fun updateForever(callId: String, forever: Int)

    /** Clear the audio path and reset audio_forever and audio_expires_at in one statement. */
    @Query("UPDATE call_records SET audio = NULL, audio_forever = 0, audio_expires_at = NULL WHERE id = :callId")
    suspend fun clearAudio(callId: String)

    /** Unpinned rows with audio whose cleanup deadline has passed. */
    @Query("SELECT * FROM call_records WHERE audio IS NOT NULL AND audio_forever = 0 AND audio_expires_at IS NOT NULL AND audio_expires_at <= :now")
    suspend fun getExpiredAudioRecords(now: Long): List<CallRecordEntity>

    /**
     * Returns every non-forever call record that references an audio path.
     */
    @Query("SELECT * FROM call_records WHERE audio IS NOT NULL AND audio_forever = 0")
    suspend fun getNonForeverAudioRecords(): List<CallRecordEntity>

    /** Every distinct audio path still referenced by a row; null paths are filtered out. */
    @Query("SELECT DISTINCT audio FROM call_records WHERE audio IS NOT NULL")
    suspend fun getReferencedAudioPaths(): List<String>

    /**
     * Only moves end_time forward: with end_time 5000, passing 4000 changes nothing and 6000
     * updates it. A row whose end_time is NULL is not updated, because a comparison with NULL is
     * never true.
     */
    @Query("UPDATE call_records SET end_time = :endTime WHERE id = :callId AND end_time < :endTime")
    suspend fun updateEndTimeIfLater(callId: String, endTime: Long)

    /** Refresh last_heartbeat_at of the call while it is still active. */
    @Query("UPDATE call_records SET last_heartbeat_at = :heartbeatAt WHERE id = :callId AND status IN ('CALLING', 'CONNECTED')")
    suspend fun touchHeartbeat(callId: String, heartbeatAt: Long)

    /** Set start_time, but only if the new value is earlier (or start_time is unset). */
    @Query("UPDATE call_records SET start_time = :startTime WHERE id = :callId AND (start_time IS NULL OR start_time > :startTime)")
    suspend fun updateStartTimeIfEarlier(callId: String, startTime: Long)

    @Query("DELETE FROM call_records WHERE id = :callId")
    suspend fun deleteById(callId: String)

    @Query("DELETE FROM call_records WHERE assistant_id = :assistantId")
    suspend fun deleteByAssistant(assistantId: String)

    /**
     * Clears the audio path of all transient rows.
     * Does NOT physically delete the audio file.
     */
    @Query("UPDATE call_records SET audio = NULL WHERE is_transient = 1")
    suspend fun clearAudioForTransient()

    /**
     * Room invalidates by table, so this reruns on any change to call_records, including rows of
     * other conversations.
     */
    @Query("SELECT * FROM call_records WHERE conversation_id = :conversationId")
    fun getByConversation(conversationId: String): Flow<List<CallRecordEntity>>

    /**
     * One-shot counterpart of getByConversation for callers that need a single snapshot.
     */
    @Query("SELECT * FROM call_records WHERE conversation_id = :conversationId")
    suspend fun getByConversationOnce(conversationId: String): List<CallRecordEntity>

    /** Records of several conversations at once. */
    @Query("SELECT * FROM call_records WHERE conversation_id IN (:conversationIds)")
    fun getByConversations(conversationIds: List<String>): Flow<List<CallRecordEntity>>
}
