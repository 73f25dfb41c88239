/*
 * Stores conversations and reads them back. A conversation row keeps the chat's own fields; its
 * turns are rows of chat_message_nodes and the versions of each turn rows of chat_messages, as
 * UIMessage JSON. Lists are read as light rows and hydrated by fetchFullConversations; a chat page
 * reads the assistant's turns over all its conversations on one timeline, a page at a time, through
 * MessagePaginationManager.
 */
package me.quanebex.rikkahub.core.data.repository

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import java.io.File
import java.time.Instant
import java.time.ZoneId
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import me.quanebex.ai.ui.MessageSource
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.core.data.db.dao.CallRecordDao
import me.quanebex.rikkahub.core.data.db.dao.ChatEpisodeDAO
import me.quanebex.rikkahub.core.data.db.dao.ChatMessageDAO
import me.quanebex.rikkahub.core.data.db.dao.ChatSegmentDAO
import me.quanebex.rikkahub.core.data.db.dao.ConversationDAO
import me.quanebex.rikkahub.core.data.db.dao.DailyActivityDAO
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageNodeEntity
import me.quanebex.rikkahub.core.data.db.entity.ConversationEntity
import me.quanebex.rikkahub.core.data.db.entity.LightConversationEntity
import me.quanebex.rikkahub.core.data.model.Conversation
import me.quanebex.rikkahub.core.data.model.MessageNode

class ConversationRepository(
    private val context: Context,
    private val database: RoomDatabase,
    internal val conversationDAO: ConversationDAO,
    internal val chatMessageDAO: ChatMessageDAO,
    internal val chatSegmentDAO: ChatSegmentDAO,
    internal val chatEpisodeDAO: ChatEpisodeDAO,
    private val callRecordDao: CallRecordDao,
    private val dailyActivityDAO: DailyActivityDAO,
    private val json: Json,
) {
    // ── reading conversations ──

    /**
     * The whole conversation with every message loaded, or null when there is none with [id].
     */
    suspend fun getConversationById(id: Uuid): Conversation? {
        val entity = conversationDAO.getConversationById(id.toString()) ?: return null
        return fetchFullConversations(listOf(entity), hydrateMessages = true, loadAllMessages = true, targetMessageId = null)
            .firstOrNull()
    }

    /** The id of the conversation the assistant's chat opens on: pinned first, then the latest. */
    suspend fun getFirstConversationMetaIdOfAssistant(assistantId: Uuid): Uuid? =
        conversationDAO.getFirstConversationIdOfAssistant(assistantId.toString())?.let(Uuid::parse)

    fun getAllConversations(): Flow<List<Conversation>> = flow {
        summaries(conversationDAO.getAllLightConversations()).collect(AllConversationsCollector(this, this@ConversationRepository))
    }

    fun getConversationsOfAssistant(assistantId: Uuid): Flow<List<Conversation>> = flow {
        summaries(conversationDAO.getLightConversationsOfAssistant(assistantId.toString()))
            .collect(ConversationsOfAssistantCollector(this, this@ConversationRepository))
    }

    /** Like getConversationsOfAssistant, with the virtual conversations too. */
    fun getConversationsOfAssistantAnyMode(assistantId: Uuid): Flow<List<Conversation>> = flow {
        summaries(conversationDAO.getLightConversationsOfAssistantAnyMode(assistantId.toString()))
            .collect(ConversationsOfAssistantAnyModeCollector(this, this@ConversationRepository))
    }

    /** [loadAllMessages] loads every message instead of the assistant's latest window. */
    fun getConversationsOfAssistantAnyMode(assistantId: Uuid, loadAllMessages: Boolean): Flow<List<Conversation>> =
        ConversationsOfAssistantAnyModeAfterFlow(
            summaries(conversationDAO.getLightConversationsOfAssistantAnyMode(assistantId.toString())),
            this,
            loadAllMessages,
        )

    /** Every conversation, the virtual ones too. */
    fun getAllConversationsAnyMode(): Flow<List<Conversation>> =
        ConversationRepositoryAnyModeAfterFlow(conversationDAO.getAllLightConversationsAnyMode(), this)

    /** The assistant's conversations a page at a time, without their messages. */
    fun getConversationsPaging(assistantId: Uuid): Flow<PagingData<Conversation>> = ConversationRepositoryPagingFlow(
        Pager(PagingConfig(pageSize = BATCH_SIZE)) {
            conversationDAO.getLightConversationsOfAssistantPaging(assistantId.toString())
        }.flow,
        this,
    )

    /** The id of the assistant with the most conversations; null while there are none. */
    fun getMostActiveAssistantId(): Flow<String?> = ConversationRepositoryMostActiveFlow(conversationDAO.getMostActiveAssistant())

    private fun summaries(rows: Flow<List<LightConversationEntity>>): Flow<List<Conversation>> =
        rows.map { list -> list.map { conversationSummaryToConversation(it) } }

    /**
     * Reloads [conversations] from their rows with their messages (the assistant's latest window,
     * or all with [loadAllMessages]); conversations without a row are left out.
     */
    suspend fun fetchFullConversations(conversations: List<Conversation>, loadAllMessages: Boolean = false): List<Conversation> {
        if (conversations.isEmpty()) return emptyList()
        val rows = conversations.map { it.id.toString() }.chunked(900)
            .flatMap { conversationDAO.getConversationsByIds(it) }
            .associateBy { it.id }
        val entities = conversations.mapNotNull { rows[it.id.toString()] }
        return fetchFullConversations(entities, hydrateMessages = true, loadAllMessages = loadAllMessages, targetMessageId = null)
    }

    @JvmName("fetchFullConversationsOfSummaries")
    suspend fun fetchFullConversations(summaries: List<LightConversationEntity>): List<Conversation> =
        fetchFullConversations(summaries.map { conversationSummaryToConversation(it) })

    /** A conversation with only the fields of its light row and no nodes. */
    fun conversationSummaryToConversation(summary: LightConversationEntity): Conversation = Conversation(
        id = Uuid.parse(summary.id),
        assistantId = Uuid.parse(summary.assistantId),
        updateAt = Instant.ofEpochMilli(summary.updateAt),
    )

    internal fun conversationEntityToConversation(entity: ConversationEntity, nodes: List<MessageNode>): Conversation = Conversation(
        id = Uuid.parse(entity.id),
        assistantId = Uuid.parse(entity.assistantId),
        messageNodes = nodes,
        chatSuggestions = runCatching { json.decodeFromString<List<String>>(entity.suggestions) }.getOrDefault(emptyList()),
        enabledModeIds = runCatching { json.decodeFromString<Set<Uuid>>(entity.enabledModeIds) }.getOrDefault(emptySet()),
        updateAt = Instant.ofEpochMilli(entity.updateAt),
        contextSummaryUpToIndex = entity.contextSummaryUpToIndex,
    )

    /** Decodes stored versions in order; a row whose JSON no longer decodes is skipped. */
    internal fun decodeMessagesSafely(messages: List<ChatMessageEntity>): List<UIMessage> =
        messages.sortedWith(ConversationRepositoryMapMetadataComparator())
            .mapNotNull { runCatching { json.decodeFromString<UIMessage>(it.contentJson) }.getOrNull() }

    /**
     * The assistant's messages whose text holds [query] (ignoring case), newest first, each with
     * the id of its conversation.
     */
    suspend fun searchMessages(assistantId: Uuid, query: String, limit: Int = 100): List<Pair<Uuid, UIMessage>> =
        chatMessageDAO.searchMessagesOfAssistant(assistantId.toString(), query, limit).mapNotNull { entity ->
            val message = runCatching { json.decodeFromString<UIMessage>(entity.contentJson) }.getOrNull()
            message?.takeIf { it.toContentText().contains(query, ignoreCase = true) }
                ?.let { Uuid.parse(entity.conversationId) to it }
        }

    /** The stored versions of each of [nodes], by node id, each list in version order. */
    internal suspend fun loadMessagesForNodes(nodes: List<ChatMessageNodeEntity>): Map<String, List<ChatMessageEntity>> =
        nodes.map { it.id }.chunked(500)
            .flatMap { chatMessageDAO.getMessagesByNodeIds(it) }
            .groupBy { it.nodeId }
            .mapValues { (_, list) -> list.sortedWith(ConversationRepositoryMapMetadataComparator()) }

    private fun toMessageNode(node: ChatMessageNodeEntity, messages: List<ChatMessageEntity>?): MessageNode = MessageNode(
        id = Uuid.parse(node.id),
        messages = messages?.let { decodeMessagesSafely(it) } ?: emptyList(),
        selectIndex = node.selectIndex,
        conversationId = Uuid.parse(node.conversationId),
        orderIndex = node.orderIndex,
        createdAt = node.createdAt,
    )

    // ── writing conversations ──

    /**
     * Saves the conversation's row and its loaded turns in one transaction. Turns keep their place;
     * new ones go after the stored ones and are counted in the day's activity. A turn without loaded
     * messages (a placeholder of a partly loaded chat) keeps its stored messages.
     */
    suspend fun upsertConversation(conversation: Conversation) = database.withTransaction {
        val id = conversation.id.toString()
        val now = System.currentTimeMillis()
        val row = conversationDAO.getConversationById(id)
            ?: ConversationEntity(id = id, title = "", createAt = now, updateAt = now)
        conversationDAO.upsertConversation(
            row.copy(
                assistantId = conversation.assistantId.toString(),
                updateAt = conversation.updateAt.toEpochMilli(),
                suggestions = json.encodeToString(conversation.chatSuggestions),
                enabledModeIds = json.encodeToString(conversation.enabledModeIds),
                contextSummaryUpToIndex = conversation.contextSummaryUpToIndex,
            )
        )
        val stored = chatMessageDAO.getNodesByConversationIds(listOf(id)).associateBy { it.id }
        var nextOrder = (stored.values.maxOfOrNull { it.orderIndex } ?: -1) + 1
        val nodes = conversation.messageNodes.map { node ->
            val old = stored[node.id.toString()]
            ChatMessageNodeEntity(
                id = node.id.toString(),
                conversationId = id,
                selectIndex = node.selectIndex,
                orderIndex = old?.orderIndex ?: nextOrder++,
                createdAt = old?.createdAt ?: node.timelineCreatedAt.takeIf { it > 0L } ?: now,
            )
        }
        chatMessageDAO.upsertNodes(nodes)
        chatMessageDAO.upsertMessages(conversation.messageNodes.flatMap { node ->
            node.messages.mapIndexed { index, message ->
                ChatMessageEntity(
                    id = message.id.toString(),
                    nodeId = node.id.toString(),
                    conversationId = id,
                    contentJson = json.encodeToString(message),
                    createdAt = message.createdAtMillis(),
                    orderIndex = index,
                )
            }
        })
        nodes.filter { it.id !in stored }.forEach { node ->
            val day = Instant.ofEpochMilli(node.createdAt).atZone(ZoneId.systemDefault()).toLocalDate()
            dailyActivityDAO.recordMessage(day.toString(), node.createdAt)
        }
    }

    /**
     * Deletes the conversation with its turns, its segments and its episodes, and the files its
     * messages keep in the app's storage.
     */
    suspend fun deleteConversation(conversation: Conversation) {
        val id = conversation.id.toString()
        database.withTransaction {
            conversationDAO.deleteConversationById(id)
            chatSegmentDAO.deleteSegmentsByConversation(id)
            while (true) chatEpisodeDAO.getEpisodeByConversationId(id)?.let { chatEpisodeDAO.deleteEpisode(it.id) } ?: break
        }
        val filesDir = context.filesDir.canonicalPath
        conversation.files.mapNotNull { it.path?.let(::File) }
            .filter { it.canonicalPath.startsWith(filesDir) }
            .forEach { it.delete() }
    }

    // ── calls ──

    /** How many turns were added to the conversation after [anchorTime] (epoch milliseconds). */
    suspend fun countNewMessages(conversationId: String, anchorTime: Long): Int =
        chatMessageDAO.countNodesAfter(conversationId, anchorTime)

    /**
     * The messages spoken during the call: call messages of the conversation from the call's start
     * to its end (or on, while it lasts).
     */
    suspend fun getCallTranscript(conversationId: String, callId: String): List<UIMessage> {
        val record = callRecordDao.getById(callId) ?: return emptyList()
        val end = record.disconnectedAt ?: record.endTime ?: Long.MAX_VALUE
        return decodeMessagesSafely(chatMessageDAO.getMessagesOfConversation(conversationId))
            .filter { it.messageSource == MessageSource.CALL && it.createdAtMillis() in record.createTime..end }
            .sortedBy { it.createdAtMillis() }
    }

    /**
     * Deletes the stored messages of the conversation that isCallRelatedMessageForDelete gives to
     * this call and that were written by the call's end, and the turns left without messages.
     */
    suspend fun deleteCallMessages(conversationId: String, callId: String, fallbackTimestamp: Long) {
        database.withTransaction {
            val rows = chatMessageDAO.getMessagesOfConversation(conversationId)
            val record = callRecordDao.getById(callId)
            val end = record?.disconnectedAt ?: record?.endTime ?: Long.MAX_VALUE
            val doomed = rows.filter { row ->
                runCatching { json.decodeFromString<UIMessage>(row.contentJson) }.getOrNull()
                    ?.let { isCallRelatedMessageForDelete(it, callId, fallbackTimestamp, end) } == true
            }
            if (doomed.isEmpty()) return@withTransaction
            doomed.map { it.id }.chunked(500).forEach { chatMessageDAO.deleteMessagesByIds(it) }
            val left = rows.filterNot { it in doomed }.map { it.nodeId }.toSet()
            doomed.map { it.nodeId }.distinct().filter { it !in left }.chunked(500).forEach { chatMessageDAO.deleteNodesByIds(it) }
        }
    }

    // ── paging one assistant's timeline ──

    data class ChatPaginationState(
        /** The loaded turns, oldest first. */
        val nodes: List<MessageNode> = emptyList(),
        val hasOlder: Boolean = false,
        val hasNewer: Boolean = false,
        val isLoading: Boolean = false,
    )

    /**
     * Pages the turns of all of an assistant's conversations as one timeline, ordered by
     * (created time, id). Loads never overlap: each runs under one lock.
     */
    inner class MessagePaginationManager(val assistantId: Uuid) {
        val BATCH_SIZE: Int = ConversationRepository.BATCH_SIZE

        private val mutex = Mutex()
        private val _state = MutableStateFlow(ChatPaginationState())
        val state: StateFlow<ChatPaginationState> = _state.asStateFlow()

        private val repository: ConversationRepository get() = this@ConversationRepository

        /** The newest page, replacing whatever was loaded. */
        suspend fun loadInitial() = locked {
            val rows = LoadInitialLockedNodeEntities(repository, this)()
            val page = rows.take(BATCH_SIZE)
            val messages = LoadInitialLockedMessagesByNodeId(repository, page)()
            ChatPaginationState(nodes = timeline(page, messages), hasOlder = rows.size > BATCH_SIZE)
        }

        /** The page before the first loaded turn. */
        suspend fun loadOlder() = locked {
            val current = _state.value
            val anchor = current.nodes.firstOrNull() ?: return@locked current
            val rows = LoadOlderNodeEntities(repository, this, anchor)()
            val page = rows.take(BATCH_SIZE)
            val messages = LoadOlderMessagesByNodeId(repository, page)()
            current.copy(nodes = timeline(page, messages) + current.nodes, hasOlder = rows.size > BATCH_SIZE)
        }

        /** The page after the last loaded turn. */
        suspend fun loadNewer() = locked {
            val current = _state.value
            val anchor = current.nodes.lastOrNull() ?: return@locked current
            val rows = LoadNewerNodeEntities(repository, this, anchor)()
            val page = rows.take(BATCH_SIZE)
            val messages = LoadNewerMessagesByNodeId(repository, page)()
            current.copy(nodes = current.nodes + timeline(page, messages), hasNewer = rows.size > BATCH_SIZE)
        }

        /**
         * A page centred on the turn that holds [messageId]; the newest page when no turn holds it.
         */
        suspend fun loadAroundMessage(messageId: String) {
            val target = chatMessageDAO.getNodeOfMessage(messageId) ?: return loadInitial()
            locked {
                val half = BATCH_SIZE / 2
                val id = assistantId.toString()
                val older = chatMessageDAO.getNodesOlderThan(id, target.createdAt, target.id, half + 1)
                val newer = chatMessageDAO.getNodesNewerThan(id, target.createdAt, target.id, half + 1)
                val page = older.take(half) + target + newer.take(half)
                ChatPaginationState(
                    nodes = timeline(page, loadMessagesForNodes(page)),
                    hasOlder = older.size > half,
                    hasNewer = newer.size > half,
                )
            }
        }

        /**
         * Brings the live turns of the open conversation into the loaded pages: turns of [nodes]
         * already loaded are replaced, new ones join at the end while the newest page is loaded,
         * and [removedIds] leave. The turns are kept and merged into every later load too, so a
         * reply that is not saved yet stays in view.
         */
        suspend fun syncConversationNodes(conversationId: Uuid, nodes: List<MessageNode>, removedIds: Set<Uuid> = emptySet()) =
            mutex.withLock {
                live = Triple(conversationId, nodes, removedIds)
                _state.value = withLive(_state.value)
            }

        private var live: Triple<Uuid, List<MessageNode>, Set<Uuid>>? = null

        private fun withLive(state: ChatPaginationState): ChatPaginationState {
            val (_, nodes, removedIds) = live ?: return state
            val byId = nodes.associateBy { it.id }
            val loaded = state.nodes.filter { it.id !in removedIds }.map { byId[it.id] ?: it }
            val loadedIds = loaded.mapTo(HashSet()) { it.id }
            val from = if (state.hasOlder) loaded.firstOrNull()?.timelineCreatedAt ?: 0L else Long.MIN_VALUE
            val added = if (state.hasNewer) emptyList() else nodes.filter { it.id !in loadedIds && it.timelineCreatedAt >= from }
            return state.copy(
                nodes = (loaded + added).sortedWith(SyncConversationNodesThenByIdComparator(SyncConversationNodesTimelineComparator()))
            )
        }

        private suspend fun locked(load: suspend () -> ChatPaginationState) = mutex.withLock {
            _state.update { it.copy(isLoading = true) }
            try {
                _state.value = withLive(load()).copy(isLoading = false)
            } finally {
                _state.update { it.copy(isLoading = false) }
            }
        }

        private fun timeline(rows: List<ChatMessageNodeEntity>, messages: Map<String, List<ChatMessageEntity>>): List<MessageNode> =
            rows.map { toMessageNode(it, messages[it.id]) }
                .sortedWith(SyncConversationNodesThenByIdComparator(SyncConversationNodesTimelineComparator()))
    }

    companion object {
        /** Turns (or conversations) a page holds. */
        const val BATCH_SIZE = 20

        private val CALL_SOURCES = setOf(MessageSource.CALL, MessageSource.CALL_STATE, MessageSource.CALL_REQUEST)

        /**
         * Whether [message] goes with the call when the call is deleted: a message of the call kinds
         * written from the call's creation time [fallbackTimestamp] to its end [callEnd], so the
         * messages of later calls stay.
         */
        fun isCallRelatedMessageForDelete(message: UIMessage, callId: String, fallbackTimestamp: Long, callEnd: Long = Long.MAX_VALUE): Boolean =
            message.messageSource in CALL_SOURCES && message.createdAtMillis() in fallbackTimestamp..callEnd
    }
}
