/*
 * A Flow that, when collected, collects the upstream conversation flow and emits a freshly
 * computed transcript for each conversation, like a map operator.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.ui.components.chat.CallTranscriptEntry

internal class TranscriptMapFlow(
    private val upstream: Flow<Conversation>,
    private val manager: VoiceCallManager,
    private val callStartMs: Long,
) : Flow<List<CallTranscriptEntry>> {
    override suspend fun collect(collector: FlowCollector<List<CallTranscriptEntry>>) {
        // Nothing runs until collect is called, and each collection starts its own upstream
        // collection.
        upstream.collect(TranscriptMapCollector(collector, manager, callStartMs))
    }
}
