/*
 * The view model of a chat page: the conversation of [id] as ChatService keeps it, and the turns of
 * all the assistant's conversations on one timeline, paged by MessagePaginationManager, with the
 * open conversation's live turns synced into the pages. It sends, stops, regenerates, edits and
 * deletes messages, saves favorites, refreshes the context and deletes call records; the results
 * of archiving the conversation into episodes come back as toasts. A voice message is sent with its
 * transcription, by the ASR provider chosen as its recording started.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlin.uuid.Uuid
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.asr.provider.ASRManager
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.ai.ui.isEmptyInputMessage
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.core.data.model.AssistantAffectScope
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.model.replaceRegexes
import me.quanebex.rikkahub.core.data.repository.CallRecordRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.FavoriteRepository
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getSelectedASRProvider
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.ui.hooks.QuotedMessage

@OptIn(ExperimentalCoroutinesApi::class)
class ChatVM(
    id: String,
    private val targetMessageId: String?,
    val context: Application,
    private val settingsStore: SettingsStore,
    val conversationRepo: ConversationRepository,
    val chatService: ChatService,
    val favoriteRepo: FavoriteRepository,
    val callRecordRepository: CallRecordRepository,
    private val memoryRepo: MemoryRepository,
    private val asrManager: ASRManager,
) : ViewModel() {
    /** The newest message of the call, by role, that the call screen reads back. */
    data class CallLatestMessage(val role: MessageRole, val text: String)

    val conversationId: Uuid = Uuid.parse(id)

    internal val _toastFlow = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toastFlow: SharedFlow<String> = _toastFlow.asSharedFlow()
    val errorFlow = chatService.errorFlow

    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    val conversation = chatService.getConversationFlow(conversationId)

    val isAiTyping: StateFlow<Boolean> = flow<Boolean> { collectAiTyping(this@ChatVM, conversationId) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val conversationJob: StateFlow<Job?> = chatService.getGenerationJobStateFlow(conversationId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _paginationManager = MutableStateFlow<ConversationRepository.MessagePaginationManager?>(null)
    val paginationManager: ConversationRepository.MessagePaginationManager? get() = _paginationManager.value

    val paginationState: StateFlow<ConversationRepository.ChatPaginationState?> = _paginationManager
        .flatMapLatest { manager -> flow<ConversationRepository.ChatPaginationState?> { collectPaginationState(manager) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The call records of the conversations on the loaded pages. */
    val callRecords: StateFlow<List<CallRecordEntity>> = paginationState
        .map { state -> state?.nodes.orEmpty().map { it.conversationId.toString() }.distinct() }
        .distinctUntilChanged()
        .flatMapLatest { ids -> if (ids.isEmpty()) flowOf(emptyList()) else callRecordRepository.getByConversations(ids) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        chatService.addConversationReference(conversationId)
        viewModelScope.launch {
            chatService.episodeArchiveResults.filter { it.conversationId == conversationId }.collect(EpisodeArchiveCollector(this@ChatVM))
        }
        viewModelScope.launch {
            chatService.initializeConversation(conversationId)
            initPaginationManager(conversation.value.assistantId, targetMessageId)
            ConversationNodesFlow(conversation)
                .collect(ConversationNodesCollector(Ref.ObjectRef<Uuid?>(), Ref.ObjectRef<Set<Uuid>>().apply { element = emptySet() }, this@ChatVM))
        }
    }

    /** Pages the assistant's timeline anew, around [target] when given. */
    suspend fun initPaginationManager(assistantId: Uuid, target: String? = null) {
        val manager = conversationRepo.MessagePaginationManager(assistantId)
        conversation.value.let { manager.syncConversationNodes(it.id, it.messageNodes) }
        loadTargetPage(target, manager)
        _paginationManager.value = manager
    }

    /** Loads the page around the newest message of the assistant holding [query]. */
    fun openSearchResult(query: String) {
        viewModelScope.launch {
            val manager = _paginationManager.filterNotNull().first()
            val hit = conversationRepo.searchMessages(manager.assistantId, query, limit = 1).firstOrNull() ?: return@launch
            manager.loadAroundMessage(hit.second.id.toString())
        }
    }

    fun loadOlder() {
        viewModelScope.launch { paginationManager?.loadOlder() }
    }

    fun loadNewer() {
        viewModelScope.launch { paginationManager?.loadNewer() }
    }

    fun retryPagination() {
        viewModelScope.launch { paginationManager?.loadInitial() }
    }

    /** Sends the input (the assistant's USER regexes applied to its text) and asks for a reply. */
    fun handleMessageSend(content: List<UIMessagePart>) {
        if (isEmptyInputMessage(content)) return
        viewModelScope.launch {
            val assistant = settings.value.getAssistantById(conversation.value.assistantId)
            val parts = if (assistant == null) content else content.map { part ->
                if (part is UIMessagePart.Text) part.copy(text = part.text.replaceRegexes(assistant, AssistantAffectScope.USER, false)) else part
            }
            chatService.sendMessage(conversationId, parts)
        }
    }

    /** Puts [content] as a new version of the user message [messageId] and answers it again. */
    fun handleMessageEdit(content: List<UIMessagePart>, messageId: Uuid) {
        if (isEmptyInputMessage(content)) return
        viewModelScope.launch {
            val edited = UIMessage(role = MessageRole.USER, parts = content)
            chatService.mutateConversationAndSave(conversationId) { conv ->
                conv.copy(messageNodes = conv.messageNodes.map { node ->
                    if (node.messages.any { it.id == messageId }) {
                        node.copy(messages = node.messages + edited, selectIndex = node.messages.size)
                    } else node
                })
            }
            chatService.regenerateAtMessage(conversationId, edited)
        }
    }

    fun stopGeneration() {
        chatService.stopGeneration(conversationId)
    }

    fun regenerateAtMessage(message: UIMessage, forceWipe: Boolean = false, requirement: String? = null) {
        chatService.regenerateAtMessage(conversationId, message, forceWipe, requirement)
    }

    /** Shows another version of a turn of the open conversation. */
    fun updateNode(node: MessageNode) {
        viewModelScope.launch {
            chatService.mutateConversationAndSave(conversationId) { conv ->
                conv.copy(messageNodes = conv.messageNodes.map { if (it.id == node.id) node else it })
            }
        }
    }

    /** The conversation whose turns hold [messageId], among the loaded pages and the open conversation. */
    fun findConversationIdContainingMessage(messageId: Uuid): Uuid? {
        if (conversation.value.messageNodes.any { node -> node.messages.any { it.id == messageId } }) return conversationId
        return paginationState.value?.nodes?.firstOrNull { node -> node.messages.any { it.id == messageId } }?.conversationId
    }

    /** Deletes [messages]; a conversation of an older page is loaded into ChatService first. */
    fun deleteMessages(messages: List<UIMessage>) {
        viewModelScope.launch {
            messages.mapNotNull { findConversationIdContainingMessage(it.id) }.distinct()
                .filter { it != conversationId && chatService.getConversationFlow(it).value.messageNodes.isEmpty() }
                .forEach { chatService.initializeConversation(it) }
            removeMessages(messages)
        }
    }

    fun addFavorite(messages: List<UIMessage>) {
        val settings = settings.value
        val assistant = settings.getAssistantById(conversation.value.assistantId) ?: return
        viewModelScope.launch {
            AddFavoriteTask(messages, settings.displaySetting.userNickname, assistant, this@ChatVM)()
        }
    }

    fun deleteCallRecord(record: CallRecordEntity) {
        viewModelScope.launch { CallRecordDeleter(record, this@ChatVM).delete() }
    }

    /** The ASR provider that transcribes the voice message being recorded. */
    private var recordingAsrProvider: ASRProviderSetting? = null

    /**
     * Picks the ASR provider for the recording that just started: the selected one, or, as the
     * system recognizer cannot transcribe a file, a configured Evolia or online one; with none the
     * user is told at once.
     */
    fun startRecordingASRSession() {
        val settings = settings.value
        val selected = getSelectedASRProvider(settings)
        recordingAsrProvider = if (selected is ASRProviderSetting.SystemASR) {
            settings.asrProviders.firstOrNull(EvoliaAsrFilter)
                ?: settings.asrProviders.firstOrNull { OnlineAsrFilter(it) && (it as ASRProviderSetting.OnlineASR).apiKey.isNotBlank() }
        } else {
            selected
        }
        if (recordingAsrProvider == null) _toastFlow.tryEmit(context.getString(R.string.chat_voice_no_asr_configured))
    }

    /** The recording's text, null without a provider, on a blank result or a failure (told as a toast). */
    private suspend fun transcribeRecording(audioUri: Uri): String? {
        val provider = recordingAsrProvider ?: return null
        return try {
            asrManager.transcribeFile(provider, context, audioUri).takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            Log.e("ChatVM", "voice message transcription failed", e)
            _toastFlow.emit(context.getString(R.string.chat_voice_asr_failed))
            null
        }
    }

    /** Sends the recording after [quotedMessages] as a voice message holding its length and transcription, and asks for a reply. */
    fun sendVoiceMessage(audioUri: Uri, durationMs: Long, quotedMessages: List<QuotedMessage>) {
        viewModelScope.launch {
            val transcription = transcribeRecording(audioUri)
            val audio = UIMessagePart.Audio(
                url = audioUri.toString(),
                metadata = buildJsonObject {
                    put("durationMs", durationMs)
                    if (transcription != null) put("transcription", transcription)
                },
            )
            val quotes = quotedMessages.map { UIMessagePart.Quote(it.senderName, it.content, it.isUser, it.displayContent) }
            chatService.sendMessage(conversationId, quotes + audio)
        }
    }

    /** Transcribes the recording for the text field instead of sending it; [onResult] gets null when that fails. */
    fun transcribeVoiceToInput(audioUri: Uri, onResult: (String?) -> Unit) {
        viewModelScope.launch { onResult(transcribeRecording(audioUri)) }
    }

    suspend fun getFullMemoryContent(memoryId: Int, memoryType: Int): String =
        memoryRepo.getFullMemoryContent(memoryId, memoryType)

    /**
     * Summarizes the turns not summarized yet and moves the context start past them; the result
     * counts them and estimates their tokens as the refresh dialog does (text length / 4, 50 for
     * another part).
     */
    suspend fun refreshContext(): ChatService.ContextRefreshResult = try {
        val before = conversation.value.contextSummaryUpToIndex
        chatService.summarizeAndRefresh(conversationId, forceSummary = true, forceRefresh = true)
        val after = conversation.value
        if (after.contextSummaryUpToIndex <= before) {
            ChatService.ContextRefreshResult.Error("Nothing was summarized")
        } else {
            val refreshed = after.messageNodes.subList(before + 1, after.contextSummaryUpToIndex + 1)
            ChatService.ContextRefreshResult.Success(
                removedCount = refreshed.size,
                savedTokens = refreshed.sumOf { node ->
                    node.currentMessage.parts.sumOf { if (it is UIMessagePart.Text) it.text.length / 4 else 50 }
                },
            )
        }
    } catch (e: Exception) {
        ChatService.ContextRefreshResult.Error(e.message ?: e.javaClass.simpleName)
    }

    override fun onCleared() {
        super.onCleared()
        chatService.removeConversationReference(conversationId)
    }
}
