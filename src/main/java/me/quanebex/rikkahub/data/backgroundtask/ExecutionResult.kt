/*
 * Three outcomes of a task run: a JSON result string, a retryable failure, or a permanent failure.
 */
package me.quanebex.rikkahub.data.backgroundtask

sealed interface ExecutionResult {
    data class Success(val resultJson: String) : ExecutionResult

    data class RetryableFailure(val message: String) : ExecutionResult

    data class PermanentFailure(val message: String) : ExecutionResult
}
