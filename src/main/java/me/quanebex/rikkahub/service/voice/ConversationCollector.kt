/*
 * Streams the assistant's reply into text-to-speech during a voice call. Each conversation
 * snapshot is checked for new assistant nodes, and any text beyond what was already fed for that
 * node is passed to the manager's sentence feeder. The first time the feeder reports deliverable
 * text, the call switches to SPEAKING and interruption detection restarts. Snapshots are ignored
 * once the call is inactive or a newer generation has replaced expectGenId.
 */
package me.quanebex.rikkahub.service.voice

import android.util.Log
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.ui.components.chat.CallStatus

internal class ConversationCollector(private val voiceCallManager: VoiceCallManager, private val expectGenId: String?, private val convId: Uuid) : FlowCollector<Conversation> {
    /**
     * 收集会话更新：若新助手节点的文本变长（流式追加），把新增的句子喂给 TTS；
     * 首句喂入后切到 SPEAKING 并启动打断检测。
     */
    override suspend fun emit(conversation: Conversation) {
        if (!voiceCallManager._isActive.value) return
        // 生成轮次已切换时，丢弃旧一轮发来的内容
        if (expectGenId != null && voiceCallManager.identity.generationId != expectGenId) return

        // Node selection is delegated to the manager; an empty result ends this snapshot.
        val newNodes = voiceCallManager.findNewAssistantNodes(conversation.messageNodes)
        if (newNodes.isEmpty()) return
        newNodes.forEach { node ->
            val fullText = node.currentMessage.parts
                .filterIsInstance<UIMessagePart.Text>()
                .joinToString("") { it.text }

            // Progress is tracked per node id, so a node never seen starts at 0 and its whole text
            // is eligible.
            val fedLen = voiceCallManager.fedLengthPerNode[node.id] ?: 0
            // Example: with 12 characters already fed and a 20-character text, the feeder is
            // called; at 12 characters nothing happens.
            if (fullText.length > fedLen) {
                val deliverable = voiceCallManager.feedNewSentencesForNode(node, fullText, expectGenId)
                
                // 首句喂入 TTS 后进入 SPEAKING 并启动打断检测
                if (!voiceCallManager.speakingStarted && deliverable) {
                    // Cancelling the cue job stops a pending listener cue from overlapping the
                    // first spoken sentence.
                    voiceCallManager.listenerCueJob?.cancel()   // 提示音还没结束就有第一句？取消
                    // This flag makes the SPEAKING switch run once per turn, even when later
                    // sentences are also deliverable.
                    voiceCallManager.speakingStarted = true
                    Log.i("VoiceCallManager", "speakingStarted = true (LLM 首句可朗读内容已喂 TTS)")
                    // 刚进入 SPEAKING 重置播放记录
                    voiceCallManager.lastTtsPlayingAtMs = System.currentTimeMillis()
                    voiceCallManager._callStatus.value = CallStatus.SPEAKING
                    // A running detector is stopped before the start call, so only one detector is
                    // left running.
                    if (voiceCallManager.isVadRunning) voiceCallManager.stopInterruptionDetection(true)
                    voiceCallManager.startInterruptionDetection(convId, expectGenId)
                }
                
                Log.d("VoiceCallManager", "TTS feed node=${node.id} textLen=${fullText.length} nodeFedLen=$fedLen actuallySpoken=${deliverable} (${fullText.take(30)}...)")
            }
        }
    }
}
