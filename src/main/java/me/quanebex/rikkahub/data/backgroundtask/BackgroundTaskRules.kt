/*
 * Holds pure decision rules and text formatting for background tasks, with no mutable state, so
 * any function can be called in any order. They decide how a new submission relates to a
 * conversation's active tasks, what a stopping worker does for a given status, whether and how a
 * completion callback is delivered or resumed, and when time limits pass. buildCallbackInstruction
 * writes a header line followed by a one-line JSON record, and parseCallbackInstruction reads that
 * same layout back. Both use callbackMessageId, so a task always maps to the same callback message
 * ID.
 */
package me.quanebex.rikkahub.data.backgroundtask

import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskStatus

/** 后台任务系统的纯规则集合，决策逻辑均为纯函数。 */
object BackgroundTaskRules {

    /** 同会话冲突仲裁候选项。 */
    data class ConflictCandidate(
        val taskId: String,
        val contentHash: String,
        val createdAt: Long,
        val isExecuting: Boolean,
    )

    /**
     * Exactly one of these outcomes is returned per call, and Reuse and Reject both carry the ID
     * of an already active task.
     */
    sealed interface ConflictDecision {
        /** 无活跃任务，正常提交。 */
        data object Proceed : ConflictDecision
        /** 内容相同的存量任务：复用而非新建任务。 */
        data class Reuse(val taskId: String) : ConflictDecision
        /** 不同内容且已有活跃任务：互斥拒绝。 */
        data class Reject(val existingTaskId: String) : ConflictDecision
    }

    /**
     * 新内容哈希与队列中某任务相同 → 复用(优先正在执行的，其次最新创建的)；
     * 内容不同：若已有活跃任务 → 互斥拒绝；无活跃任务 → 正常提交。
     */
    fun decideConflict(activeTasks: List<ConflictCandidate>, contentHash: String): ConflictDecision {
        // The empty check also guarantees that the first() call below always finds an element.
        if (activeTasks.isEmpty()) return ConflictDecision.Proceed
        // Candidates with the same hash are ranked executing-first, then newest-first. For
        // example, A(hash h, idle, createdAt 200) and B(hash h, executing, createdAt 100) give
        // Reuse(B), because executing outranks recency.
        activeTasks.filter { it.contentHash == contentHash }
            .sortedWith(compareByDescending<ConflictCandidate> { it.isExecuting }.thenByDescending { it.createdAt })
            .firstOrNull()?.let { return ConflictDecision.Reuse(it.taskId) }
        // This is reached only when no hash matched. It uses the same ranking, so the reported
        // conflict is an executing task if one exists, otherwise the newest.
        val existing = activeTasks.sortedWith(compareByDescending<ConflictCandidate> { it.isExecuting }.thenByDescending { it.createdAt }).first()
        return ConflictDecision.Reject(existing.taskId)
    }

    /** Worker 停止时按任务状态决定的清理动作。 */
    enum class WorkerStopAction {
        /** CANCELLED 终态：执行清理。 */
        CLEANUP_CANCELLED,
        /** QUEUED/RUNNING/COMMITTING：保留，留待恢复续跑。 */
        KEEP_FOR_RESUME,
        /** SUCCEEDED/FAILED 终态或未知状态：不处理。 */
        NONE,
    }

    /**
     * Maps a stored status name to the cleanup a stopping worker should perform.
     */
    fun decideWorkerStopAction(statusName: String?): WorkerStopAction {
        // A null or unrecognised name returns NONE early via the elvis return. Because the when is
        // an expression over the enum, adding a status will not compile until it is placed in one
        // of the branches.
        return when (BackgroundTaskStatus.from(statusName) ?: return WorkerStopAction.NONE) {
            BackgroundTaskStatus.CANCELLED -> WorkerStopAction.CLEANUP_CANCELLED
            BackgroundTaskStatus.QUEUED,
            BackgroundTaskStatus.RUNNING,
            BackgroundTaskStatus.COMMITTING -> WorkerStopAction.KEEP_FOR_RESUME
            BackgroundTaskStatus.SUCCEEDED,
            BackgroundTaskStatus.FAILED -> WorkerStopAction.NONE
        }
    }

    /**
     * 会话忙时不投递回执；
     * 仅 notify_agent / continue_workflow 策略且回执状态为 PENDING 时投递。
     */
    fun shouldDeliverCallback(
        callbackState: String,
        completionPolicy: String,
        conversationBusy: Boolean,
    ): Boolean {
        // Comparisons are exact and case-sensitive; any other policy string means the callback is
        // never injected.
        val allowInject = completionPolicy == "notify_agent" ||
            completionPolicy == "continue_workflow"
        // All three conditions must hold. For example, policy "notify_agent" with state "PENDING"
        // on a busy conversation yields false, so it can be retried later.
        return allowInject &&
            callbackState == "PENDING" &&
            !conversationBusy
    }

    /** 已注入回执消息的恢复动作：仅当回执后无助手回复且该消息仍为最后节点才续接生成。 */
    enum class InjectedRecovery { NONE, MARK_COMPLETED, RESUME_GENERATION }

    /**
     * Truth table: (true, any) gives MARK_COMPLETED, (false, true) gives RESUME_GENERATION and
     * (false, false) gives MARK_COMPLETED.
     */
    fun decideInjectedRecovery(hasAssistantResponseAfterCallback: Boolean, isCallbackMessageLastNode: Boolean): InjectedRecovery {
        if (hasAssistantResponseAfterCallback) return InjectedRecovery.MARK_COMPLETED
        return if (isCallbackMessageLastNode) InjectedRecovery.RESUME_GENERATION else InjectedRecovery.MARK_COMPLETED
    }

    /** 回执消息确定性ID(UUID)：由任务ID经 MD5 派生，相同任务恒定。 */
    fun callbackMessageId(taskId: String): kotlin.uuid.Uuid {
        // The fixed prefix keeps this digest distinct from one taken over the bare task ID. The
        // same taskId always produces the same 16 bytes.
        val digest = java.security.MessageDigest.getInstance("MD5")
            .digest("background_task_callback:$taskId".toByteArray())
        // Each byte becomes two lowercase hex digits, so the 16-byte digest yields exactly 32
        // characters, which the fixed substring cuts below rely on.
        val hex = digest.joinToString("") { "%02x".format(it) }
        // The hex string is split into 8-4-4-4-12 groups to form the dashed textual UUID layout.
        val uuidStr = "${hex.substring(0, 8)}-${hex.substring(8, 12)}-${hex.substring(12, 16)}-${hex.substring(16, 20)}-${hex.substring(20, 32)}"
        return kotlin.uuid.Uuid.parse(uuidStr)
    }

    /** 是否为可解析的 UUID 形式的后台任务ID；空白或不可解析时返回 false。 */
    fun isBackgroundTaskId(raw: String?): Boolean =
        !raw.isNullOrBlank() && runCatching { kotlin.uuid.Uuid.parse(raw) }.isSuccess

    /** 回执指令正文的序列化投影。 */
    @kotlinx.serialization.Serializable
    private data class CallbackInstructionData(
        val callbackId: String,
        val taskId: String,
        val taskType: String,
        val refKey: String,
        val status: String,
        val completionPolicy: String,
        @kotlinx.serialization.SerialName("result")
        val result: kotlinx.serialization.json.JsonElement?,
        @kotlinx.serialization.SerialName("error")
        val error: String?,
        @kotlinx.serialization.SerialName("follow_up_instruction")
        val followUpInstruction: String?,
    )

    /** 生成回执指令正文(标题 + JSON + 处理说明)。 */
    fun buildCallbackInstruction(
        taskId: String,
        taskType: String,
        refKey: String,
        status: String,
        completionPolicy: String,
        resultJson: String?,
        errorMessage: String?,
        followUpInstruction: String?,
    ): String {
        /**
         * The same ID is produced by callbackMessageId for the message carrying this text, so the
         * embedded callbackId matches that message.
         */
        val callbackId = callbackMessageId(taskId).toString()
        /**
         * Result text that is not valid JSON is dropped to a null result rather than failing the
         * build.
         */
        val jsonElement = resultJson?.let { runCatching { me.quanebex.rikkahub.common.jsonInstant.parseToJsonElement(it) }.getOrNull() }
        val data = CallbackInstructionData(
            callbackId = callbackId,
            taskId = taskId,
            taskType = taskType,
            refKey = refKey,
            status = status,
            completionPolicy = completionPolicy,
            result = jsonElement,
            error = errorMessage,
            followUpInstruction = followUpInstruction,
        )
        /**
         * parseCallbackInstruction reads only the first line starting with "{", so this encoding
         * must stay on a single line.
         */
        val json = me.quanebex.rikkahub.common.jsonInstant.encodeToString(CallbackInstructionData.serializer(), data)
        /**
         * Only the exact lowercase values "succeeded" and "failed" get tailored wording; any other
         * status is echoed verbatim.
         */
        val statusLine = when (status) {
            "succeeded" -> "任务执行成功，结果见上方 JSON 的 result 字段"
            "failed" -> "任务执行失败，原因：${errorMessage ?: "未知"}"
            else -> "任务状态：$status"
        }
        /**
         * The header must be the first line, because the parser searches for this exact string.
         */
        return buildString {
            appendLine("【系统自动化指令 - 后台任务完成】")
            appendLine(json)
            appendLine()
            appendLine("以上是系统后台任务完成事件，不是用户输入的对话消息。请根据事件内容决定后续动作：")
            appendLine("- $statusLine。")
            appendLine("- 任务成功：用自然语言告知用户结果（是否需要进一步操作由用户决定）。")
            appendLine("- 任务失败：向用户解释失败原因，不得虚构成功结果；不要立即自动重试，除非用户要求。")
            appendLine("- 任务未完成/仍执行中：如实告知用户任务仍在进行，可通过 get_background_task 查询。")
            appendLine("- continue_workflow 策略：按 follow_up_instruction 说明的后续动作继续推进（该策略表示用户已在原始指令中授权此工作流）。")
            appendLine("- 不要重复执行已经成功的任务；不要把本系统事件当作用户的新要求。")
        }.trimEnd()
    }

    /** 从回执指令正文解析出的字段。 */
    data class ParsedCallbackInstruction(
        val callbackId: String,
        val taskId: String,
        val taskType: String,
        val refKey: String,
        val status: String,
        val completionPolicy: String,
        val followUpInstruction: String?,
    )

    /**
     * Returns null when the header, a JSON line or valid JSON is missing. The result and error
     * fields are read but not carried into the returned value.
     */
    fun parseCallbackInstruction(text: String): ParsedCallbackInstruction? {
        val idx = text.indexOf("【系统自动化指令 - 后台任务完成】")
        if (idx < 0) return null
        /**
         * Text before the header is ignored, so a prefixed message still parses.
         */
        val section = text.substring(idx)
        val jsonStart = section.lines().indexOfFirst { it.trimStart().startsWith("{") }
        if (jsonStart < 0) return null
        val jsonStr = section.lines()[jsonStart].trim()
        val data = runCatching {
            me.quanebex.rikkahub.common.jsonInstant.decodeFromString(CallbackInstructionData.serializer(), jsonStr)
        }.getOrNull() ?: return null
        /**
         * Copies the decoded fields across, omitting result and error.
         */
        return ParsedCallbackInstruction(
            callbackId = data.callbackId,
            taskId = data.taskId,
            taskType = data.taskType,
            refKey = data.refKey,
            status = data.status,
            completionPolicy = data.completionPolicy,
            followUpInstruction = data.followUpInstruction,
        )
    }

    // ── 时限：总截止 50 分钟 ──────────────────────────

    /** 总截止：50 分钟(ms)。 */
    const val TASK_TOTAL_DEADLINE_MS: Long = 50L * 60L * 1_000L

    /** 执行租约：60 秒(ms)。 */
    const val EXECUTION_LEASE_MS: Long = 60_000L

    /** 任务最大重试次数。 */
    const val MAX_TASK_RETRIES = 3

    /** 工作路径清理：过期工作目录的保留期(1天)。 */
    const val STALE_WORK_DIR_RETENTION_MS: Long = 24L * 60L * 60L * 1_000L

    /** 回执认领租约：10 分钟(ms)。 */
    const val CALLBACK_CLAIM_LEASE_MS: Long = 10L * 60L * 1_000L

    /** 死亡时限 = 创建时刻 + 总截止。 */
    fun deadlineFromCreation(createdAt: Long): Long = createdAt + TASK_TOTAL_DEADLINE_MS

    /** 当前时刻是否已到/过 deadlineAt。 */
    fun isDeadlineExceeded(deadlineAt: Long, now: Long): Boolean = now >= deadlineAt
}
