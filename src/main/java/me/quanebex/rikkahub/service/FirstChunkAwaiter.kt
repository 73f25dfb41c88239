/*
 * Suspends until firstChunkGate completes, whether from the collector or the generation run.
 */
package me.quanebex.rikkahub.service

import kotlinx.coroutines.CompletableDeferred

internal suspend fun DiaryWorker.awaitFirstChunk(firstChunkGate: CompletableDeferred<Unit>) {
    firstChunkGate.await()
}
