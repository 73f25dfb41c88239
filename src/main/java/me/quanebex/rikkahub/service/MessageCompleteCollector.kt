/*
 * Folds streamed generation chunks into the current conversation, either saving the newly
 * generated messages directly or splitting the latest assistant reply into separate, paced
 * sentence nodes when the effective display setting turns on WeChat mode. All mutable state is
 * held in Ref holders and StringBuilders passed in by the caller. That state survives from one
 * emit call to the next and stays readable by the caller after collection ends. Each chunk
 * rewrites currentConversation and pushes the result through chatService.updateConversation or
 * storeWechatSentenceNode. Per-reply WeChat state is reset whenever a different assistant message
 * id appears, so chunks for one reply are expected in stream order.
 */
package me.quanebex.rikkahub.service

import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.data.ai.GenerationChunk
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getEffectiveDisplaySetting

internal class MessageCompleteCollector(
    private val firstTokenTime: Ref.ObjectRef<Long?>,
    private val currentConversation: Ref.ObjectRef<Conversation>,
    private val finalContextMessages: List<UIMessage>,
    private val chatService: ChatService,
    private val settings: Settings,
    private val assistant: Assistant,
    private val lastAiId: Ref.ObjectRef<Uuid?>,
    private val wechatSentenceBuffer: StringBuilder,
    private val wechatProcessedTextLen: Ref.IntRef,
    private val wechatStoredSentenceCount: Ref.IntRef,
    private val wechatFirstNodeNonTextParts: Ref.ObjectRef<List<UIMessagePart>?>,
    private val wechatLastSentenceLength: Ref.IntRef,
    private val wechatOriginalAISnapshot: Ref.ObjectRef<UIMessage?>,
    private val wechatMarkerTriggered: Ref.BooleanRef,
    private val wechatFullReplyBuffer: StringBuilder,
    private val baseMessages: List<UIMessage>,
    private val conversationId: Uuid,
    private val processMessageIds: MutableMap<Int, Uuid>
) : FlowCollector<GenerationChunk> {
    /**
     * Each chunk carries the whole message list, not a delta, so new work is found by comparing
     * against the lengths and ids remembered in the shared refs.
     */
    override suspend fun emit(value: GenerationChunk) {
                        // Record first token time
                        if (firstTokenTime.element == null) {
                            // Set only on the first chunk, because later chunks see a non-null
                            // value.
                            firstTokenTime.element = System.currentTimeMillis()
                        }
                        when (value) {
                            is GenerationChunk.Messages -> {
                                // Context messages are dropped, and each remaining position keeps
                                // the id it had the first time it was seen. For example, with 3
                                // context messages and a chunk of 5, the messages at indices 3 and
                                // 4 become positions 0 and 1, and later chunks reuse those stored
                                // ids even if the stream hands out new ones.
                                val updatedNodes = value.messages
                                    .drop(finalContextMessages.size)
                                    .mapIndexed { index, message ->
                                        val persistentId = processMessageIds.getOrPut(index) { message.id }
                                        message.copy(id = persistentId)
                                    }

                                if (updatedNodes.isNotEmpty()) {
                                    // Nodes already holding any of the updated ids are added to
                                    // the service's generating set.
                                    val oldNode = currentConversation.element.messageNodes.filter { node ->
                                        node.messages.any { msg -> updatedNodes.any { it.id == msg.id } }
                                    }
                                    val oldNodeIds = oldNode.map { it.id }.toSet()
                                    chatService._generatingNodeIds.update { it + oldNodeIds }

                                    // WeChat Mode: 拦截 AI 消息，不立即保存，按消息ID分句
                                    val lastAiMsg = updatedNodes.lastOrNull { msg -> msg.role == MessageRole.ASSISTANT }
                                    val effectiveDisplay = getEffectiveDisplaySetting(settings, assistant)
                                    val wechatEnabled = effectiveDisplay.wechatMode
                                    // Empty when there is no assistant message, which sends
                                    // control to the non-WeChat branch below.
                                    val wechatFullText = lastAiMsg?.toContentText() ?: ""

                                    // 新消息ID时重置缓冲区
                                    if (lastAiMsg != null && lastAiMsg.id != lastAiId.element) {
                                        lastAiId.element = lastAiMsg.id
                                        wechatSentenceBuffer.clear()
                                        wechatProcessedTextLen.element = 0
                                        wechatStoredSentenceCount.element = 0
                                        wechatFirstNodeNonTextParts.element = null
                                        wechatLastSentenceLength.element = 0
                                        wechatOriginalAISnapshot.element = null
                                        wechatMarkerTriggered.element = false
                                        wechatFullReplyBuffer.clear()
                                    }

                                    if (wechatEnabled && lastAiMsg != null && wechatFullText.isNotBlank()) {
                                        // Snapshot AI message
                                        wechatOriginalAISnapshot.element = lastAiMsg

                                        // 跳过最后一条AI消息，只保存之前添加的消息
                                        val toSave = updatedNodes.filter { msg -> msg.id != lastAiMsg.id }
                                        // Only the other new messages go through forWechatSync
                                        // here. The conversation is rewritten to base plus that
                                        // result only when the result is non-empty.
                                        val wechatMessages = chatService.forWechatSync(toSave)
                                        if (wechatMessages.isNotEmpty()) {
                                            // 立即更新持久化快照，让处理消息对UI可见
                                            val snapshotMessages = baseMessages + wechatMessages
                                            // Suggestions are cleared whenever the stored messages
                                            // change.
                                            currentConversation.element = currentConversation.element.updateCurrentMessages(snapshotMessages)
                                                .copy(chatSuggestions = emptyList())
                                            val updatedConversation = currentConversation.element
                                            chatService.updateConversation(conversationId) { updatedConversation }
                                        }

                                        // 保存 AI 消息中的非文字、非推理 Part（图片等），用于第一条拆分出的子节点
                                        val nonTextParts = lastAiMsg.parts.filter { p ->
                                            p !is UIMessagePart.Text && p !is UIMessagePart.Reasoning && p !is UIMessagePart.Thinking
                                        }
                                        // Assigned only when non-empty, so parts captured from an
                                        // earlier chunk are kept if a later chunk lacks them.
                                        if (nonTextParts.isNotEmpty()) {
                                            wechatFirstNodeNonTextParts.element = nonTextParts
                                        }

                                        // 检查完整回复中是否有 (语音消息) 标记（正式标记路径）
                                        if (!wechatMarkerTriggered.element && wechatStoredSentenceCount.element == 0) {
                                            val markerText = stripVoiceMessageMarker(wechatFullText)
                                            if (markerText != null && markerText.isNotBlank()) {
                                                wechatMarkerTriggered.element = true
                                                android.util.Log.d("ChatService", "WeChat voice marker triggered (full reply): '${markerText.take(30)}...'")
                                            }
                                        }

                                        // Marker mode stores no sentence nodes. It marks the whole
                                        // text as processed and keeps a cleaned copy of the reply
                                        // for the caller to use.
                                        if (wechatMarkerTriggered.element) {
                                            // 标记模式：不分句，保存去除标记后的完整回复
                                            wechatProcessedTextLen.element = wechatFullText.length
                                            // Both the half-width and full-width bracket forms of
                                            // the marker are removed.
                                            val cleanText = wechatFullText
                                                .replace("(语音消息)", "")
                                                .replace("（语音消息）", "")
                                            wechatFullReplyBuffer.clear()
                                            wechatFullReplyBuffer.append(cleanText)
                                        } else {
                                            // 常规分句流程
                                            if (wechatFullText.length > wechatProcessedTextLen.element) {
                                                val newText = wechatFullText.substring(wechatProcessedTextLen.element)
                                                wechatSentenceBuffer.append(newText)
                                                wechatProcessedTextLen.element = wechatFullText.length
                                                // The delimiters are full-width and ASCII commas,
                                                // the full-width full stop, question marks, tildes,
                                                // newlines, and exclamation marks not followed by
                                                // '['.
                                                val sentenceDelimiters = Regex("[，。？~\\n]|[,?~\\n]|！(?!\\[)|!(?!\\[)")
                                                var match = sentenceDelimiters.find(wechatSentenceBuffer)
                                                // 末尾的感叹号可能属于后续的图片语法，等待更多文本
                                                while (match != null && !((match.value == "!" || match.value == "！") && match.range.last == wechatSentenceBuffer.lastIndex)) {
                                                    val endIndex = match.range.last + 1
                                                    // The sentence includes its delimiter and is removed
                                                    // from the front of the buffer, so the next search
                                                    // starts on the remaining text.
                                                    val sentence = wechatSentenceBuffer.substring(0, endIndex).trim()
                                                    wechatSentenceBuffer.delete(0, endIndex)

                                                    // Only commas and the full stop are stripped.
                                                    // Question marks, tildes and exclamation marks stay
                                                    // in the stored text.
                                                    var cleaned = sentence.replace("，", "").replace(",", "")
                                                        .replace("。", "").trim()
                                                    if (cleaned.isNotBlank()) {
                                                        // 按语音标记拆分
                                                        val segments = splitByVoiceMarkers(cleaned)
                                                        for (seg in segments) {
                                                            if (seg.text.isBlank()) continue
                                                            val isVoice = if (seg.forcedVoice) {
                                                                true
                                                            } else {
                                                                // A segment without a forced marker becomes voice
                                                                // with about a 10% chance.
                                                                Random.nextFloat() < 0.1f
                                                            }

                                                            android.util.Log.d("ChatService", "WeChat voice check: forced=${seg.forcedVoice}, toVoice=$isVoice, sentence='${seg.text.take(30)}'")

                                                            // The pause depends on the previous sentence's
                                                            // length: 100 ms plus 200 ms per character, clamped
                                                            // to 500–3000 ms. A first sentence (length 0) gives
                                                            // 100 ms, clamped to 500 ms. Length 4 gives 900 ms,
                                                            // and length 15 gives 3100 ms, clamped to 3000 ms.
                                                            val delayMs = (wechatLastSentenceLength.element * 200L + 100L).coerceIn(500L, 3000L)
                                                            kotlinx.coroutines.delay(delayMs)

                                                            // Only the first stored node of a reply is flagged
                                                            // first, and the saved non-text parts travel with
                                                            // it.
                                                            val isFirst = wechatStoredSentenceCount.element == 0
                                                            // The returned conversation replaces the current
                                                            // one, so each later node is stored on top of the
                                                            // previous one.
                                                            currentConversation.element = chatService.storeWechatSentenceNode(
                                                                conversationId, seg.text, isVoice, isFirst,
                                                                wechatFirstNodeNonTextParts.element, currentConversation.element
                                                            )
                                                            wechatStoredSentenceCount.element++
                                                            wechatLastSentenceLength.element = seg.text.length
                                                        }
                                                    }
                                                    // The search runs again on the shortened buffer, so
                                                    // one chunk can yield several sentences.
                                                    match = sentenceDelimiters.find(wechatSentenceBuffer)
                                                }
                                            }
                                        }
                                    } else {
                                        // WeChat Mode off or no AI message: save normally
                                        val messagesToSave = if (effectiveDisplay.wechatMode) {
                                            chatService.forWechatSync(updatedNodes)
                                        } else updatedNodes
                                        if (messagesToSave.isNotEmpty()) {
                                            currentConversation.element = currentConversation.element.updateCurrentMessages(
                                                baseMessages + messagesToSave
                                            ).copy(chatSuggestions = emptyList())
                                            val updatedConversation = currentConversation.element
                                            chatService.updateConversation(conversationId) { updatedConversation }
                                        }
                                    }
                                } else {
                                    // If no new nodes, still keep track of the latest assistant message
                                    val lastAssistant = value.messages.lastOrNull { msg -> msg.role == MessageRole.ASSISTANT }
                                    if (lastAssistant != null) {
                                        wechatOriginalAISnapshot.element = lastAssistant
                                    }
                                }
                            }
                        }
    }
}
