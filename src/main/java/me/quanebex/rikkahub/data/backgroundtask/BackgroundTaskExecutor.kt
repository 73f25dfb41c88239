/*
 * Defines the contract each executor implements: it runs a task under an execution id, reports
 * progress as text, and offers two separate cleanup hooks.
 */
package me.quanebex.rikkahub.data.backgroundtask

import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity

interface BackgroundTaskExecutor {
    /**
     * Names the single task type this executor claims, such as a constant in BackgroundTaskTypes.
     */
    val taskType: String

    suspend fun execute(
        task: BackgroundTaskEntity,
        executionId: String,
        updateProgress: suspend (String) -> Unit,
    ): ExecutionResult

    suspend fun cleanupTransientOutput(task: BackgroundTaskEntity)

    suspend fun cleanup(task: BackgroundTaskEntity)
}
