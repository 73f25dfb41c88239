/*
 * Runs one stored background task under WorkManager. It reads the task row, claims a 60-second
 * lease under a fresh execution id, and runs the matching executor as a foreground service. It
 * then writes a terminal or requeued state back through the repository. Progress callbacks renew
 * the lease, check the overall deadline and refresh the notification. Each time a task reaches a
 * terminal state, its callbacks are dispatched, and notify_user tasks also get a result
 * notification. The worker itself mostly reports success, because retries are governed by the task
 * row's own status and retry count.
 */
package me.quanebex.rikkahub.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskStatus
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskManager
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskRules
import me.quanebex.rikkahub.data.backgroundtask.ExecutionResult
import me.quanebex.rikkahub.data.backgroundtask.RadioAudioTaskProgress
import me.quanebex.rikkahub.data.backgroundtask.TaskDeadlineExceededException
import me.quanebex.rikkahub.data.backgroundtask.TaskLeaseLostException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BackgroundTaskWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params), KoinComponent {

    /**
     * Both dependencies are injected lazily via Koin and resolved on first use inside doWork.
     */
    private val backgroundTaskRepository: BackgroundTaskRepository by inject()
    private val backgroundTaskManager: BackgroundTaskManager by inject()

    companion object {
        private const val TAG = "BackgroundTaskWorker"

        // claim 冲突最多重试的次数，超过后判为失败
        private const val CLAIM_CONFLICT_MAX_ATTEMPTS = 10

        // Input-data key carrying the task id; it is also reused as the extra on the cancel
        // broadcast intent.
        const val KEY_TASK_ID = "taskId"

        // 超过任务总时限（含排队等待）的统一文案
        const val TIMEOUT_MESSAGE = "任务执行超时（总时限自创建起 50 分钟，含排队等待时间）"
    }

    /**
     * Returns failure only when input data lacks a task id. Every exception except cancellation
     * ends in success, so WorkManager does not re-run a task whose outcome is already recorded in
     * the task row.
     */
    override suspend fun doWork(): Result {
        val taskId = inputData.getString(KEY_TASK_ID)
            ?: return Result.failure()

        // 外层兜底：runTask 中未处理的异常统一在此收尾
        return try {
            runTask(taskId)
        } catch (e: CancellationException) {
            // 先按任务状态收尾，再重新抛出取消异常，尊重 WorkManager 的协作式取消
            onWorkerStopped(taskId)
            // Rethrowing lets WorkManager finish the cooperative cancellation; swallowing it would
            // report a normal result for a stopped worker.
            throw e
        } catch (e: TaskDeadlineExceededException) {
            // 总限时（含队列等待）耗尽 --- 直接收尾为 failed ---
            Log.w(TAG, "task=$taskId deadline exceeded")
            // cleanup is true, so the executor's partial output is removed once the failed state
            // is written.
            failOwnedTask(taskId, e.message ?: TIMEOUT_MESSAGE, cleanup = true)
            // 返回 success 而非 failure：不触发 WorkManager 重试
            Result.success()
        } catch (e: TaskLeaseLostException) {
            // 执行权已丢失 --- 静默退出 ---
            Log.w(TAG, "task=$taskId lease lost, exiting silently")
            // No state is written here, since another execution may now hold the task.
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "task=$taskId unexpected failure", e)
            // Falls back to the exception's simple class name when the exception has no message.
            failOwnedTask(taskId, "执行异常：${e.message ?: e::class.java.simpleName}", cleanup = true)
            // 终态已由自有状态机写入；不交给 WorkManager 重试
            Result.success()
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    private suspend fun runTask(taskId: String): Result {
        // A missing row means there is nothing left to run, so the worker ends quietly.
        val task = backgroundTaskRepository.getTaskById(taskId) ?: return Result.success()
        // 状态无法识别或已到达终态的任务不重复收尾
        val status = BackgroundTaskStatus.from(task.status)
        // status is null when the stored string is not a recognised value.
        if (status == null || status.isTerminal) return Result.success()

        // One timestamp drives the deadline check, the claim time and the lease expiry, so the
        // three agree.
        val startedAt = System.currentTimeMillis()

        // 仍在排队但已超过总时限 --- 直接收尾为 failed ---
        if (status != BackgroundTaskStatus.QUEUED ||
            !BackgroundTaskRules.isDeadlineExceeded(task.deadlineAt, startedAt)
        ) {
            // 继续执行
        } else {
            // Only a still-queued task is failed here without a claim. A task in any other
            // non-terminal state goes on to the claim, and its deadline is then checked on each
            // progress update.
            backgroundTaskRepository.failQueuedTask(
                taskId = taskId,
                errorMessage = TIMEOUT_MESSAGE,
                now = startedAt,
            )
            onTaskFinalized(taskId = taskId, completionPolicy = task.completionPolicy)
            return Result.success()
        }

        // A fresh id per run identifies this execution in the claim, each lease renewal and the
        // final write.
        val executionId = Uuid.random().toString()
        // lease 有效期 60 秒
        val leaseUntil = startedAt + 60_000L
        Log.i(TAG, "task=$taskId worker start status=${task.status} attempt=$runAttemptCount")

        // 认领任务执行权
        var claimed = backgroundTaskRepository.claimTask(
            taskId = taskId,
            executionId = executionId,
            leaseUntil = leaseUntil,
            now = startedAt,
        ) > 0

        // When the plain claim updates no row, a second attempt takes over a task whose lease has
        // expired, such as one left by a worker killed before its 60 seconds ran out.
        if (!claimed) {
            // 尝试回收 lease 已过期的 stale 任务
            claimed = backgroundTaskRepository.reclaimStaleTask(
                taskId = taskId,
                executionId = executionId,
                leaseUntil = leaseUntil,
                now = startedAt,
            ) > 0
        }

        if (!claimed) {
            // 认领失败：未超过上限时交由 WorkManager 重试，否则判为失败
            Log.w(TAG, "task=$taskId claim failed (db status=${task.status}), attempt=$runAttemptCount")
            // runAttemptCount counts earlier runs from 0. Runs 0 through 10 ask for a retry, and
            // the twelfth run (count 11) returns failure, leaving the task row untouched.
            return if (runAttemptCount <= CLAIM_CONFLICT_MAX_ATTEMPTS) Result.retry() else Result.failure()
        }
        Log.i(TAG, "task=$taskId claimed by execution=$executionId (attempt=$runAttemptCount, was=${task.status})")

        // An unknown type is failed without cleanup, since there is no executor to clean with.
        val executor = backgroundTaskManager.executorFor(task.taskType)
        if (executor == null) {
            failOwnedTask(taskId, "未知任务类型：${task.taskType}", cleanup = false)
            return Result.success()
        }

        // 以前台服务运行，显示带取消按钮的进度通知
        val foregroundText = applicationContext.getString(R.string.notification_channel_background_task)
        // This runs only after a successful claim, so a worker that lost the claim never posts a
        // notification.
        setForeground(buildForegroundInfo(task, foregroundText))

        // When TaskLeaseLostException or TaskDeadlineExceededException from updateProgress
        // propagates out of execute, doWork handles it.
        val result = executor.execute(
            task = task,
            executionId = executionId,
            updateProgress = { progressJson ->
                // 每次进度更新时续约 lease，防止长任务被误判为 stale
                // --- 续约失败说明执行权已丢失，立即中止避免双执行 ---
                val progressAt = System.currentTimeMillis()
                val renewed = backgroundTaskRepository.renewLease(
                    taskId = taskId,
                    executionId = executionId,
                    leaseUntil = progressAt + 60_000L,
                    progressJson = progressJson,
                )
                if (renewed <= 0) throw TaskLeaseLostException()
                // 每次进度更新顺带校验总时限
                if (BackgroundTaskRules.isDeadlineExceeded(task.deadlineAt, progressAt)) {
                    // Checked after the renewal, so a timed-out task still holds this execution's
                    // id when doWork writes the failure through failOwnedTask.
                    throw TaskDeadlineExceededException()
                }
                updateForegroundNotification(task, progressJson)
            },
        )

        // A single end time is shared by all terminal writes below.
        val now = System.currentTimeMillis()
        // 执行结束后重新读取最新行，读不到时沿用开始时的行
        val latest = backgroundTaskRepository.getTaskById(taskId) ?: task

        when (result) {
            is ExecutionResult.Success -> {
                // RUNNING -> COMMITTING under this execution's id; finalizeSucceeded accepts only that.
                backgroundTaskRepository.toCommitting(taskId, executionId, now + 60_000L)
                val rows = backgroundTaskRepository.finalizeSucceeded(
                    taskId = taskId,
                    executionId = executionId,
                    resultJson = result.resultJson,
                    now = now,
                )
                // rows is 0 when the success write changed nothing, so the produced output is
                // discarded rather than left without a succeeded row.
                if (rows == 0) {
                    // 未能写入成功终态 --- 清理输出，避免留下脏数据 ---
                    Log.w(TAG, "task=$taskId finalize succeeded rows=0, cleaning up output")
                    runCatching { executor.cleanup(latest) }
                    return Result.success()
                }
            }
            is ExecutionResult.RetryableFailure -> {
                // 最多重试 3 次，且不得超过总时限
                val canRetry = latest.retryCount < 3 &&
                    !BackgroundTaskRules.isDeadlineExceeded(latest.deadlineAt, now)
                // Example: a task at retryCount 2 and before its deadline can retry. At retryCount
                // 3 it cannot, and the failure message gets the limit suffix.
                if (canRetry) {
                    // 回到 queued 等待 WorkManager 重调度，任务仍在生命周期中，不调用 onTaskFinalized
                    if (backgroundTaskRepository.backToQueued(taskId, executionId) > 0) {
                        runCatching { executor.cleanupTransientOutput(latest) }
                        Log.i(TAG, "task=$taskId retryable failure, back to queued: ${result.message}")
                        // Result.retry lets WorkManager reschedule the same task id; the next run
                        // claims it again with a new execution id.
                        return Result.retry()
                    }
                }
                // When a retry was allowed but backToQueued changed no row, the plain message is
                // kept and the task is failed below.
                val message = if (!canRetry) {
                    result.message + "（已达重试上限或超过任务总时限）"
                } else {
                    result.message
                }
                val rows = backgroundTaskRepository.finalizeFailed(taskId, executionId, message, now)
                runCatching { executor.cleanup(latest) }
                if (rows == 0) return Result.success()
            }
            is ExecutionResult.PermanentFailure -> {
                val rows = backgroundTaskRepository.finalizeFailed(taskId, executionId, result.message, now)
                runCatching { executor.cleanup(latest) }
                if (rows == 0) return Result.success()
            }
        }

        // Reached on every terminal path of the when; the requeue path and a success or failure
        // write that changed no row have already returned.
        onTaskFinalized(taskId, task.completionPolicy)
        return Result.success()
    }

    /**
     * 任务到达终态后的统一收尾：
     * 1. 标记 callback_pending；
     * 2. 分发该任务的回调；
     * 3. notify_user 任务发送结果通知。
     */
    private suspend fun onTaskFinalized(taskId: String, completionPolicy: String) {
        backgroundTaskRepository.markCallbackPending(taskId)
        backgroundTaskManager.dispatchCallbacksForTask(taskId)
        if (completionPolicy != "notify_user") return
        // The row is re-read so the notification reflects the terminal state just written.
        val task = backgroundTaskRepository.getTaskById(taskId) ?: return
        backgroundTaskManager.sendResultNotification(task)
    }

    /**
     * 以任务当前的 executionId 写入失败终态 --- 仅在成功写入时才做清理与收尾 ---
     */
    private suspend fun failOwnedTask(taskId: String, message: String, cleanup: Boolean) {
        val task = backgroundTaskRepository.getTaskById(taskId) ?: return
        // A task that was never claimed has no execution id, so nothing is written and no cleanup
        // or callback runs.
        val executionId = task.executionId ?: return
        val rows = backgroundTaskRepository.finalizeFailed(
            taskId = taskId,
            executionId = executionId,
            errorMessage = message,
            now = System.currentTimeMillis(),
        )
        // Zero rows means the failure was not recorded, so cleanup and callbacks are skipped for a
        // task this call did not finalize.
        if (rows <= 0) return
        if (cleanup) {
            backgroundTaskManager.executorFor(task.taskType)?.let { executor ->
                runCatching { executor.cleanup(task) }
            }
        }
        onTaskFinalized(taskId, task.completionPolicy)
    }

    // -------------------- Foreground notification --------------------

    /** 前台通知 ID 由 task.id 派生 */
    private fun notificationId(task: BackgroundTaskEntity): Int = task.id.hashCode()

    private fun buildNotification(task: BackgroundTaskEntity, contentText: String): Notification {
        val title = when (task.taskType) {
            "radio_audio_generation" -> "电台节目音频生成"
            else -> "后台任务"
        }
        // The same id serves as the PendingIntent request code, so each task gets its own cancel
        // intent instead of sharing one.
        val notifId = notificationId(task)
        // 取消按钮 PendingIntent：广播到 BackgroundTaskActionReceiver
        val cancelIntent = Intent(
            applicationContext,
            BackgroundTaskActionReceiver::class.java,
        ).apply {
            action = "me.quanebex.rikkahub.action.CANCEL_BACKGROUND_TASK"
            putExtra(KEY_TASK_ID, task.id)
        }
        val cancelPending = PendingIntent.getBroadcast(
            applicationContext,
            notifId,
            cancelIntent,
            PendingIntent.FLAG_IMMUTABLE,
        )
        // Posts on the background_task channel with an indeterminate bar. The notification is
        // ongoing, so it cannot be swiped away, and only the first post alerts, so frequent
        // updates stay silent.
        return NotificationCompat.Builder(applicationContext, "background_task")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(contentText)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, 0, true)
            .addAction(
                0,
                applicationContext.getString(R.string.notification_action_cancel_task),
                cancelPending,
            )
            .build()
    }

    /**
     * Uses the data-sync foreground service type for setForeground.
     */
    private fun buildForegroundInfo(task: BackgroundTaskEntity, contentText: String): ForegroundInfo {
        return ForegroundInfo(
            notificationId(task),
            buildNotification(task, contentText),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    /**
     * 按进度 JSON 更新前台通知文本；解析或通知失败时静默忽略
     */
    private fun updateForegroundNotification(task: BackgroundTaskEntity, progressJson: String) {
        runCatching {
            // The inner runCatching turns a parse failure into null so the generic text is used;
            // the outer one guards building and posting.
            val progress = runCatching {
                jsonInstant.decodeFromString(RadioAudioTaskProgress.serializer(), progressJson)
            }.getOrNull()
            val text = when {
                progress == null -> "任务执行中"
                progress.phase == "merging" -> "分句合成完成，正在合并音频…"
                progress.phase == "encoding" -> "合并完成，正在编码音频…"
                // Example: completed 3 and total 10 gives the "3/10" sentence text, while total 0
                // falls through to the generic text. The phase checks come first, so merging or
                // encoding override the counts.
                progress.total > 0 -> "第 ${progress.completed}/${progress.total} 句"
                else -> "任务执行中"
            }
            val notification = buildNotification(task, text)
            // Posting under the foreground notification id replaces that notification rather than
            // adding a new one.
            NotificationManagerCompat.from(applicationContext)
                .notify(notificationId(task), notification)
        }
    }

    /**
     * Worker 停止时按 status 决定收尾动作
     * --- 用户取消：清理输出 ---
     * --- 被系统打断：保留进度以便续接 ---
     */
    private suspend fun onWorkerStopped(taskId: String) {
        // NonCancellable lets the repository reads and the cleanup run even though the worker's
        // coroutine is already cancelled.
        withContext(NonCancellable) {
            val task = backgroundTaskRepository.getTaskById(taskId) ?: return@withContext
            // The stop action is decided from the stored status string alone.
            when (BackgroundTaskRules.decideWorkerStopAction(task.status)) {
                BackgroundTaskRules.WorkerStopAction.CLEANUP_CANCELLED -> {
                    // runCatching runs with the executor as receiver, so a failing cleanup is
                    // ignored and the log line still runs.
                    backgroundTaskManager.executorFor(task.taskType)
                        ?.runCatching { cleanup(task) }
                    Log.i(TAG, "worker stopped: task=$taskId user-cancelled, output cleaned")
                    cancelForegroundNotification(task)
                }
                BackgroundTaskRules.WorkerStopAction.KEEP_FOR_RESUME -> {
                    // 被系统打断 --- 不释放 lease，保留已有进度 ---
                    Log.i(TAG, "worker stopped by system: task=$taskId status=${task.status}, kept for resume")
                    cancelForegroundNotification(task)
                }
                BackgroundTaskRules.WorkerStopAction.NONE -> {
                    Log.i(TAG, "worker stopped: task=$taskId status=${task.status}, nothing to do")
                    cancelForegroundNotification(task)
                }
            }
        }
    }

    /**
     * Notification errors are swallowed so stop handling always completes.
     */
    private fun cancelForegroundNotification(task: BackgroundTaskEntity) {
        runCatching {
            NotificationManagerCompat.from(applicationContext).cancel(notificationId(task))
        }
    }
}
