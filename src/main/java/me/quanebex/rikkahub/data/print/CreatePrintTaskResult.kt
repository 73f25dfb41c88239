/*
 * A print task request ends either Rejected, with code and message, or Created, with task id and
 * auto-print flag.
 */
package me.quanebex.rikkahub.data.print

sealed interface CreatePrintTaskResult {
    data class Rejected(
        val errorCode: PrintErrorCode,
        val message: String,
    ) : CreatePrintTaskResult

    data class Created(
        val taskId: String,
        val autoPrint: Boolean,
    ) : CreatePrintTaskResult
}
