/*
 * Backs a temporary chat session: construction asks ChatService for a new session and registers a
 * reference to it, and every later call is addressed to that session id. Conversation, settings,
 * assistant, typing and job state are exposed as flows. Session-only overrides for the assistant
 * and chat model live in MutableStateFlows and are passed to each send, regenerate and trigger
 * call. Voice messages are sent without an answer, transcribed one at a time under a mutex, and
 * their transcription is written into the audio part's metadata. The AI reply fires only once no
 * transcription is pending. requestDestroy and onCleared tear the session down.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateSetOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.ai.ui.isEmptyInputMessage
import me.quanebex.asr.provider.ASRManager
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantAffectScope
import me.quanebex.rikkahub.core.data.model.AssistantSearchMode
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.deleteMessages
import me.quanebex.rikkahub.core.data.model.replaceRegexes
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getSelectedASRProvider
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayer
import me.quanebex.rikkahub.ui.hooks.QuotedMessage
import me.quanebex.rikkahub.utils.deleteChatFiles

/**
 * ViewModel for a temporary chat session.
 */
class TemporaryChatVM(
    assistantId: String,
    private val context: Application,
    private val settingsStore: SettingsStore,
    private val chatService: ChatService,
    private val memoryRepo: MemoryRepository,
    private val asrManager: ASRManager,
    val voiceMessagePlayer: VoiceMessagePlayer,
    private val appScope: AppScope,
) : ViewModel() {
    /**
     * Runs during construction, so Uuid.parse throws on a malformed assistantId before any other
     * field exists; every ChatService call below uses this id.
     */
    private val sessionId = chatService.createTemporarySession(Uuid.parse(assistantId))

    init {
        // Paired with removeConversationReference in onCleared; the reference is held for the
        // ViewModel's whole life.
        chatService.addConversationReference(sessionId)
    }

    /**
     * The extra buffer lets up to four toasts queue behind a slow collector before emit suspends;
     * with no collector at all, emissions are simply dropped.
     */
    private val _toastFlow = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toastFlow: SharedFlow<String> = _toastFlow.asSharedFlow()
    val errorFlow = chatService.errorFlow

    // Scroll-to-bottom request emitted after a message is sent.
    private val _scrollToBottomEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * The one-slot buffer lets tryEmit succeed without suspending; a second request made while one
     * is still unconsumed is dropped.
     */
    val scrollToBottomEvent = _scrollToBottomEvent.asSharedFlow()

    /**
     * Must already hold the session's conversation, because sessionAssistantId reads its value
     * during construction.
     */
    val conversation = chatService.getConversationFlow(sessionId)

    /**
     * Lazily shared, so settings.value stays Settings.dummy() until something first collects it;
     * effectiveAssistant and updateSessionSearchMode read that value directly.
     */
    val settings: StateFlow<Settings> = settingsStore.settingsFlow
        .stateIn(viewModelScope, SharingStarted.Lazily, Settings.dummy())

    /**
     * Captured once; later changes to the conversation's assistantId do not move this lookup.
     */
    private val sessionAssistantId = conversation.value.assistantId
    /**
     * Null means no session override; a non-null value is sent as assistantOverride with every
     * request.
     */
    private val _sessionAssistantOverride = MutableStateFlow<Assistant?>(null)
    /**
     * Override wins over the saved assistant, e.g. after updateSessionAssistant the saved copy is
     * ignored even if settings change; the value is null until first collected.
     */
    val assistant: StateFlow<Assistant?> = combine(
        settings.map { getAssistantById(it, sessionAssistantId) },
        _sessionAssistantOverride
    ) { saved, override ->
        override ?: saved
    }.stateIn(viewModelScope, SharingStarted.Lazily, null)

    val isAiTyping = chatService.getAiTypingFlow(sessionId)
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * Holds null until collected and when no generation job is reported.
     */
    val conversationJob: StateFlow<Job?> = chatService.getGenerationJobStateFlow(sessionId)
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * Null means use the assistant's own model; the id is passed as chatModelId on every send,
     * trigger and regenerate.
     */
    private val _overrideChatModelId = MutableStateFlow<Uuid?>(null)
    val overrideChatModelId: StateFlow<Uuid?> = _overrideChatModelId.asStateFlow()

    val mcpManager: McpManager = chatService.mcpManager

    // Transcriptions that have already been shown.
    val shownTranscriptions: MutableSet<String> = mutableStateSetOf()

    // Tracks user nodes waiting for ASR to finish before triggering AI
    private val pendingASRNodeIds = ConcurrentHashMap.newKeySet<Uuid>()
    /**
     * True means an AI response is owed once all pending transcriptions finish; atomic so the
     * compareAndSet in onASRNodeCompleted lets only one caller fire it.
     */
    private val _hasPendingUserMessagesForAI = AtomicBoolean(false)
    /**
     * Serialises transcription in sendVoiceMessage only; transcribeVoiceToInput does not take it.
     */
    private val asrMutex = Mutex()
    /**
     * Mirrors whether pendingASRNodeIds is non-empty, refreshed after each add or remove.
     */
    private val _voiceTranscribing = MutableStateFlow(false)
    val voiceTranscribing: StateFlow<Boolean> = _voiceTranscribing.asStateFlow()

    /**
     * Reads settingsStore directly rather than the lazy settings flow, so it works even with no
     * collector. onResult is called exactly once, with null for a missing provider, a blank result
     * or an exception; the conversation is never touched.
     */
    fun transcribeVoiceToInput(audioUri: Uri, onResult: (String?) -> Unit) {
        viewModelScope.launch {
            val settings = settingsStore.settingsFlow.value
            val asrProvider = getSelectedASRProvider(settings)
            if (asrProvider == null) {
                _toastFlow.emit(context.getString(R.string.chat_voice_no_asr_configured))
                onResult(null)
                return@launch
            }
            // A blank transcription becomes null, the same as a failure.
            val transcribed = try {
                val text = asrManager.transcribeFile(asrProvider, context, audioUri)
                text.takeIf { it.isNotBlank() }
            } catch (e: Exception) {
                Log.e("TemporaryChatVM", "transcribeVoiceToInput: failed", e)
                null
            }
            onResult(transcribed)
        }
    }

    /**
     * Replaces the whole override, which then takes precedence in assistant and in every outgoing
     * call.
     */
    fun updateSessionAssistant(updated: Assistant) {
        _sessionAssistantOverride.value = updated
    }

    /**
     * Starts from the current override, else the saved assistant; with neither, nothing changes.
     * Only searchMode differs in the new copy.
     */
    fun updateSessionSearchMode(mode: AssistantSearchMode) {
        val current = _sessionAssistantOverride.value
            ?: getAssistantById(settings.value, sessionAssistantId)
            ?: return
        _sessionAssistantOverride.value = current.copy(searchMode = mode)
    }

    /**
     * Same precedence as the assistant flow, but computed on demand from settings.value.
     */
    private fun effectiveAssistant(): Assistant? {
        return _sessionAssistantOverride.value ?: getAssistantById(settings.value, sessionAssistantId)
    }

    /**
     * Returns whether the session contains at least one user message node.
     */
    fun hasUserContent(): Boolean {
        // Reads the latest conversation straight from ChatService instead of the conversation
        // property.
        val convo = chatService.getConversationFlow(sessionId).value
        return convo.messageNodes.any { it.role == MessageRole.USER }
    }

    /** Stops generation for this session. */
    fun stopGeneration() {
        chatService.stopGeneration(sessionId)
    }

    /**
     * Only the id is stored; it affects the next request, not a generation already running.
     */
    fun setChatModel(model: Model) {
        _overrideChatModelId.value = model.id
    }

    /**
     * Only enabledModeIds is taken from the argument; every other field of the saved conversation
     * is kept.
     */
    fun updateConversationModes(newConversation: Conversation) {
        viewModelScope.launch {
            chatService.mutateConversationAndSave(sessionId) { conv ->
                conv.copy(
                    enabledModeIds = newConversation.enabledModeIds
                )
            }
        }
    }

    suspend fun getFullMemoryContent(memoryId: Int, memoryType: Int): String {
        return memoryRepo.getFullMemoryContent(memoryId, memoryType)
    }

    /**
     * Launched in appScope so the deletion still runs after viewModelScope is cancelled by
     * requestDestroy or clearing.
     */
    fun deleteFile(uri: Uri) {
        appScope.launch {
            deleteChatFiles(context, listOf(uri))
        }
    }

    /**
     * Empty input is ignored before any coroutine starts. The assistant's USER-scope regexes are
     * applied to Text parts only, other parts pass through unchanged. With answer set, the reply
     * goes through maybeTriggerAIAfterAsr, so it waits for pending voice transcriptions.
     */
    fun handleMessageSend(content: List<UIMessagePart>, answer: Boolean = true) {
        if (isEmptyInputMessage(content)) {
            return
        }
        viewModelScope.launch {
            // Apply the assistant's regex replacements to user text
            val assistant = effectiveAssistant()
            val transformedContent = if (assistant != null) {
                content.map { part ->
                    if (part is UIMessagePart.Text) {
                        part.copy(text = part.text.replaceRegexes(assistant, AssistantAffectScope.USER, false))
                    } else part
                }
            } else {
                content
            }
            chatService.sendMessage(
                sessionId = sessionId,
                content = transformedContent,
                answer = false,
                allowSessionOverride = true,
                chatModelId = _overrideChatModelId.value,
                assistantOverride = _sessionAssistantOverride.value
            )
            // tryEmit never suspends, so the send coroutine is not held up by the UI.
            _scrollToBottomEvent.tryEmit(Unit)
            if (answer) {
                maybeTriggerAIAfterAsr(markPending = true)
            }
        }
    }

    private fun refreshVoiceTranscribingState() {
        _voiceTranscribing.value = pendingASRNodeIds.isNotEmpty()
    }

    /**
     * Triggers the AI response when no ASR is pending; otherwise, if [markPending] is set,
     * records that a response is owed once all pending ASR completes.
     */
    private suspend fun maybeTriggerAIAfterAsr(markPending: Boolean = true) {
        // Example: a voice message is pending (set {A}) and a text is sent, so the set is
        // non-empty and the flag becomes true; A's completion then triggers the single reply.
        if (pendingASRNodeIds.isEmpty()) {
            // No pending ASR: trigger AI immediately
            chatService.triggerAIResponse(
                sessionId = sessionId,
                chatModelId = _overrideChatModelId.value,
                assistantOverride = _sessionAssistantOverride.value
            )
            // Cleared after triggering so a later ASR completion does not fire a second reply.
            _hasPendingUserMessagesForAI.set(false)
        } else if (markPending) {
            _hasPendingUserMessagesForAI.set(true)
        }
    }

    /** Called from ASR coroutine after a node's ASR completes. */
    private suspend fun onASRNodeCompleted(nodeId: Uuid) {
        // Removed and the transcribing state refreshed before the check, so the UI indicator drops
        // as soon as the last node finishes.
        pendingASRNodeIds.remove(nodeId)
        refreshVoiceTranscribingState()
        // compareAndSet makes the trigger happen at most once even if two completions empty the
        // set concurrently.
        if (pendingASRNodeIds.isEmpty() && _hasPendingUserMessagesForAI.compareAndSet(true, false)) {
            chatService.triggerAIResponse(
                sessionId = sessionId,
                chatModelId = _overrideChatModelId.value,
                assistantOverride = _sessionAssistantOverride.value
            )
        }
    }

    /**
     * Sends quotes plus an audio part without an answer, finds the created user node, marks it
     * pending, transcribes it, stores the text in the audio metadata, then completes the node,
     * which triggers the reply.
     */
    fun sendVoiceMessage(
        audioUri: Uri,
        durationMs: Long,
        preTranscribedText: String? = null,
        quotedMessages: List<QuotedMessage> = emptyList(),
    ) {
        viewModelScope.launch {
            val uriStr = audioUri.toString()
            // The audio URL string is the key used later to find both the node and the part to
            // update.
            val audioPart = UIMessagePart.Audio(
                url = uriStr,
                metadata = buildJsonObject { put("durationMs", durationMs) }
            )
            val quoteParts = quotedMessages.map { quote ->
                UIMessagePart.Quote(
                    senderName = quote.senderName,
                    content = quote.content,
                    isUser = quote.isUser,
                    displayContent = quote.displayContent,
                )
            }
            // Quote parts come before the audio part in the message.
            val parts = quoteParts + listOf(audioPart)
            // Send without triggering AI (answer=false); AI is triggered via the ASR-pending flag.
            chatService.sendMessage(
                sessionId = sessionId,
                content = parts,
                answer = false,
                allowSessionOverride = true,
                chatModelId = _overrideChatModelId.value,
                assistantOverride = _sessionAssistantOverride.value
            )
            // Picks the newest user node whose current message holds an audio part with this URL,
            // so a repeated URI matches the latest send.
            val nodeId = chatService.getConversationFlow(sessionId).value
                .messageNodes.lastOrNull { node ->
                    node.currentMessage.role == MessageRole.USER &&
                        node.currentMessage.parts.any { it is UIMessagePart.Audio && it.url == uriStr }
                }?.id

            _scrollToBottomEvent.tryEmit(Unit)
            // Without a node id nothing can be marked pending, so the reply is triggered at once
            // and transcription is skipped.
            if (nodeId == null) {
                // Fallback: couldn't find node, trigger AI now
                chatService.triggerAIResponse(
                    sessionId = sessionId,
                    chatModelId = _overrideChatModelId.value,
                    assistantOverride = _sessionAssistantOverride.value
                )
                return@launch
            }

            // Registered before transcription starts, so a text message sent meanwhile defers its
            // answer until this node completes.
            pendingASRNodeIds.add(nodeId)
            refreshVoiceTranscribingState()
            // Set unconditionally so this voice message gets a reply even if no text follows it.
            _hasPendingUserMessagesForAI.set(true)

            // Resolve transcription: use pre-transcribed text, or run ASR
            val transcribedText: String? = if (!preTranscribedText.isNullOrBlank()) {
                preTranscribedText
            } else {
                val settings = settingsStore.settingsFlow.value
                val selectedProvider = getSelectedASRProvider(settings)
                // With system ASR selected, fall back to a configured Evolia or online provider
                val localAsrProvider: ASRProviderSetting? = if (selectedProvider is ASRProviderSetting.SystemASR) {
                    settings.asrProviders.filterIsInstance<ASRProviderSetting.EvoliaASR>().firstOrNull()
                        ?: settings.asrProviders.filterIsInstance<ASRProviderSetting.OnlineASR>().firstOrNull { it.apiKey.isNotBlank() }
                } else {
                    selectedProvider
                }
                val asrProvider = localAsrProvider
                if (asrProvider == null) {
                    _toastFlow.emit(context.getString(R.string.chat_voice_no_asr_configured))
                    null
                } else {
                    // Only one file is transcribed at a time across this ViewModel's voice
                    // messages.
                    asrMutex.withLock {
                        try {
                            val text = asrManager.transcribeFile(asrProvider, context, audioUri)
                            // A blank result is treated like a failure and leaves the metadata
                            // unchanged.
                            text.takeIf { it.isNotBlank() }
                        } catch (e: Exception) {
                            Log.e("TemporaryChatVM", "sendVoiceMessage: ASR failed", e)
                            _toastFlow.emit(context.getString(R.string.chat_voice_asr_failed))
                            null
                        }
                    }
                }
            }

            if (transcribedText != null) {
                // Every node whose current message holds the matching audio is updated, and within
                // it all message versions; each matching part's metadata is replaced by a new
                // object holding durationMs and transcription.
                chatService.mutateConversationAndSave(sessionId) { conv ->
                    conv.copy(messageNodes = conv.messageNodes.map { node ->
                        if (node.currentMessage.parts.any { it is UIMessagePart.Audio && it.url == uriStr }) {
                            node.copy(messages = node.messages.map { msg ->
                                msg.copy(parts = msg.parts.map { part ->
                                    if (part is UIMessagePart.Audio && part.url == uriStr) {
                                        part.copy(metadata = kotlinx.serialization.json.buildJsonObject {
                                            put("durationMs", durationMs)
                                            put("transcription", transcribedText)
                                        })
                                    } else part
                                })
                            })
                        } else node
                    })
                }
            }

            // Reached whether transcription succeeded, failed or was blank, so the pending set
            // always drains for this node.
            onASRNodeCompleted(nodeId)
        }
    }

    /**
     * Builds the selected message per node (selectIndex, else the last one) and finds the turn
     * around the message, from the previous USER message to just before the next one. Example:
     * [U0, A1, U2, A3] with A3 gives the range U2..A3 with one assistant message, so true; with U2
     * itself the range is empty, so true.
     */
    fun canPreserveVersionHistory(message: UIMessage): Boolean {
        val conversation = conversation.value
        val list = conversation.messageNodes.mapNotNull { node -> node.messages.getOrNull(node.selectIndex) ?: node.messages.lastOrNull() }

        val startIndex = list.indexOfFirst { it.id == message.id }
        if (startIndex == -1) return false

        // 回溯到上一条 USER 消息（或开始）
        val backwardSlice = list.subList(0, startIndex + 1)
        // With no USER message at or before the target, the turn starts at index 0.
        val turnStart = backwardSlice.indexOfLast { it.role == MessageRole.USER }.takeIf { it >= 0 } ?: 0

        // 前进到下一条 USER 消息（或末尾）
        val forwardSlice = list.subList(startIndex, list.size)
        val nextUserConsumed = forwardSlice.indexOfFirst { it.role == MessageRole.USER }
        // The forward slice starts at the target, so a USER target gives offset 0 and an end equal
        // to its own index.
        val turnEndExclusive = if (nextUserConsumed == -1) list.size else startIndex + nextUserConsumed

        val assistantOrToolCount = list.subList(turnStart, turnEndExclusive).count { msg ->
            msg.role == MessageRole.ASSISTANT || msg.role == MessageRole.TOOL
        }

        // More than one assistant or tool message in the turn, e.g. [U, A(tool call), T, A],
        // returns false.
        if (assistantOrToolCount > 1) return false

        // Any ToolCall or ToolResult part anywhere in the turn, including in the user message,
        // returns false.
        for (index in turnStart until turnEndExclusive) {
            val parts = list[index].parts
            val hasToolPart = parts.any { it is UIMessagePart.ToolCall || it is UIMessagePart.ToolResult }
            if (hasToolPart) return false
        }

        return true
    }

    /**
     * forceWipe is passed as forceWipeMediaFiles; the session overrides travel with the request
     * just as for a send.
     */
    fun regenerateAtMessage(
        message: UIMessage,
        forceWipe: Boolean = false,
        requirement: String? = null
    ) {
        viewModelScope.launch {
            chatService.regenerateAtMessage(
                conversationId = sessionId,
                message = message,
                forceWipeMediaFiles = forceWipe,
                requirement = requirement,
                allowSessionOverride = true,
                chatModelId = _overrideChatModelId.value,
                assistantOverride = _sessionAssistantOverride.value
            )
        }
    }

    /**
     * The two-argument call inside the lambda resolves to the imported model function, since the
     * member takes one list; the result is returned only if something was actually deleted,
     * otherwise null.
     */
    fun deleteMessage(messageId: Uuid) {
        viewModelScope.launch {
            chatService.replaceConversationMessages(sessionId) { conv ->
                val result = deleteMessages(conv, setOf(messageId))
                if (result.deletedMessageIds.isNotEmpty()) result else null
            }
        }
    }

    fun deleteMessages(messageIds: List<Uuid>) {
        // An empty list returns before any coroutine is launched.
        if (messageIds.isEmpty()) return
        viewModelScope.launch {
            chatService.replaceConversationMessages(sessionId) { conv ->
                val result = deleteMessages(conv, messageIds.toSet())
                if (result.deletedMessageIds.isNotEmpty()) result else null
            }
        }
    }

    /**
     * Cancels this ViewModel's coroutines and destroys the temporary session.
     */
    fun requestDestroy() {
        // After cancellation, new launches on viewModelScope do not run; onCleared still runs
        // later, destroying the session again and dropping the reference.
        viewModelScope.cancel()
        chatService.destroyTemporarySession(sessionId)
    }

    override fun onCleared() {
        super.onCleared()
        // The session is destroyed before its reference is removed.
        chatService.destroyTemporarySession(sessionId)
        chatService.removeConversationReference(sessionId)
    }
}
