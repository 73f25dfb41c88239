/*
 * Bridges a flow into a channel, so another coroutine can read each emitted chunk from it.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.ai.ui.MessageChunk

internal class AssistantDetailVMProducerCollector(
    private val channel: Channel<MessageChunk>
) : FlowCollector<MessageChunk> {
    override suspend fun emit(value: MessageChunk) {
        // Suspends until the channel accepts the chunk, which holds the emitting flow back.
        channel.send(value)
    }
}
