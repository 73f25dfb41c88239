/*
 * Turns each conversation emission into a call transcript. The manager builds the entries from the
 * message nodes relative to a fixed call start time. The result is then emitted to the downstream
 * collector.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.ui.components.chat.CallTranscriptEntry

// ============================================================================
// Call Transcript — 通话文字记录
// ============================================================================

internal class TranscriptMapCollector(
    private val collector: FlowCollector<List<CallTranscriptEntry>>,
    private val manager: VoiceCallManager,
    private val callStartMs: Long,
) : FlowCollector<Conversation> {
    override suspend fun emit(conversation: Conversation) {
        // Each emission rebuilds the whole transcript from all nodes; nothing carries over between
        // emissions.
        val entries = manager.computeCallTranscript(conversation.messageNodes, callStartMs)
        collector.emit(entries)
    }
}
