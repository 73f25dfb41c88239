/*
 * The schedule page: an input to add a to-do, the pending to-dos (swipe to delete with undo, check
 * to complete with undo, tap to edit, the clock to arrange a time in the planner) and the completed
 * ones. The planner opens over the list, preset with the to-do being arranged.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarToday
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.discover.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.ui.ToastAction
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import org.koin.compose.viewmodel.koinViewModel

/**
 * Everything below the early return reads these states. The planner takes over the whole screen,
 * and the edit dialog is drawn over the list. The edit states are handed to the row builders,
 * which set them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleScreen() {
    // Both lists are StateFlows that start as empty lists. The first frame therefore shows the
    // no-tasks text until the database emits. The pending list arrives sorted by priority, then
    // urgency. The completed list is filtered from all to-dos.
    val vm = koinViewModel<ScheduleViewModel>()
    val pending by vm.allPendingSchedules.collectAsStateWithLifecycle()
    val completed by vm.completedSchedules.collectAsStateWithLifecycle()
    // Two haptic sources are used: haptics goes to the pending rows and the platform haptic to the
    // completed rows.
    val haptics = rememberPremiumHaptics()
    val haptic = LocalHapticFeedback.current
    val toaster = LocalToaster.current
    // Toasts are built inside callbacks, outside composition, so their text comes from
    // context.getString instead of stringResource.
    val context = LocalContext.current
    // Deleting needs a coroutine because deleteWithUndo suspends. This scope is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // The typed text is held with remember, not rememberSaveable, so it is lost when the activity
    // is recreated.
    var input by remember { mutableStateOf("") }
    // These two are kept as MutableState objects rather than delegated vars. That way the row
    // builders can write them directly.
    val editingScheduleState = remember { mutableStateOf<ScheduleEntity?>(null) }
    val showEditDialogState = remember { mutableStateOf(false) }
    var showPlanner by remember { mutableStateOf(false) }
    // This is the to-do the planner opens preset with. When it is null, the planner opens with
    // nothing preset.
    var arrangeTask by remember { mutableStateOf<ScheduleEntity?>(null) }

    // While the planner is shown, none of the list, the toolbar or the edit dialog is composed.
    // The states remembered above it survive, so the list comes back as it was.
    if (showPlanner) {
        SchedulePlannerScreen(
            presetTask = arrangeTask,
            onBack = {
                showPlanner = false
                arrangeTask = null
            },
        )
        // Skipping the rest also drops the callbacks remembered below; they are rebuilt when the
        // planner closes.
        return
    }

    // The toast's undo writes the to-do back as it was before the toggle.
    val showToggleUndoToast: (ScheduleEntity) -> Unit = remember(toaster, vm) {
        { schedule ->
            toaster.show(
                context.getString(
                    if (schedule.isCompleted) R.string.schedule_todo_uncompleted_toast else R.string.schedule_todo_completed_toast
                ),
                action = ToastAction(context.getString(R.string.schedule_undo)) { vm.updateSchedule(schedule) },
            )
        }
    }
    // The toast appears only after the deletion has finished, so its undo always has a complete
    // snapshot to restore.
    val requestDelete: (ScheduleEntity) -> Unit = remember(toaster, vm) {
        { schedule ->
            scope.launch {
                // The to-do's planner events are read before anything is deleted. Each event is
                // deleted, then the to-do. The to-do and its events come back together as the undo
                // value.
                val undo = vm.deleteWithUndo(schedule)
                toaster.show(
                    context.getString(R.string.schedule_todo_deleted_toast),
                    action = ToastAction(context.getString(R.string.schedule_undo)) { vm.restore(undo) },
                )
            }
        }
    }
    // This callback only writes local state, so it needs no remember keys.
    val onArrangeTime: (ScheduleEntity) -> Unit = remember {
        { schedule ->
            arrangeTask = schedule
            // The toolbar's calendar button sets only showPlanner. Because closing the planner
            // clears arrangeTask, that button always opens the planner with nothing preset.
            showPlanner = true
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.discover_schedule_title)) },
                navigationIcon = { BackButton() },
                actions = {
                    IconButton(onClick = { showPlanner = true }) {
                        Icon(Icons.Rounded.CalendarToday, stringResource(R.string.schedule_arrange_time))
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The input row is the first lazy item, so it scrolls away with the list.
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Done on the keyboard is not gated like the button. A blank entry such as
                    // three spaces still reaches addSchedule, which returns without adding; the
                    // field is cleared either way.
                    OutlinedTextField(
                        value = input,
                        onValueChange = { input = it },
                        modifier = Modifier.weight(1f),
                        placeholder = scheduleInputHint,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            vm.addSchedule(input)
                            input = ""
                        }),
                    )
                    // The button is disabled while the text is blank. A title like " Buy milk " is
                    // stored trimmed as "Buy milk", with the current time as its start.
                    IconButton(
                        onClick = {
                            vm.addSchedule(input)
                            input = ""
                        },
                        enabled = input.isNotBlank(),
                        content = scheduleAddIcon,
                    )
                }
            }
            // The heading shows even when there are no pending to-dos; the empty text follows it.
            item { SectionHeader(stringResource(R.string.discover_schedule_all_tasks)) }
            if (pending.isEmpty()) {
                item {
                    Text(
                        stringResource(R.string.discover_schedule_no_tasks),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The row content is built from the current pending list. Each row looks up its to-do
            // by index, so builder and list must be rebuilt together.
            val todoContent = ScheduleTodoItemContent(
                pending, haptics, showToggleUndoToast, vm, onArrangeTime, requestDelete,
                editingScheduleState, showEditDialogState,
            )
            // The two lists come from separate queries, so a to-do may briefly be in both: the keys
            // carry the list's name.
            items(
                count = pending.size,
                key = ItemKeyFunction({ "todo_${(it as ScheduleEntity).id}" }, pending),
                contentType = ScheduleTodoContentTypeFunction(ScheduleTodoNoKey, pending),
            ) { index -> todoContent(this, index) }
            // The completed heading and rows are left out entirely when nothing is done.
            if (completed.isNotEmpty()) {
                item { SectionHeader(stringResource(R.string.discover_schedule_completed)) }
                // ScheduleItemContent is the lazy item body itself, taking the item's composer.
                @Suppress("UNCHECKED_CAST")
                items(
                    count = completed.size,
                    key = ItemKeyFunction({ "done_${(it as ScheduleEntity).id}" }, completed),
                    itemContent = ScheduleItemContent(
                        completed, haptic, vm, editingScheduleState, showEditDialogState,
                    ) as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
        }
    }

    // The dialog needs both the flag and a to-do. Dismissing clears only the flag, so the last
    // edited to-do stays held until another one is chosen.
    val editing = editingScheduleState.value
    if (showEditDialogState.value && editing != null) {
        ScheduleEditDialog(
            schedule = editing,
            onDismiss = { showEditDialogState.value = false },
            onSave = {
                vm.updateSchedule(it)
                showEditDialogState.value = false
            },
        )
    }
}

/**
 * The dialog edits local copies of the title and content. It hands back a copy of the to-do with
 * both trimmed; every other field is unchanged. The view model then stamps updatedAt when it
 * saves.
 */
@Composable
private fun ScheduleEditDialog(schedule: ScheduleEntity, onDismiss: () -> Unit, onSave: (ScheduleEntity) -> Unit) {
    // These fields are keyed on the to-do, so opening the dialog for a different to-do resets both
    // texts to its values.
    var title by remember(schedule) { mutableStateOf(schedule.title) }
    var content by remember(schedule) { mutableStateOf(schedule.content) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.discover_schedule_edit_task)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The title is single-line. The OK button stays disabled while the title is blank,
                // so a saved to-do always has a title.
                OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                // Content may be empty; the placeholder shows then, and it is saved as an empty
                // string after trimming.
                OutlinedTextField(
                    value = content,
                    onValueChange = { content = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.discover_schedule_content_hint)) },
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSave(schedule.copy(title = title.trim(), content = content.trim())) },
                enabled = title.isNotBlank(),
                content = scheduleOkLabel,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = scheduleCancelLabel) },
    )
}
