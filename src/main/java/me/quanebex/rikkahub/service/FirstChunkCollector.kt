/*
 * Collects a generation stream into a shared string reference while a deferred gate tells waiting
 * code that usable text has arrived.
 */
package me.quanebex.rikkahub.service

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector

import kotlin.jvm.internal.Ref

import me.quanebex.ai.core.MessageRole
import me.quanebex.rikkahub.data.ai.GenerationChunk

// Keeps the latest assistant text and opens the gate once it is non-blank
internal class FirstChunkCollector(
    private val result: Ref.ObjectRef<String>,
    private val firstChunkGate: CompletableDeferred<Unit>,
) : FlowCollector<GenerationChunk> {
    override suspend fun emit(value: GenerationChunk) {
        when (value) {
            is GenerationChunk.Messages -> {
                // Only the last message of each Messages chunk is read, and it is ignored unless
                // its role is ASSISTANT; other chunk types match no branch.
                value.messages.lastOrNull()
                    ?.takeIf { it.role == MessageRole.ASSISTANT }
                    ?.let { message ->
                        val text = message.toContentText()
                        // Overwritten on every assistant chunk, blank text included, so it ends
                        // with the final snapshot.
                        result.element = text
                        if (text.isNotBlank()) {
                            // After the first completion, further complete calls have no effect.
                            firstChunkGate.complete(Unit)
                        }
                    }
            }
        }
    }
}
