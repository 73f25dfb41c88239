/*
 * Helpers that turn stored chat message rows into UI data without crashing on bad JSON.
 * decodeUIMessageSafe parses contentJson and logs a preview when parsing fails.
 * summarizeContentLineForDetail builds on it to render one line per user or assistant message, or
 * a placeholder line for a corrupt row. toHistoryFieldMap exposes the extended-state text fields
 * under fixed snake_case keys.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.Context
import android.util.Log
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.dao.AgentTaskDAO
import me.quanebex.rikkahub.core.data.db.dao.AssistantExtendedStateDAO
import me.quanebex.rikkahub.core.data.db.dao.TokenUsageDAO
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity
import me.quanebex.rikkahub.core.data.db.entity.AssistantExtendedStateEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.db.entity.TokenUsageEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantMemory
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.service.MemoryConsolidationWorker
import me.quanebex.rikkahub.service.MemoryConsolidationWorker.Companion.KEY_CONVERSATION_ID
import me.quanebex.rikkahub.service.MemoryConsolidationWorker.Companion.KEY_MANUAL
import kotlin.uuid.Uuid

private const val ASSISTANT_DETAIL_VM_TAG = "AssistantDetailVM"

/**
 * 安全解码 UIMessage，失败返回 null 而不崩溃。
 */
internal fun decodeUIMessageSafe(entity: ChatMessageEntity, tagExtra: Any? = null): UIMessage? {
    // runCatching catches any decode error, and getOrNull maps that error to null.
    val decoded = runCatching {
        jsonInstant.decodeFromString<UIMessage>(entity.contentJson)
    }.getOrNull()
    if (decoded == null) {
        // The logged preview is capped at 150 characters, which keeps large payloads out of the
        // log line.
        Log.e(
            ASSISTANT_DETAIL_VM_TAG,
            "decodeUIMessageSafe: 损坏消息 id=${entity.id} extra=$tagExtra; 预览=${entity.contentJson.take(150)}…",
        )
    }
    return decoded
}

/**
 * 生成单行摘要文本；仅保留用户与助手消息，其余角色返回 null。
 * 损坏消息不抛异常，返回带『无法解码』说明的占位行。
 */
internal fun summarizeContentLineForDetail(entity: ChatMessageEntity, tagExtra: Any? = null): String? {
    // Decode failures are already logged inside decodeUIMessageSafe, so the placeholder branch
    // does not log again.
    val msg = decodeUIMessageSafe(entity, tagExtra)
    return if (msg != null) {
        // The body is cut to 500 characters. For example, a 2,000-character reply keeps only its
        // first 500 after the role prefix.
        if (msg.role != MessageRole.USER && msg.role != MessageRole.ASSISTANT) null
        else "${msg.role}: ${msg.toContentText().take(500)}"
    } else {
        "[损坏消息占位 id=${entity.id.take(8)}…]: " +
            "<无法解码 JSON> 预览=${entity.contentJson.take(80).replace("\n", " ")}"
    }
}

/**
 * The keys are fixed strings rather than property names, so interactionHabits becomes
 * interaction_habits. mapOf keeps this declaration order when the map is iterated.
 */
fun AssistantExtendedStateEntity.toHistoryFieldMap(): Map<String, String> = mapOf(
    "personality" to personality,
    "appearance" to appearance,
    "preferences" to preferences,
    "diet" to diet,
    "taboos" to taboos,
    "interaction_habits" to interactionHabits,
    "relationships" to relationships,
)

/**
 * The detail page of one assistant: the assistant as the settings hold it (a default one while
 * the id is unknown), edits written back into Settings.assistants, its memories and segments, its
 * scheduled tasks, its extended profile and today's token usage.
 */
class AssistantDetailVM(
    id: String,
    private val settingsStore: SettingsStore,
    val memoryRepository: MemoryRepository,
    val conversationRepository: ConversationRepository,
    private val agentTaskDAO: AgentTaskDAO,
    private val extendedStateDAO: AssistantExtendedStateDAO,
    tokenUsageDAO: TokenUsageDAO,
) : ViewModel() {
    val assistantId: Uuid = Uuid.parse(id)

    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    val assistant: StateFlow<Assistant> = AssistantDetailAssistantFlow(this, settingsStore.settingsFlow)
        .stateIn(viewModelScope, SharingStarted.Eagerly, settings.value.assistants.find { it.id == assistantId } ?: Assistant())

    val storedMemories: StateFlow<List<AssistantMemory>> = memoryRepository.getMemoriesOfAssistantFlow(id)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The segments summarized from conversations; the memory list shows them with negated ids. */
    val rawMemories: StateFlow<List<AssistantMemory>> = memoryRepository.getSegmentsOfAssistantFlow(id)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val agentTasks: StateFlow<List<AgentTaskEntity>> = agentTaskDAO.getTasksByAssistant(id)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val tokenUsageToday: StateFlow<TokenUsageEntity?> = flow {
        tokenUsageDAO.getUsageOfAssistant(id).collect(TokenUsageTodayCollector(this))
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun update(assistant: Assistant) = updateAssistant(assistant)

    fun updateAssistant(assistant: Assistant) {
        viewModelScope.launch {
            settingsStore.update { settings ->
                settings.copy(assistants = settings.assistants.map { if (it.id == assistant.id) assistant else it })
            }
        }
    }

    fun addMemory(content: String) {
        viewModelScope.launch { memoryRepository.addMemory(assistantId.toString(), content) }
    }

    fun updateMemory(memory: AssistantMemory) {
        viewModelScope.launch { updateMemoryContent(memory) }
    }

    /** Segments (negative ids) are kept: only plain memories can be deleted. */
    fun deleteMemory(memory: AssistantMemory) {
        if (memory.id <= 0 || memory.type == MemoryType.SEGMENT) return
        viewModelScope.launch { memoryRepository.deleteMemory(memory.id) }
    }

    /** Stores each memory's text again, which embeds it with the embedding model now chosen. */
    fun regenerateEmbeddings(memories: List<AssistantMemory>) {
        viewModelScope.launch {
            memories.forEach { memory ->
                runCatching { AssistantDetailVMUpdateMemory(memory, this@AssistantDetailVM)() }
                    .onFailure { Log.e(ASSISTANT_DETAIL_VM_TAG, "re-embedding memory ${memory.id} failed", it) }
            }
        }
    }

    /** Archives each of the assistant's conversations now (MemoryConsolidationWorker, manual): new episodes of its memory. */
    fun archiveNow(context: Context) {
        viewModelScope.launch {
            conversationRepository.getConversationsOfAssistant(assistantId).first().forEach { conversation ->
                WorkManager.getInstance(context).enqueue(
                    OneTimeWorkRequestBuilder<MemoryConsolidationWorker>().setInputData(
                        workDataOf(KEY_CONVERSATION_ID to conversation.id.toString(), KEY_MANUAL to true)
                    ).build()
                )
            }
        }
    }

    fun saveAgentTask(task: AgentTaskEntity) {
        viewModelScope.launch {
            if (task.id == 0L) agentTaskDAO.insertTask(task) else agentTaskDAO.updateTask(task)
        }
    }

    fun deleteAgentTask(task: AgentTaskEntity) {
        viewModelScope.launch { agentTaskDAO.deleteTask(task) }
    }

    suspend fun loadExtendedState(): AssistantExtendedStateEntity =
        extendedStateDAO.getByAssistantId(assistantId.toString()) ?: AssistantExtendedStateEntity(assistantId.toString())

    fun saveExtendedState(state: AssistantExtendedStateEntity) {
        viewModelScope.launch { extendedStateDAO.upsert(state) }
    }
}
