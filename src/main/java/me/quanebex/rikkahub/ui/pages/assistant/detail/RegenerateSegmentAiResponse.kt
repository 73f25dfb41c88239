package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import me.quanebex.ai.ui.MessageChunk

/**
 * Reads the streamed reply from [channel]. Gives null and calls [onFirstTokenTimedOut] when no first
 * chunk arrives within [firstTokenTimeoutMs]; gives null as well when the channel ends before a first chunk.
 */
internal fun regenerateSegmentAiResponse(
    firstTokenTimeoutMs: Long,
    channel: Channel<MessageChunk>,
    onFirstTokenTimedOut: () -> Unit,
): suspend CoroutineScope.() -> String? = response@{
    // The timeout covers only the first chunk; later receives wait with no limit.
    val firstResult = withTimeoutOrNull(firstTokenTimeoutMs) { channel.receiveCatching() }
    if (firstResult == null) {
        onFirstTokenTimedOut()
        return@response null
    }

    // A closed channel is not a timeout, so the callback is skipped.
    val firstChunk = firstResult.getOrNull() ?: return@response null
    val sb = StringBuilder()
    sb.append(firstChunk.choices.firstOrNull()?.delta?.toContentText() ?: "")
    while (true) {
        // Closing, even with an error, ends the loop and keeps the text gathered so far.
        val chunk = channel.receiveCatching().getOrNull() ?: break
        sb.append(chunk.choices.firstOrNull()?.delta?.toContentText() ?: "")
    }

    sb.toString()
}
