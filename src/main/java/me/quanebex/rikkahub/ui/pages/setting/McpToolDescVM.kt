/*
 * Backs a settings screen where users edit the descriptions of MCP server tools, either by typing
 * or by simplifying them with the configured background model. Every settings emission rebuilds
 * the flat item list from mcpServers and lays unsaved editor text from editContents over it. The
 * result is published through uiState. An edit updates editContents and the list at once, then a
 * debounced job on saveScope writes customDescription through settingsStore, and that write comes
 * back as a new settings emission and another rebuild. Simplified text never goes straight to
 * storage: it waits in a single preview or a batch result list, and only confirm or apply sends it
 * through the same debounced save path.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider

private const val TAG = "McpToolDescVM"

class McpToolDescVM(
    savedStateHandle: SavedStateHandle,
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
) : ViewModel() {

    /**
     * Reads the optional route argument; a missing or unparseable value becomes null, so the
     * screen starts with no server filter instead of failing.
     */
    private val initialServerId: Uuid? = savedStateHandle.get<String>("serverId")
        ?.let { runCatching { Uuid.parse(it) }.getOrNull() }

    /**
     * All changes go through update, so the settings collector and the launched jobs apply their
     * changes in turn rather than overwriting each other.
     */
    private val _uiState = MutableStateFlow(McpToolDescUiState())
    val uiState: StateFlow<McpToolDescUiState> = _uiState.asStateFlow()

    /** 长生命周期 scope：用于 resetDescription 和 pending save 的 fire-and-forget 持久化。 */
    private val saveScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Maps an item key to its debounced save job; scheduleSave cancels the old job before storing
     * a new one, so a key has at most one job.
     */
    private val pendingSaves = mutableMapOf<String, Job>()

    /** key → 编辑器当前内容，用于在 settings 重建 items 时保留输入。 */
    private val editContents = mutableMapOf<String, String>()

    // ========== Error event ==========

    private val _errorEvent = MutableStateFlow<String?>(null)
    /**
     * Holds at most one message; a new error overwrites one the UI has not consumed yet.
     */
    val errorEvent = _errorEvent.asStateFlow()

    /**
     * Collection lasts as long as viewModelScope, so the writes this class makes come back here as
     * fresh settings.
     */
    init {
        viewModelScope.launch {
            settingsStore.settingsFlow.collect { settings ->
                rebuildItems(settings)
            }
        }
    }

    // ========== Items builder ==========

    private fun rebuildItems(settings: Settings) {
        // Flattens tools in server order, then tool order. Text priority is unsaved draft, then
        // stored customDescription, then description, then empty; for example a tool with
        // description "Search web" and no custom text shows "Search web" until the user types into
        // it.
        val items = settings.mcpServers.flatMap { server ->
            server.commonOptions.tools.map { tool ->
                val key = mcpToolKey(server.id, tool.name)
                val editContent = editContents[key]
                    ?: tool.customDescription
                    ?: tool.description
                    ?: ""
                McpToolDescItem(
                    serverId = server.id,
                    serverName = server.commonOptions.name,
                    tool = tool,
                    editContent = editContent,
                )
            }
        }

        // 同步 editContents：移除不存在的条目
        val allKeys = items.map { it.key }.toSet()
        // Dropping drafts of removed tools keeps the map bounded and keeps an old draft from
        // reappearing if a tool with the same key comes back.
        editContents.keys.retainAll(allKeys)

        // This update clears loading, so the route argument can apply only on the first rebuild;
        // after that a null selection, meaning all servers, stays null.
        _uiState.update { state ->
            state.copy(
                loading = false,
                items = items,
                // 首次加载时应用 route argument；之后保留用户选择
                selectedServerId = state.selectedServerId ?: if (state.loading) initialServerId else null,
                // 清理无效的批量选择
                batchSelectedKeys = state.batchSelectedKeys.intersect(allKeys),
                batchCheckedKeys = state.batchCheckedKeys.intersect(allKeys),
            )
        }
    }

    // ========== UI actions ==========

    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun selectServer(serverId: Uuid?) {
        _uiState.update { it.copy(selectedServerId = serverId) }
    }

    /**
     * Turning batch mode off also clears the selection, so entering it again starts empty; turning
     * it on keeps the current selection.
     */
    fun setBatchSelectionMode(enabled: Boolean) {
        _uiState.update {
            it.copy(
                batchSelectionMode = enabled,
                batchSelectedKeys = if (enabled) it.batchSelectedKeys else emptySet(),
            )
        }
    }

    fun toggleBatchSelect(key: String) {
        _uiState.update { state ->
            val keys = state.batchSelectedKeys
            val newKeys = if (key in keys) keys - key else keys + key
            state.copy(batchSelectedKeys = newKeys)
        }
    }

    // ========== 描述编辑 ==========

    fun updateDescription(item: McpToolDescItem, newContent: String) {
        // The draft is stored first so that a settings rebuild arriving before the debounced save
        // ends still shows the typed text, not the stored one.
        editContents[item.key] = newContent

        _uiState.update { state ->
            state.copy(items = state.items.map {
                if (it.key == item.key) it.copy(editContent = newContent) else it
            })
        }

        // Each keystroke restarts the 500ms wait, so only the last text typed before a pause is
        // written.
        scheduleSave(item.serverId, item.tool.name, newContent)
    }

    fun resetDescription(item: McpToolDescItem) {
        // Cancelling the pending job first keeps a late debounced save from writing the old draft
        // back after the reset.
        synchronized(pendingSaves) { pendingSaves.remove(item.key) }?.cancel()
        // The draft is set to the original text rather than removed, because a removed draft would
        // make rebuildItems fall back to customDescription, which is still stored until the reset
        // save completes.
        editContents[item.key] = item.originalDescription

        _uiState.update { state ->
            state.copy(items = state.items.map {
                if (it.key == item.key) it.copy(editContent = item.originalDescription) else it
            })
        }

        // fire-and-forget 用长生命周期 saveScope
        saveScope.launch {
            // forceReset makes the stored customDescription null whatever the text is.
            saveCustomDescription(
                serverId = item.serverId,
                toolName = item.tool.name,
                newContent = item.originalDescription,
                forceReset = true,
            )
        }
    }

    /**
     * 用户停止输入 500ms 后保存；若期间再次输入，旧 Job 被取消并重新 schedule。
     */
    private fun scheduleSave(
        serverId: Uuid,
        toolName: String,
        newContent: String,
    ) {
        val key = mcpToolKey(serverId, toolName)
        // Example: typing "a" and then "ab" 200ms later cancels the first job during its delay, so
        // only "ab" is written, 500ms after the last keystroke.
        synchronized(pendingSaves) {
            pendingSaves.remove(key)?.cancel()
            pendingSaves[key] = saveScope.launch {
                delay(500)
                // Once the delay is over the job removes its own entry, so a later edit or reset for
                // this key no longer cancels this write; onCleared still waits for it in saveScope.
                synchronized(pendingSaves) {
                    if (pendingSaves[key] === coroutineContext[Job]) pendingSaves.remove(key)
                }
                saveCustomDescription(serverId, toolName, newContent)
            }
        }
    }

    /** 去抖自动保存使用的持久化逻辑。若内容与原始一致自动清除自定义描述。 */
    private suspend fun saveCustomDescription(
        serverId: Uuid,
        toolName: String,
        newContent: String,
        forceReset: Boolean = false,
    ) {
        try {
            // The original description is read inside the update lambda, from the settings being
            // written, not from the item shown in the UI.
            settingsStore.update { settings ->
                val originalDesc = settings.mcpServers.find { it.id == serverId }
                    ?.commonOptions?.tools?.find { it.name == toolName }?.description

                // A null custom value makes rebuildItems fall back to description; typing exactly
                // the original text, or leaving only spaces, both clear the custom description.
                val effectiveCustom = when {
                    forceReset -> null                                  // 一键重置：强制清除
                    newContent.isBlank() -> null
                    newContent == originalDesc -> null                  // 与原始一致：视为重置
                    else -> newContent
                }

                // Only the matching server and tool are replaced. If either no longer exists, the
                // settings are written back with no change.
                settings.copy(
                    mcpServers = settings.mcpServers.map { s ->
                        if (s.id != serverId) return@map s
                        s.clone(
                            commonOptions = s.commonOptions.copy(
                                tools = s.commonOptions.tools.map { tool ->
                                    if (tool.name != toolName) return@map tool
                                    tool.copy(customDescription = effectiveCustom)
                                }
                            )
                        )
                    }
                )
            }
        } catch (e: Throwable) {
            // A failure is only logged: the UI keeps the draft and no error event is raised.
            Log.e(TAG, "saveCustomDescription failed for $toolName", e)
        }
    }

    // ========== 单工具简化 ==========

    fun simplifySingle(item: McpToolDescItem) {
        // The key is marked busy before the launch and removed again on both success and failure,
        // so the UI can show progress per tool.
        _uiState.update { it.copy(simplifyingKeys = it.simplifyingKeys + item.key) }

        viewModelScope.launch {
            val result = try {
                // Simplification starts from the original description and uses the current editor
                // text only when the original is blank.
                val source = item.originalDescription.ifBlank { item.editContent }
                val prompt = buildSingleSimplifyPrompt(source)
                Result.success(simplifyWithBackgroundModel(prompt))
            } catch (e: Exception) {
                Result.failure(e)
            }

            _uiState.update { it.copy(simplifyingKeys = it.simplifyingKeys - item.key) }

            result
                .onSuccess { simplified ->
                    _uiState.update { it.copy(singlePreview = item.key to simplified) }
                }
                .onFailure { e ->
                    emitError(e.message ?: "简化失败，请重试")
                }
        }
    }

    fun updateSinglePreviewText(text: String) {
        _uiState.update { state ->
            val preview = state.singlePreview
            if (preview != null) {
                // The preview keeps its key and swaps only the text; with no preview open, the
                // edit is ignored.
                state.copy(singlePreview = preview.first to text)
            } else {
                state
            }
        }
    }

    fun confirmSinglePreview() {
        val state = _uiState.value
        val preview = state.singlePreview ?: return
        val (key, text) = preview

        // If the tool disappeared while its preview was open, the preview is dropped and nothing
        // is saved.
        val item = state.items.find { it.key == key } ?: run {
            _uiState.update { it.copy(singlePreview = null) }
            return
        }

        editContents[key] = text

        _uiState.update { s ->
            s.copy(
                items = s.items.map { if (it.key == key) it.copy(editContent = text) else it },
                singlePreview = null,
            )
        }

        // Confirmed text takes the same debounce as typing, so it is written 500ms later unless
        // the user edits it again.
        scheduleSave(item.serverId, item.tool.name, text)
    }

    fun dismissSinglePreview() {
        _uiState.update { it.copy(singlePreview = null) }
    }

    // ========== 批量简化 ==========

    fun startBatchSimplify() {
        val state = _uiState.value
        // A second start while a run is active is ignored, and an empty selection does nothing and
        // leaves batchRunning false.
        if (state.batchRunning) return
        val selected = state.items.filter { it.key in state.batchSelectedKeys }
        if (selected.isEmpty()) return

        _uiState.update { it.copy(batchRunning = true, batchResults = emptyList()) }

        viewModelScope.launch {
            val results = mutableListOf<McpSimplifyItemState>()
            // Chunks run one after another, and results are published after each chunk so the UI
            // can show progress; the list keeps the order of the selected items.
            for (batch in selected.chunkedBySize(5, 8000)) {
                results.addAll(runBatch(batch))
                _uiState.update { it.copy(batchResults = results.toList()) }
            }

            // Only successful results start out checked for applying; failed ones stay unchecked
            // until a retry succeeds.
            _uiState.update {
                it.copy(
                    batchRunning = false,
                    batchResults = results.toList(),
                    batchCheckedKeys = results
                        .filter { r -> r.isSuccess }
                        .map { r -> r.key }
                        .toSet(),
                )
            }
        }
    }

    /** 单个工具走单独 prompt；多个工具合并为一次调用。 */
    private suspend fun runBatch(batch: List<McpToolDescItem>): List<McpSimplifyItemState> {
        // A single-item chunk uses the single-tool prompt on the original description; a failure
        // becomes an error state instead of being thrown.
        if (batch.size == 1) {
            val item = batch.first()
            val result = runCatching {
                simplifyWithBackgroundModel(buildSingleSimplifyPrompt(item.originalDescription))
            }
            return listOf(toSimplifyState(item, result))
        }

        // One model call covers the whole chunk, and replies are matched by tool name. A missing
        // or blank entry fails only that tool, while a failed call marks every tool in the chunk
        // failed with the same message.
        val batchResult = runCatching { simplifyBatchWithBackgroundModel(batch) }
        return batchResult.fold(
            onSuccess = { simplifiedMap ->
                batch.map { item ->
                    val simplified = simplifiedMap[item.tool.name]
                    if (!simplified.isNullOrBlank()) {
                        toSimplifyState(item, Result.success(simplified))
                    } else {
                        toSimplifyState(
                            item,
                            Result.failure(IllegalStateException("模型未返回该工具的结果")),
                        )
                    }
                }
            },
            onFailure = { e ->
                batch.map { item -> toSimplifyState(item, Result.failure(IllegalStateException(e.message ?: "批量简化失败"))) }
            },
        )
    }

    /**
     * Copies the item's identity fields into the result state and sets simplifiedText on success
     * or error on failure.
     */
    private fun toSimplifyState(item: McpToolDescItem, result: Result<String>): McpSimplifyItemState =
        result.fold(
            onSuccess = {
                McpSimplifyItemState(
                    key = item.key,
                    serverId = item.serverId,
                    serverName = item.serverName,
                    toolName = item.tool.name,
                    originalText = item.originalDescription,
                    simplifiedText = it,
                )
            },
            onFailure = {
                McpSimplifyItemState(
                    key = item.key,
                    serverId = item.serverId,
                    serverName = item.serverName,
                    toolName = item.tool.name,
                    originalText = item.originalDescription,
                    error = it.message ?: "简化失败",
                )
            },
        )

    /**
     * Runs only when no batch is active. It simplifies one tool again, puts the result in its old
     * place in batchResults, and checks or unchecks it by outcome.
     */
    fun retryBatchItem(state: McpSimplifyItemState) {
        if (_uiState.value.batchRunning) return

        viewModelScope.launch {
            _uiState.update { it.copy(batchRunning = true) }

            // If the tool no longer exists, batchRunning is released and nothing else changes.
            val item = _uiState.value.items.find { it.key == state.key } ?: run {
                _uiState.update { it.copy(batchRunning = false) }
                return@launch
            }

            val result = runBatch(listOf(item)).first()

            _uiState.update {
                it.copy(
                    batchRunning = false,
                    batchResults = it.batchResults.map { old ->
                        if (old.key == result.key) result else old
                    },
                    batchCheckedKeys = if (result.isSuccess) {
                        it.batchCheckedKeys + result.key
                    } else {
                        it.batchCheckedKeys - result.key
                    },
                )
            }
        }
    }

    fun toggleBatchChecked(key: String) {
        _uiState.update { state ->
            val checked = state.batchCheckedKeys
            val newChecked = if (key in checked) checked - key else checked + key
            state.copy(batchCheckedKeys = newChecked)
        }
    }

    fun applyBatchResults() {
        val state = _uiState.value
        // Only results that succeeded and are still checked are applied; the !! relies on
        // toSimplifyState setting simplifiedText on every success.
        val toApply = state.batchResults.filter { it.isSuccess && it.key in state.batchCheckedKeys }

        toApply.forEach { result ->
            editContents[result.key] = result.simplifiedText!!
        }

        // Applying leaves batch mode and clears the selection and all batch results in one update.
        _uiState.update { current ->
            current.copy(
                items = current.items.map { item ->
                    val matched = toApply.find { it.key == item.key }
                    if (matched != null) item.copy(editContent = matched.simplifiedText!!) else item
                },
                batchSelectionMode = false,
                batchSelectedKeys = emptySet(),
                batchResults = emptyList(),
                batchCheckedKeys = emptySet(),
            )
        }

        // Each applied tool gets its own debounced save under its own key, so saves for different
        // tools don't cancel each other.
        toApply.forEach { result ->
            scheduleSave(result.serverId, result.toolName, result.simplifiedText!!)
        }
    }

    fun dismissBatchResults() {
        // Batch mode and the selection stay, so the user can change the selection and run again.
        _uiState.update { it.copy(batchResults = emptyList(), batchCheckedKeys = emptySet()) }
    }

    // ========== Error handling ==========

    fun consumeError() {
        // Clearing lets an identical message reach collectors again, since setting a StateFlow to
        // an equal value does not notify them.
        _errorEvent.value = null
    }

    private fun emitError(message: String) {
        _errorEvent.value = message
    }

    // ========== Background model 调用 ==========

    private suspend fun simplifyWithBackgroundModel(prompt: String): String {
        // Uses the settings snapshot current at call time. It fails in order on an unset
        // background model, a deleted model, or a missing provider, and the message reaches the
        // user through emitError or as a batch item error.
        val settings = settingsStore.settingsFlow.value

        if (settings.backgroundModelId == Uuid.NIL) {
            throw IllegalStateException("请先在 设置 → 默认模型 中配置全局后台模型")
        }

        val model = settings.findModelById(settings.backgroundModelId)
            ?: throw IllegalStateException("全局后台模型不存在或已删除，请在 设置 → 默认模型 中重新选择")
        val providerSetting = model.findProvider(settings.providers)
            ?: throw IllegalStateException("全局后台模型对应的提供商不可用")

        val provider = providerManager.getProviderByType(providerSetting)
        // The prompt goes out as a single user message with fixed generation parameters.
        val response = provider.generateText(
            providerSetting = providerSetting,
            messages = listOf(UIMessage.user(prompt)),
            params = TextGenerationParams(
                model = model,
                temperature = 0.3f,
                topK = 0,
            ),
        )

        // Takes the trimmed text of the first choice; a reply with no choices or only whitespace
        // counts as a failure.
        val text = response.choices.firstOrNull()?.message?.toContentText()?.trim().orEmpty()
        if (text.isBlank()) {
            throw IllegalStateException("模型返回内容为空，请重试")
        }
        return text
    }

    /** 单次调用多工具；返回 name→description 映射。 */
    private suspend fun simplifyBatchWithBackgroundModel(batch: List<McpToolDescItem>): Map<String, String> {
        // Builds a JSON array of name and description pairs taken from the original descriptions,
        // such as [{"name":"search","description":"..."}], and embeds it in the batch prompt.
        val descriptions = batch.map { item ->
            buildJsonObject {
                put("name", JsonPrimitive(item.tool.name))
                put("description", JsonPrimitive(item.originalDescription))
            }
        }.let(::JsonArray)

        val prompt = buildBatchSimplifyPrompt(descriptions.toString())
        val raw = simplifyWithBackgroundModel(prompt)
        return parseBatchSimplifyResponse(raw, batch)
    }

    private fun parseBatchSimplifyResponse(
        raw: String,
        batch: List<McpToolDescItem>,
    ): Map<String, String> {
        // Parses the reply against the set of tool names expected in this chunk.
        return parseBatchSimplifyResponse(raw, batch.map { it.tool.name }.toSet())
    }

    /**
     * Blocks the calling thread until every save running in saveScope finishes, debounced or
     * reset, so edits from the last 500ms are still written. Only then is saveScope cancelled.
     */
    override fun onCleared() {
        // join + 取消 save Job 避免 tool 描述数据丢失
        val pending = saveScope.coroutineContext[Job]?.children?.toList().orEmpty()
        runBlocking {
            pending.joinAll()
        }
        saveScope.cancel()
        super.onCleared()
    }

}
