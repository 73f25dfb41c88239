package me.quanebex.rikkahub.service

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout

// Times out when the gate is not opened within six minutes
private suspend fun DiaryWorker.runWatchdogTimer(
    firstChunkGate: CompletableDeferred<Unit>,
) {
    // 360_000 ms is six minutes. Expiry throws TimeoutCancellationException out of this function.
    withTimeout(360_000) {
        awaitFirstChunk(firstChunkGate)
    }
}
