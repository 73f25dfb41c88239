/*
 * Feeds streamed assistant text to TTS during a call. For each conversation update it finds new
 * assistant nodes and passes their unfed text to the manager's sentence feeder. The first feed
 * that produces speech switches the call to SPEAKING and restarts interruption detection. State
 * shared across emissions lives on the manager: fedLengthPerNode, spokenAssistantNodeIds and
 * speakingStarted.
 */
package me.quanebex.rikkahub.service.voice

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.ui.components.chat.CallStatus

internal class StreamingNodesCollector(
    private val manager: VoiceCallManager,
    private val expectGenId: String?,
    private val convId: Uuid,
) : FlowCollector<Conversation> {
    override suspend fun emit(conversation: Conversation) {
        if (!manager._isActive.value) return
        // A null expectGenId skips this check; otherwise updates from a different generation are
        // dropped.
        if (expectGenId != null && manager.identity.generationId != expectGenId) return
        val newAssistantNodes = manager.findNewAssistantNodes(conversation.messageNodes)
        if (newAssistantNodes.isEmpty()) return
        for (aiNode in newAssistantNodes) {
            val fullText = aiNode.currentMessage.parts
                .filterIsInstance<UIMessagePart.Text>()
                .joinToString("") { it.text }
            manager.spokenAssistantNodeIds.add(aiNode.id)
            // A node never fed counts as zero. For example, 40 chars of text with 25 fed means
            // there is new text, while equal lengths skip the feed.
            val nodeFed = manager.fedLengthPerNode[aiNode.id] ?: 0
            if (fullText.length > nodeFed) {
                val actuallySpoken = manager.feedNewSentencesForNode(
                    aiNode, fullText, expectGenId,
                )
                // Only a feed that actually spoke triggers this, and speakingStarted keeps it from
                // running twice.
                if (!manager.speakingStarted && actuallySpoken) {
                    manager.listenerCueJob?.cancel()
                    manager.speakingStarted = true
                    Log.i("VoiceCallManager", "speakingStarted = true (LLM 首句可朗读内容已喂 TTS)")
                    manager.lastTtsPlayingAtMs = System.currentTimeMillis()
                    manager._callStatus.value = CallStatus.SPEAKING
                    // A running VAD is stopped first, so detection restarts bound to this
                    // conversation and generation.
                    if (manager.isVadRunning) manager.stopInterruptionDetection(true)
                    manager.startInterruptionDetection(convId, expectGenId)
                }
                Log.d(
                    "VoiceCallManager",
                    "TTS feed node=${aiNode.id} textLen=${fullText.length} nodeFedLen=$nodeFed actuallySpoken=$actuallySpoken (${fullText.take(30)}...)",
                )
            }
        }
    }
}
