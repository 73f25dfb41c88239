/*
 * Holds the state of a day planner screen and turns user actions into repository writes. The
 * selected date drives eventsForDate. Each date change switches to that day's event stream, which
 * is joined with all schedules so each event carries its task. candidateTodos joins three things:
 * the pending tasks, the task ids already used by events, and the chosen filter. saveNewEvent and
 * updateEvent share the isSaving flag, check for time overlap before writing, and report the
 * outcome through callbacks. Both derived flows stay active only while collected and stop five
 * seconds after the last collector leaves.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEventEntity
import me.quanebex.rikkahub.discover.repo.ScheduleEventRepository
import me.quanebex.rikkahub.discover.repo.ScheduleEventWithTask
import me.quanebex.rikkahub.discover.repo.ScheduleRepository

class SchedulePlannerViewModel(
    private val scheduleRepository: ScheduleRepository,
    private val eventRepository: ScheduleEventRepository,
) : ViewModel() {

    // ── 视图状态 ──────────────────────────────────────────────────────────────

    private val _selectedDate = MutableStateFlow(LocalDate.now())
    /**
     * Starts at today's date by the device clock, read once when the view model is built.
     */
    val selectedDate: StateFlow<java.time.LocalDate> = _selectedDate.asStateFlow()

    /**
     * The view opens in timeline mode; nothing in this class reads the mode, it is only stored for
     * the UI.
     */
    private val _viewMode = MutableStateFlow(PlannerView.TIMELINE)
    val viewMode: StateFlow<PlannerView> = _viewMode.asStateFlow()

    /** 保存事件时的进行中标志，防止重复提交 */
    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    /**
     * 待办候选筛选条件：按"是否已排入 event"对 Pending 任务做筛选。
     */
    private val _candidateFilter = MutableStateFlow(ScheduleStatusFilter.UNSCHEDULED)
    val candidateFilter: StateFlow<ScheduleStatusFilter> = _candidateFilter.asStateFlow()

    // ── 数据流 ────────────────────────────────────────────────────────────────

    /**
     * 当前选中日期的事件列表（仅保留 category 为 "user" 且能找到绑定 Todo 的事件）+ 日期。
     *
     * 日期与列表打包在一起，保证两者始终属于同一快照。
     *
     * 事件本身是 [ScheduleEventEntity]，但卡片展示需要 title 等 Todo 字段，所以与
     * [ScheduleRepository.getAllSchedules] combine 成 [ScheduleEventWithTask]。
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val eventsForDate: StateFlow<PlannerDayEvents> =
        _selectedDate.flatMapLatest { date ->
            combine(
                eventRepository.observeEventsForDate(date.toEpochDay()),
                scheduleRepository.getAllSchedules(),
            ) { events, todos ->
                val todoMap = todos.associateBy { it.id }
                // Events whose taskId matches no schedule are dropped, and so are events whose
                // category isn't "user". For example, three events where one points at a missing
                // task and one has another category leave a list of one.
                val eventWithTask = events.mapNotNull { event ->
                    val todo = todoMap[event.taskId] ?: return@mapNotNull null
                    if (event.category != "user") return@mapNotNull null
                    ScheduleEventWithTask(event, todo)
                }
                // The date comes from the value that opened this inner stream, so it always
                // matches the events. flatMapLatest cancels the previous day's stream when the
                // date changes, so old events never arrive paired with the new date.
                PlannerDayEvents(date = date, events = eventWithTask)
            }
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = PlannerDayEvents(_selectedDate.value, emptyList()),
            )

    /**
     * 右侧候选面板筛选后的 user 类 Pending 任务列表
     *
     * 筛选顺序：
     *  1. 仅保留 category == "user"
     *  2. 按 candidateFilter 第二层筛选：
     *     - UNSCHEDULED：未被任何 event 使用（默认）
     *     - SCHEDULED  ：已排入某一 event
     *     - ALL        ：所有 Pending
     *  3. combine 在 [ScheduleStatusFilter] / 排期集合变化时自动重算
     */
    val candidateTodos: StateFlow<List<ScheduleEntity>> = combine(
        scheduleRepository.getAllPending(),
        eventRepository.observeScheduledTaskIds(),
        _candidateFilter,
    ) { pending, scheduledIds, filter ->
        val scheduledSet = scheduledIds.toSet()
        // Turning the ids into a set makes each membership test constant time and collapses
        // duplicates from a task used by several events. Example: pending ids 1, 2 and 3 with
        // scheduled ids 2 and 2 give 1 and 3 under UNSCHEDULED, 2 under SCHEDULED, and all three
        // under ALL.
        pending
            .filter { it.category == "user" }
            .filter { task ->
                when (filter) {
                    ScheduleStatusFilter.UNSCHEDULED -> task.id !in scheduledSet
                    ScheduleStatusFilter.SCHEDULED -> task.id in scheduledSet
                    ScheduleStatusFilter.ALL -> true
                }
            }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyList(),
    )

    // ── 操作 ──────────────────────────────────────────────────────────────────

    fun setSelectedDate(date: java.time.LocalDate) {
        // Setting a date equal to the current one emits nothing, because StateFlow skips equal
        // values, so the day's event stream is not restarted.
        _selectedDate.value = date
    }

    fun setViewMode(mode: PlannerView) {
        _viewMode.value = mode
    }

    fun setCandidateFilter(filter: ScheduleStatusFilter) {
        _candidateFilter.value = filter
    }

    /**
     * 新增排程事件；单一入口同时服务"手动新建"和"从候选任务排入"两条路径。
     *
     * 参数语义：
     *  - `candidateTaskId != null`  ：表示把对应 user-task 排入 planner；
     *    `title` 被忽略；此分支不做 todo 持久化（todo 已存在），只新增 event。
     *  - `candidateTaskId == null`  ：手动新建路径；
     *    必须提供 `title`，由 ViewModel 一次性完成"创建 todo + 插入 event"。
     *
     * `allowOverlap` 为 true 时跳过时段冲突检查。
     */
    fun saveNewEvent(
        candidateTaskId: Long?,
        title: String,
        date: LocalDate,
        startMinute: Int,
        endMinute: Int,
        allowOverlap: Boolean,
        onConflict: () -> Unit,
        onSuccess: () -> Unit,
    ) {
        viewModelScope.launch {
            // The check here and the set below have no suspension point between them. A second
            // call made while the first is suspended in a repository call sees the flag and does
            // nothing.
            if (_isSaving.value) return@launch
            // The manual path needs a non-blank title. The candidate path ignores the title, so a
            // blank one is accepted there.
            if (candidateTaskId == null && title.isBlank()) return@launch

            _isSaving.value = true
            try {
                val epochDay = date.toEpochDay()
                // The overlap check runs before any write, so a conflict creates nothing.
                // onConflict runs, and the finally block still clears the flag.
                if (!allowOverlap && eventRepository.hasOverlap(epochDay, startMinute, endMinute)) {
                    onConflict()
                    return@launch
                }

                if (candidateTaskId != null) {
                    eventRepository.insertEvent(
                        buildEvent(
                            taskId = candidateTaskId,
                            date = date,
                            startMinute = startMinute,
                            endMinute = endMinute,
                        )
                    )
                } else {
                    val entity = ScheduleEntity(
                        title = title.trim(),
                        content = "",
                        createdAt = System.currentTimeMillis(),
                        startTime = System.currentTimeMillis(),
                        priority = 1,
                        category = "user",
                    )
                    // The event is built in a lambda that receives taskId from the repository, so
                    // this path needs no task id before the call.
                    eventRepository.createTodoWithEvent(
                        todo = entity,
                        eventBuilder = { taskId ->
                            buildEvent(
                                taskId = taskId,
                                date = date,
                                startMinute = startMinute,
                                endMinute = endMinute,
                            )
                        },
                    )
                }

                // Runs only after the write returns; if a write throws, onSuccess is skipped but
                // finally still resets isSaving.
                onSuccess()
            } finally {
                _isSaving.value = false
            }
        }
    }

    /**
     * 编辑既存事件：更新时间/日期，并在事件绑定的 Todo 标题发生变化时同步持久化。
     *
     *  - time/date   → 同步更新 ScheduleEvent；
     *  - title       → 若与绑定 Todo 原标题不同，则同步更新 Todo。
     *
     * 跨日移动自然生效：UI 层传入新 date，写入新的 anchorEpochDay。
     */
    fun updateEvent(
        eventId: Long,
        title: String,
        date: LocalDate,
        startMinute: Int,
        endMinute: Int,
        allowOverlap: Boolean,
        onConflict: () -> Unit,
        onSuccess: () -> Unit,
    ) {
        viewModelScope.launch {
            if (_isSaving.value) return@launch
            _isSaving.value = true
            try {
                // If no event has this id, the method ends silently: neither callback runs, and
                // finally resets the flag.
                val event = eventRepository.getEventById(eventId) ?: return@launch
                val epochDay = date.toEpochDay()
                // Passing eventId keeps the event from being compared with itself, so moving it
                // within its own time slot is not a conflict.
                if (!allowOverlap && eventRepository.hasOverlap(epochDay, startMinute, endMinute, eventId)) {
                    onConflict()
                    return@launch
                }
                // 1) 标题同步：对绑定 Todo 做 in-place 更新，保持 id / createdAt / category。
                val newTitle = title.trim()
                val boundTask = scheduleRepository.getScheduleById(event.taskId)
                // The task is left as is when the trimmed title is blank or unchanged. If the
                // bound task is missing, the title step is skipped but the event is still updated.
                if (boundTask != null && newTitle.isNotEmpty() && newTitle != boundTask.title) {
                    // The task is written before the event, so if the event write then throws, the
                    // new title is kept while the time stays old.
                    scheduleRepository.updateSchedule(
                        boundTask.copy(title = newTitle, updatedAt = System.currentTimeMillis())
                    )
                }
                // 2) 事件 in-place 更新，id / taskId / createdAt 不变。
                eventRepository.updateEvent(
                    event.copy(
                        date = epochDay,
                        startTime = startMinute,
                        endTime = endMinute,
                        updatedAt = System.currentTimeMillis(),
                    )
                )
                onSuccess()
            } finally {
                _isSaving.value = false
            }
        }
    }

    /** 删除事件 */
    fun deleteEvent(eventId: Long) {
        // Unlike saving, deletion neither checks nor sets isSaving and reports no result to the
        // caller.
        viewModelScope.launch { eventRepository.deleteEvent(eventId) }
    }

    /**
     * Every event built here gets category "user", the only category eventsForDate keeps.
     * anchorEpochDay uses the same toEpochDay conversion as the lookup by date.
     */
    private fun buildEvent(
        taskId: Long,
        date: LocalDate,
        startMinute: Int,
        endMinute: Int,
    ): ScheduleEventEntity = ScheduleEventEntity(
        taskId = taskId,
        date = date.toEpochDay(),
        startTime = startMinute,
        endTime = endMinute,
        category = "user",
    )
}

/*
 * Defines the day's last minute, 1439, counted in minutes from midnight.
 */
const val DAY_LAST_MINUTE = 23 * 60 + 59
