/*
 * Collects streamed generation chunks for one chat reply and writes them into the current
 * conversation as they arrive. Each Messages chunk keeps only the messages past the context prefix
 * and pins their ids by position. Outside the display's wechat mode, those messages are saved
 * directly, with throttled incremental node saves. In wechat mode, the last assistant message is
 * held out of the conversation and its text is released as separate sentence nodes with
 * typing-like delays. All streaming state lives in the holders and buffers passed in, so it
 * persists across emit calls, is shared with whoever built the collector, and is reset whenever a
 * new last assistant id appears.
 */
package me.quanebex.rikkahub.service

import android.util.Log
import kotlin.random.Random
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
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
import kotlin.jvm.internal.Ref

/**
 * The holder parameters are read and written on every emit, so the caller sees the latest
 * conversation, first-token time and wechat progress after collection; emits must arrive one at a
 * time, as a flow collector's do.
 */
class HandleMessageCompleteCollector<T>(
    val firstTokenTime: Ref.ObjectRef<Long>,
    val currentConversation: Ref.ObjectRef<Conversation>,
    val finalContextMessages: List<UIMessage>,
    val chatService: ChatService,
    val settings: Settings,
    val assistant: Assistant,
    val lastAiId: Ref.ObjectRef<Uuid?>,
    val wechatSentenceBuffer: StringBuilder,
    val wechatProcessedTextLen: Ref.IntRef,
    val wechatStoredSentenceCount: Ref.IntRef,
    val wechatFirstNodeNonTextParts: Ref.ObjectRef<List<UIMessagePart>?>,
    val wechatLastSentenceLength: Ref.IntRef,
    val wechatOriginalAISnapshot: Ref.ObjectRef<UIMessage?>,
    val wechatMarkerTriggered: Ref.BooleanRef,
    val wechatFullReplyBuffer: StringBuilder,
    val baseMessages: List<UIMessage>,
    val conversationId: Uuid,
    val wechatVoiceEnabled: Boolean,
    val lastIncrementalSaveAt: Ref.LongRef,
    val processMessageIds: MutableMap<Int, Uuid>,
) : FlowCollector<GenerationChunk> {
    override suspend fun emit(value: GenerationChunk) {
        // Set only on the first chunk of any kind, so it records the time to first output.
        if (firstTokenTime.element == null) {
            firstTokenTime.element = System.currentTimeMillis()
        }

        if (value is GenerationChunk.Messages) {
            // 为新生成的消息分配稳定的 ID
            val finalConversation = currentConversation.element
            // The chunk repeats the context messages first, and dropping that many leaves what
            // this generation produced; for example, 5 context messages and 7 in the chunk leave
            // 2.
            val generatedMessages = value.messages.drop(finalContextMessages.size)
            val allMessages = generatedMessages.mapIndexed { index, message ->
                val messageId = processMessageIds.getOrPut(index) { message.id }
                message.copy(id = messageId)
            }

            if (allMessages.isEmpty()) {
                // 没有新消息：只记录最后一条 AI 消息的快照
                value.messages.lastOrNull { it.role == MessageRole.ASSISTANT }?.let {
                    wechatOriginalAISnapshot.element = it
                }
                return Unit
            }

            // 找出包含新消息的节点
            val newSaveNodeIds = finalConversation.messageNodes
                .filter { node -> allMessages.any { newMsg -> node.messages.any { it.id == newMsg.id } } }
                .map { node -> node.id }
                .toSet()

            // 将这些节点标记为生成中
            chatService._generatingNodeIds.update { it + newSaveNodeIds }

            // 是否有尚未进入会话节点的新消息
            val hasUnsavedNodes = allMessages.any { newMsg ->
                finalConversation.messageNodes.none { node ->
                    node.messages.any { it.id == newMsg.id }
                }
            }

            // 最后一条 AI 消息
            val lastAssistantMessage =
                allMessages.lastOrNull { it.role == MessageRole.ASSISTANT }
            val lastNewAssistantMessage =
                allMessages.lastOrNull { it.role == MessageRole.ASSISTANT }

            // 读取微信模式开关
            val display = settings.getEffectiveDisplaySetting(assistant)
            val wechatMode = display.wechatMode

            // 最后一条 AI 消息的全量文本，用于增量截取
            val fullAiText = lastAssistantMessage?.toContentText() ?: ""

            // 遇到新 AI 消息 -> 重置流式状态
            if (lastAssistantMessage != null && lastAssistantMessage.id != lastAiId.element) {
                // Everything below tracks one reply's text, so a different assistant id means a
                // new reply and the old buffers, offsets and counts must not leak into it.
                lastAiId.element = lastAssistantMessage.id
                wechatSentenceBuffer.clear()
                wechatProcessedTextLen.element = 0
                wechatStoredSentenceCount.element = 0
                wechatFirstNodeNonTextParts.element = null
                wechatLastSentenceLength.element = 0
                wechatOriginalAISnapshot.element = null
                wechatMarkerTriggered.element = false
                wechatFullReplyBuffer.clear()
            }

            // Wechat mode with no assistant text yet, for example only tool messages so far, takes
            // this plain path but still passes messages through forWechatSync.
            if (!wechatMode || lastAssistantMessage == null || fullAiText.isBlank()) {
                // 非微信模式或没有 AI 文本：正常更新消息到会话
                val messagesToSave =
                    if (wechatMode) chatService.forWechatSync(allMessages) else allMessages
                if (messagesToSave.isNotEmpty()) {
                    // The base messages are the history before this generation, and chat
                    // suggestions are cleared on every update.
                    val updatedConversation = finalConversation
                        .updateCurrentMessages(baseMessages + messagesToSave)
                        .copy(chatSuggestions = emptyList())
                    currentConversation.element = updatedConversation
                    chatService.updateConversation(conversationId) { updatedConversation }

                    // Node ids are looked up again in the updated conversation, because messages
                    // that had no node before now have one.
                    val saveNodeIds = updatedConversation.messageNodes
                        .filter { node -> messagesToSave.any { newMsg -> node.messages.any { it.id == newMsg.id } } }
                        .map { node -> node.id }
                        .toSet()
                    val hasToolMessage = allMessages.any { it.role == MessageRole.TOOL }
                    // Steady text streaming saves at most once per interval, while new nodes or
                    // tool messages save on the chunk that brings them.
                    val now = System.currentTimeMillis()
                    // 有未入库的节点、工具消息或超过保存间隔时才增量保存
                    if ((hasUnsavedNodes || hasToolMessage ||
                                now - lastIncrementalSaveAt.element >= chatService.INCREMENTAL_SAVE_INTERVAL_MS) &&
                        saveNodeIds.isNotEmpty()
                    ) {
                        lastIncrementalSaveAt.element = now
                        chatService.launchIncrementalNodeSave(conversationId, saveNodeIds)
                    }
                }
                return Unit
            }

            // ===== 微信模式：过滤 AI 消息，避免污染会话 =====
            wechatOriginalAISnapshot.element = lastAssistantMessage

            // 1. 过滤掉原始 AI 消息，再交给 forWechatSync
            val internalMessages = allMessages.filter { it.id != lastAssistantMessage.id }

            // 2. 处理其余消息
            val processedInternal = chatService.forWechatSync(internalMessages)

            // 3. 更新会话，不包含 AI 全量文本
            var updatedConversation = finalConversation
            // Only the non-assistant messages are written here; the assistant text reaches the
            // conversation later as sentence nodes.
            if (processedInternal.isNotEmpty()) {
                val finalContext = baseMessages + processedInternal
                val newConversation = finalConversation.updateCurrentMessages(finalContext)
                    .copy(chatSuggestions = emptyList())
                currentConversation.element = newConversation
                chatService.updateConversation(conversationId) { newConversation }
                updatedConversation = newConversation
            }

            // 保留非文本部分（过滤掉文本、推理和思考内容），供首个分句节点使用
            val safeNonText = lastAssistantMessage.parts.filter {
                // Non-text parts are kept for the first sentence node, while reasoning and
                // thinking are left out.
                it !is UIMessagePart.Text && it !is UIMessagePart.Reasoning && it !is UIMessagePart.Thinking
            }
            // Overwritten only when non-empty, so parts seen in an earlier chunk survive a chunk
            // that lacks them.
            if (safeNonText.isNotEmpty()) wechatFirstNodeNonTextParts.element = safeNonText

            // 在全文中检测语音消息标记
            if (!wechatMarkerTriggered.element && wechatStoredSentenceCount.element == 0) {
                // Checked only before any sentence node is stored, so a marker that shows up later
                // cannot pull already sent sentences into one reply.
                val cleanVoiceFull =
                    stripVoiceMessageMarker(fullAiText)
                if (cleanVoiceFull != null && cleanVoiceFull.isNotBlank()) {
                    wechatMarkerTriggered.element = true
                    Log.d(
                        "ChatService",
                        "WeChat voice marker triggered (full reply): '${cleanVoiceFull.take(30)}...'"
                    )
                }
            }

            // 检测到标记后推进已处理长度，并将去掉标记的全文存入 fullReplyBuffer
            if (wechatMarkerTriggered.element) {
                // While triggered stays true, every later chunk skips splitting and only refreshes
                // the buffer with the whole text minus the marker in both parenthesis widths.
                wechatProcessedTextLen.element = fullAiText.length
                wechatFullReplyBuffer.clear()
                wechatFullReplyBuffer.append(
                    fullAiText.replace("(语音消息)", "").replace("（语音消息）", "")
                )
                return Unit
            }

            // Equal or shorter text has no new characters, and substring would throw on a start
            // index past the end.
            if (fullAiText.length <= wechatProcessedTextLen.element) {
                return Unit
            }

            // For example, with 4 characters processed and a full text of 7, the last 3 are
            // appended to the buffer.
            val newSentenceText = fullAiText.substring(wechatProcessedTextLen.element)
            wechatSentenceBuffer.append(newSentenceText)

            // 推进已处理长度，防止重复处理
            wechatProcessedTextLen.element = fullAiText.length

            // 按标点切分句子；感叹号后紧跟 "[" 时不切分
            val regex =
                "[，。？~\\n]|[,?~\\n]|！(?!\\[)|!(?!\\[)".toRegex()
            // Splits off every complete sentence in the buffer, and text after the last delimiter
            // waits for the next chunk.
            while (true) {
                val richMatch =
                    regex.find(wechatSentenceBuffer, 0) ?: break

                // 位于末尾的感叹号需等待后续文本
                if (richMatch.value == "!" || richMatch.value == "！") {
                    // An exclamation mark at the very end might be followed by "[" in the next
                    // chunk, which would cancel the split, so it waits; a buffer ending in "！"
                    // breaks out and keeps its text.
                    if (richMatch.range.last == wechatSentenceBuffer.length - 1) {
                        break
                    }
                }

                val endIdx = richMatch.range.last + 1
                var sentence = wechatSentenceBuffer.substring(0, endIdx).trim()
                wechatSentenceBuffer.delete(0, endIdx)

                // Commas and full stops are stripped while question marks, tildes and exclamation
                // marks stay, so "好的，" becomes "好的" and a lone "，" turns blank and is skipped.
                sentence = sentence.replace("，", "").replace(",", "").replace("。", "")
                    .trim()
                if (sentence.isBlank()) continue

                // One sentence may yield several segments, each saying whether it must be sent as
                // voice.
                val segs =
                    splitByVoiceMarkers(
                        sentence
                    )
                for (seg in segs) {
                    if (seg.text.isBlank()) continue

                    // Voice needs the setting on, and then forced segments always qualify while
                    // others have a 10% random chance.
                    val isVoice = wechatVoiceEnabled &&
                            (seg.forcedVoice || Random.nextFloat() < 0.1f)
                    Log.d(
                        "ChatService",
                        "WeChat voice check: forced=${seg.forcedVoice}, toVoice=$isVoice, sentence='${
                            seg.text.take(
                                30
                            )
                        }'"
                    )

                    // 按上一句长度模拟输入延迟
                    val delayMs = (100L + wechatLastSentenceLength.element * 200L)
                        .coerceIn(500, 3000)
                    // The delay is 100 plus 200 per character of the previous segment, clamped to
                    // 500–3000 ms: length 0 gives 500, 5 gives 1100, and 20 gives 4100, clamped to
                    // 3000.
                    delay(delayMs)

                    // 将分句存为独立节点
                    val currentConv = currentConversation.element
                    // The first-node flag is true only for the reply's first segment, and the
                    // returned conversation replaces the current one so the next segment builds on
                    // it.
                    val newConv = chatService.storeWechatSentenceNode(
                        conversationId,
                        seg.text,
                        isVoice,
                        wechatStoredSentenceCount.element == 0,
                        wechatFirstNodeNonTextParts.element,
                        currentConv
                    )
                    currentConversation.element = newConv

                    // The count also gates the voice-marker check above, so that check stops once
                    // the first node is stored.
                    wechatStoredSentenceCount.element++
                    wechatLastSentenceLength.element = seg.text.length
                }
            } // end rich phrase while(true)

        }
        // Chunks other than Messages only set the first-token time.
        return Unit
    }
}
