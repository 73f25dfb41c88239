/*
 * Declares the Room queries behind a task queue in background_tasks, where every state change is a
 * conditional UPDATE that returns how many rows it changed. A worker claims a task with claimTask,
 * or with reclaimStaleTask once the lease has run out. It keeps the lease alive with renewLease,
 * moves to COMMITTING and finalizes as success or failure, or hands the task back with
 * backToQueued. execution_id acts as a fence: each later write must present the id the claim
 * stored, so a worker that has been displaced gets 0. A separate callback_status column tracks
 * delivery of each result, with recovery queries that release stuck deliveries.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity

@Dao
interface BackgroundTaskDao {

    // -- INSERT --

    @Insert
    suspend fun insertTask(task: BackgroundTaskEntity)

    // -- Worker CAS --

    @Query(
        """UPDATE background_tasks
           SET status = 'RUNNING', execution_id = :executionId, lease_until = :leaseUntil,
               attempt = attempt + 1, started_at = COALESCE(started_at, :now), updated_at = :now
           WHERE task_id = :taskId AND status IN ('QUEUED','RETRY_SCHEDULED')
             AND lease_until IS NULL"""
    )
    /**
     * Matches only a QUEUED or RETRY_SCHEDULED row with no lease, so of two workers racing on one
     * task, one sees 1 and the other 0. attempt counts claims (2 becomes 3), and COALESCE keeps
     * started_at at the first claim's time.
     */
    suspend fun claimTask(taskId: String, executionId: String, leaseUntil: Long, now: Long): Int

    @Query(
        """UPDATE background_tasks
           SET execution_id = :executionId, lease_until = :leaseUntil,
               attempt = attempt + 1, started_at = COALESCE(started_at, :now), updated_at = :now
           WHERE task_id = :taskId AND status = 'RUNNING' AND lease_until < :now"""
    )
    /**
     * Takes over a RUNNING task whose lease has expired. With lease_until 1000, a now of 1500
     * succeeds and a now of 900 changes nothing. The new execution_id makes every later fenced
     * call from the previous worker match no row, and a NULL lease_until never satisfies the <
     * test.
     */
    suspend fun reclaimStaleTask(taskId: String, executionId: String, leaseUntil: Long, now: Long): Int

    /** RUNNING -> COMMITTING（CAS 双重保护：status + execution_id 防止僵尸回写) */
    @Query(
        """UPDATE background_tasks
           SET status = 'COMMITTING', lease_until = :leaseUntil
           WHERE task_id = :taskId AND status IN ('RUNNING','CANCEL_REQUESTED')
             AND execution_id = :executionId"""
    )
    /**
     * Also accepts CANCEL_REQUESTED, so work that finished after a cancel request can still
     * commit; execution_id is kept, so the finalize calls that follow still match.
     */
    suspend fun toCommitting(taskId: String, executionId: String, leaseUntil: Long): Int

    /** RUNNING -> RETRY_SCHEDULED（重试，清除 execution_id + lease） */
    @Query(
        """UPDATE background_tasks
           SET status = 'RETRY_SCHEDULED', execution_id = NULL, lease_until = NULL
           WHERE task_id = :taskId AND status = 'RUNNING' AND execution_id = :executionId"""
    )
    /**
     * Leaves lease_until NULL and status RETRY_SCHEDULED, exactly what claimTask requires. attempt
     * is not reset, so the count keeps growing across claims.
     */
    suspend fun backToQueued(taskId: String, executionId: String): Int

    /** COMMITTING -> COMPLETED_UNDELIVERED（commit_kind = RESULT） */
    @Query(
        """UPDATE background_tasks
           SET status = 'COMPLETED_UNDELIVERED', result_json = :resultJson, commit_kind = 'RESULT',
               execution_id = NULL, lease_until = NULL, completed_at = :now, updated_at = :now
           WHERE task_id = :taskId AND status = 'COMMITTING' AND execution_id = :executionId"""
    )
    /**
     * Fenced on both COMMITTING and the committing execution_id; it then clears the fence and the
     * lease, so no later renewal or commit from that execution can match.
     */
    suspend fun finalizeSucceeded(taskId: String, executionId: String, resultJson: String, now: Long): Int

    /** COMMITTING -> FAILED（commit_kind = FAILURE） */
    @Query(
        """UPDATE background_tasks
           SET status = 'FAILED', error_message = :errorMessage, commit_kind = 'FAILURE',
               execution_id = NULL, lease_until = NULL, completed_at = :now, updated_at = :now
           WHERE task_id = :taskId AND status = 'COMMITTING' AND execution_id = :executionId"""
    )
    suspend fun finalizeFailed(taskId: String, executionId: String, errorMessage: String, now: Long): Int

    /** QUEUED/RETRY_SCHEDULED -> FAILED（未执行即失败） */
    @Query(
        """UPDATE background_tasks
           SET status = 'FAILED', error_message = :errorMessage,
               execution_id = NULL, lease_until = NULL, completed_at = :now, updated_at = :now
           WHERE task_id = :taskId AND status IN ('QUEUED','RETRY_SCHEDULED')"""
    )
    /**
     * No execution_id is checked because no worker owns a task in these states.
     */
    suspend fun failQueuedTask(taskId: String, errorMessage: String, now: Long): Int

    // -- 用户取消 --

    /** QUEUED/RETRY_SCHEDULED -> CANCELLED（原子取消） */
    @Query(
        """UPDATE background_tasks
           SET status = 'CANCELLED', execution_id = NULL, lease_until = NULL, completed_at = :now, updated_at = :now
           WHERE task_id = :taskId AND status IN ('QUEUED','RETRY_SCHEDULED')"""
    )
    /**
     * Returns 0 once a task is RUNNING or later, since only unclaimed states are matched.
     */
    suspend fun cancelTask(taskId: String, now: Long): Int

    // -- Callback 状态机管理（CAS 保护） --

    /**
     * SUCCEEDED/FAILED -> COMPLETED，仅当 callback_status 为 NULL/PENDING/ABANDONED 时，
     * 保护 INJECTED/DELIVERING/DELIVERED 等状态不被覆盖。
     */
    @Query(
        """UPDATE background_tasks
           SET callback_status = 'COMPLETED', callback_delivery_status = 'terminal',
               callback_terminal_error = :error, callback_delivering_at = NULL
           WHERE task_id = :taskId AND status IN ('SUCCEEDED','FAILED')
             AND (callback_status IS NULL OR callback_status IN ('PENDING','ABANDONED'))"""
    )
    /**
     * error may be null. A row already marked COMPLETED returns 0 on a rerun, since COMPLETED is
     * not in the allowed list.
     */
    suspend fun markCallbackCompleted(taskId: String, error: String?): Int

    /**
     * CANCELLED/CANCEL_REQUESTED -> ABANDONED，仅当 callback_status 为 NULL/PENDING/ABANDONED 时（幂等）
     */
    @Query(
        """UPDATE background_tasks
           SET callback_status = 'ABANDONED', callback_delivery_status = 'terminal',
               callback_terminal_error = :error, callback_delivering_at = NULL
           WHERE task_id = :taskId AND status IN ('CANCELLED','CANCEL_REQUESTED')
             AND (callback_status IS NULL OR callback_status IN ('PENDING','ABANDONED'))"""
    )
    /**
     * A rerun on an ABANDONED row still matches and overwrites callback_terminal_error.
     */
    suspend fun markCallbackAbandoned(taskId: String, error: String?): Int

    /** 初始化 PENDING（仅当 callback_status IS NULL 时，保护 terminal 状态不被覆盖） */
    @Query(
        """UPDATE background_tasks
           SET callback_status = 'PENDING', callback_delivery_status = 'none', callback_terminal_error = NULL
           WHERE task_id = :taskId AND callback_status IS NULL"""
    )
    /**
     * Returns 1 only the first time for a task; any existing callback status makes it return 0.
     */
    suspend fun markCallbackPending(taskId: String): Int

    /** 标记 callback 已注入（callback_status = INJECTED） */
    @Query(
        """UPDATE background_tasks
           SET callback_status = 'INJECTED'
           WHERE task_id = :taskId"""
    )
    /**
     * Has no condition on the current callback_status, so it overwrites any value; it returns 0
     * only when no row has that task_id.
     */
    suspend fun markCallbackInjected(taskId: String): Int

    // -- 启动恢复 DELIVERING 超时 task （防杀进程后 early claim 永久阻塞 queue） --

    /**
     * callback_status = 'DELIVERING' AND callback_delivering_at < :expiredBefore
     * 说明 early claim 已死锁（进程被杀后未释放），回滚为 PENDING 以重新投递。
     */
    @Query(
        """UPDATE background_tasks
           SET callback_status = 'PENDING',
               callback_delivering_at = NULL
           WHERE callback_status = 'DELIVERING' AND callback_delivering_at IS NOT NULL
             AND callback_delivering_at < :expiredBefore"""
    )
    /**
     * Works across the whole table. With expiredBefore 200, a row delivering since 100 goes back
     * to PENDING and one since 250 stays DELIVERING; the result is the number released.
     */
    suspend fun resetAllStaleDeliverings(expiredBefore: Long): Int

    /**
     * 仅释放指定任务的 stale DELIVERING 锁，避免全表扫描误放。
     * 用于单任务 callback 前的定向 recovery。
     */
    @Query(
        """UPDATE background_tasks
           SET callback_status = 'FAILED',
               callback_delivery_status = 'terminal',
               callback_terminal_error = :error,
               callback_delivering_at = NULL
           WHERE task_id = :taskId
             AND callback_status = 'DELIVERING'
             AND callback_delivering_at IS NOT NULL
             AND callback_delivering_at < :expiredBefore"""
    )
    /**
     * Ends in FAILED with a terminal error instead of PENDING; claimCallback accepts FAILED, so
     * the delivery can still be claimed again.
     */
    suspend fun resetStaleDelivering(taskId: String, expiredBefore: Long, error: String): Int

    /**
     * status=RUNNING 且 lease 已过期、callback_status=DELIVERING 时，
     * 将 callback_status 与 callback_delivering_at 重置为 NULL。
     */
    @Query(
        """UPDATE background_tasks
           SET callback_status = NULL,
               callback_delivering_at = NULL,
               updated_at = :now
           WHERE task_id = :taskId
             AND status = 'RUNNING'
             AND :now > COALESCE(lease_until, 0)
             AND callback_status = 'DELIVERING'"""
    )
    /**
     * COALESCE treats a NULL lease as 0, so any positive now counts as expired. callback_status
     * returns to NULL, letting markCallbackPending set it again, while the task stays RUNNING.
     */
    suspend fun resetStaleToQueued(taskId: String, now: Long): Int

    /** claimCallback（PENDING/FAILED -> DELIVERING，设 delivering_at） */
    @Query(
        """UPDATE background_tasks
           SET callback_status = 'DELIVERING', callback_delivering_at = :now, callback_delivery_status = 'none', callback_terminal_error = NULL, updated_at = :now
           WHERE task_id = :taskId AND callback_status IN ('PENDING','FAILED')"""
    )
    /**
     * delivering_at starts the clock that the stale-delivery resets compare with expiredBefore; a
     * second claim on a DELIVERING row returns 0.
     */
    suspend fun claimCallback(taskId: String, now: Long): Int

    // -- lease 心跳续期 --

    @Query(
        """UPDATE background_tasks
           SET lease_until = :leaseUntil, progress_json = :progressJson
           WHERE task_id = :taskId AND execution_id = :executionId
             AND status NOT IN ('SUCCEEDED','FAILED','CANCELLED')"""
    )
    /**
     * Fenced on execution_id, so a worker whose task was reclaimed or sent back for retry gets 0
     * and no longer owns the task; progress_json is replaced on each renewal.
     */
    suspend fun renewLease(
        taskId: String,
        executionId: String,
        leaseUntil: Long,
        progressJson: String?,
    ): Int

    // -- Reader --

    @Query("SELECT * FROM background_tasks WHERE task_id = :taskId")
    suspend fun getTaskById(taskId: String): BackgroundTaskEntity?

    /** 待投递 callback（callback_status IN PENDING/DELIVERING）*/
    @Query(
        """SELECT * FROM background_tasks
           WHERE callback_status IN ('PENDING', 'DELIVERING')
           ORDER BY queue_priority ASC, priority ASC, enqueued_at ASC"""
    )
    /**
     * Includes rows already DELIVERING. Order is lowest queue_priority first, then lowest
     * priority, then oldest enqueue.
     */
    suspend fun getPendingCallbackTasks(): List<BackgroundTaskEntity>

    /** 已注入（callback_status = INJECTED）的 callback */
    @Query(
        """SELECT * FROM background_tasks
           WHERE callback_status = 'INJECTED'
           ORDER BY queue_priority ASC, priority ASC, enqueued_at ASC"""
    )
    suspend fun getInjectedCallbackTasks(): List<BackgroundTaskEntity>

    /** 指定类型与引用键下的活跃任务 */
    @Query(
        """SELECT * FROM background_tasks
           WHERE task_type = :taskType AND ref_key = :refKey
             AND status IN ('QUEUED', 'RUNNING', 'RETRY_SCHEDULED', 'COMMITTING', 'COMPLETED_UNDELIVERED', 'CANCEL_REQUESTED')
           ORDER BY queue_priority ASC, priority ASC, enqueued_at ASC"""
    )
    /**
     * Only non-terminal statuses count as active, so FAILED and CANCELLED rows are left out.
     */
    suspend fun getActiveTasksByRef(taskType: String, refKey: String): List<BackgroundTaskEntity>

    // -- 活跃任务列表 --

    @Query(
        """SELECT * FROM background_tasks
           WHERE status IN ('QUEUED', 'RUNNING', 'RETRY_SCHEDULED', 'COMMITTING', 'COMPLETED_UNDELIVERED', 'CANCEL_REQUESTED')
           ORDER BY enqueued_at DESC"""
    )
    /**
     * Sorted with the newest enqueue first, unlike the priority order of the callback and ref
     * queries.
     */
    suspend fun getAllActiveTasks(): List<BackgroundTaskEntity>

    // -- 响应式观察单条 task --

    @Query("SELECT * FROM background_tasks WHERE task_id = :taskId")
    fun observeTaskById(taskId: String): Flow<BackgroundTaskEntity?>

    /** conversation 维度的后台任务，最多 :limit 条 */
    @Query(
        """SELECT * FROM background_tasks
           WHERE conversation_id = :conversationId
              ORDER BY created_at DESC
              LIMIT :limit"""
    )
    /**
     * Has no status filter, so finished tasks are included. Rows come newest first, and the limit
     * keeps the :limit most recent.
     */
    suspend fun getRecentTasksByConversation(
        conversationId: String,
        limit: Int,
    ): List<BackgroundTaskEntity>
}
