package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import me.quanebex.ai.ui.MessageChunk

/**
 * 把 [me.quanebex.ai.ui.MessageChunk] 生产者约束到 [Channel] 作用域内：
 * 在 finally 中调用 [Channel.close]，保证 for-receive 消费者不被“永久挂起”。
 */
suspend fun regenerateSegmentProducer(stream: Flow<MessageChunk>, channel: Channel<MessageChunk>) {
    try {
        // Runs until the stream ends; a failure or cancellation here still reaches the close
        // below.
        stream.collect { channel.send(it) }
    } finally {
        channel.close()
    }
}
