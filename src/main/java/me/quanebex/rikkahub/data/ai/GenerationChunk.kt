package me.quanebex.rikkahub.data.ai

import me.quanebex.ai.ui.UIMessage

/**
 * What GenerationHandler.generateText emits while it works.
 */
sealed interface GenerationChunk {
    /**
     * The whole message list so far: the context messages the generation started from, followed
     * by every message it has produced (assistant replies and tool results), the last one possibly
     * still streaming.
     */
    data class Messages(val messages: List<UIMessage>) : GenerationChunk
}
