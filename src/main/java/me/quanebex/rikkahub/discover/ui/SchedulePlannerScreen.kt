/*
 * The day planner over SchedulePlannerViewModel: a timeline of the day's events, or the list of
 * to-do candidates to place on it, and one form to create, place or edit an event. A time clash
 * asks before the event is saved anyway.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.discover.R
import me.quanebex.rikkahub.discover.repo.ScheduleEventWithTask
import org.koin.compose.viewmodel.koinViewModel

/** Height of one minute on the timeline, in dp. */
internal const val TimelineBasePerMinute = 1.2f

/** Where [minute] lies on a timeline through [knots]; outside them it goes on at the base rate. */
internal fun minuteToYOf(knots: List<TimelineKnot>, minute: Int): Dp {
    // The knots must be non-empty, because first() throws on an empty list, and sorted by minute,
    // because the scan below relies on that order.
    val first = knots.first()
    // Before the first knot the line keeps going at the base rate. With a first knot at (0, 0dp),
    // minute -10 maps to -12dp.
    if (minute <= first.minute) return first.y + ((minute - first.minute) * TimelineBasePerMinute).dp
    // Adjacent pairs are checked in order and the first match wins, so a minute sitting exactly on
    // a shared knot uses the lower segment.
    for (i in 0 until knots.size - 1) {
        val low = knots[i]
        val high = knots[i + 1]
        if (minute in low.minute..high.minute) {
            // A zero-width segment would divide by zero, so it returns the lower knot's y.
            if (high.minute == low.minute) return low.y
            // This is linear interpolation inside the segment. With knots (0, 0dp) and (100,
            // 120dp), minute 25 gives frac 0.25 and lands at 30dp.
            val frac = (minute - low.minute).toFloat() / (high.minute - low.minute)
            return low.y + (high.y - low.y) * frac
        }
    }
    // Past the last knot the line again goes on at the base rate.
    val last = knots.last()
    return last.y + ((minute - last.minute) * TimelineBasePerMinute).dp
}

/** A day at the base rate, each event at least tall enough for its title. */
internal fun timelineLayoutOf(events: List<ScheduleEventWithTask>): TimelineLayout {
    // With only these two knots the line is straight, so every minute lands at minute times 1.2 dp
    // from the top.
    val knots = listOf(TimelineKnot(0, 0.dp), TimelineKnot(DAY_LAST_MINUTE + 1, ((DAY_LAST_MINUTE + 1) * TimelineBasePerMinute).dp))
    val positioned = events.map { item ->
        val top = minuteToYOf(knots, item.event.startTime)
        // The height is the gap between end and start, raised to at least 28dp. A 10-minute event
        // (12dp) therefore draws at 28dp and can cover the next one. An end before the start also
        // ends up at 28dp.
        val height = (minuteToYOf(knots, item.event.endTime) - top).coerceAtLeast(28.dp)
        PositionedEvent(item, top, height)
    }
    // The total height is the y of the last knot, which is the height the scrollable timeline box
    // takes.
    return TimelineLayout(positioned, knots, knots.last().y)
}

/**
 * For example, 545 becomes "09:05". There is no range check, so 1440 gives "24:00".
 */
private fun formatMinute(minute: Int): String = "%02d:%02d".format(minute / 60, minute % 60)

/**
 * Turns "H:mm" text into minutes from midnight, or null. Single digits are accepted, so "9:5"
 * gives 545. Spaces around the colon fail, because only the whole string is trimmed.
 */
private fun parseMinute(text: String): Int? {
    val parts = text.trim().split(":")
    if (parts.size != 2) return null
    val h = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    // Hours 0 to 23 and minutes 0 to 59 only, so "24:00" and "12:60" give null.
    if (h !in 0..23 || m !in 0..59) return null
    return h * 60 + m
}

/**
 * Each piece of planner state is collected from the view model's flows. Only the open form lives
 * in this composable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SchedulePlannerScreen(presetTask: ScheduleEntity? = null, onBack: () -> Unit) {
    val vm = koinViewModel<SchedulePlannerViewModel>()
    val selectedDate by vm.selectedDate.collectAsStateWithLifecycle()
    val viewMode by vm.viewMode.collectAsStateWithLifecycle()
    val dayEvents by vm.eventsForDate.collectAsStateWithLifecycle()
    val candidates by vm.candidateTodos.collectAsStateWithLifecycle()
    val filter by vm.candidateFilter.collectAsStateWithLifecycle()
    // The current request for the form dialog; null means no dialog is shown. It is a plain
    // remember, so it does not survive the activity being recreated.
    var form by remember { mutableStateOf<EventFormRequest?>(null) }

    // Keyed on presetTask, so the form for a preset task opens once. Closing it does not reopen it
    // unless a different task is passed. It starts at 9:00 on the view model's date at that
    // moment.
    LaunchedEffect(presetTask) {
        if (presetTask != null) form = EventFormRequest.forTask(presetTask, vm.selectedDate.value, 9 * 60)
    }

    // The top bar shows the selected date, and its arrows move that date one day back or forward
    // through setSelectedDate. The floating button opens a new-event form at 9:00 on that date.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(selectedDate.toString()) },
                navigationIcon = { IconButton(onClick = onBack, content = scheduleBackIcon) },
                actions = {
                    IconButton(onClick = { vm.setSelectedDate(selectedDate.minusDays(1)) }) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, null)
                    }
                    IconButton(onClick = { vm.setSelectedDate(selectedDate.plusDays(1)) }) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowForward, null)
                    }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { form = EventFormRequest.newAt(selectedDate, 9 * 60) },
                content = ComposableSingletonsSchedulePlannerScreen.addIcon,
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // These chips switch between the timeline and the to-do list; each switch goes through
            // setViewMode.
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = viewMode == PlannerView.TIMELINE,
                    onClick = { vm.setViewMode(PlannerView.TIMELINE) },
                    label = { Text(stringResource(R.string.schedule_planner_view_timeline)) },
                    leadingIcon = ComposableSingletonsSchedulePlannerScreen.calendarIcon,
                )
                FilterChip(
                    selected = viewMode == PlannerView.TODO,
                    onClick = { vm.setViewMode(PlannerView.TODO) },
                    label = { Text(stringResource(R.string.schedule_planner_view_todo)) },
                )
            }
            // The when covers every PlannerView, so a new view mode must be added here.
            when (viewMode) {
                // The layout is recomputed only when the dayEvents value changes, not on every
                // recomposition.
                PlannerView.TIMELINE -> Timeline(
                    layout = remember(dayEvents) { timelineLayoutOf(dayEvents.events) },
                    onEmptyTap = { minute -> form = EventFormRequest.newAt(selectedDate, minute) },
                    onEventTap = { form = EventFormRequest.edit(it) },
                )

                // The to-do view lists the candidates that match the current filter.
                PlannerView.TODO -> Column {
                    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // There is one chip per filter entry. The when below is exhaustive, so a
                        // new ScheduleStatusFilter entry also needs a label string here.
                        ScheduleStatusFilter.entries.forEach { f ->
                            FilterChip(
                                selected = filter == f,
                                onClick = { vm.setCandidateFilter(f) },
                                label = {
                                    Text(
                                        stringResource(
                                            when (f) {
                                                ScheduleStatusFilter.UNSCHEDULED -> R.string.schedule_filter_unscheduled
                                                ScheduleStatusFilter.SCHEDULED -> R.string.schedule_filter_scheduled
                                                ScheduleStatusFilter.ALL -> R.string.schedule_filter_all
                                            }
                                        )
                                    )
                                },
                            )
                        }
                    }
                    // Items are keyed by task id. The ids must be unique within the list, because
                    // LazyColumn rejects duplicate keys.
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Tapping a candidate opens the form for that task at 9:00 on the selected
                        // date.
                        items(candidates, key = { it.id }) { task ->
                            Text(
                                task.title,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { form = EventFormRequest.forTask(task, selectedDate, 9 * 60) }
                                    .padding(16.dp),
                            )
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }

    // The dialog is shown while a request is set. Closing it clears the request, which removes the
    // dialog.
    form?.let { request ->
        EventFormDialog(request = request, vm = vm, onClose = { form = null })
    }
}

/**
 * Draws the day at the layout's full height inside a vertical scroll. Taps on blank space become a
 * quarter-hour start time.
 */
@Composable
private fun Timeline(
    layout: TimelineLayout,
    onEmptyTap: (Int) -> Unit,
    onEventTap: (ScheduleEventWithTask) -> Unit,
) {
    // The density converts the pixel offset of a tap into dp for the layout's lookup.
    val density = LocalDensity.current
    Box(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // This inner box is the full height of the day, which gives the outer verticalScroll
        // something to scroll. Because pointerInput is keyed on the layout, the tap handler
        // restarts with the new layout.
        Box(
            Modifier
                .fillMaxWidth()
                .height(layout.totalHeight)
                .pointerInput(layout) {
                    // The minute is rounded down to a quarter hour and clamped to the day, so
                    // minute 127 becomes 120 (02:00).
                    detectTapGestures { offset ->
                        val minute = layout.yToMinute(with(density) { offset.y.toDp() })
                        onEmptyTap((minute / 15 * 15).coerceIn(0, DAY_LAST_MINUTE))
                    }
                }
        ) {
            // One label per hour, placed with the same mapping the events use, so labels and
            // blocks line up.
            for (hour in 0..23) {
                Text(
                    formatMinute(hour * 60),
                    modifier = Modifier.offset(x = 8.dp, y = layout.minuteToY(hour * 60)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Events are drawn in list order, each at its computed top and height. Overlapping
            // events stack, with later ones on top.
            layout.positioned.forEach { p ->
                Surface(
                    onClick = { onEventTap(p.item) },
                    modifier = Modifier
                        .offset(x = 64.dp, y = p.top)
                        .padding(end = 72.dp)
                        .fillMaxWidth()
                        .height(p.height),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    shape = MaterialTheme.shapes.small,
                ) {
                    // The text shows the task title, or nothing when the event has no task,
                    // followed by the time range.
                    Text(
                        "${p.item.task?.title.orEmpty()}  ${formatMinute(p.item.event.startTime)}-${formatMinute(p.item.event.endTime)}",
                        modifier = Modifier.padding(4.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * The form is used for new events, for placing a task, and for editing. The request decides which.
 */
@Composable
private fun EventFormDialog(request: EventFormRequest, vm: SchedulePlannerViewModel, onClose: () -> Unit) {
    // The fields are keyed on formId, so they reset to the request's values whenever a different
    // request opens.
    var title by remember(request.formId) { mutableStateOf(request.initialTitle.orEmpty()) }
    var start by remember(request.formId) { mutableStateOf(formatMinute(request.initialStartMinute)) }
    var end by remember(request.formId) { mutableStateOf(formatMinute(request.initialEndMinute)) }
    var showOverlap by remember(request.formId) { mutableStateOf(false) }
    // The text is parsed again on every recomposition, so the validity check and the error line
    // follow each keystroke.
    val startMinute = parseMinute(start)
    val endMinute = parseMinute(end)
    // A title is required only when no preset task supplies one.
    val valid = startMinute != null && endMinute != null && endMinute > startMinute &&
        (request.presetTaskId != null || title.isNotBlank())

    // The save does nothing if either time fails to parse. The date always comes from the request,
    // not from the date now on screen. The view model calls the first callback to ask about a
    // clash, which opens the overlap dialog, and calls onClose once the event is saved.
    fun save(allowOverlap: Boolean) {
        if (startMinute == null || endMinute == null) return
        val editId = request.editEventId
        if (editId != null) {
            // An edit is chosen whenever the request carries an event id. The current title is
            // passed along with the new times.
            vm.updateEvent(editId, title, request.initialDate, startMinute, endMinute, allowOverlap, { showOverlap = true }, onClose)
        } else {
            vm.saveNewEvent(request.presetTaskId, title, request.initialDate, startMinute, endMinute, allowOverlap, { showOverlap = true }, onClose)
        }
    }

    // The confirm button saves without allowing overlap; a clash then opens the second dialog.
    AlertDialog(
        onDismissRequest = onClose,
        title = {
            Text(stringResource(if (request.editEventId != null) R.string.schedule_event_edit else R.string.schedule_event_new))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The title is locked only when placing a preset task; it stays editable for new
                // events and for edits.
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    placeholder = ComposableSingletonsSchedulePlannerScreen.eventNameHint,
                    singleLine = true,
                    enabled = request.presetTaskId == null || request.editEventId != null,
                )
                // Start and end are free text and are parsed with parseMinute.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = start,
                        onValueChange = { start = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(stringResource(R.string.schedule_event_start_short)) },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = end,
                        onValueChange = { end = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(stringResource(R.string.schedule_event_end_short)) },
                        singleLine = true,
                    )
                }
                // The same time test as in valid, shown as an error line under the fields.
                if (startMinute == null || endMinute == null || endMinute <= startMinute) {
                    Text(stringResource(R.string.schedule_event_time_invalid), color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { save(false) }, enabled = valid, content = ComposableSingletonsSchedulePlannerScreen.saveLabel)
        },
        dismissButton = {
            val editId = request.editEventId
            if (editId != null) {
                // In edit mode the dismiss button deletes the event and closes at once, without
                // waiting for the deletion to finish.
                TextButton(
                    onClick = {
                        vm.deleteEvent(editId)
                        onClose()
                    },
                    content = ComposableSingletonsSchedulePlannerScreen.deleteLabel,
                )
            } else {
                // For a new event the dismiss button only closes the form.
                TextButton(onClick = onClose, content = ComposableSingletonsSchedulePlannerScreen.cancelLabel)
            }
        },
    )

    // The overlap dialog appears over the form. Confirming repeats the same save with allowOverlap
    // set to true. Cancelling leaves the form open with its values intact.
    if (showOverlap) {
        AlertDialog(
            onDismissRequest = { showOverlap = false },
            title = ComposableSingletonsSchedulePlannerScreen.overlapTitle,
            text = ComposableSingletonsSchedulePlannerScreen.overlapMessage,
            confirmButton = {
                TextButton(
                    onClick = {
                        showOverlap = false
                        save(true)
                    },
                    content = ComposableSingletonsSchedulePlannerScreen.overlapConfirmLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { showOverlap = false }, content = ComposableSingletonsSchedulePlannerScreen.cancelLabel)
            },
        )
    }
}
