/*
 * Keeps every print job in an in-memory list exposed as a StateFlow and moves each job through a
 * status machine: PREPARING, then AWAITING_CONFIRMATION, then CONNECTING and SENDING, then a
 * terminal status. createPrintTask adds a job and either queues it at once or renders a preview
 * and waits for confirm; confirm and retry queue it, and cancel either sets the status directly or
 * raises a flag that the print adapter polls. Jobs run one at a time under executionMutex, and
 * most list edits happen under tasksMutex. After list changes, the list is written to a JSON file,
 * and on startup it is reloaded and interrupted jobs are recovered.
 */
package me.quanebex.rikkahub.data.print

import android.content.Context
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * 打印任务状态机管理器：负责试打印与正常打印任务的调度、状态流转、内容快照与持久化。
 */
class PrintTaskManager(
    private val context: Context,
    private val printerManager: PrinterManager,
    private val settingsStore: SettingsStore,
    private val appScope: AppScope,
) {
    /**
     * Held for the whole of executeTask, so only one job connects to and prints on the printer at
     * a time; each enqueueExecution call waits here in its own coroutine.
     */
    private val executionMutex = Mutex()
    /**
     * Guards read-map-write of _tasks so that two concurrent edits cannot each start from the same
     * old list and drop the other's change; findTask reads without it.
     */
    private val tasksMutex = Mutex()
    private val persistMutex = Mutex()
    @Volatile
    private var loaded = false
    private val _tasks = MutableStateFlow<List<PrintTask>>(emptyList())
    val tasks: StateFlow<List<PrintTask>> = _tasks.asStateFlow()
    /**
     * A key's presence alone means cancellation was requested; the adapter's isCancelled lambda
     * checks it during sending, and finalizeTask removes it.
     */
    private val cancelRequested = ConcurrentHashMap<String, Boolean>()
    /**
     * The parent directory print_tasks is created on demand by persistSnapshot, not here.
     */
    private val tasksFile = File(context.filesDir, "print_tasks").resolve("tasks.json")
    private val previewDir = File(context.filesDir, "print_previews")

    init {
        // Loading runs asynchronously; when it finishes, loadAndRecover merges the recovered tasks
        // into the list.
        appScope.launch(Dispatchers.IO) {
            loadAndRecover()
        }
    }

    /**
     * 创建打印任务。内容为空、配置缺失等失败场景在任务创建前直接拒绝，不进入状态机。
     *
     * @param bypassConfirmation true 为试打印路径，立即进入执行；false 为正常路径，
     *   是否跳过确认取决于打印机配置的 autoPrint。
     */
    suspend fun createPrintTask(
        title: String,
        markdown: String,
        bypassConfirmation: Boolean = false,
    ): CreatePrintTaskResult {
        // Whitespace-only input is rejected, and the trimmed text is what gets stored and printed.
        if (markdown.trim().isEmpty()) {
            return CreatePrintTaskResult.Rejected(
                PrintErrorCode.EMPTY_CONTENT,
                "打印内容为空",
            )
        }
        val printerConfig = printerManager.printerConfig()
        if (!printerConfig.isConfigured) {
            return CreatePrintTaskResult.Rejected(
                PrintErrorCode.NOT_CONFIGURED,
                "尚未配置打印机，请先在打印机服务页面添加设备",
            )
        }
        // Either the test path or the printer's autoPrint setting skips the confirmation step.
        val autoConfirm = bypassConfirmation || printerConfig.autoPrint
        val now = System.currentTimeMillis()
        val taskId = UUID.randomUUID().toString()
        val record = PrintTaskRecord(
            taskId = taskId,
            title = title.ifBlank { "打印任务" },
            status = PrintTaskStatus.PREPARING,
            createdAt = now,
            updatedAt = now,
            deviceName = printerConfig.name.takeIf { printerConfig.isConfigured },
            content = markdown.trim(),
        )
        val task = PrintTask(record = record)
        // New tasks are prepended, which keeps the list newest-first, the same order
        // loadAndRecover sorts into.
        tasksMutex.withLock { _tasks.value = listOf(task) + _tasks.value }
        // Written before any background work once loading has finished, so if the app dies now
        // the PREPARING record is recovered as AWAITING_CONFIRMATION.
        persistSnapshot()
        if (autoConfirm) {
            // executeTask accepts PREPARING, so the auto path prints without waiting for the
            // preview, which renders in parallel.
            enqueueExecution(taskId)
            appScope.launch(Dispatchers.Default) { renderPreviewFor(taskId) }
        } else {
            appScope.launch(Dispatchers.Default) {
                // The task is marked ready even if preview rendering fails;
                // markReadyForConfirmation only moves PREPARING tasks, so a task cancelled in the
                // meantime stays CANCELLED.
                renderPreviewFor(taskId)
                markReadyForConfirmation(taskId)
            }
        }
        return CreatePrintTaskResult.Created(taskId, autoPrint = autoConfirm)
    }

    /** 试打印链路：创建测试专用任务并立即执行，不经人工确认。 */
    suspend fun createTestPrint(): CreatePrintTaskResult {
        return createPrintTask(
            title = "Evolia 打印测试",
            markdown = TEST_PRINT_CONTENT,
            bypassConfirmation = true,
        )
    }

    /**
     * 确认执行 AWAITING_CONFIRMATION 状态的任务，其他状态返回 false。
     */
    suspend fun confirm(taskId: String): Boolean {
        val task = findTask(taskId) ?: return false
        // The status is checked without a lock, but executeTask checks it again under tasksMutex,
        // so confirming twice prints once: the second run finds CONNECTING or a terminal status
        // and returns.
        if (task.record.status != PrintTaskStatus.AWAITING_CONFIRMATION) {
            return false
        }
        enqueueExecution(taskId)
        return true
    }

    /**
     * 取消任务。PREPARING / AWAITING_CONFIRMATION 直接变更状态；CONNECTING / SENDING
     * 设置取消标志，由执行链路检查标志后终止。
     *
     * @return 是否成功取消/已进入取消路径
     */
    suspend fun cancel(taskId: String): Boolean {
        val task = findTask(taskId) ?: return false
        when (task.record.status) {
            // If an auto-run execution is already queued for a PREPARING task, it later sees
            // CANCELLED and returns without printing.
            PrintTaskStatus.PREPARING, PrintTaskStatus.AWAITING_CONFIRMATION -> {
                val stillWaiting = tasksMutex.withLock {
                    val current = findTask(taskId)?.record?.status
                    val waiting = current == PrintTaskStatus.PREPARING ||
                        current == PrintTaskStatus.AWAITING_CONFIRMATION
                    if (waiting) {
                        _tasks.value = _tasks.value.map {
                            if (it.record.taskId == taskId) {
                                it.copy(
                                    record = it.record.copy(
                                        status = PrintTaskStatus.CANCELLED,
                                        updatedAt = System.currentTimeMillis(),
                                    ),
                                )
                            } else {
                                it
                            }
                        }
                    }
                    waiting
                }
                if (!stillWaiting) return cancel(taskId)
                transitionStatus(taskId, PrintTaskStatus.CANCELLED)
                return true
            }
            PrintTaskStatus.CONNECTING, PrintTaskStatus.SENDING -> {
                // The map entry is what the running adapter sees; the copy on the PrintTask only
                // exposes the request in the flow.
                cancelRequested[taskId] = true
                tasksMutex.withLock {
                    _tasks.value = _tasks.value.map {
                        if (it.record.taskId == taskId) it.copy(cancelRequested = true) else it
                    }
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * Returns immediately; the queued coroutine waits on executionMutex, so the caller never
     * blocks on printing.
     */
    private fun enqueueExecution(taskId: String) {
        appScope.launch {
            executionMutex.withLock {
                executeTask(taskId)
            }
        }
    }

    /**
     * 执行打印：连接打印机、发送内容并将任务收口到终态。
     * 同一时刻只执行一个打印任务，多余任务在执行互斥锁等待。
     */
    private suspend fun executeTask(taskId: String) {
        // The status check and the switch to CONNECTING happen under one lock, so two queued runs
        // for the same task cannot both claim it.
        val content = tasksMutex.withLock {
            // withLock is inline, so these returns leave executeTask itself, and the lock is
            // released on the way out.
            val task = findTask(taskId) ?: return
            if (task.record.status != PrintTaskStatus.AWAITING_CONFIRMATION &&
                task.record.status != PrintTaskStatus.PREPARING
            ) {
                return
            }
            _tasks.value = _tasks.value.map {
                if (it.record.taskId == taskId) {
                    it.copy(
                        record = it.record.copy(
                            status = PrintTaskStatus.CONNECTING,
                            updatedAt = System.currentTimeMillis(),
                        ),
                    )
                } else {
                    it
                }
            }
            task.record.content
        } ?: return
        persistSnapshot()
        try {
            val connection = printerManager.ensureConnected()
            // updateRecord does not persist, so on disk the task stays CONNECTING while sending;
            // recovery treats both statuses alike.
            updateRecord(taskId) { it.copy(status = PrintTaskStatus.SENDING, updatedAt = System.currentTimeMillis()) }
            val config = printerManager.printerConfig()
            // Protocol and energy are read again at send time, so config changes made while the
            // task waited are applied.
            val adapter = PrinterAdapterFactory.create(config.protocol, config.energyPercent)
            val result = withContext(Dispatchers.IO) {
                adapter.print(
                    connection = connection,
                    markdown = content,
                    shouldAbort = { cancelRequested.containsKey(taskId) },
                    onRowsSent = { sent, total -> updateProgress(taskId, sent, total) },
                )
            }
            // rowCount comes from the adapter's result and overrides any value from progress
            // callbacks.
            finalizeTask(
                taskId,
                PrintTaskStatus.COMPLETED,
                rowCount = result.totalRows,
            )
        } catch (e: PrintException) {
            handleExecutionFailure(taskId, e)
        } catch (e: CancellationException) {
            // Coroutine cancellation is rethrown so it is not recorded as a failure; the finally
            // block still releases the connection.
            throw e
        } catch (e: Exception) {
            // Any non-PrintException error is filed as FAILED with RENDER_FAILED and the exception
            // message, or the class name when the message is null.
            finalizeTask(
                taskId,
                PrintTaskStatus.FAILED,
                PrintErrorCode.RENDER_FAILED,
                "打印执行异常：${e.message ?: e.javaClass.simpleName}",
            )
        } finally {
            // Runs on success, failure and cancellation alike, after finalizeTask in the first two
            // cases.
            printerManager.releaseConnection()
        }
    }

    /** 已发送部分内容后连接类错误无法确认物理结果，记为 OUTCOME_UNKNOWN。 */
    private suspend fun handleExecutionFailure(taskId: String, e: PrintException) {
        val finalErrorCode = e.errorCode
        // sentRows holds the last value reported through updateProgress. Example: DISCONNECTED
        // after 12 rows gives OUTCOME_UNKNOWN, while DISCONNECTED with 0 rows gives FAILED, which
        // retry accepts.
        val sentRows = findTask(taskId)?.record?.sentRows ?: 0
        val finalStatus = when {
            // Cancellation during sending always ends as CANCELLED, however many rows went out.
            finalErrorCode == PrintErrorCode.CANCELLED_DURING_SEND -> PrintTaskStatus.CANCELLED
            sentRows > 0 && (
                    finalErrorCode == PrintErrorCode.DISCONNECTED ||
                        finalErrorCode == PrintErrorCode.WRITE_FAILED ||
                        finalErrorCode == PrintErrorCode.CONNECT_TIMEOUT
                    ) -> PrintTaskStatus.OUTCOME_UNKNOWN
            else -> PrintTaskStatus.FAILED
        }
        finalizeTask(taskId, finalStatus, finalErrorCode, humanizePrintError(e))
    }

    /**
     * 以统一入口修改任务状态并持久化。
     */
    private suspend fun transitionStatus(taskId: String, newStatus: PrintTaskStatus) {
        // No status guard here, so the caller must check the current status first, as cancel does.
        tasksMutex.withLock {
            _tasks.value = _tasks.value.map {
                if (it.record.taskId == taskId) {
                    it.copy(record = it.record.copy(status = newStatus, updatedAt = System.currentTimeMillis()))
                } else {
                    it
                }
            }
        }
        persistSnapshot()
    }

    /** PREPARING 任务预览生成完成后转入 AWAITING_CONFIRMATION，等待人工确认。 */
    private suspend fun markReadyForConfirmation(taskId: String) {
        tasksMutex.withLock {
            _tasks.value = _tasks.value.map {
                // The PREPARING check keeps this from undoing a cancel or an execution that
                // started while the preview rendered.
                if (it.record.taskId == taskId && it.record.status == PrintTaskStatus.PREPARING) {
                    it.copy(
                        record = it.record.copy(
                            status = PrintTaskStatus.AWAITING_CONFIRMATION,
                            updatedAt = System.currentTimeMillis(),
                        ),
                    )
                } else {
                    it
                }
            }
        }
        persistSnapshot()
    }

    /** 到达终态时统一收口：清除取消标志；仅 FAILED 在内存中保留内容快照供重试。 */
    private suspend fun finalizeTask(
        taskId: String,
        status: PrintTaskStatus,
        errorCode: PrintErrorCode? = null,
        errorMessage: String? = null,
        rowCount: Int? = null,
    ) {
        // errorCode and errorMessage are always overwritten, so a COMPLETED retry clears the
        // earlier error; rowCount keeps the progress value when none is given.
        tasksMutex.withLock {
            _tasks.value = _tasks.value.map {
                if (it.record.taskId == taskId) {
                    it.copy(
                        record = it.record.copy(
                            status = status,
                            updatedAt = System.currentTimeMillis(),
                            rowCount = rowCount ?: it.record.rowCount,
                            errorCode = errorCode,
                            errorMessage = errorMessage,
                            content = if (status == PrintTaskStatus.FAILED) it.record.content else null,
                        ),
                        cancelRequested = false,
                    )
                } else {
                    it
                }
            }
        }
        // The flag is cleared after the final status is written, so the next run of this task does
        // not start cancelled.
        cancelRequested.remove(taskId)
        persistSnapshot()
    }

    /**
     * 重试 FAILED 任务，从头重新发送。仅 sentRows == 0 且有内容快照时允许。
     */
    suspend fun retry(taskId: String): Boolean {
        val task = findTask(taskId) ?: return false
        val record = task.record
        if (record.status != PrintTaskStatus.FAILED) return false
        // A task that already sent rows may have printed partly, so sending again from the start
        // is refused.
        if (record.sentRows > 0) return false
        val content = record.content
        // loadAndRecover keeps content only for AWAITING_CONFIRMATION, so a FAILED task loaded
        // after a restart cannot be retried.
        if (content.isNullOrBlank()) return false
        // AWAITING_CONFIRMATION is set because it is a status executeTask accepts; nothing is
        // persisted until executeTask writes CONNECTING.
        tasksMutex.withLock {
            _tasks.value = _tasks.value.map {
                if (it.record.taskId == taskId) {
                    it.copy(
                        record = it.record.copy(
                            status = PrintTaskStatus.AWAITING_CONFIRMATION,
                            updatedAt = System.currentTimeMillis(),
                            errorCode = null,
                            errorMessage = null,
                        ),
                    )
                } else {
                    it
                }
            }
        }
        enqueueExecution(taskId)
        return true
    }

    /**
     * Changes memory only; callers persist if they need to.
     */
    private suspend fun updateRecord(taskId: String, transform: (PrintTaskRecord) -> PrintTaskRecord) {
        tasksMutex.withLock {
            _tasks.value = _tasks.value.map {
                if (it.record.taskId == taskId) it.copy(record = transform(it.record)) else it
            }
        }
    }

    /** 发送进度回调：仅更新内存状态（不持久化），已到终态的任务忽略。 */
    internal fun updateProgress(taskId: String, sentRows: Int, totalRows: Int) {
        // A plain non-suspending callback cannot take the mutex, so it uses the flow's atomic
        // update; progress is never persisted.
        _tasks.update { tasks ->
            tasks.map {
                // Progress that arrives after the task reached a terminal status is dropped.
                if (it.record.taskId == taskId && it.record.status.isTerminal.not()) {
                    it.copy(record = it.record.copy(sentRows = sentRows, rowCount = totalRows))
                } else {
                    it
                }
            }
        }
    }

    /**
     * Lock-free read of the current list; callers that act on the result recheck under tasksMutex
     * where it matters.
     */
    private fun findTask(taskId: String): PrintTask? = _tasks.value.find { it.record.taskId == taskId }

    /** 将任务的预览缩略图写入应用私有目录并更新内存快照（非持久化字段）。 */
    private suspend fun renderPreviewFor(taskId: String) {
        // Returns quietly if the task is gone or has no content snapshot.
        val task = findTask(taskId) ?: return
        val content = task.record.content ?: return
        val previewFile = previewFileOf(taskId)
        // An exception or a null result leaves previewFile unset, and the task carries on without
        // a preview.
        runCatching { PrintContentRenderer.renderPreviewPng(content, previewFile) }.getOrNull() ?: return
        tasksMutex.withLock {
            _tasks.value = _tasks.value.map {
                if (it.record.taskId == taskId) it.copy(previewFile = previewFile) else it
            }
        }
    }

    /**
     * The name is the task id, which cleanupOrphanPreviews uses to match files to live tasks.
     */
    private fun previewFileOf(taskId: String) = File(previewDir, "$taskId.png")

    private suspend fun persistSnapshot() {
        persistMutex.withLock {
            // Nothing is written until the stored list has been loaded and merged.
            if (!loaded) return
            // The list is read once before switching to IO, so the file holds the list as it was
            // at this moment.
            val snapshot = _tasks.value
            withContext(Dispatchers.IO) {
                // Write errors are swallowed; the in-memory list stays the source of truth.
                runCatching {
                    tasksFile.parentFile?.mkdirs()
                    // Only the first 30 entries, the newest given the list order, are written, so
                    // older ones are gone after the next load.
                    val persisted = snapshot.take(MAX_PERSISTED_TASKS).map { task ->
                        // 终态任务落盘时不含内容快照
                        if (task.record.status.isTerminal) {
                            task.record.copy(content = null)
                        } else {
                            task.record
                        }
                    }
                    tasksFile.writeText(
                        jsonInstant.encodeToString(
                            PrintTaskStoreFile.serializer(),
                            PrintTaskStoreFile(tasks = persisted),
                        ),
                    )
                }
            }
        }
    }

    /**
     * 启动时状态恢复：丢弃过期的终态任务；PREPARING 转为 AWAITING_CONFIRMATION；
     * CONNECTING / SENDING 因应用中断无法确认物理结果，标记为 OUTCOME_UNKNOWN。
     */
    private suspend fun loadAndRecover() {
        // A missing or unparsable file yields an empty list instead of failing startup.
        val store = runCatching {
            jsonInstant.decodeFromString(
                PrintTaskStoreFile.serializer(),
                tasksFile.readText(),
            )
        }.getOrDefault(PrintTaskStoreFile(emptyList()))
        val now = System.currentTimeMillis()
        // A terminal task last updated eight days ago is dropped; non-terminal tasks are kept
        // however old they are.
        val retentionDeadline = now - TERMINAL_TASK_RETENTION_MS
        val retainedTasks = store.tasks.filterNot {
            it.status.isTerminal && it.updatedAt < retentionDeadline
        }
        val recovered = retainedTasks.map { record ->
            val recoveredStatus = when (record.status) {
                PrintTaskStatus.PREPARING -> PrintTaskStatus.AWAITING_CONFIRMATION
                /**
                 * Sending may have partly happened before the app stopped, so the result is
                 * unknown rather than failed.
                 */
                PrintTaskStatus.CONNECTING, PrintTaskStatus.SENDING -> PrintTaskStatus.OUTCOME_UNKNOWN
                else -> record.status
            }
            // Only tasks that just became OUTCOME_UNKNOWN get this message; ones already in that
            // state keep their own.
            val recoveredError = if (recoveredStatus == PrintTaskStatus.OUTCOME_UNKNOWN &&
                record.status != PrintTaskStatus.OUTCOME_UNKNOWN
            ) {
                "应用在发送过程中中断，无法确认打印结果，请检查纸张是否已有部分输出"
            } else {
                record.errorMessage
            }
            // 仅待确认任务保留内容快照与预览
            val keepContentSnapshot = recoveredStatus == PrintTaskStatus.AWAITING_CONFIRMATION
            // updatedAt is set to the load time only for records whose status changed here.
            val recoveredRecord = record.copy(
                status = recoveredStatus,
                updatedAt = if (recoveredStatus != record.status) now else record.updatedAt,
                errorMessage = recoveredError,
                content = if (keepContentSnapshot) record.content else null,
            )
            PrintTask(
                record = recoveredRecord,
                previewFile = previewFileOf(record.taskId).takeIf { it.exists() && keepContentSnapshot },
            )
        }
        // Sorted newest-first by createdAt, the same order createPrintTask keeps by prepending.
        tasksMutex.withLock {
            _tasks.value = (_tasks.value + recovered).distinctBy { it.record.taskId }
                .sortedByDescending { it.record.createdAt }
            loaded = true
        }
        // Writes the recovered statuses right away, so a second restart does not recover the same
        // tasks again.
        persistSnapshot()
        // Runs after the list is set, so previews of retained tasks are kept and only files for
        // dropped tasks are deleted.
        cleanupOrphanPreviews()
        // 为缺少预览的待确认任务重新生成预览
        recovered
            .filter {
                // Waiting tasks without a preview get one rendered in the background; a task that
                // still has no content returns early in renderPreviewFor.
                it.record.status == PrintTaskStatus.AWAITING_CONFIRMATION &&
                    it.previewFile == null
            }
            .forEach { appScope.launch(Dispatchers.Default) { renderPreviewFor(it.record.taskId) } }
    }

    private suspend fun cleanupOrphanPreviews() {
        withContext(Dispatchers.IO) {
            runCatching {
                val liveTaskIds = _tasks.value.map { it.record.taskId }.toSet()
                // listFiles returns null when the directory does not exist yet, and then nothing
                // is deleted.
                previewDir.listFiles()?.forEach { file ->
                    if (file.extension == "png" && file.nameWithoutExtension !in liveTaskIds) {
                        file.delete()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Limits only what is written to disk; the in-memory list is not trimmed.
         */
        private const val MAX_PERSISTED_TASKS = 30

        // 终态任务历史保留 7 天
        private const val TERMINAL_TASK_RETENTION_MS = 7L * 24 * 60 * 60 * 1000

        /**
         * The fixed sample that createTestPrint sends through the same path as user content.
         */
        private const val TEST_PRINT_CONTENT =
            "# Evolia 打印测试\n\n如果你能看到这行**加粗中文**与 English mixed 123，说明点阵方向与字符集正常。\n\n" +
                "- 无序列表项一\n- 无序列表项二\n1. 有序列表项\n- [x] 已完成事项\n- [ ] 待办事项\n\n" +
                "> 引用：与世界的碰撞中不断进化。\n\n---\n测试完成，可以撕纸了。"
    }
}
