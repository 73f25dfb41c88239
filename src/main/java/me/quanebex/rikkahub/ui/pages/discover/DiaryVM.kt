/*
 * The diary pages' state: the authors to filter by ("USER" and the assistants, main first), the
 * entries of the chosen authors a page at a time, those of one date with that date's schedules,
 * the favorites, a text search, and the diary generation that runs in DiaryWorker. The pieces in
 * this folder (DiaryVM*, Diary*, GenerateTodayDiary*, the combiners and collectors) hold the logic
 * of each flow; this class joins them.
 */
package me.quanebex.rikkahub.ui.pages.discover

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.db.dao.ScheduleDAO
import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.DiaryRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.service.DIARY_AUTO_WORK_NAME_PREFIX
import me.quanebex.rikkahub.service.DIARY_MANUAL_WORK_NAME_PREFIX
import me.quanebex.rikkahub.service.DiaryOcrService
import me.quanebex.rikkahub.ui.components.ui.AppToasterState

private const val PAGE_SIZE = 20

@OptIn(ExperimentalCoroutinesApi::class)
class DiaryVM(
    val app: Application,
    val diaryRepo: DiaryRepository,
    val diaryOcrService: DiaryOcrService,
    val scheduleDao: ScheduleDAO,
    private val settingsStore: SettingsStore,
) : ViewModel() {
    private val workManager by lazy { WorkManager.getInstance(app) }

    /** Work ids whose outcome was already shown, so each finished run toasts once. */
    val notifiedTaskIds: MutableSet<UUID> = mutableSetOf()

    /** "USER" first, then the assistants' ids, the main assistant first. */
    val assistantIds: StateFlow<List<String>> = AssistantIdsFlow(settingsStore.settingsFlow)
        .stateIn(viewModelScope, SharingStarted.Eagerly, listOf("USER"))

    private val _selectedIds = MutableStateFlow(setOf("ALL"))
    /** The chosen authors, or "ALL". */
    val selectedIds: StateFlow<Set<String>> = _selectedIds.asStateFlow()

    private val effectiveFilterIds = EffectiveFilterIdsCombiner()
    val effectiveIds: StateFlow<List<String>> = combine(_selectedIds, assistantIds) { set, list -> effectiveFilterIds(set, list) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // ── The entries of the chosen authors, a page at a time ──
    var paginationJob: Job? = null
    val _currentPage = MutableStateFlow(0)
    val _hasMore = MutableStateFlow(true)
    val _isLoadingMore = MutableStateFlow(false)
    val _diaryList = MutableStateFlow<List<AgentDiaryEntity>>(emptyList())
    val diaryList: StateFlow<List<AgentDiaryEntity>> = _diaryList.asStateFlow()
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()
    private var pagedIds: List<String> = emptyList()

    val isOcrConfigured: StateFlow<Boolean> = OcrConfiguredFlow(settingsStore.settingsFlow, this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate.asStateFlow()

    /** ISO dates that have an entry of the chosen authors, newest first. */
    val diaryDates: StateFlow<List<String>> = effectiveIds.flatMapLatest { datesWithDiaries(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val diariesAtSelectedDateCombiner = DiariesAtSelectedDateCombiner()
    val diariesAtSelectedDate: StateFlow<List<AgentDiaryEntity>> =
        combine(_selectedDate, effectiveIds) { date, ids -> diariesAtSelectedDateCombiner(date, ids) }
            .flatMapLatest { diariesByDateAndAssistants(it) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val schedulesAtSelectedDate: StateFlow<List<ScheduleEntity>> = _selectedDate
        .flatMapLatest { date -> flow { SchedulesForDateFlow(date, this@DiaryVM)(this) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val favorites: StateFlow<List<AgentDiaryEntity>> = effectiveIds.flatMapLatest { favoriteDiaries(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    val searchResults: StateFlow<List<AgentDiaryEntity>> = _searchQuery
        .flatMapLatest { query -> flow { emitSearchResults(this, query) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        // A new filter resets the paging and loads its first page.
        viewModelScope.launch { effectiveIds.collect(DiaryVMFirstPageCollector(this@DiaryVM)) }
    }

    fun loadFirstPage(assistantIds: List<String>) {
        pagedIds = assistantIds
        loadPage(0)
    }

    fun loadMore() {
        if (!_hasMore.value || _isLoadingMore.value) return
        loadPage(_currentPage.value + 1)
    }

    private fun loadPage(page: Int) {
        paginationJob?.cancel()
        _isLoadingMore.value = true
        paginationJob = viewModelScope.launch {
            flow { emitDiariesByAssistants(this, pagedIds) }.collect { all ->
                val shown = all.take((page + 1) * PAGE_SIZE)
                _diaryList.value = shown
                _hasMore.value = all.size > shown.size
                _currentPage.value = page
                _isLoadingMore.value = false
            }
        }
    }

    /** "ALL" clears the choice; another id is added or removed, and an empty choice means all. */
    fun toggleFilter(id: String) {
        _selectedIds.value = if (id == "ALL") {
            setOf("ALL")
        } else {
            val current = _selectedIds.value - "ALL"
            (if (id in current) current - id else current + id).ifEmpty { setOf("ALL") }
        }
    }

    fun selectDate(date: LocalDate) {
        _selectedDate.value = date
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    suspend fun getDiary(id: String): AgentDiaryEntity? = diaryRepo.getDiaryById(id)

    /** Writes today's entry ([id] null or "new") or rewrites an existing one, then calls [onDone]. */
    fun save(id: String?, authorId: String, content: String, date: String, onDone: () -> Unit) {
        viewModelScope.launch {
            saveDiary(id, authorId, content, null, date)
            onDone()
        }
    }

    fun deleteDiary(id: String) {
        viewModelScope.launch { diaryRepo.deleteDiaryById(id) }
    }

    fun setFavorite(diary: AgentDiaryEntity, favorite: Boolean) {
        viewModelScope.launch { diaryRepo.updateDiary(diary.copy(isFavorite = favorite)) }
    }

    fun setAutoDiary(assistantId: String, enabled: Boolean) {
        viewModelScope.launch {
            settingsStore.update { settings ->
                settings.copy(assistants = settings.assistants.map {
                    if (it.id.toString() == assistantId) it.copy(enableAutoDiary = enabled) else it
                })
            }
        }
    }

    /** Asks DiaryWorker for today's entry of [assistant]; the toasts say whether it started. */
    fun generateTodayDiary(assistant: Assistant, toaster: AppToasterState?) {
        viewModelScope.launch {
            GenerateTodayDiaryAction(toaster, this@DiaryVM, assistant, workManager, "$DIARY_MANUAL_WORK_NAME_PREFIX${assistant.id}")(this)
        }
    }

    /** True while a manual or today's automatic generation for [assistantId] is queued or running. */
    fun isGenerating(assistantId: String): Flow<Boolean> {
        val isGeneratingCombiner = IsGeneratingCombiner()
        return combine(
            workManager.getWorkInfosForUniqueWorkFlow("$DIARY_MANUAL_WORK_NAME_PREFIX$assistantId"),
            workManager.getWorkInfosForUniqueWorkFlow("$DIARY_AUTO_WORK_NAME_PREFIX${assistantId}_${LocalDate.now()}"),
        ) { manual, auto -> isGeneratingCombiner(manual, auto) }
    }

    /** Shows a toast for each diary generation that finishes while [toaster] is collected. */
    suspend fun showTaskResults(toaster: AppToasterState) {
        workManager.getWorkInfosByTagFlow("diary_gen").collect(TaskResultCollector<Unit>(this, toaster))
    }
}
