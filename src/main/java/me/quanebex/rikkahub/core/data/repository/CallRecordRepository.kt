/*
 * Wraps CallRecordDao so callers read and change call records through one object, and nearly every
 * method passes its arguments to the DAO unchanged. Suspend reads return one result. Flow reads
 * hand back the DAO's Flow for the caller to collect. Writes find a record by callId and change
 * chosen fields such as status, timestamps, heartbeat or audio. Only two methods add logic of
 * their own: the empty-list guard for multi-conversation queries and the read-then-clear step for
 * transient audio.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import me.quanebex.rikkahub.core.data.db.dao.CallRecordDao
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity

class CallRecordRepository(private val dao: CallRecordDao) {
    suspend fun insert(record: CallRecordEntity) = dao.upsert(record)

    suspend fun getById(callId: String) = dao.getById(callId)

    suspend fun getAllRecords() = dao.getAll()

    fun getByIdFlow(callId: String): Flow<CallRecordEntity?> = dao.getByIdFlow(callId)

    fun getByConversation(conversationId: String): Flow<List<CallRecordEntity>> =
        dao.getByConversation(conversationId)

    suspend fun getByConversationOnce(conversationId: String) =
        dao.getByConversationOnce(conversationId)

    fun getByConversations(conversationIds: List<String>): Flow<List<CallRecordEntity>> {
        // An empty id list skips the DAO entirely and returns a Flow that emits one empty list and
        // then completes.
        return if (conversationIds.isEmpty()) flowOf(emptyList())
        else dao.getByConversations(conversationIds)
    }

    /**
     * Each sort order maps to its own DAO query. Because this when is used as a value and has no
     * else branch, any new CallHistorySort value needs a branch here before the code compiles.
     */
    fun getByAssistant(assistantId: String, sort: CallHistorySort): Flow<List<CallRecordEntity>> =
        when (sort) {
            CallHistorySort.LATEST -> dao.getByAssistant(assistantId)
            CallHistorySort.OLDEST -> dao.getByAssistantOldestFirst(assistantId)
            CallHistorySort.LONGEST -> dao.getByAssistantLongestFirst(assistantId)
            CallHistorySort.SHORTEST -> dao.getByAssistantShortestFirst(assistantId)
        }

    suspend fun updateStatus(
        callId: String,
        status: String,
    ) = dao.updateStatus(callId, status)

    suspend fun markConnected(
        callId: String,
        status: String,
        connectedAt: Long,
    ) = dao.markConnected(callId, status, connectedAt)

    suspend fun updateStatusWithReason(
        callId: String,
        status: String,
        endReason: String?,
    ) = dao.updateStatusWithReason(callId, status, endReason)

    /**
     * status defaults to "ENDED", so callers that pass only the timing fields and endReason still
     * set that status.
     */
    suspend fun updateEnded(
        callId: String,
        status: String = "ENDED",
        connectedAt: Long?,
        disconnectedAt: Long?,
        durationMs: Long,
        endReason: String?,
    ) = dao.updateEnded(callId, status, connectedAt, disconnectedAt, durationMs, endReason)

    suspend fun updateAudio(
        callId: String,
        audio: String?,
        audioExpiresAt: Long?,
    ) = dao.updateAudio(callId, audio, audioExpiresAt)

    suspend fun updateForever(
        callId: String,
        forever: Int,
    ) = dao.updateForever(callId, forever)

    suspend fun clearAudio(callId: String) = dao.clearAudio(callId)

    suspend fun updateStartTimeIfEarlier(callId: String, startTime: Long) =
        dao.updateStartTimeIfEarlier(callId, startTime)

    suspend fun updateEndTimeIfLater(callId: String, endTime: Long) =
        dao.updateEndTimeIfLater(callId, endTime)

    suspend fun touchHeartbeat(callId: String, heartbeatAt: Long) =
        dao.touchHeartbeat(callId, heartbeatAt)

    suspend fun getLeftoverConnectedRecords() = dao.getLeftoverConnected()

    suspend fun getReferencedAudioPaths() = dao.getReferencedAudioPaths()

    /**
     * now is read from the wall clock on each call unless a caller passes a fixed instant to
     * compare against.
     */
    suspend fun getExpiredAudioRecords(now: Long = System.currentTimeMillis()) =
        dao.getExpiredAudioRecords(now)

    /**
     * The paths are read before clearAudioForTransient runs, so the caller gets audio values as
     * they stood before the clear. Null audio entries are dropped by mapNotNull. With no records,
     * the clear is skipped.
     */
    suspend fun clearTransientAudio(): List<String> {
        val records = dao.getNonForeverAudioRecords()
        if (records.isEmpty()) return emptyList()
        dao.clearAudioForTransient()
        return records.mapNotNull { it.audio }
    }

    suspend fun deleteByAssistant(assistantId: String) = dao.deleteByAssistant(assistantId)

    suspend fun deleteById(callId: String) = dao.deleteById(callId)
}
