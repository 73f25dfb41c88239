/*
 * An assistant's memories: the plain ones it keeps (MemoryEntity), the episodes archived from
 * finished stretches of chat and the segments summarized from conversations. New and edited text
 * is embedded with the chosen embedding model; retrieval scores each memory against the query by
 * the cosine of their vectors, or by shared words where no vector of the query's model exists or
 * the assistant retrieves by keyword, and lets the rerank model reorder the best when one is set.
 */
package me.quanebex.rikkahub.core.data.repository

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import me.quanebex.rikkahub.core.data.ai.EmbeddingResult
import me.quanebex.rikkahub.core.data.ai.EmbeddingService
import me.quanebex.rikkahub.core.data.ai.RerankService
import me.quanebex.rikkahub.core.data.ai.rag.VectorEngine
import me.quanebex.rikkahub.core.data.db.dao.ChatEpisodeDAO
import me.quanebex.rikkahub.core.data.db.dao.ChatSegmentDAO
import me.quanebex.rikkahub.core.data.db.dao.EmbeddingCacheDAO
import me.quanebex.rikkahub.core.data.db.dao.MemoryDAO
import me.quanebex.rikkahub.core.data.db.entity.ChatEpisodeEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatSegmentEntity
import me.quanebex.rikkahub.core.data.db.entity.EmbeddingCacheEntity
import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.model.AssistantMemory
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.core.data.model.MemoryRetrievalMode
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getAssistantById

class MemoryRepository(
    private val memoryDAO: MemoryDAO,
    private val chatEpisodeDAO: ChatEpisodeDAO,
    private val chatSegmentDAO: ChatSegmentDAO,
    private val embeddingCacheDAO: EmbeddingCacheDAO,
    private val embeddingService: EmbeddingService,
    private val rerankService: RerankService,
    private val settingsStore: SettingsStore,
) {
    // ── lists ──

    fun getMemoriesOfAssistantFlow(assistantId: String): Flow<List<AssistantMemory>> =
        AssistantMemoriesFlow(memoryDAO.getMemoriesOfAssistantFlow(assistantId))

    fun getSegmentsOfAssistantFlow(assistantId: String): Flow<List<AssistantMemory>> =
        SegmentMemoriesFlow(chatSegmentDAO.getSegmentsByAssistantFlow(assistantId))

    /** The assistant's memories followed by its episodes (with negated ids). */
    fun getCombinedMemoriesFlow(assistantId: String): Flow<List<AssistantMemory>> = combine(
        memoryDAO.getMemoriesOfAssistantFlow(assistantId),
        chatEpisodeDAO.getEpisodesOfAssistantFlow(assistantId),
    ) { memories, episodes -> CombineMemoriesAndEpisodes()(memories, episodes) }

    /** The average length of the assistant's memories in characters; 150 while it has none. */
    fun getAverageMemoryLength(assistantId: String): Flow<Int> =
        AverageMemoryLengthFlow(memoryDAO.getMemoriesOfAssistantFlow(assistantId))

    suspend fun getMemoryById(id: Int): MemoryEntity? = memoryDAO.getMemoryById(id)

    suspend fun getSegmentById(id: Int): ChatSegmentEntity? = chatSegmentDAO.getSegmentById(id)

    /**
     * The full text of a memory as a timeline entry names it: [memoryType] 3 is a segment, 1 with a
     * negated id an episode, anything else a plain memory. Empty when it is gone.
     */
    suspend fun getFullMemoryContent(memoryId: Int, memoryType: Int): String = when (memoryType) {
        MemoryType.SEGMENT -> chatSegmentDAO.getSegmentById(kotlin.math.abs(memoryId))?.content
        MemoryType.EPISODIC -> if (memoryId < 0) chatEpisodeDAO.getEpisodeById(-memoryId)?.content else memoryDAO.getMemoryById(memoryId)?.content
        else -> memoryDAO.getMemoryById(memoryId)?.content
    }.orEmpty()

    // ── writes ──

    /** Stores a memory of the assistant ([type]: core by default), embedded when an embedding model is set; returns its id. */
    suspend fun addMemory(assistantId: String, content: String, type: Int = MemoryType.CORE): Int {
        val embedded = embedOrNull(content, assistantId)
        return memoryDAO.insertMemory(
            MemoryEntity(
                assistantId = assistantId,
                content = content,
                embedding = embedded?.embeddings?.firstOrNull()?.toBytes(),
                embeddingModelId = embedded?.modelId,
                type = type,
            )
        ).toInt()
    }

    /** Replaces the text of a memory and its vector. */
    suspend fun updateContent(id: Int, content: String) {
        val memory = memoryDAO.getMemoryById(id) ?: return
        val embedded = embedOrNull(content, memory.assistantId)
        memoryDAO.updateMemory(
            memory.copy(content = content, embedding = embedded?.embeddings?.firstOrNull()?.toBytes(), embeddingModelId = embedded?.modelId)
        )
        embeddingCacheDAO.deleteEmbeddingsOf(id, memory.type)
    }

    /** Replaces the text of a segment and its vector. */
    suspend fun updateSegmentContent(id: Int, content: String) {
        val segment = chatSegmentDAO.getSegmentById(id) ?: return
        val embedded = embedOrNull(content, segment.assistantId)
        chatSegmentDAO.insertSegment(
            segment.copy(content = content, embedding = embedded?.embeddings?.firstOrNull()?.toBytes(), embeddingModelId = embedded?.modelId)
        )
        embeddingCacheDAO.deleteEmbeddingsOf(id, MemoryType.SEGMENT)
    }

    suspend fun deleteMemory(id: Int) {
        val memory = memoryDAO.getMemoryById(id) ?: return
        memoryDAO.deleteMemory(id)
        embeddingCacheDAO.deleteEmbeddingsOf(id, memory.type)
    }

    suspend fun deleteSegment(id: Int) {
        chatSegmentDAO.deleteSegmentById(id)
        embeddingCacheDAO.deleteEmbeddingsOf(id, MemoryType.SEGMENT)
    }

    // ── retrieval ──

    /**
     * The assistant's memories and episodes most relevant to [query], best first, at most [limit],
     * with their scores (0 to 1). Nothing when the assistant does not retrieve memories.
     */
    suspend fun retrieveRelevantMemoriesWithScores(assistantId: String, query: String, limit: Int = RETRIEVAL_LIMIT): List<Pair<AssistantMemory, Float>> {
        val mode = retrievalMode(assistantId)
        if (mode == MemoryRetrievalMode.OFF || query.isBlank()) return emptyList()
        val queryVector = if (mode == MemoryRetrievalMode.KEYWORD) null else embedOrNull(query, assistantId)
        val q = queryVector?.vector()

        // Third: whether the score came from the vectors rather than shared words.
        val memories = memoryDAO.getMemoriesOfAssistant(assistantId).map { memory ->
            val vector = vectorOf(assistantId, memory.id, memory.type, memory.content, memory.embedding, memory.embeddingModelId, queryVector)
            if (vector != null && q != null) Triple(memory, VectorEngine.cosineSimilarity(q, vector), true)
            else Triple(memory, keywordScore(query, memory.content, memory.keywords), false)
        }.sortedWith(MemoriesByScoreDescending<Any>())
        val episodes = chatEpisodeDAO.getEpisodesOfAssistant(assistantId).map { episode ->
            // Cached under the negated id, as AssistantMemory names it: a refresh summary is an EPISODIC memory row of its own id.
            val vector = vectorOf(assistantId, -episode.id, MemoryType.EPISODIC, episode.content, episode.embedding, episode.embeddingModelId, queryVector)
            episode to (vector?.takeIf { q != null }?.let { VectorEngine.cosineSimilarity(q!!, it) }
                ?: keywordScore(query, episode.content, episode.keywords))
        }.sortedWith(EpisodesByScoreDescending<Any>())

        val candidates = (memories.map { it.first.toAssistantMemory() to it.second } + episodes.map { it.first.toAssistantMemory() to it.second })
            .mostRelevant(limit * 2)
        return rerank(query, candidates).take(limit)
    }

    /**
     * The embedded [entries] most relevant to [query], scored as memories are: the cosine of the
     * query's vector and the entry's vector of the same model, best first, at most [limit].
     */
    suspend fun retrieveRelevantLorebookEntries(assistantId: String, query: String, entries: List<LorebookEntry>, limit: Int = RETRIEVAL_LIMIT): List<LorebookEntry> {
        if (entries.isEmpty() || query.isBlank()) return emptyList()
        val queryVector = embedOrNull(query, assistantId) ?: return emptyList()
        return entries.mapNotNull { entry ->
            entry.embedding?.takeIf { entry.embedded && entry.embeddingModelId == queryVector.modelId }
                ?.let { entry to VectorEngine.cosineSimilarity(queryVector.vector(), it.toFloatArray()) }
        }.mostRelevant(limit).map { it.first }
    }

    /**
     * The assistant's segments most relevant to [query], best first, at most [limit]; segments of
     * [excludeConversationId] (the chat already in context) are left out. Each one returned counts
     * as recalled once more.
     */
    suspend fun retrieveRelevantSegments(
        assistantId: String,
        query: String,
        excludeConversationId: String? = null,
        limit: Int = 3,
    ): List<ChatSegmentEntity> {
        if (retrievalMode(assistantId) == MemoryRetrievalMode.OFF || query.isBlank()) return emptyList()
        val queryVector = if (retrievalMode(assistantId) == MemoryRetrievalMode.KEYWORD) null else embedOrNull(query, assistantId)
        val q = queryVector?.vector()
        val scores = chatSegmentDAO.getSegmentProjections(assistantId)
            .filter { it.conversationId != excludeConversationId }
            .associate { projection ->
                val vector = projection.embedding?.takeIf { q != null && projection.embeddingModelId == queryVector?.modelId }?.toFloats()
                projection.id to (vector?.let { VectorEngine.cosineSimilarity(q!!, it) }
                    ?: keywordScore(query, "", projection.keywords))
            }
            .filterValues { it > 0f }
        val best = scores.entries.sortedByDescending { it.value }.take(limit).map { it.key }
        if (best.isEmpty()) return emptyList()
        return chatSegmentDAO.getSegmentsByIds(best)
            .map { it to scores.getValue(it.id) }
            .sortedWith(SegmentsByScoreDescending<Any>())
            .map { (segment, _) -> segment.also { chatSegmentDAO.incrementRecallCount(it.id) } }
    }

    private fun retrievalMode(assistantId: String): MemoryRetrievalMode {
        val settings = settingsStore.settingsFlow.value
        val assistant = runCatching { Uuid.parse(assistantId) }.getOrNull()?.let { settings.getAssistantById(it) }
        return when {
            assistant == null -> MemoryRetrievalMode.HYBRID
            !assistant.enableMemory -> MemoryRetrievalMode.OFF
            else -> assistant.memoryRetrievalMode
        }
    }

    private suspend fun embedOrNull(text: String, assistantId: String): EmbeddingResult? =
        runCatching { embeddingService.embedWithModelId(text, assistantId) }.getOrNull()?.takeIf { it.embeddings.isNotEmpty() }

    /**
     * The item's vector in the query's model: its stored one when made by that model, else one
     * kept in the embedding cache, else a new one, which is then cached.
     */
    private suspend fun vectorOf(
        assistantId: String,
        id: Int,
        type: Int,
        content: String,
        stored: ByteArray?,
        storedModelId: String?,
        query: EmbeddingResult?,
    ): FloatArray? {
        query ?: return null
        if (stored != null && storedModelId == query.modelId) return stored.toFloats()
        embeddingCacheDAO.getEmbedding(id, type, query.modelId)?.let { return it.embedding.toFloats() }
        val made = embedOrNull(content, assistantId)?.takeIf { it.modelId == query.modelId } ?: return null
        val vector = made.embeddings.first()
        embeddingCacheDAO.insertEmbedding(EmbeddingCacheEntity(memoryId = id, memoryType = type, modelId = made.modelId, embedding = vector.toBytes()))
        return vector.toFloatArray()
    }

    private suspend fun rerank(query: String, candidates: List<Pair<AssistantMemory, Float>>): List<Pair<AssistantMemory, Float>> {
        val order = runCatching { rerankService.rerank(query, candidates.map { it.first.content }) }.getOrNull() ?: return candidates
        return order.mapNotNull { result -> candidates.getOrNull(result.index)?.first?.let { it to result.relevanceScore } }
    }

    private fun MemoryEntity.toAssistantMemory() = AssistantMemory(
        id = id,
        content = content,
        keyword = keywords,
        type = type,
        isEmbedding = embedding != null && !embeddingModelId.isNullOrBlank(),
        embeddingModelId = embeddingModelId,
        createdAt = createdAt,
    )

    private fun ChatEpisodeEntity.toAssistantMemory() = AssistantMemory(
        id = -id,
        content = content,
        keyword = keywords,
        type = MemoryType.EPISODIC,
        isEmbedding = embedding != null && !embeddingModelId.isNullOrBlank(),
        embeddingModelId = embeddingModelId,
        createdAt = endTime,
        significance = significance,
    )
}

/**
 * The share of the query's words found in the text or keywords. A Han character counts as a word
 * of its own, since such text is not split by spaces.
 */
private fun keywordScore(query: String, content: String, keywords: String?): Float {
    val wanted = words(query)
    if (wanted.isEmpty()) return 0f
    val found = words(content + " " + keywords.orEmpty())
    return wanted.count { it in found }.toFloat() / wanted.size
}

private const val RETRIEVAL_LIMIT = 5

/** The scored items retrieval keeps: those above 0, best first, at most [limit]. */
private fun <T> List<Pair<T, Float>>.mostRelevant(limit: Int) = filter { it.second > 0f }.sortedByDescending { it.second }.take(limit)

private val WORD = Regex("""\p{IsHan}|[\p{L}\p{N}]+""")

private fun words(text: String): Set<String> = WORD.findAll(text.lowercase()).map { it.value }.toSet()

private fun EmbeddingResult.vector(): FloatArray = embeddings.first().toFloatArray()

/** Vectors are stored as little-endian 32-bit floats. */
private fun List<Float>.toBytes(): ByteArray =
    ByteBuffer.allocate(size * 4).order(ByteOrder.LITTLE_ENDIAN).also { buffer -> forEach { buffer.putFloat(it) } }.array()

private fun ByteArray.toFloats(): FloatArray {
    val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer()
    return FloatArray(buffer.remaining()).also { buffer.get(it) }
}
