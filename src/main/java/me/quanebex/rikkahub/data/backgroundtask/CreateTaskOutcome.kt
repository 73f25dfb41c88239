package me.quanebex.rikkahub.data.backgroundtask

/**
 * 创建任务的结构化结果。
 *
 * [Created]/[Reused] 带可轮询的任务句柄，[Rejected] 没有任何句柄可用。
 */
sealed interface CreateTaskOutcome {
    /** 本次确实新建了一个任务。 */
    data class Created(val taskId: String) : CreateTaskOutcome

    /** 复用了已有任务，返回那个已有任务的句柄。 */
    data class Reused(val taskId: String) : CreateTaskOutcome

    /** 与已有任务冲突：没有建任何东西，带上冲突任务的 id 和错误信息。 */
    data class Rejected(val existingTaskId: String, val message: String) : CreateTaskOutcome
}
