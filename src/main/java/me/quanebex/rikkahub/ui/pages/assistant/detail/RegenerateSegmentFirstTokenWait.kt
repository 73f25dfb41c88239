package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import me.quanebex.ai.ui.MessageChunk
import kotlin.jvm.internal.Ref

/**
 * The segment text read from [channel], or null; a first chunk that does not come within
 * [firstTokenTimeoutMs] sets [firstTokenTimedOut].
 */
internal suspend fun CoroutineScope.regenerateSegmentFirstTokenWait(
    firstTokenTimeoutMs: Long,
    firstTokenTimedOut: Ref.BooleanRef,
    channel: Channel<MessageChunk>,
): String? = regenerateSegmentAiResponse(firstTokenTimeoutMs, channel) { firstTokenTimedOut.element = true }(this)
