/*
 * Helpers behind the chat service. Assistant text is split on an inline voice-message marker,
 * accepted in half-width or full-width form, into text and voice segments, and the marker is
 * stripped for display. Stored message JSON is decoded without throwing, so a corrupted row
 * becomes a readable placeholder line. The last function picks the messages that go into a
 * generation request, using the archive timestamp and an optional end node.
 */
package me.quanebex.rikkahub.service

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.TokenUsage
import me.quanebex.ai.core.Tool
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.ui.MessageSource
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.dao.ChatEpisodeDAO
import me.quanebex.rikkahub.core.data.db.dao.TokenUsageDAO
import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatEpisodeEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity
import me.quanebex.rikkahub.core.data.db.entity.DiaryGenerationStatus
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.db.entity.TokenUsageEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantMemory
import me.quanebex.rikkahub.core.data.model.AssistantSearchMode
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.ConversationMessageDeletion
import me.quanebex.rikkahub.core.data.model.LorebookActivationType
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.core.data.repository.BackgroundTaskRepository
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.ai.GenerationChunk
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.SearchRetryGuard
import me.quanebex.rikkahub.data.ai.TtsVoiceResolver
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.tools.LocalTools
import me.quanebex.rikkahub.data.ai.tools.TemporarySessionToolRules
import me.quanebex.rikkahub.data.ai.tools.buildBackgroundTaskTools
import me.quanebex.rikkahub.data.ai.tools.buildMemoryTools
import me.quanebex.rikkahub.data.ai.tools.buildRadioAgentTools
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.data.radio.RadioService
import me.quanebex.rikkahub.data.radio.wrapPcmInWav
import me.quanebex.rikkahub.service.voice.VoiceRecorderController
import me.quanebex.tts.model.AudioFormat
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.TTSManager
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import me.quanebex.rikkahub.data.backgroundtask.BackgroundTaskRules
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.datastore.getEffectiveDisplaySetting
import me.quanebex.rikkahub.data.ai.transformers.AudioToTextTransformer
import me.quanebex.rikkahub.data.ai.transformers.Base64ImageToLocalFileTransformer
import me.quanebex.rikkahub.data.ai.transformers.DocumentAsPromptTransformer
import me.quanebex.rikkahub.data.ai.transformers.InputMessageTransformer
import me.quanebex.rikkahub.data.ai.transformers.OcrTransformer
import me.quanebex.rikkahub.data.ai.transformers.OutputMessageTransformer
import me.quanebex.rikkahub.data.ai.transformers.PlaceholderTransformer
import me.quanebex.rikkahub.data.ai.transformers.RegexOutputTransformer
import me.quanebex.rikkahub.data.ai.transformers.ThinkTagTransformer
import me.quanebex.rikkahub.data.ai.transformers.UnsupportedFileTransformer

private const val TAG = "ChatService"

// 分段阈值
private const val EPISODE_ARCHIVE_MAX_CHUNK_CHARS = 12000

private const val EPISODE_ARCHIVE_MAX_CHUNK_MESSAGES = 60

// 手动归档：保留最近 N 条消息不归档，其余正常归档
private const val MANUAL_ARCHIVE_KEEP_RECENT = 10

// 片段失败次数阈值
private const val SEGMENT_FAILURE_THRESHOLD = 3

// 语音消息标记与触发概率
const val WECHAT_VOICE_MESSAGE_MARKER = "(语音消息)"
const val WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH = "（语音消息）"
const val WECHAT_VOICE_MESSAGE_PROBABILITY = 0.10f

/**
 * Returns the trimmed text after a leading marker. It returns null when the text does not start
 * with a marker or nothing follows it. For example, "  (语音消息) hi " gives "hi", and a lone marker
 * gives null.
 */
internal fun stripVoiceMessageMarker(sentence: String): String? {
    val trimmed = sentence.trim()
    if (trimmed.startsWith(WECHAT_VOICE_MESSAGE_MARKER)) {
        val content = trimmed.removePrefix(WECHAT_VOICE_MESSAGE_MARKER).trim()
        return content.ifBlank { null }
    }
    if (trimmed.startsWith(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH)) {
        val content = trimmed.removePrefix(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH).trim()
        return content.ifBlank { null }
    }
    return null
}

/**
 * A marker can appear anywhere in the text, and the marker itself is dropped. For example,
 * "a(语音消息)b（语音消息）c" gives [a text, b voice, c voice]. Text with no marker gives one non-voice
 * segment. Blank input gives an empty list.
 */
fun splitByVoiceMarkers(sentence: String): List<WechatVoiceSegment> {
    val trimmed = sentence.trim()
    if (trimmed.isBlank()) return emptyList()
    // Both markers are escaped so that their parentheses match literally, and the alternation
    // accepts either width.
    val markerRegex = Regex(Regex.escape(WECHAT_VOICE_MESSAGE_MARKER) + "|" + Regex.escape(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH))
    val markers = markerRegex.findAll(trimmed).toList()
    if (markers.isEmpty()) return listOf(WechatVoiceSegment(trimmed, isVoice = false))
    val segments = mutableListOf<WechatVoiceSegment>()
    var lastIndex = 0
    // Only text before the first marker is non-voice. Once a marker is seen, this flag stays true,
    // so every later piece counts as voice.
    var nextIsVoice = false
    for (match in markers) {
        if (match.range.first > lastIndex) {
            val textPart = trimmed.substring(lastIndex, match.range.first).trim()
            // Blank gaps, such as two adjacent markers, produce no segment.
            if (textPart.isNotBlank()) segments.add(WechatVoiceSegment(textPart, nextIsVoice))
        }
        // range.last is inclusive, so adding 1 moves past the whole marker.
        lastIndex = match.range.last + 1
        nextIsVoice = true
    }
    val remaining = trimmed.substring(lastIndex).trim()
    if (remaining.isNotBlank()) segments.add(WechatVoiceSegment(remaining, nextIsVoice))
    return segments
}

/**
 * Removes one marker at most, and only if it leads after leading whitespace. In that case trailing
 * whitespace is kept. Without a leading marker, the original text is returned untouched, including
 * its leading whitespace.
 */
fun removeVoiceMessageMarkerForDisplay(text: String): String {
    val normalized = text.trimStart()
    return when {
        normalized.startsWith(WECHAT_VOICE_MESSAGE_MARKER) -> normalized.removePrefix(WECHAT_VOICE_MESSAGE_MARKER).trimStart()
        normalized.startsWith(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH) -> normalized.removePrefix(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH).trimStart()
        else -> text
    }
}

/**
 * Any decoding failure is logged with only the first 150 characters, and the function returns
 * null. tagExtra appears only in the log message.
 */
fun decodeUIMessageOrNull(json: String, tagExtra: Any? = null): UIMessage? {
    return runCatching {
        jsonInstant.decodeFromString<UIMessage>(json)
    }.getOrElse {
        Log.e(
            TAG,
            "decodeUIMessageOrNull: 损坏消息, 上下文=$tagExtra; 预览: ${json.take(150)}…"
        )
        null
    }
}

/**
 * User and assistant messages give "ROLE: text", and every other role gives null. Undecodable JSON
 * still gives a line: the first 8 characters of the id and an 80-character preview with newlines
 * flattened, so the result stays on one line.
 */
fun summarizeContentLine(entity: ChatMessageEntity, tagExtra: Any? = null): String? {
    val msg = decodeUIMessageOrNull(entity.contentJson, tagExtra)
    return if (msg != null) {
        // This return exits the whole function, not just the if-expression.
        if (msg.role != MessageRole.USER && msg.role != MessageRole.ASSISTANT) return null
        "${msg.role}: ${msg.toContentText()}"
    } else {
        "[损坏消息占位 id=${entity.id.take(8)}…]: <无法解码 JSON> 预览=${entity.contentJson.take(80).replace("\n", " ")}"
    }
}

// --- Global Singletons for UI State ---
internal val _isAiTypingMap = MutableStateFlow<Map<kotlin.uuid.Uuid, Boolean>>(emptyMap())

// 输入消息转换器
private val inputTransformers by lazy {
    listOf<InputMessageTransformer>(
        PlaceholderTransformer,
        UnsupportedFileTransformer,
        DocumentAsPromptTransformer,
        OcrTransformer,
        AudioToTextTransformer,
    )
}

// 输出消息转换器
private val outputTransformers by lazy {
    listOf<OutputMessageTransformer>(
        ThinkTagTransformer,
        Base64ImageToLocalFileTransformer,
        RegexOutputTransformer,
    )
}

/**
 * 根据归档时间戳筛选应参与生成请求的消息（lastArchivedMessageTime 基于统一时间轴 timelineCreatedAt）。
 * contextEndNodeId 非空时按 ID 截断到该节点（含）。
 */
internal fun selectMessagesForGeneration(
    messageNodes: List<MessageNode>,
    contextEndNodeId: kotlin.uuid.Uuid?,
    lastArchivedMessageTime: Long,
): List<UIMessage> {
    // A positive lastArchivedMessageTime starts the slice at the first node whose timeline time is
    // strictly greater. Every node after that point is kept whatever its own time is, so the nodes
    // must be in timeline order. For example, times [100, 200, 300] with a cutoff of 200 give a
    // start index of 2. A value of zero or less keeps everything.
    var startIdx = 0
    if (lastArchivedMessageTime > 0L) {
        val idx = messageNodes
            .indexOfFirst { it.timelineCreatedAt > lastArchivedMessageTime }
        if (idx < 0) return emptyList()
        startIdx = idx
    }
    var endIdx = messageNodes.size
    if (contextEndNodeId != null) {
        val endIndex = messageNodes.indexOfFirst { it.id == contextEndNodeId }
        // An end node that cannot be found yields nothing at all, instead of the full range.
        if (endIndex < 0) return emptyList()
        endIdx = endIndex + 1
    }
    // This happens when the end node lies before the first unarchived node.
    if (startIdx >= endIdx) return emptyList()
    return messageNodes
        .subList(startIdx, endIdx)
        .mapNotNull { node ->
            node.messages.getOrNull(node.selectIndex)
                ?: node.messages.lastOrNull()
        }
}

/**
 * The messages with only the newest [keep] search_web results whole (null keeps all); older ones are
 * cut to a short note, their calls kept.
 */
internal fun retainSearchResults(messages: List<UIMessage>, keep: Int?): List<UIMessage> {
    if (keep == null) return messages
    val older = messages.flatMap { m -> m.parts.filterIsInstance<UIMessagePart.ToolResult>().filter { it.toolName == "search_web" } }
        .dropLast(keep).map { it.toolCallId }.toSet()
    return messages.map { m ->
        m.copy(parts = m.parts.map { if (it is UIMessagePart.ToolResult && it.toolCallId in older) it.copy(content = JsonPrimitive("（较早的搜索结果已省略）")) else it })
    }
}

/** One piece of an assistant sentence, and whether it goes out as a voice message. */
data class WechatVoiceSegment(val text: String, val isVoice: Boolean) {
    /** Text after a voice marker is always sent as voice. */
    val forcedVoice: Boolean get() = isVoice
}

/** The memories for the latest user message of the conversation held in [currentConversation]. */
internal suspend fun retrieveMemoriesWithin(
    assistant: Assistant,
    settings: Settings,
    currentConversation: Ref.ObjectRef<Conversation>,
    service: ChatService,
    conversationId: Uuid,
): List<AssistantMemory> {
    val conversation = currentConversation.element
    val query = conversation.currentMessages.lastOrNull { it.role == MessageRole.USER }?.toContentText()
        ?: conversationId.toString()
    return service.retrieveMemories(assistant, settings, conversation, query)
}

/**
 * Keeps the conversations the app has open in memory, one StateFlow each, and runs the
 * assistant's replies into them: a message sent into a conversation is saved at once, and the
 * reply is streamed from the provider of the chosen model through GenerationHandler, with the
 * chat's transformers, the search tool, the assistant's local and radio tools and the memories found
 * for the message, the user's profile and the entries of the assistant's lorebooks, its core memory, its
 * latest context refresh summaries and diaries, within its context settings. The reply's nodes
 * are saved while it streams, at most every INCREMENTAL_SAVE_INTERVAL_MS, and once at the end, and its
 * token usage is added to the assistant's row of the day in token_usage; in
 * WeChat mode the reply is split into one node per sentence, some sent as voice messages. One
 * generation job runs per conversation; the typing flags and the job map are what the pages
 * observe. Temporary sessions live only in memory and are never saved.
 */
class ChatService(
    val context: Context,
    private val appScope: AppScope,
    private val settingsStore: SettingsStore,
    private val conversationRepo: ConversationRepository,
    private val memoryRepository: MemoryRepository,
    private val generationHandler: GenerationHandler,
    private val providerManager: ProviderManager,
    val mcpManager: McpManager,
    private val temporarySessions: TemporaryChatSessionRegistry,
    private val backgroundTaskRepository: BackgroundTaskRepository,
    private val chatEpisodeDAO: ChatEpisodeDAO,
    private val tokenUsageDAO: TokenUsageDAO,
) : KoinComponent {
    /** Resolved lazily: BackgroundTaskManager resolves ChatService the same way. */
    val backgroundTaskManager: BackgroundTaskManager by inject()
    /** The assistant's local tools and the radio's, resolved lazily the same way, when a chat offers them. */
    private val localTools: LocalTools by inject()
    private val radioService: RadioService by inject()
    private val mediaPlaybackController: MediaPlaybackController by inject()
    private val diaryRepository: DiaryRepository by diaryRepositoryProvider()
    private val ttsManager: TTSManager by inject()

    /** The shortest time between two saves of a streaming reply. */
    val INCREMENTAL_SAVE_INTERVAL_MS = 1_500L

    /** Outcome of refreshing a conversation's context. */
    sealed class ContextRefreshResult {
        data class Success(val removedCount: Int, val savedTokens: Int) : ContextRefreshResult()
        data class Error(val message: String) : ContextRefreshResult()
    }

    private val conversations = ConcurrentHashMap<Uuid, MutableStateFlow<Conversation>>()
    private val conversationReferences = ConcurrentHashMap<Uuid, Int>()

    internal val _generationJobs = MutableStateFlow<Map<Uuid, Job>>(emptyMap())
    internal val _generatingNodeIds = MutableStateFlow<Set<Uuid>>(emptySet())
    internal val _errorFlow = MutableSharedFlow<Throwable>(extraBufferCapacity = 16)
    val errorFlow: SharedFlow<Throwable> = _errorFlow.asSharedFlow()
    internal val _generationDoneFlow = MutableSharedFlow<Uuid>(extraBufferCapacity = 16)
    val generationDoneFlow: SharedFlow<Uuid> = _generationDoneFlow.asSharedFlow()

    internal val recentlyDeletedConversations: MutableSet<Uuid> = ConcurrentHashMap.newKeySet()
    internal val callModeConversations: MutableSet<Uuid> = ConcurrentHashMap.newKeySet()
    internal val temporaryConversations: Set<Uuid> get() = temporarySessions.activeSessionIds()

    init {
        appScope.launch {
            _generationJobs
                .map { jobs -> generationJobsState(jobs, settingsStore.settingsFlow.value.getCurrentChatModel() != null) }
                .distinctUntilChanged()
                .collectLatest { handleForegroundState(it) }
        }
    }

    // ---------- conversations in memory ----------

    /** Loads the conversation into memory: the stored one, or a new empty one of [assistantId]. */
    suspend fun initializeConversation(conversationId: Uuid, assistantId: Uuid? = null, newConversation: Boolean = false) {
        val stored = if (newConversation) null else conversationRepo.getConversationById(conversationId)
        val settings = settingsStore.settingsFlow.value
        val conversation = stored ?: Conversation(
            id = conversationId,
            assistantId = assistantId ?: settings.assistantId,
            enabledModeIds = settings.modes.filter { it.defaultEnabled }.map { it.id }.toSet(),
        )
        flowOf(conversationId).value = conversation
    }

    private fun flowOf(conversationId: Uuid): MutableStateFlow<Conversation> = conversations.getOrPut(conversationId) {
        MutableStateFlow(Conversation(id = conversationId, assistantId = settingsStore.settingsFlow.value.assistantId))
    }

    fun getConversationFlow(conversationId: Uuid): StateFlow<Conversation> = flowOf(conversationId).asStateFlow()

    fun getAiTypingFlow(conversationId: Uuid): Flow<Boolean> =
        _isAiTypingMap.map { it[conversationId] == true }.distinctUntilChanged()

    fun getGenerationJobStateFlow(conversationId: Uuid): Flow<Job?> =
        _generationJobs.map { it[conversationId] }.distinctUntilChanged()

    fun isGenerating(conversationId: Uuid): Boolean = _generationJobs.value.containsKey(conversationId)

    fun isConversationBusy(conversationId: Uuid): Boolean = isGenerating(conversationId)

    fun setCallMode(conversationId: Uuid, enabled: Boolean) {
        if (enabled) callModeConversations.add(conversationId) else callModeConversations.remove(conversationId)
    }

    fun addConversationReference(conversationId: Uuid) {
        conversationReferences.merge(conversationId, 1, Int::plus)
    }

    fun removeConversationReference(conversationId: Uuid) {
        conversationReferences.computeIfPresent(conversationId) { _, count -> (count - 1).takeIf { it > 0 } }
        appScope.launch { checkReferencesLater() }
    }

    /** Drops from memory every conversation no page refers to and no generation runs in. */
    fun checkAllConversationsReferences() {
        conversations.keys.forEach { id ->
            if (!conversationReferences.containsKey(id) && !isGenerating(id) && !temporarySessions.isTemporary(id)) {
                conversations.remove(id)
            }
        }
    }

    /** Replaces the conversation in memory only. */
    fun updateConversation(conversationId: Uuid, transform: (Conversation) -> Conversation) {
        flowOf(conversationId).update(transform)
    }

    /** Replaces the conversation in memory and saves it (temporary sessions stay in memory). */
    suspend fun mutateConversationAndSave(conversationId: Uuid, transform: (Conversation) -> Conversation) {
        val updated = flowOf(conversationId).updateAndGet(transform)
        saveConversation(updated)
    }

    /** Applies a message deletion; nothing changes when [transform] gives null. */
    suspend fun replaceConversationMessages(
        conversationId: Uuid,
        transform: (Conversation) -> ConversationMessageDeletion?,
    ): ConversationMessageDeletion? {
        val deletion = transform(flowOf(conversationId).value) ?: return null
        flowOf(conversationId).value = deletion.conversation
        saveConversation(deletion.conversation)
        return deletion
    }

    private suspend fun saveConversation(conversation: Conversation) {
        if (temporarySessions.isTemporary(conversation.id)) return
        conversationRepo.upsertConversation(conversation.copy(updateAt = Instant.now()))
    }

    internal fun launchIncrementalNodeSave(conversationId: Uuid, nodeIds: Set<Uuid>) {
        if (nodeIds.isEmpty()) return
        appScope.launch { runCatching { saveConversation(flowOf(conversationId).value) } }
    }

    // ---------- temporary sessions ----------

    fun createTemporarySession(assistantId: Uuid): Uuid {
        val sessionId = Uuid.random()
        temporarySessions.create(sessionId, assistantId)
        flowOf(sessionId).value = Conversation(id = sessionId, assistantId = assistantId)
        return sessionId
    }

    fun destroyTemporarySession(sessionId: Uuid) {
        if (!temporarySessions.isTemporary(sessionId)) return
        temporarySessions.markDestroying(sessionId)
        stopGeneration(sessionId)
        temporarySessions.remove(sessionId)
        conversations.remove(sessionId)
    }

    // ---------- sending and generating ----------

    /** Adds a user message to the conversation, saves it and, when [answer], starts the reply. */
    suspend fun sendMessage(
        sessionId: Uuid,
        content: List<UIMessagePart>,
        answer: Boolean = true,
        allowSessionOverride: Boolean = false,
        chatModelId: Uuid? = null,
        assistantOverride: Assistant? = null,
    ) {
        if (content.isEmpty()) return
        val message = UIMessage(role = MessageRole.USER, parts = content)
        val updated = flowOf(sessionId).updateAndGet { conv ->
            conv.copy(messageNodes = conv.messageNodes + MessageNode.of(message, conv.id), chatSuggestions = emptyList())
        }
        saveConversation(updated)
        if (answer) {
            triggerAIResponse(
                sessionId = sessionId,
                chatModelId = chatModelId,
                assistantOverride = assistantOverride.takeIf { allowSessionOverride },
            )
        }
    }

    /** Starts a reply to the conversation as it is; a running reply is replaced. */
    fun triggerAIResponse(
        sessionId: Uuid,
        chatModelId: Uuid? = null,
        assistantOverride: Assistant? = null,
        skipContextForResponse: Boolean = false,
        includeSkipContextMessages: Boolean = false,
        messageSource: MessageSource = MessageSource.NORMAL,
        callId: String = "",
    ) {
        val settings = settingsStore.settingsFlow.value
        val assistant = assistantOverride ?: settings.getAssistantById(flowOf(sessionId).value.assistantId)
        val wechatMode = settings.getEffectiveDisplaySetting(assistant).wechatMode
        launchGeneration(sessionId) {
            TriggerAiResponseDebounceJob(
                wechatMode = wechatMode,
                settings = settings,
                service = this@ChatService,
                conversationId = sessionId,
                assistantOverride = assistantOverride,
                skipContextForResponse = skipContextForResponse,
                includeSkipContextMessages = includeSkipContextMessages,
                responseMessageSource = messageSource,
                callId = callId,
                chatModelOverrideId = chatModelId,
            )
        }
        appScope.launch { CheckReferencesAfterTrigger(this@ChatService).invoke() }
    }

    /**
     * Generates a new version of [message]'s reply: for an assistant message, a new version of its
     * node from the context before it; for a user message, a new reply after it. Later nodes are
     * dropped. [requirement] is passed to the model as an extra instruction for this reply.
     */
    fun regenerateAtMessage(
        conversationId: Uuid,
        message: UIMessage,
        forceWipeMediaFiles: Boolean = false,
        requirement: String? = null,
        allowSessionOverride: Boolean = false,
        chatModelId: Uuid? = null,
        assistantOverride: Assistant? = null,
    ) {
        val conversation = flowOf(conversationId).value
        val nodeIndex = conversation.messageNodes.indexOfFirst { node -> node.messages.any { it.id == message.id } }
        if (nodeIndex < 0) return
        val endNodeId = if (message.role == MessageRole.USER) {
            conversation.messageNodes[nodeIndex].id
        } else {
            conversation.messageNodes.getOrNull(nodeIndex - 1)?.id
        }
        launchGeneration(conversationId) {
            _isAiTypingMap.update { it + (conversationId to true) }
            try {
                handleMessageComplete(
                    conversationId = conversationId,
                    assistantOverride = assistantOverride.takeIf { allowSessionOverride },
                    overrideModelId = chatModelId,
                    contextEndNodeId = endNodeId,
                    requirement = requirement,
                )
                _generationDoneFlow.emit(conversationId)
            } catch (e: Exception) {
                if (e !is CancellationException) _errorFlow.emit(translateError(e))
            } finally {
                if (_generationJobs.value[conversationId] == coroutineContext.job) {
                    _isAiTypingMap.update { it - conversationId }
                }
            }
        }
        appScope.launch { CheckReferencesAfterRegenerate(this@ChatService).invoke() }
    }

    /**
     * Has [assistant] act on a scheduled task's [instruction] in the conversation: the instruction
     * goes in as an agent-task message and the assistant replies to it.
     */
    suspend fun runAgentTask(conversationId: Uuid, assistant: Assistant, instruction: String): Job {
        if (!conversations.containsKey(conversationId)) initializeConversation(conversationId, assistant.id)
        val message = UIMessage(
            role = MessageRole.USER,
            parts = listOf(UIMessagePart.Text(instruction)),
            messageSource = MessageSource.AGENT_TASK,
        )
        mutateConversationAndSave(conversationId) { it.copy(messageNodes = it.messageNodes + MessageNode.of(message, conversationId)) }
        val isCall = conversationId in callModeConversations
        return launchGeneration(conversationId) {
            agentTaskJob(this@ChatService, this, conversationId, assistant, isCall, null)
        }
    }

    fun stopGeneration(conversationId: Uuid) {
        _generationJobs.value[conversationId]?.cancel()
    }

    private fun launchGeneration(conversationId: Uuid, block: suspend CoroutineScope.() -> Unit): Job {
        _generationJobs.value[conversationId]?.cancel()
        val job = appScope.launch(start = CoroutineStart.LAZY, block = block)
        _generationJobs.update { it + (conversationId to job) }
        job.invokeOnCompletion {
            _generationJobs.update { jobs -> if (jobs[conversationId] == job) jobs - conversationId else jobs }
        }
        job.start()
        return job
    }

    /**
     * Runs one reply into the conversation and saves it. The context is the conversation up to
     * [contextEndNodeId] (or all of it); the assistant and model are the overrides, else the
     * conversation's assistant and its chat model.
     */
    suspend fun handleMessageComplete(
        conversationId: Uuid,
        assistantOverride: Assistant? = null,
        skipContextForResponse: Boolean = false,
        includeSkipContextMessages: Boolean = false,
        messageSource: MessageSource = MessageSource.NORMAL,
        callId: String? = null,
        overrideModelId: Uuid? = null,
        isAutoTask: Boolean = false,
        isAgentTask: Boolean = false,
        ongoingCallId: String? = null,
        contextEndNodeId: Uuid? = null,
        requirement: String? = null,
    ) {
        val settings = settingsStore.settingsFlow.value
        val conversation = Ref.ObjectRef<Conversation>().apply { element = flowOf(conversationId).value }
        val baseAssistant = assistantOverride ?: settings.getAssistantById(conversation.element.assistantId)
            ?: error("助手不存在")
        val model = (overrideModelId ?: baseAssistant.chatModelId ?: settings.chatModelId)
            .let { settings.findModelById(it) }
            ?: error("未选择对话模型")
        val lastArchived = lastArchivedMessageTime(conversation.element)
        // Turns up to contextSummaryUpToIndex are summarized by a context refresh: the summaries stand in for them.
        val summarizedNodes = conversation.element.contextSummaryUpToIndex + 1
        val contextMessages = selectMessagesForGeneration(conversation.element.messageNodes.drop(summarizedNodes), contextEndNodeId, lastArchived)
            .filter { includeSkipContextMessages || !it.skipContext }
            // At most the last maxHistoryMessages, never starting with a tool result whose call was cut off.
            .let { all -> baseAssistant.maxHistoryMessages?.let { n -> all.takeLast(n).dropWhile { it.role == MessageRole.TOOL } } ?: all }
            .let { retainSearchResults(it, baseAssistant.maxSearchResultsRetained) }
        val memories = RetrieveMemoriesTask(baseAssistant, this, conversationId, settings, conversation).invoke()
        // The enabled entries of the assistant's lorebooks: every ALWAYS one, and the RAG ones relevant to the user's message.
        val loreEntries = settings.lorebooks.filter { it.id in baseAssistant.enabledLorebookIds }
            .flatMap { book -> book.entries.filter { it.enabled } }
            .partition { it.activationType == LorebookActivationType.ALWAYS }
            .let { (always, rag) ->
                val query = conversation.element.currentMessages.lastOrNull { it.role == MessageRole.USER }?.toContentText().orEmpty()
                always + memoryRepository.retrieveRelevantLorebookEntries(baseAssistant.id.toString(), query, rag)
            }
        // The assistant's latest context refresh summaries, and its newest finished diaries when it includes them.
        val summaries = memoryRepository.getMemoriesOfAssistantFlow(baseAssistant.id.toString()).first()
            .filter { it.type == MemoryType.EPISODIC }.sortedByDescending { it.createdAt }
            .take(baseAssistant.maxTemporarySummariesToInclude)
        val diaries = if (!baseAssistant.includeDiariesInContext) emptyList() else {
            diaryRepository.getDiariesByAssistants(listOf(baseAssistant.id.toString())).first()
                .filter { it.generationStatus == DiaryGenerationStatus.COMPLETED }.take(baseAssistant.maxDiariesToInclude)
        }
        val assistant = baseAssistant.copy(
            systemPrompt = buildString {
                append(baseAssistant.systemPrompt)
                if (baseAssistant.enableMemory && baseAssistant.masterMemoryContent.isNotBlank()) {
                    append("\n\n核心记忆：\n").append(baseAssistant.masterMemoryContent.trim()).append('\n')
                }
                if (memories.isNotEmpty()) {
                    append("\n\n相关记忆：\n")
                    memories.forEach { append("- ").append(it.content).append('\n') }
                }
                if (summaries.isNotEmpty()) {
                    append("\n\n之前对话的摘要：\n")
                    summaries.forEach { append("- ").append(it.content).append('\n') }
                }
                if (diaries.isNotEmpty()) {
                    append("\n\n最近的日记：\n")
                    diaries.forEach { append("- ").append(it.date).append("：").append(it.content).append('\n') }
                }
                if (baseAssistant.includeUserProfile) {
                    val d = settings.displaySetting
                    val p = settings.userProfile
                    val lines = listOf(
                        R.string.user_profile_nickname to d.userNickname, R.string.user_profile_birthday to p.birthday,
                        R.string.user_profile_email to d.userEmail, R.string.user_profile_appearance to p.appearance,
                        R.string.user_profile_occupation to p.occupation, R.string.user_profile_preferences to p.preferences,
                        R.string.user_profile_diet to p.diet, R.string.user_profile_health to p.health,
                        R.string.user_profile_taboos to p.taboos,
                        R.string.user_profile_interaction_preferences to p.interactionPreferences,
                        R.string.user_profile_important_relationships to p.importantRelationships,
                    ).filter { it.second.isNotBlank() }
                    if (lines.isNotEmpty()) {
                        append("\n\n").append(context.getString(R.string.setting_user_profile)).append("：\n")
                        lines.forEach { (label, value) -> append("- ").append(context.getString(label)).append("：").append(value).append('\n') }
                    }
                }
                if (loreEntries.isNotEmpty()) {
                    append("\n\n世界书：\n")
                    loreEntries.forEach { append("- ").append(it.prompt).append('\n') }
                }
                val modes = settings.modes.filter { it.id in conversation.element.enabledModeIds && it.prompt.isNotBlank() }
                if (modes.isNotEmpty()) {
                    append("\n\n模式：\n")
                    modes.forEach { append("- ").append(it.prompt).append('\n') }
                }
                if (!requirement.isNullOrBlank()) append("\n\n本次回复的要求：").append(requirement)
            }.trim()
        )
        val temporary = temporarySessions.isTemporary(conversationId)
        val tools = buildList {
            val searchMode = assistant.searchMode
            if (searchMode is AssistantSearchMode.Provider) add(searchTool(settings, searchMode.index))
            val options = if (temporary) TemporarySessionToolRules.filterOptions(assistant.localTools) else assistant.localTools
            if (options.isNotEmpty()) addAll(localTools.getTools(options, assistant.id, conversationId))
            if (assistant.enableMemory) addAll(buildMemoryTools(memoryRepository, assistant.id))
            // The radio's audio episodes are the background tasks there are to read or cancel.
            if (LocalToolOption.RadioStation in options) {
                addAll(buildRadioAgentTools(radioService, assistant, mediaPlaybackController, conversationId, backgroundTaskManager = backgroundTaskManager))
                addAll(buildBackgroundTaskTools(backgroundTaskManager, assistant.id, conversationId))
            }
        }.filterNot { temporary && it.name in TemporarySessionToolRules.blockedToolNames }
        val finalContextMessages = if (skipContextForResponse) contextMessages.takeLast(1) else contextMessages
        val baseMessages = selectMessagesForGeneration(conversation.element.messageNodes, contextEndNodeId, 0L)
        val display = settings.getEffectiveDisplaySetting(assistant)
        val firstTokenTime = Ref.ObjectRef<Long>()
        val lastAiId = Ref.ObjectRef<Uuid?>()
        val sentenceBuffer = StringBuilder()
        val fullReplyBuffer = StringBuilder()
        val storedSentenceCount = Ref.IntRef()
        val originalAISnapshot = Ref.ObjectRef<UIMessage?>()
        val markerTriggered = Ref.BooleanRef()
        val firstNodeNonTextParts = Ref.ObjectRef<List<UIMessagePart>?>()
        val startedAt = System.currentTimeMillis()
        var generated = emptyList<UIMessage>()
        try {
            generationHandler.generateText(
                settings = settings,
                model = model,
                messages = finalContextMessages,
                assistant = assistant,
                inputTransformers = inputTransformers,
                outputTransformers = outputTransformers,
                tools = tools,
            ).onEach { if (it is GenerationChunk.Messages) generated = it.messages.drop(finalContextMessages.size) }.collect(
                HandleMessageCompleteCollector<Unit>(
                    firstTokenTime, conversation, finalContextMessages, this, settings, assistant, lastAiId,
                    sentenceBuffer, Ref.IntRef(), storedSentenceCount, firstNodeNonTextParts, Ref.IntRef(),
                    originalAISnapshot, markerTriggered, fullReplyBuffer, baseMessages, conversationId,
                    TtsVoiceResolver.resolveForAssistant(settings, assistant).providerSetting != null, Ref.LongRef(), mutableMapOf(),
                )
            )
            addTokenUsage(assistant.id, generated.mapNotNull { it.usage })
            // Whatever the sentence splitter still holds, or the whole marked voice reply, is the
            // reply's last node.
            if (display.wechatMode && originalAISnapshot.element != null) {
                val rest = if (markerTriggered.element) fullReplyBuffer.toString().trim() else sentenceBuffer.toString().trim()
                if (rest.isNotBlank()) {
                    conversation.element = storeWechatSentenceNode(
                        conversationId, rest, markerTriggered.element,
                        storedSentenceCount.element == 0, firstNodeNonTextParts.element, conversation.element,
                    )
                }
            }
        } finally {
            val duration = System.currentTimeMillis() - startedAt
            val finished = flowOf(conversationId).updateAndGet { current ->
                current.copy(messageNodes = current.messageNodes.map { node ->
                    if (node.id in _generatingNodeIds.value && node.currentMessage.role == MessageRole.ASSISTANT) {
                        node.copy(messages = node.messages.map {
                            if (it.role == MessageRole.ASSISTANT && it.generationDurationMs == null && it.messageSource == MessageSource.NORMAL) {
                                it.copy(generationDurationMs = duration, messageSource = messageSource)
                            } else it
                        })
                    } else node
                })
            }
            val nodeIds = finished.messageNodes.map { it.id }.toSet()
            _generatingNodeIds.update { it - nodeIds }
            withContext(NonCancellable) { saveConversation(finished) }
        }
        val finalConv = flowOf(conversationId).value
        if (!temporarySessions.isTemporary(conversationId) && !isAutoTask) {
            LaunchFollowUpsTask(this, conversationId, finalConv, settings).invoke(appScope)
        }
    }

    private val tokenUsageLock = Mutex()

    /** Adds the usage of a finished reply to the assistant's row of today in token_usage. */
    private suspend fun addTokenUsage(assistantId: Uuid, usages: List<TokenUsage>) = tokenUsageLock.withLock {
        if (usages.isEmpty()) return@withLock
        val today = LocalDate.now().toString()
        val row = tokenUsageDAO.getUsageOfAssistant(assistantId.toString()).first().find { it.date == today }
            ?: TokenUsageEntity(assistantId = assistantId.toString(), date = today)
        tokenUsageDAO.insertUsage(
            row.copy(
                promptTokens = row.promptTokens + usages.sumOf { it.promptTokens },
                completionTokens = row.completionTokens + usages.sumOf { it.completionTokens },
                cachedTokens = row.cachedTokens + usages.sumOf { it.cachedTokens },
            )
        )
    }

    /** Waits [timeoutMinutes] and then ends the generation it runs beside with a timeout error. */
    suspend fun timeoutJob(timeoutMinutes: Int) {
        if (timeoutMinutes <= 0) return
        delay(timeoutMinutes * 60_000L)
        _errorFlow.emit(java.util.concurrent.TimeoutException("生成超时（超过 $timeoutMinutes 分钟），已停止"))
        currentCoroutineContext().job.parent?.cancel()
    }

    /** The error as shown to the user. */
    fun translateError(e: Throwable): Throwable = when (e) {
        is java.net.UnknownHostException, is java.net.ConnectException -> Exception("网络连接失败：${e.message}", e)
        is java.net.SocketTimeoutException -> Exception("请求超时：${e.message}", e)
        else -> e
    }

    // ---------- WeChat mode ----------

    /** The messages as a WeChat-mode chat keeps them: voice markers removed from the text. */
    fun forWechatSync(messages: List<UIMessage>): List<UIMessage> = messages.map { message ->
        message.copy(parts = message.parts.map { part ->
            if (part is UIMessagePart.Text) part.copy(text = removeVoiceMessageMarkerForDisplay(part.text)) else part
        })
    }

    /**
     * Adds one sentence of a WeChat-mode reply as its own assistant node and saves the
     * conversation. A voice sentence is a voice message in the assistant's TTS voice whose
     * transcription is the sentence; when its speech fails it stays text. The first sentence also
     * carries the reply's non-text parts.
     */
    suspend fun storeWechatSentenceNode(
        conversationId: Uuid,
        text: String,
        isVoice: Boolean,
        isFirst: Boolean,
        nonTextParts: List<UIMessagePart>?,
        currentConversation: Conversation,
    ): Conversation {
        val body = (if (isVoice) speakSentence(text, currentConversation.assistantId) else null) ?: UIMessagePart.Text(text)
        val parts = (if (isFirst) nonTextParts.orEmpty() else emptyList()) + body
        val message = UIMessage(role = MessageRole.ASSISTANT, parts = parts)
        val updated = currentConversation.copy(
            messageNodes = currentConversation.messageNodes + MessageNode.of(message, conversationId),
            chatSuggestions = emptyList(),
        )
        flowOf(conversationId).value = updated
        saveConversation(updated)
        return updated
    }

    /** [text] in the assistant's TTS voice, saved as a file: an audio part, or null when the speech fails. */
    private suspend fun speakSentence(text: String, assistantId: Uuid): UIMessagePart.Audio? = try {
        val settings = settingsStore.settingsFlow.value
        val provider = TtsVoiceResolver.resolveForAssistant(settings, settings.getAssistantById(assistantId)).providerSetting
            ?: error("no TTS provider")
        val format = Ref.ObjectRef<AudioFormat?>()
        val sampleRate = Ref.ObjectRef<Int?>()
        val sound = ByteArrayOutputStream()
        ttsManager.generateSpeech(provider, TTSRequest(text)).collect(AudioChunkCollector(format, sampleRate, sound))
        check(sound.size() > 0) { "no speech" }
        val pcm = format.element == AudioFormat.PCM
        val rate = sampleRate.element ?: 24_000
        val file = File(context.filesDir, VoiceRecorderController.DIR).apply { mkdirs() }
            .let { File(it, "${Uuid.random()}.${if (pcm) "wav" else "mp3"}") }
        withContext(Dispatchers.IO) { file.writeBytes(if (pcm) wrapPcmInWav(sound.toByteArray(), rate) else sound.toByteArray()) }
        UIMessagePart.Audio(
            url = Uri.fromFile(file).toString(),
            metadata = buildJsonObject {
                put("durationMs", if (pcm) sound.size() * 1000L / (rate * 2) else 0L)
                put("transcription", text)
            },
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("ChatService", "voice sentence kept as text", e)
        null
    }

    // ---------- search, memories, follow-ups ----------

    private fun searchTool(settings: Settings, index: Int): Tool {
        val guard = SearchRetryGuard()
        return Tool(
            name = "search_web",
            description = "搜索网络获取最新信息。",
            parameters = {
                InputSchema.Obj(
                    properties = buildJsonObject {
                        putJsonObject("query") {
                            put("type", "string")
                            put("description", "搜索关键词")
                        }
                    },
                    required = listOf("query"),
                )
            },
            execute = { searchToolLambda(it, guard, settings, index) },
        )
    }

    /** The assistant's memories that best match [query]. */
    suspend fun retrieveMemories(
        assistant: Assistant,
        settings: Settings,
        conversationHint: Conversation?,
        query: String,
    ): List<AssistantMemory> =
        memoryRepository.retrieveRelevantMemoriesWithScores(assistant.id.toString(), query).map { it.first }

    /** Asks the background model for three short replies the user might send next. */
    suspend fun generateSuggestion(conversationId: Uuid, conversation: Conversation) {
        val settings = settingsStore.settingsFlow.value
        val model = settings.findModelById(settings.backgroundModelId) ?: return
        val providerSetting = model.findProvider(settings.providers) ?: return
        val recent = conversation.currentMessages.takeLast(6).joinToString("\n") { "${it.role}: ${it.toContentText()}" }
        val prompt = "根据下面的对话，给出用户接下来可能发送的 3 条简短回复，每行一条，不要编号：\n$recent"
        val chunk = runCatching {
            GenerateTempResponseTask(providerManager.getProviderByType(providerSetting), providerSetting, prompt, model).invoke()
        }.getOrNull() ?: return
        val suggestions = chunk.choices.firstOrNull()?.message?.toContentText().orEmpty()
            .lines().map { it.trim() }.filter { it.isNotBlank() }.take(3)
        if (suggestions.isNotEmpty()) updateConversation(conversationId) { it.copy(chatSuggestions = suggestions) }
    }

    /** Summarizes the conversation once it is longer than the assistant keeps in its context. */
    suspend fun checkAndAutoSummarize(conversationId: Uuid, conversation: Conversation, settings: Settings) {
        val assistant = settings.getAssistantById(conversation.assistantId) ?: return
        val limit = assistant.maxHistoryMessages ?: return
        if (!assistant.enableContextRefresh) return
        if (conversation.messageNodes.size - (conversation.contextSummaryUpToIndex + 1) > limit) {
            summarizeAndRefresh(conversationId, forceSummary = false, forceRefresh = false)
        }
    }

    /**
     * Summarizes the messages not summarized yet with the assistant's summarizer model, keeps the
     * summary as an episodic memory of the assistant (told apart from the user's core memories) and
     * moves contextSummaryUpToIndex to the last node it summarized.
     */
    suspend fun summarizeAndRefresh(conversationId: Uuid, forceSummary: Boolean = false, forceRefresh: Boolean = false) {
        val settings = settingsStore.settingsFlow.value
        val conversation = conversations[conversationId]?.value?.takeIf { it.messageNodes.isNotEmpty() }
            ?: conversationRepo.getConversationById(conversationId) ?: return
        val summarizedUpTo = conversation.messageNodes.lastIndex
        val assistant = settings.getAssistantById(conversation.assistantId) ?: return
        val pending = conversation.messageNodes.drop(conversation.contextSummaryUpToIndex + 1)
        if (pending.isEmpty() && !forceSummary) return
        val model = settings.findModelById(assistant.summarizerModelId ?: settings.backgroundModelId) ?: return
        val providerSetting = model.findProvider(settings.providers) ?: return
        val text = pending.joinToString("\n") { "${it.currentMessage.role}: ${it.currentMessage.toContentText()}" }
        if (text.isBlank()) return
        val prompt = "用简洁的第三人称概括下面这段对话的要点：\n$text"
        val chunk = GenerateTempResponseTask(providerManager.getProviderByType(providerSetting), providerSetting, prompt, model).invoke()
        val summary = chunk.choices.firstOrNull()?.message?.toContentText().orEmpty().trim()
        if (summary.isBlank()) return
        memoryRepository.addMemory(assistant.id.toString(), summary, MemoryType.EPISODIC)
        // A conversation not in memory (or dropped from it meanwhile) is updated as stored, not as an empty placeholder.
        if (conversations[conversationId]?.value?.messageNodes.isNullOrEmpty()) {
            conversationRepo.getConversationById(conversationId)?.let { saveConversation(it.copy(contextSummaryUpToIndex = summarizedUpTo)) }
        } else {
            mutateConversationAndSave(conversationId) { it.copy(contextSummaryUpToIndex = summarizedUpTo) }
        }
    }

    // ---------- episode archive ----------

    private val archivingConversations: MutableSet<Uuid> = ConcurrentHashMap.newKeySet()
    private val _episodeArchiveProgress = MutableStateFlow<EpisodeArchiveProgress?>(null)
    val episodeArchiveProgress: StateFlow<EpisodeArchiveProgress?> = _episodeArchiveProgress.asStateFlow()
    private val _episodeArchiveResults = MutableSharedFlow<EpisodeArchiveResult>(extraBufferCapacity = 8)
    val episodeArchiveResults: SharedFlow<EpisodeArchiveResult> = _episodeArchiveResults.asSharedFlow()

    internal suspend fun publishEpisodeArchiveResult(result: EpisodeArchiveResult) {
        _episodeArchiveResults.emit(result)
    }

    /** The end of the conversation's last archived episode; messages up to it leave the context. */
    private suspend fun lastArchivedMessageTime(conversation: Conversation): Long =
        chatEpisodeDAO.getEpisodesOfAssistant(conversation.assistantId.toString())
            .filter { it.conversationId == conversation.id.toString() }
            .maxOfOrNull { it.endTime } ?: 0L

    /**
     * Archives the conversation's messages after its last episode as new episodes of the
     * assistant's memory: they are cut into chunks (at most EPISODE_ARCHIVE_MAX_CHUNK_CHARS
     * characters and EPISODE_ARCHIVE_MAX_CHUNK_MESSAGES messages), and each chunk is summarized by
     * the memory model into one episode. A manual archive keeps the latest
     * MANUAL_ARCHIVE_KEEP_RECENT messages out. Chunks archived before a failure stay (PARTIAL).
     */
    suspend fun archiveConversationEpisodes(conversationId: Uuid, manual: Boolean = false): EpisodeArchiveResult {
        fun skipped(reason: String) = EpisodeArchiveResult(conversationId, EpisodeArchiveStatus.SKIPPED, 0, null, reason)
        if (temporarySessions.isTemporary(conversationId)) return skipped(EpisodeArchiveReasons.TEMPORARY_SESSION)
        if (!archivingConversations.add(conversationId)) return skipped(EpisodeArchiveReasons.IN_PROGRESS)
        try {
            val conversation = conversations[conversationId]?.value?.takeIf { it.messageNodes.isNotEmpty() }
                ?: conversationRepo.getConversationById(conversationId)
                ?: return skipped(EpisodeArchiveReasons.CONVERSATION_MISSING)
            val since = lastArchivedMessageTime(conversation)
            val pending = conversation.currentMessages
                .filter { (it.role == MessageRole.USER || it.role == MessageRole.ASSISTANT) && it.toContentText().isNotBlank() }
                .filter { it.createdAtMillis() > since }
                .let { if (manual) it.dropLast(MANUAL_ARCHIVE_KEEP_RECENT) else it }
            if (pending.isEmpty()) return skipped(EpisodeArchiveReasons.NO_NEW_MESSAGES)
            if (pending.size < 2) return skipped(EpisodeArchiveReasons.INSUFFICIENT_MESSAGES)
            val settings = settingsStore.settingsFlow.value
            val assistant = settings.getAssistantById(conversation.assistantId)
            val model = settings.findModelById(assistant?.memoryModelId ?: settings.memoryModelId)
                ?: settings.findModelById(assistant?.chatModelId ?: settings.chatModelId)
                ?: return EpisodeArchiveResult(conversationId, EpisodeArchiveStatus.FAILED, 0, "未选择记忆模型")
            val providerSetting = model.findProvider(settings.providers)
                ?: return EpisodeArchiveResult(conversationId, EpisodeArchiveStatus.FAILED, 0, "模型的提供商不存在")
            val provider = providerManager.getProviderByType(providerSetting)
            val chunks = splitEpisodeArchiveChunks(pending, EPISODE_ARCHIVE_MAX_CHUNK_CHARS, EPISODE_ARCHIVE_MAX_CHUNK_MESSAGES)
            var archived = 0
            for ((index, chunk) in chunks.withIndex()) {
                _episodeArchiveProgress.value = EpisodeArchiveProgress(conversationId, index, chunks.size)
                val text = chunk.joinToString("\n") { "${if (it.role == MessageRole.USER) "用户" else assistant?.name ?: "助手"}：${it.toContentText()}" }
                val prompt = "把下面这段对话整理成一段第三人称的情节记录，保留人物、事件、时间和情感要点：\n$text"
                val summary = try {
                    ManualArchiveEpisodeResp(provider, providerSetting, prompt, model).choices.firstOrNull()?.message?.toContentText().orEmpty().trim()
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    val status = if (archived > 0) EpisodeArchiveStatus.PARTIAL else EpisodeArchiveStatus.FAILED
                    return EpisodeArchiveResult(conversationId, status, archived, e.message ?: e.javaClass.simpleName)
                }
                if (summary.isBlank()) {
                    val status = if (archived > 0) EpisodeArchiveStatus.PARTIAL else EpisodeArchiveStatus.FAILED
                    return EpisodeArchiveResult(conversationId, status, archived, "记忆模型返回了空摘要")
                }
                chatEpisodeDAO.insertEpisode(
                    ChatEpisodeEntity(
                        assistantId = conversation.assistantId.toString(),
                        content = summary,
                        startTime = chunk.first().createdAtMillis(),
                        endTime = chunk.last().createdAtMillis(),
                        conversationId = conversationId.toString(),
                    )
                )
                archived += chunk.size
            }
            return EpisodeArchiveResult(conversationId, EpisodeArchiveStatus.COMPLETED, archived, null)
        } finally {
            archivingConversations.remove(conversationId)
            _episodeArchiveProgress.value = null
        }
    }

    // ---------- background task callbacks ----------

    /**
     * Delivers a finished background task into the conversation that started it: the callback
     * instruction goes in as a message (once; [resume] continues after one already injected) and
     * the assistant answers it. The callback is then marked completed.
     */
    suspend fun executeBackgroundTaskCallback(task: BackgroundTaskEntity, resume: Boolean = false): CallbackDeliveryResult {
        val conversationId = task.conversationId?.let { runCatching { Uuid.parse(it) }.getOrNull() }
            ?: return CallbackDeliveryResult.ConversationMissing
        val settings = settingsStore.settingsFlow.value
        val assistant = task.agentId?.let { runCatching { Uuid.parse(it) }.getOrNull() }?.let { settings.getAssistantById(it) }
            ?: return CallbackDeliveryResult.AgentMissing
        if (isConversationBusy(conversationId)) return CallbackDeliveryResult.Busy
        if (!conversations.containsKey(conversationId)) {
            conversationRepo.getConversationById(conversationId)?.let { flowOf(conversationId).value = it }
                ?: return CallbackDeliveryResult.ConversationMissing
        }
        if (!resume) {
            val payloadFollowUp = runCatching {
                jsonInstant.parseToJsonElement(task.payloadJson).jsonObject["followUpInstruction"]?.jsonPrimitive?.contentOrNull
            }.getOrNull()
            val instruction = BackgroundTaskRules.buildCallbackInstruction(
                taskId = task.id,
                taskType = task.taskType,
                refKey = task.refKey,
                status = task.status.lowercase(),
                completionPolicy = task.completionPolicy,
                resultJson = task.resultJson,
                errorMessage = task.errorMessage,
                followUpInstruction = payloadFollowUp,
            )
            val message = UIMessage(
                id = BackgroundTaskRules.callbackMessageId(task.id),
                role = MessageRole.USER,
                parts = listOf(UIMessagePart.Text(instruction)),
            )
            mutateConversationAndSave(conversationId) { it.copy(messageNodes = it.messageNodes + MessageNode.of(message, conversationId)) }
            backgroundTaskRepository.markCallbackInjected(task.id)
        }
        var error: Throwable? = null
        launchGeneration(conversationId) {
            _isAiTypingMap.update { it + (conversationId to true) }
            try {
                handleMessageComplete(conversationId, assistantOverride = assistant)
            } catch (e: Exception) {
                error = e
                if (e !is CancellationException) _errorFlow.emit(translateError(e))
            } finally {
                _isAiTypingMap.update { it - conversationId }
                withContext(NonCancellable) {
                    backgroundTaskCallback(this@ChatService, conversationId, task, Ref.ObjectRef<Throwable?>().also { it.element = error })
                }
            }
        }.join()
        return CallbackDeliveryResult.Delivered
    }

    /** What to do with a callback whose message was injected before the process stopped. */
    suspend fun resolveInjectedCallbackRecovery(task: BackgroundTaskEntity): BackgroundTaskRules.InjectedRecovery {
        val conversationId = task.conversationId?.let { runCatching { Uuid.parse(it) }.getOrNull() }
            ?: return BackgroundTaskRules.InjectedRecovery.MARK_COMPLETED
        val conversation = conversations[conversationId]?.value ?: conversationRepo.getConversationById(conversationId)
            ?: return BackgroundTaskRules.InjectedRecovery.MARK_COMPLETED
        val messageId = BackgroundTaskRules.callbackMessageId(task.id)
        val index = conversation.messageNodes.indexOfFirst { node -> node.messages.any { it.id == messageId } }
        if (index < 0) return BackgroundTaskRules.InjectedRecovery.MARK_COMPLETED
        return BackgroundTaskRules.decideInjectedRecovery(
            hasAssistantResponseAfterCallback = conversation.messageNodes.drop(index + 1).any { it.role == MessageRole.ASSISTANT },
            isCallbackMessageLastNode = index == conversation.messageNodes.lastIndex,
        )
    }
}
