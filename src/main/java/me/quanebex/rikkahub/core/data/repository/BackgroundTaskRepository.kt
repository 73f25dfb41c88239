/*
 * Exposes the background-task DAO as a thin pass-through: one-shot and observed reads sit beside
 * writes that move a task through queuing, leasing, committing, finishing and callback delivery.
 * No method adds logic or a clock, so every timestamp, lease end and cutoff comes from the caller.
 * Each write returns the DAO's Int unchanged, which leaves any check of whether a step took effect
 * to the caller.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.BackgroundTaskDao
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity

class BackgroundTaskRepository(private val backgroundTaskDao: BackgroundTaskDao) {
    suspend fun getTaskById(taskId: String): BackgroundTaskEntity? = backgroundTaskDao.getTaskById(taskId)
    /**
     * Returns a Flow of a nullable entity instead of a single read, for callers that follow one
     * task over time.
     */
    fun observeTaskById(taskId: String): Flow<BackgroundTaskEntity?> = backgroundTaskDao.observeTaskById(taskId)
    suspend fun insertTask(task: BackgroundTaskEntity) { backgroundTaskDao.insertTask(task) }
    suspend fun getActiveTasksByRef(taskType: String, refKey: String): List<BackgroundTaskEntity> = backgroundTaskDao.getActiveTasksByRef(taskType, refKey)
    suspend fun getAllActiveTasks(): List<BackgroundTaskEntity> = backgroundTaskDao.getAllActiveTasks()
    suspend fun getRecentTasksByConversation(conversationId: String, limit: Int): List<BackgroundTaskEntity> = backgroundTaskDao.getRecentTasksByConversation(conversationId, limit)

    /**
     * Both claim calls take an executionId with leaseUntil and now, so the caller picks the lease
     * length. For example, now 1000 with a 30000 ms lease gives leaseUntil 31000.
     */
    suspend fun claimTask(taskId: String, executionId: String, leaseUntil: Long, now: Long): Int = backgroundTaskDao.claimTask(taskId, executionId, leaseUntil, now)
    suspend fun reclaimStaleTask(taskId: String, executionId: String, leaseUntil: Long, now: Long): Int = backgroundTaskDao.reclaimStaleTask(taskId, executionId, leaseUntil, now)
    /**
     * The latest progress JSON is handed over with each lease renewal rather than through a
     * separate method.
     */
    suspend fun renewLease(taskId: String, executionId: String, leaseUntil: Long, progressJson: String): Int = backgroundTaskDao.renewLease(taskId, executionId, leaseUntil, progressJson)
    suspend fun toCommitting(taskId: String, executionId: String, leaseUntil: Long): Int = backgroundTaskDao.toCommitting(taskId, executionId, leaseUntil)
    suspend fun finalizeSucceeded(taskId: String, executionId: String, resultJson: String, now: Long): Int = backgroundTaskDao.finalizeSucceeded(taskId, executionId, resultJson, now)
    suspend fun finalizeFailed(taskId: String, executionId: String, errorMessage: String, now: Long): Int = backgroundTaskDao.finalizeFailed(taskId, executionId, errorMessage, now)
    /**
     * failQueuedTask, resetStaleToQueued and cancelTask take only the task id, not an executionId,
     * unlike the lease-holding calls around them.
     */
    suspend fun failQueuedTask(taskId: String, errorMessage: String, now: Long): Int = backgroundTaskDao.failQueuedTask(taskId, errorMessage, now)
    suspend fun backToQueued(taskId: String, executionId: String): Int = backgroundTaskDao.backToQueued(taskId, executionId)
    suspend fun resetStaleToQueued(taskId: String, now: Long): Int = backgroundTaskDao.resetStaleToQueued(taskId, now)
    suspend fun cancelTask(taskId: String, now: Long): Int = backgroundTaskDao.cancelTask(taskId, now)

    /**
     * The callback-delivery methods are keyed by task id alone, and claimCallback also takes the
     * caller's current time.
     */
    suspend fun markCallbackPending(taskId: String): Int = backgroundTaskDao.markCallbackPending(taskId)
    suspend fun claimCallback(taskId: String, now: Long): Int = backgroundTaskDao.claimCallback(taskId, now)
    suspend fun markCallbackInjected(taskId: String): Int = backgroundTaskDao.markCallbackInjected(taskId)
    suspend fun markCallbackCompleted(taskId: String, error: String?): Int = backgroundTaskDao.markCallbackCompleted(taskId, error)
    suspend fun markCallbackAbandoned(taskId: String, error: String?): Int = backgroundTaskDao.markCallbackAbandoned(taskId, error)
    /**
     * The single-task reset takes an error text and an expiredBefore cutoff, while the bulk
     * variant below applies only the cutoff across all tasks.
     */
    suspend fun resetStaleDelivering(taskId: String, expiredBefore: Long, error: String): Int = backgroundTaskDao.resetStaleDelivering(taskId, expiredBefore, error)
    suspend fun resetAllStaleDeliverings(expiredBefore: Long): Int = backgroundTaskDao.resetAllStaleDeliverings(expiredBefore)
    suspend fun getPendingCallbackTasks(): List<BackgroundTaskEntity> = backgroundTaskDao.getPendingCallbackTasks()
    suspend fun getInjectedCallbackTasks(): List<BackgroundTaskEntity> = backgroundTaskDao.getInjectedCallbackTasks()
}
