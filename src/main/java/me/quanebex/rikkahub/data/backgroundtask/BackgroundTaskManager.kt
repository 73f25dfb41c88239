/*
 * Runs background tasks from creation, through a WorkManager job, to delivering their results back
 * into conversations. createTask stores a task row and enqueues a uniquely named job keyed by the
 * task id. cancelTask, recoverTasks and the callback dispatchers all act on that same row and work
 * name. Callback progress moves through repository calls that claim, reset, inject, complete or
 * abandon a callback. recoverTasks fails overdue tasks, re-enqueues tasks with no live job,
 * cancels duplicates and then flushes pending callbacks. ChatService and SettingsStore are
 * resolved lazily through Koin, so they are looked up only when a callback or notification path
 * first uses them.
 */
package me.quanebex.rikkahub.data.backgroundtask

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.RouteActivity
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskStatus
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.service.BackgroundTaskWorker
import me.quanebex.rikkahub.service.CallbackDeliveryResult
import me.quanebex.rikkahub.service.ChatService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.uuid.Uuid
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 后台任务管理器（创建 / 恢复 / 回调调度）。
 *
 * - WorkManager 唯一命名 `background_task_{taskId}`
 * - 冷启动恢复遍历未终态任务，按需重新入队
 */
class BackgroundTaskManager(
    private val context: Context,
    private val backgroundTaskRepository: BackgroundTaskRepository,
    private val appScope: CoroutineScope,
    private val radioAudioExecutor: RadioAudioGenerationExecutor,
) : KoinComponent {

    companion object {
        private const val TAG = "BackgroundTaskManager"
    }

    // 懒注入 ChatService/SettingsStore
    private val chatService: ChatService by inject()
    private val settingsStore: SettingsStore by inject()

    /** 执行器表（按 taskType 分发）。新增任务类型在此注册。 */
    private val executors: Map<String, BackgroundTaskExecutor> = mapOf(
        radioAudioExecutor.taskType to radioAudioExecutor,
    )
    /**
     * Looks up the executor registered for a task type. It returns null for any type not in the
     * map, and cancelTask treats that as nothing to clean up.
     */
    fun executorFor(taskType: String): BackgroundTaskExecutor? = executors[taskType]

    /** 按引用键的创建锁（进程内），串行化同一引用键的任务创建。 */
    private val creationLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Returns the one Mutex for a reference key, creating it atomically on first use, so two
     * concurrent creators with the same key always share a lock. The lock serializes callers only
     * within this process.
     */
    private fun creationLock(refKey: String): Mutex =
        creationLocks.computeIfAbsent(refKey) { Mutex() }

    /**
     * 创建任务并入队 worker。前置条件由调用方把关。
     * @return 复用、拒绝或新建的结果
     */
    suspend fun createTask(
        taskType: String,
        refKey: String,
        payloadJson: String,
        completionPolicy: String,
        agentId: String,
        conversationId: String,
        sourceTurnId: String,
        /**
         * 同引用键冲突判定：返回 Reuse → 返回旧任务 id；Reject → 回错；Proceed → 新建。
         * 为 null 时不查旧任务，直接新建。
         */
        conflictDecider: ((List<BackgroundTaskEntity>) -> BackgroundTaskRules.ConflictDecision)? = null,
        now: Long = System.currentTimeMillis(),
    ): CreateTaskOutcome {
        // 进程内锁串行化同引用键的查旧+建新，避免并发重复创建
        creationLock(refKey).withLock {
            // When a decider is supplied, it sees only the active tasks already stored for the
            // same type and reference key. The query runs inside the lock, so no other creation
            // for this key can slip in between this read and the insert below.
            val decision: BackgroundTaskRules.ConflictDecision = if (conflictDecider != null) {
                val existing = backgroundTaskRepository.getActiveTasksByRef(taskType, refKey)
                conflictDecider(existing)
            } else {
                // 无判定器：直接创建
                BackgroundTaskRules.ConflictDecision.Proceed
            }
            // Reuse and Reject return from inside withLock, which still releases the lock; only
            // Proceed reaches the insert.
            when (decision) {
                is BackgroundTaskRules.ConflictDecision.Reuse -> return CreateTaskOutcome.Reused(decision.taskId)
                is BackgroundTaskRules.ConflictDecision.Reject -> return CreateTaskOutcome.Rejected(
                    decision.existingTaskId,
                    "该业务已有进行中的生成任务（内容不同），请等待其完成或先取消",
                )
                is BackgroundTaskRules.ConflictDecision.Proceed -> { /* fallthrough to create */ }
            }
            // Each task gets a fresh random id. The deadline is computed from the same now used
            // for createdAt, so a caller passing an explicit now shifts both together.
            val entity = BackgroundTaskEntity(
                id = Uuid.random().toString(),
                taskType = taskType,
                refKey = refKey,
                payloadJson = payloadJson,
                completionPolicy = completionPolicy,
                agentId = agentId,
                conversationId = conversationId,
                sourceTurnId = sourceTurnId,
                createdAt = now,
                deadlineAt = BackgroundTaskRules.deadlineFromCreation(now),
            )
            // The row is stored before the job is enqueued, so the id passed to the worker through
            // its input data already names a saved task when the worker runs.
            backgroundTaskRepository.insertTask(entity)
            enqueueWorker(entity.id)
            Log.i(TAG, "background task created: id=${entity.id} type=$taskType ref=$refKey policy=$completionPolicy")
            return CreateTaskOutcome.Created(entity.id)
        }
    }

    /**
     * 取消任务。
     * QUEUED/RUNNING → CANCELLED；COMMITTING/终态 → 拒绝取消；找不到 → NotFound。
     */
    suspend fun cancelTask(taskId: String): CancelTaskOutcome = withContext(Dispatchers.IO) {
        // A missing task returns NotFound without touching WorkManager.
        val task = backgroundTaskRepository.getTaskById(taskId)
            ?: return@withContext CancelTaskOutcome.NotFound
        // A status string that BackgroundTaskStatus cannot parse becomes null and is refused the
        // same way as a terminal status.
        val status = BackgroundTaskStatus.from(task.status)
        if (status == null || status.isTerminal) {
            return@withContext CancelTaskOutcome.NotCancellable("任务已完成，无法取消")
        }
        // COMMITTING is not terminal, but it is refused as well, so a result that is being written
        // is never cut off by a cancel.
        if (status == BackgroundTaskStatus.COMMITTING) {
            // 正在提交结果，不可取消
            return@withContext CancelTaskOutcome.NotCancellable("任务正在提交结果，无法取消")
        }
        // The repository reports affected rows. Zero means the conditional update matched nothing,
        // because the task changed state between the read above and this write.
        val rows = backgroundTaskRepository.cancelTask(taskId, System.currentTimeMillis())
        if (rows <= 0) {
            // 竞态：读取后状态已变化
            return@withContext CancelTaskOutcome.NotCancellable("任务状态已变化，无法取消")
        }
        // 取消唯一 worker
        WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName(taskId))
        // 若原为 QUEUED，立即经 Executor 清理
        if (task.status == "QUEUED") {
            // Executor cleanup runs only for a task that was still QUEUED when it was read. An
            // unregistered task type skips cleanup, and a cleanup exception is only logged, so the
            // call still reports Cancelled.
            executorFor(task.taskType)?.let {
                try { it.cleanup(task) } catch (e: Throwable) { Log.w(TAG, "取消排队任务清理失败: $taskId", e) }
            }
        }
        Log.i(TAG, "background task cancelled: $taskId (was ${task.status})")
        CancelTaskOutcome.Cancelled
    }

    /** 流式观察任务 */
    fun observeTask(taskId: String): Flow<BackgroundTaskEntity?> =
        backgroundTaskRepository.observeTaskById(taskId)

    /** 读取任务快照 */
    suspend fun getTaskById(taskId: String): BackgroundTaskEntity? =
        backgroundTaskRepository.getTaskById(taskId)

    /** 按会话查询最近任务 */
    suspend fun getRecentTasks(conversationId: String, limit: Int = 10): List<BackgroundTaskEntity> =
        backgroundTaskRepository.getRecentTasksByConversation(conversationId, limit)

    /**
     * 任务快照。
     * progress/result 的 raw JSON 解析为 JsonElement 装进 JsonObject；缺失或解析失败时为 null。
     */
    fun buildTaskSummary(task: BackgroundTaskEntity): JsonObject {
        // Each JSON column is parsed on its own. A null column and text that fails to parse both
        // become JsonNull, so one bad value never stops the summary from being built.
        val progress = task.progressJson?.let { runCatching { jsonInstant.parseToJsonElement(it) }.getOrNull() } ?: JsonNull
        val result = task.resultJson?.let { runCatching { jsonInstant.parseToJsonElement(it) }.getOrNull() } ?: JsonNull
        return buildJsonObject {
            put("task_id", task.id)
            put("task_type", task.taskType)
            // Status and callback state are lowercased for output, e.g. a stored QUEUED is written
            // as queued.
            put("status", task.status.lowercase())
            put("status_desc", statusDescription(task))
            put("completion_policy", task.completionPolicy)
            put("callback_state", task.callbackState.lowercase())
            put("created_at", task.createdAt)
            // Missing start or completion times are written as 0 rather than null, so a task that
            // is still queued shows started_at 0.
            put("started_at", task.startedAt ?: 0L)
            put("completed_at", task.completedAt ?: 0L)
            put("deadline_at", task.deadlineAt)
            put("retry_count", task.retryCount)
            put("error_message", task.errorMessage)
            put("progress", progress)
            put("result", result)
        }
    }

    /** 状态自然语言说明 */
    private fun statusDescription(task: BackgroundTaskEntity): String = when (BackgroundTaskStatus.from(task.status)) {
        // Maps each known status to a user-facing description. A status string that cannot be
        // parsed falls to the null branch.
        BackgroundTaskStatus.QUEUED -> "任务排队中（等待执行）"
        BackgroundTaskStatus.RUNNING -> "任务正在生成"
        BackgroundTaskStatus.COMMITTING -> "生成完成，正在提交结果"
        BackgroundTaskStatus.SUCCEEDED -> "任务已成功"
        BackgroundTaskStatus.FAILED -> "任务已失败"
        BackgroundTaskStatus.CANCELLED -> "任务已取消"
        null -> "未知状态"
    }

    /**
     * This is the single source of the unique work name. Enqueueing, cancelling and the liveness
     * probe in recoverTasks all use it to refer to the same job.
     */
    private fun uniqueWorkName(taskId: String) = "background_task_$taskId"

    private fun enqueueWorker(taskId: String) {
        // The job waits for a connected network. Linear backoff adds 30 seconds per attempt,
        // giving retry delays of 30, 60 and then 90 seconds.
        val request = OneTimeWorkRequestBuilder<BackgroundTaskWorker>()
            .setInputData(workDataOf("taskId" to taskId))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
            .addTag("background_task")
            .build()
        // With KEEP, enqueueing a name that already has unfinished work leaves the existing job in
        // place, so a repeated enqueue for the same task does not start a second job.
        WorkManager.getInstance(context).enqueueUniqueWork(
            uniqueWorkName(taskId),
            ExistingWorkPolicy.KEEP,
            request
        )
    }

    /**
     * 冷启动恢复：遍历未终态任务，重新入队；超 deadline → FAILED；去重；最后补投回调。
     */
    suspend fun recoverTasks() = withContext(Dispatchers.IO) {
        val workManager = WorkManager.getInstance(context)
        val now = System.currentTimeMillis()
        // allActive is read once. The duplicate pass below groups this same snapshot, so its
        // statuses can predate the changes made in the first loop; cancelTask re-reads each task
        // before acting.
        val allActive = backgroundTaskRepository.getAllActiveTasks()

        for (task in allActive) {
            // Rows with an unparseable status are skipped in the first loop.
            val status = BackgroundTaskStatus.from(task.status) ?: continue
            if (BackgroundTaskRules.isDeadlineExceeded(task.deadlineAt, now)) {
                // A QUEUED task is failed directly. Any other active status is first reset to
                // QUEUED, and the failure is written only if that reset changed a row.
                if (status == BackgroundTaskStatus.QUEUED) {
                    // 仍排队超总时限 → 直接 FAILED
                    backgroundTaskRepository.failQueuedTask(
                        task.id,
                        "任务执行超时（总时限自创建起 50 分钟，含排队等待时间）",
                        now
                    )
                } else if (backgroundTaskRepository.resetStaleToQueued(task.id, now) > 0) {
                    // 先回到 QUEUED，再标记失败
                    backgroundTaskRepository.failQueuedTask(
                        task.id,
                        "任务执行超时（总时限自创建起 50 分钟，含排队等待时间）",
                        now
                    )
                }
                // 重新读取：已到终态则置回调待投递并调度
                val refreshed = backgroundTaskRepository.getTaskById(task.id)
                // The task is re-read after the updates above. Only a terminal status marks its
                // callback pending and triggers an immediate full callback pass; a task that could
                // not be failed is left as it is.
                val refreshedStatus = BackgroundTaskStatus.from(refreshed?.status)
                if (refreshedStatus != null && refreshedStatus.isTerminal) {
                    backgroundTaskRepository.markCallbackPending(task.id)
                    dispatchCallbacksSync(null)
                }
                // Overdue tasks never reach the liveness probe or the re-enqueue below.
                continue
            }
            // 探测 WorkManager 中是否还存活，否则重新入队
            val isAlive = try {
                // get() blocks this IO thread until WorkManager answers. The work counts as alive
                // if any entry for the name has not finished, and any error during the lookup
                // counts as not alive, which leads to a re-enqueue.
                val infos = workManager.getWorkInfosForUniqueWork(uniqueWorkName(task.id)).get()
                infos.any { !it.state.isFinished }
            } catch (e: Throwable) {
                false
            }
            if (!isAlive) {
                // 非 QUEUED 先重置回 QUEUED，再重入队
                if (status != BackgroundTaskStatus.QUEUED) {
                    // A RUNNING or COMMITTING task with no live job is put back to QUEUED before a
                    // new job is enqueued for it.
                    backgroundTaskRepository.resetStaleToQueued(task.id, now)
                }
                enqueueWorker(task.id)
                Log.i(TAG, "recovered task re-enqueued: ${task.id} (was ${task.status})")
            }
        }

        // 按 (taskType, refKey) 去重：保留最新，取消多余任务
        val duplicates = allActive
            .groupBy { it.taskType to it.refKey }
            .filterValues { it.size > 1 }
        for ((_, group) in duplicates) {
            // Within each group, the task with the newest createdAt is kept. sortedByDescending is
            // stable, so on a tie the task that came first in the snapshot survives.
            val sorted = group.sortedByDescending { it.createdAt }
            val keep = sorted.first()
            val toCancel = group.filter { it.id != keep.id }
            for (dup in toCancel) {
                Log.w(TAG, "duplicate active task for ref=${dup.refKey}, cancelling ${dup.id}")
                // The cancel result is ignored, so a duplicate that is committing or already
                // finished stays as it is.
                cancelTask(dup.id)
            }
        }

        // 补投回调
        dispatchCallbacksSync(null)
    }

    /**
     * 回调调度入口（fire-and-forget，在 appScope 的 IO 上执行）。
     *
     * @param conversationId 指定则只处理该会话；null 处理所有
     */
    fun dispatchCallbacks(conversationId: Uuid? = null) {
        // Runs on appScope, so the pass outlives the caller. runCatching logs any failure instead
        // of letting it reach the scope.
        appScope.launch(Dispatchers.IO) {
            runCatching { dispatchCallbacksSync(conversationId) }
                .onFailure { Log.e(TAG, "dispatchCallbacks failed", it) }
        }
    }

    // DELIVERING 超过该时长视为陈旧（10 分钟）
    private val STALE_DELIVERING_THRESHOLD_MS = 10 * 60 * 1000L

    /** 同步版回调调度（供 recoverTasks/dispatchCallbacks 调用） */
    private suspend fun dispatchCallbacksSync(conversationId: Uuid?) {
        val now = System.currentTimeMillis()
        // 全量调度时，重置超过阈值仍处于 DELIVERING 的回调
        if (conversationId == null) {
            // Only a full pass resets stale claims: any callback DELIVERING since before now minus
            // ten minutes is reset, e.g. at now = 1,000,000 ms the cutoff is 400,000 ms. A
            // per-conversation pass leaves claims of other conversations alone.
            backgroundTaskRepository.resetAllStaleDeliverings(now - STALE_DELIVERING_THRESHOLD_MS)
        }
        // Injected callbacks are filtered by comparing the stored conversation id with the Uuid's
        // string form.
        val injected = backgroundTaskRepository.getInjectedCallbackTasks()
            .filter { conversationId == null || it.conversationId == conversationId.toString() }
        for (task in injected) {
            val recovery = try {
                chatService.resolveInjectedCallbackRecovery(task)
            } catch (e: Throwable) {
                Log.e(TAG, "resolveInjectedCallbackRecovery failed: ${task.id}", e)
                // If resolving recovery throws, the task falls back to MARK_COMPLETED. That closes
                // the callback with the stored note instead of aborting the whole pass.
                BackgroundTaskRules.InjectedRecovery.MARK_COMPLETED
            }
            when (recovery) {
                BackgroundTaskRules.InjectedRecovery.MARK_COMPLETED -> {
                    backgroundTaskRepository.markCallbackCompleted(
                        task.id,
                        "回调轮次未确认完成（进程中断），结果可通过查询获取",
                    )
                }
                BackgroundTaskRules.InjectedRecovery.RESUME_GENERATION -> {
                    // 会话忙时跳过，避免并发的回调轮次
                    if (!isConversationBusy(task.conversationId)) {
                        runCatching { chatService.executeBackgroundTaskCallback(task, true) }
                            .onFailure { Log.e(TAG, "resume callback failed: ${task.id}", it) }
                    }
                }
                BackgroundTaskRules.InjectedRecovery.NONE -> { /* 不处理 */ }
            }
        }

        // PENDING 回调：按投递规则（含会话忙判断）逐个投递
        val pending = backgroundTaskRepository.getPendingCallbackTasks()
            .filter { conversationId == null || it.conversationId == conversationId.toString() }
        for (task in pending) {
            // Busy state is read for each task and passed to shouldDeliverCallback along with the
            // callback state and completion policy. Tasks it rejects stay pending for the next
            // pass.
            val busy = isConversationBusy(task.conversationId)
            if (BackgroundTaskRules.shouldDeliverCallback(task.callbackState, task.completionPolicy, busy)) {
                dispatchCallbackFor(task)
            }
        }
    }

    /**
     * 单任务回调调度（fire-and-forget，在 appScope 的 IO 上执行）。
     */
    fun dispatchCallbacksForTask(taskId: String) {
        appScope.launch(Dispatchers.IO) {
            runCatching {
                // Applies the same check as the pending loop, but to one task read by id. A
                // missing task ends the block quietly.
                val task = backgroundTaskRepository.getTaskById(taskId) ?: return@runCatching
                if (BackgroundTaskRules.shouldDeliverCallback(task.callbackState, task.completionPolicy, isConversationBusy(task.conversationId))) {
                    dispatchCallbackFor(task)
                }
            }.onFailure { Log.e(TAG, "dispatchCallbacksForTask failed: $taskId", it) }
        }
    }

    /** 返回 true 表示本次标记成功 */
    suspend fun markCallbackInjected(taskId: String): Boolean =
        backgroundTaskRepository.markCallbackInjected(taskId) > 0

    /**
     * markCallbackInjected and markCallbackCompleted report true only when the repository changed
     * at least one row.
     */
    suspend fun markCallbackCompleted(taskId: String, error: String?): Boolean =
        backgroundTaskRepository.markCallbackCompleted(taskId, error) > 0

    /**
     * 投递单个回调：CAS claim → 执行回调轮次 → 按结果处理。
     * 异常在此捕获，不向上抛出。
     */
    private suspend fun dispatchCallbackFor(task: BackgroundTaskEntity) {
        // CAS claim：同一任务只一个投递方
        val claimed = backgroundTaskRepository.claimCallback(task.id, System.currentTimeMillis())
        // claimCallback is a conditional update. Zero rows means another dispatcher already holds
        // the claim or the callback is no longer claimable, so this caller stops without
        // delivering.
        if (claimed <= 0) {
            return // 已被其他调用方 claim，或状态不可 claim
        }
        val delivery = try {
            chatService.executeBackgroundTaskCallback(task)
        } catch (e: Throwable) {
            // On an exception, the claim is released through resetStaleDelivering with
            // Long.MAX_VALUE as the cutoff, so the claim just taken counts as stale whatever its
            // timestamp. The error text is stored, and a later pass can claim the callback again.
            Log.e(TAG, "callback delivery failed: ${task.id}", e)
            // 异常：回位以便重试
            backgroundTaskRepository.resetStaleDelivering(task.id, Long.MAX_VALUE, "投递异常：${e.message ?: e.javaClass.simpleName}")
            return
        }
        // Delivered needs nothing more. A missing agent or conversation abandons the callback and
        // notifies the user. Busy releases the claim the same way as an exception, so delivery is
        // tried again later.
        when (delivery) {
            CallbackDeliveryResult.Delivered -> {
                // 已投递，无需处理
            }
            CallbackDeliveryResult.AgentMissing -> {
                abandonCallback(task, "发起任务的助手已被删除，结果仅保留在任务记录中")
            }
            CallbackDeliveryResult.ConversationMissing -> {
                abandonCallback(task, "发起会话已不存在，结果仅保留在任务记录中")
            }
            CallbackDeliveryResult.Busy -> {
                // 会话忙：回位，延后重试
                backgroundTaskRepository.resetStaleDelivering(task.id, Long.MAX_VALUE, "会话忙，延后投递")
            }
        }
    }

    /** 放弃回调：标记放弃并发送通知 */
    private suspend fun abandonCallback(task: BackgroundTaskEntity, reason: String) {
        // The abandon state is written first. The notification then uses the task object read
        // before dispatch, so its text comes from the fields held at that time.
        backgroundTaskRepository.markCallbackAbandoned(task.id, reason)
        sendResultNotification(task, aborted = true)
    }

    /** 查会话是否忙。空/非法 UUID 或查询失败返回 false */
    private fun isConversationBusy(conversationId: String?): Boolean {
        // A blank id returns false without calling ChatService. A malformed id makes Uuid.parse
        // throw, and that, like any ChatService error, also yields false.
        if (conversationId.isNullOrBlank()) return false
        return runCatching { chatService.isConversationBusy(Uuid.parse(conversationId)) }
            .getOrDefault(false)
    }

    /**
     * 结果通知：回调放弃/任务完成/任务失败时提醒用户（走 ai_messages 通道，受"AI 回复通知"设置控制）。
     */
    fun sendResultNotification(task: BackgroundTaskEntity, aborted: Boolean = false) {
        runCatching {
            // 受"AI 回复通知"开关控制
            if (!settingsStore.settingsFlow.value.notificationAiReplyEnabled) return
            // Title and text check aborted first, then SUCCEEDED, and treat anything else as a
            // failure. For example, an aborted task that succeeded still gets the reminder title,
            // and its text is the stored error or the default saved-result text.
            val title = when {
                aborted -> "后台任务结果提醒"
                task.status == "SUCCEEDED" -> "后台任务已完成"
                else -> "后台任务失败"
            }
            val text = when {
                aborted -> task.callbackLastError ?: task.errorMessage
                    ?: "任务结果已保存，可打开对话中的任务卡片查看"
                task.status == "SUCCEEDED" -> "任务结果已保存，可打开对话中的任务卡片查看"
                else -> task.errorMessage ?: "任务失败，可打开对话中的任务卡片查看原因"
            }
            val notificationManager = NotificationManagerCompat.from(context)
            // Tapping opens RouteActivity, reusing an existing instance brought to the top.
            // FLAG_IMMUTABLE keeps the PendingIntent's contents fixed.
            val intent = Intent(context, RouteActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                context,
                task.id.hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            // Posted on the ai_messages channel with auto-cancel, so tapping the notification also
            // dismisses it.
            val notification = NotificationCompat.Builder(context, "ai_messages")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
            // The task id's hash is both the PendingIntent request code and the notification id,
            // so a later notification for the same task replaces the earlier one instead of
            // stacking.
            notificationManager.notify(task.id.hashCode(), notification)
        }.onFailure { Log.w(TAG, "sendResultNotification failed: ${task.id}", it) }
    }
}
