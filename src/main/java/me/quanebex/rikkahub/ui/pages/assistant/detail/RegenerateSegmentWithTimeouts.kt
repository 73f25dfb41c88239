/*
 * Launches a producer coroutine that copies a message-chunk stream into a channel, then waits on
 * that channel under an overall timeout. It returns null when the overall timeout expires.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import me.quanebex.ai.ui.MessageChunk

class RegenerateSegmentAiResponse {
    suspend fun regenerateSegmentAiResponse(overallTimeoutMs: Long, aiScope: CoroutineScope, stream: Flow<MessageChunk>, firstTokenTimeoutMs: Long, firstTokenTimedOut: Ref.BooleanRef): String? {
        // With unlimited capacity, send never suspends, so the producer is not held back while the
        // consumer is waiting.
        val channel = Channel<MessageChunk>(Channel.UNLIMITED)
        var producerJob: Job? = null
        return try {
            producerJob = aiScope.launch {
                regenerateSegmentProducer(stream, channel)
            }
            withTimeoutOrNull(overallTimeoutMs) {
                regenerateSegmentFirstTokenWait(firstTokenTimeoutMs, firstTokenTimedOut, channel)
            }
        } finally {
            // Cancelling in finally stops stream collection on every exit path, including a
            // timeout or an exception. producerJob is still null only if launch itself threw.
            producerJob?.cancel()
        }
    }
}
