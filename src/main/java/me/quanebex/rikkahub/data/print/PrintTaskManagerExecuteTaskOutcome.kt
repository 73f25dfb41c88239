/*
 * Runs a blocking printer adapter call so that cancelling the coroutine interrupts it, and sends
 * its progress to the manager under the task id.
 */
package me.quanebex.rikkahub.data.print

import kotlinx.coroutines.runInterruptible

private suspend fun printTaskOutcome(
    adapter: PrinterAdapter,
    connection: PrinterConnection,
    content: String,
    shouldAbort: () -> Boolean,
    manager: PrintTaskManager,
    taskId: String,
): PrintOutcome = runInterruptible {
    // Each done/total callback updates that task's progress, and the adapter can poll shouldAbort
    // to stop early.
    adapter.print(connection, content, shouldAbort) { done, total ->
        manager.updateProgress(taskId, done, total)
    }
}
