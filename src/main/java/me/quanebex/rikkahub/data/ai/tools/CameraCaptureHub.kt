/*
 * Matches camera capture requests with their results across coroutines. requestCapture stores a
 * CompletableDeferred under a random id, emits the request on the shared flow, and suspends until
 * deliverResult completes that id or 60 seconds pass. Results are matched only by requestId.
 */
package me.quanebex.rikkahub.data.ai.tools

import java.util.concurrent.ConcurrentHashMap
import kotlin.uuid.Uuid
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withTimeoutOrNull

object CameraCaptureHub {
    data class CaptureRequest(val requestId: String, val facing: String)
    data class CaptureResult(
        val requestId: String,
        val success: Boolean,
        val imagePath: String? = null,
        val error: String? = null
    )

    /**
     * With no subscribers, emit drops the request, so the caller then waits the full timeout.
     */
    private val _requests = MutableSharedFlow<CaptureRequest>(extraBufferCapacity = 1)
    val requests: SharedFlow<CaptureRequest> = _requests.asSharedFlow()

    private val pendingResults = ConcurrentHashMap<String, CompletableDeferred<CaptureResult>>()

    suspend fun requestCapture(facing: String): CaptureResult {
        val id = Uuid.random().toString()
        val deferred = CompletableDeferred<CaptureResult>()
        /**
         * Registered before emitting so that a collector answering at once still finds its
         * deferred.
         */
        pendingResults[id] = deferred
        _requests.emit(CaptureRequest(requestId = id, facing = facing))
        // On timeout, drop the pending request and report the failure
        return withTimeoutOrNull(60_000) { deferred.await() } ?: run {
            val timeoutResult = CaptureResult(id, false, error = "拍照超时（60s 内未收到结果）")
            pendingResults.remove(id)
            timeoutResult
        }
    }

    fun deliverResult(result: CaptureResult) {
        // A result arriving after the timeout has removed its id finds nothing and is discarded.
        pendingResults.remove(result.requestId)?.complete(result)
    }
}
