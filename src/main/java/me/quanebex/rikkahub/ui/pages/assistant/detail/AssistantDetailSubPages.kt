/*
 * The smaller sub-pages of the assistant detail page. Each shows the assistant it is given and
 * reports a change as a copy through onUpdate; the view model writes it into the settings.
 * Text fields keep their own text while typing and hand every change on.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.ai.provider.Model
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity
import me.quanebex.rikkahub.core.data.db.entity.AssistantExtendedStateEntity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.components.ui.Select
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.rikkahub.utils.AssistantExportImport
import kotlin.uuid.Uuid

/**
 * Draws a settings row with a trailing switch. Tapping anywhere on the row calls onChange with the
 * negation of `checked`, so the row and the switch report the same request. The switch only shows
 * the new value once the caller passes a new `checked` on the next composition.
 */
@Composable
private fun SwitchItem(title: String, checked: Boolean, onChange: (Boolean) -> Unit, description: String? = null) {
    SettingGroupItem(
        title = title,
        description = description,
        trailing = { HapticSwitch(checked = checked, onCheckedChange = onChange) },
        onClick = { onChange(!checked) },
    )
}

/**
 * Each edit here reports assistant.copy(...) built from the assistant of the current composition,
 * so fields changed by one callback are not carried into another unless the parent has already
 * passed the updated assistant back in.
 */
@Composable
fun AssistantProfileSubPage(assistant: Assistant, onUpdate: (Assistant) -> Unit) {
    // The typed name lives in local state keyed on assistant.id, so the round trip through
    // onUpdate does not reset the cursor or the text. It reloads only when a different assistant
    // is shown, so a name changed elsewhere for the same id stays hidden here until then.
    var name by remember(assistant.id) { mutableStateOf(assistant.name) }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The avatar label reads assistant.name from the parameter, not the local `name`, so it
        // follows the typed text only after the update comes back down.
        UIAvatar(
            name = assistant.name,
            value = assistant.avatar,
            modifier = Modifier.size(88.dp),
            onUpdate = { onUpdate(assistant.copy(avatar = it)) },
        )
        // Each keystroke updates the local text and sends a full copy with the new name. There is
        // no debounce, so every character produces one onUpdate call.
        OutlinedTextField(
            value = name,
            onValueChange = {
                name = it
                onUpdate(assistant.copy(name = it))
            },
            label = { Text(stringResource(R.string.assistant_page_name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        SettingsGroup(title = "") {
            SwitchItem(
                title = stringResource(R.string.import_doubao_set_main),
                description = stringResource(R.string.import_doubao_set_main_desc),
                checked = assistant.isMain,
                onChange = { onUpdate(assistant.copy(isMain = it)) },
            )
        }
    }
}

/**
 * Shows four model pickers that share one option list, plus the temperature and streaming
 * settings.
 */
@Composable
fun AssistantModelSubPage(assistant: Assistant, settings: Settings, onUpdate: (Assistant) -> Unit) {
    // The leading null entry is the "default" choice, and picking it sends a null id. Models from
    // all providers are flattened in provider order. For example, providers with 2 and 3 models
    // give 6 options, with null at index 0.
    val models: List<Model?> = listOf<Model?>(null) + settings.providers.flatMap { it.models }
    // This text is resolved here because optionToString is a plain lambda where stringResource
    // cannot be called. The same text also labels an unset temperature.
    val default = stringResource(R.string.assistant_detail_model_default)
    // The local composable captures `models` and `default`. The selected option is the first model
    // whose id equals `selected`. A null id matches the null entry. An id that no provider lists
    // also yields null, so it is shown with the default label.
    @Composable
    fun ModelItem(title: String, selected: Uuid?, onSelect: (Uuid?) -> Unit) {
        SettingGroupItem(
            title = title,
            trailing = {
                Select(
                    options = models,
                    selectedOption = models.firstOrNull { it?.id == selected },
                    onOptionSelected = { onSelect(it?.id) },
                    optionToString = { it?.modelId ?: default },
                )
            },
        )
    }
    // The slider value is kept locally so dragging does not call onUpdate on every frame. It is
    // keyed on assistant.temperature, so it resyncs whenever the stored value changes. A null
    // temperature falls back to 1.0, and that is the value written when the switch is turned on.
    var temperature by remember(assistant.temperature) { mutableFloatStateOf(assistant.temperature ?: 1f) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsGroup(title = "") {
            ModelItem(stringResource(R.string.assistant_detail_chat_model), assistant.chatModelId) { onUpdate(assistant.copy(chatModelId = it)) }
            ModelItem(stringResource(R.string.assistant_detail_memory_model), assistant.memoryModelId) { onUpdate(assistant.copy(memoryModelId = it)) }
            ModelItem(stringResource(R.string.assistant_detail_diary_model), assistant.diaryModelId) { onUpdate(assistant.copy(diaryModelId = it)) }
            ModelItem(stringResource(R.string.assistant_detail_summarizer_model), assistant.summarizerModelId) { onUpdate(assistant.copy(summarizerModelId = it)) }
        }
        SettingsGroup(title = "") {
            // The title shows the default text while the temperature is unset. Otherwise it shows
            // the local value to one decimal, formatted in the default locale, so 0.75 appears as
            // 0.8 and the separator may be a comma. Turning the switch off writes null, which also
            // removes the slider below.
            SwitchItem(
                title = stringResource(R.string.assistant_detail_temperature, if (assistant.temperature == null) default else "%.1f".format(temperature)),
                checked = assistant.temperature != null,
                onChange = { onUpdate(assistant.copy(temperature = if (it) temperature else null)) },
            )
            if (assistant.temperature != null) {
                // onValueChange only moves the local value. The assistant is updated once, in
                // onValueChangeFinished, with the final value. The range is 0 to 2 and continuous,
                // because no steps are given.
                Slider(
                    value = temperature,
                    onValueChange = { temperature = it },
                    onValueChangeFinished = { onUpdate(assistant.copy(temperature = temperature)) },
                    valueRange = 0f..2f,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
            SwitchItem(
                title = stringResource(R.string.assistant_detail_stream_output),
                checked = assistant.streamOutput,
                onChange = { onUpdate(assistant.copy(streamOutput = it)) },
            )
        }
    }
}

@Composable
fun AssistantPromptSubPage(assistant: Assistant, onUpdate: (Assistant) -> Unit) {
    // The prompt uses the same pattern as the profile name: local text keyed on assistant.id, so
    // editing is not disturbed by each update round trip.
    var prompt by remember(assistant.id) { mutableStateOf(assistant.systemPrompt) }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        // weight(1f) lets the field take all of the column's height left after the 16dp padding,
        // so long prompts scroll inside the field rather than the page.
        OutlinedTextField(
            value = prompt,
            onValueChange = {
                prompt = it
                onUpdate(assistant.copy(systemPrompt = it))
            },
            label = `ComposableSingletons$AssistantPromptSubPageKt`.systemPromptLabel,
            modifier = Modifier.fillMaxWidth().weight(1f),
        )
    }
}

@Composable
fun AssistantUISubPage(assistant: Assistant, onUpdate: (Assistant) -> Unit) {
    // uiSettings is read once per composition. Each switch copies both the nested settings and the
    // assistant, so the other UI flag keeps the value it had when this composition ran.
    val ui = assistant.uiSettings
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsGroup(title = "") {
            SwitchItem(
                title = stringResource(R.string.assistant_detail_wechat_mode),
                description = stringResource(R.string.assistant_detail_wechat_mode_desc),
                checked = ui.wechatMode,
                onChange = { onUpdate(assistant.copy(uiSettings = ui.copy(wechatMode = it))) },
            )
            SwitchItem(
                title = stringResource(R.string.assistant_detail_haptics),
                checked = ui.enableUIHaptics,
                onChange = { onUpdate(assistant.copy(uiSettings = ui.copy(enableUIHaptics = it))) },
            )
        }
    }
}

/**
 * Diary and detail-memory switches, today's token usage, and the tasks the assistant has
 * scheduled for itself (added, edited and deleted here).
 */
@Composable
fun AssistantAdvancedSubPage(assistant: Assistant, onUpdate: (Assistant) -> Unit, vm: AssistantDetailVM) {
    // Both flows come from the view model and are collected only while the lifecycle is at least
    // STARTED. `usage` can be null before any data exists.
    val tasks by vm.agentTasks.collectAsStateWithLifecycle()
    val usage by vm.tokenUsageToday.collectAsStateWithLifecycle()
    // Holds the task open in the dialog, and null means no dialog. A task whose id is 0 is treated
    // by the dialog as new.
    val showEditModelTask = remember { mutableStateOf<AgentTaskEntity?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
        item {
            SettingsGroup(title = "") {
                SwitchItem(
                    title = stringResource(R.string.assistant_detail_auto_diary),
                    checked = assistant.enableAutoDiary,
                    onChange = { onUpdate(assistant.copy(enableAutoDiary = it)) },
                )
                SwitchItem(
                    title = stringResource(R.string.assistant_detail_detail_memory),
                    checked = assistant.enableDetailMemory,
                    onChange = { onUpdate(assistant.copy(enableDetailMemory = it)) },
                )
                // A null usage shows both the prompt and completion counts as 0.
                SettingGroupItem(
                    title = stringResource(R.string.assistant_detail_tokens_today),
                    description = stringResource(
                        R.string.assistant_detail_tokens_today_value,
                        usage?.promptTokens ?: 0L,
                        usage?.completionTokens ?: 0L,
                    ),
                )
            }
        }
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 24.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.agent_task_manager), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                // The add button opens the dialog with a blank task for this assistant. Its type
                // and data are empty, scheduledTime is 0, and every other field takes the
                // AgentTaskEntity default. The dialog sets the real schedule on save.
                IconButton(
                    onClick = { showEditModelTask.value = AgentTaskEntity(assistantId = vm.assistantId.toString(), taskType = "", taskData = "", scheduledTime = 0) },
                    content = addActionIcon,
                )
            }
        }
        val itemContent = AgentTaskItemContent(tasks, vm, showEditModelTask)
        // Rows are keyed by task id, so per-row remembered state, such as a pending delete
        // confirmation, stays with its task when the list changes order or size.
        items(
            count = tasks.size,
            key = { tasks[it].id },
            contentType = AgentTaskItemContentType(AgentTaskItemNoKey, tasks),
        ) { index -> itemContent(this, index) }
    }
    // The dialog sits outside the LazyColumn, so it does not scroll with the list. Saving passes
    // the edited copy to vm.saveAgentTask and then closes the dialog. Dismissing closes it without
    // saving.
    showEditModelTask.value?.let { task ->
        AgentTaskDialog(
            task = task,
            onDismiss = { showEditModelTask.value = null },
            onSave = {
                vm.saveAgentTask(it)
                showEditModelTask.value = null
            },
        )
    }
}

@Composable
internal fun AgentTaskItem(task: AgentTaskEntity, onDelete: (AgentTaskEntity) -> Unit, onEdit: () -> Unit) {
    // The confirmation flag is per row, and nothing is deleted until the user confirms in the
    // dialog below.
    var confirmDelete by remember { mutableStateOf(false) }
    Card(onClick = onEdit, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(task.taskType, style = MaterialTheme.typography.titleSmall)
                Text(task.taskData, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                // repeatInterval is in milliseconds and is shown in whole minutes by integer
                // division. For example, 5_400_000 shows as 90. A positive interval under 60_000
                // passes this check but shows as 0.
                if (task.repeatInterval > 0) {
                    Text(
                        stringResource(R.string.assistant_detail_task_every, task.repeatInterval / 60_000),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            IconButton(onClick = { confirmDelete = true }, content = deleteActionIcon)
        }
    }
    // Confirming clears the flag first, which closes the dialog, and then passes this row's task
    // to onDelete.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = ComposableSingletonsAssistantAgentTaskPageKt.deleteText,
            text = ComposableSingletonsAssistantAgentTaskPageKt.deleteConfirmText,
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    onDelete(task)
                }, content = thirdDialogConfirmText)
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = thirdDialogCancelText) },
        )
    }
}

/** Name, instruction and repeat interval (minutes, 0 for once); a new task first runs one interval from now. */
@Composable
private fun AgentTaskDialog(task: AgentTaskEntity, onDismiss: () -> Unit, onSave: (AgentTaskEntity) -> Unit) {
    // The fields are remembered without a key. The dialog leaves composition whenever
    // showEditModelTask becomes null, so each opening starts from the task passed in.
    var name by remember { mutableStateOf(task.taskType) }
    var instruction by remember { mutableStateOf(task.taskData) }
    // The stored milliseconds become whole minutes for editing. For example, 3_600_000 becomes
    // "60", and an interval of 0 becomes "0".
    var minutes by remember { mutableStateOf((task.repeatInterval / 60_000).toString()) }
    // Save is enabled only when the name and the instruction are both non-blank, and both are
    // trimmed. Minutes parse to a Long, and an empty or unparsable field gives 0; the result is
    // multiplied by 60_000, so "15" becomes 900_000. A new task (id 0) is first due at now plus
    // the interval, so a one-off task is due at once. An existing task keeps its scheduledTime
    // even when its interval changes.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = if (task.id == 0L) agentTaskAddText else agentTaskEditTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = agentTaskNameLabel, singleLine = true)
                // Non-digit characters are dropped from any input, pasted text included, so the
                // field holds only digits or nothing.
                OutlinedTextField(
                    value = minutes,
                    onValueChange = { minutes = it.filter(Char::isDigit) },
                    label = agentTaskRepeatIntervalLabel,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                OutlinedTextField(value = instruction, onValueChange = { instruction = it }, label = agentTaskInstructionLabel)
            }
        },
        confirmButton = {
            TextButton(
                enabled = name.isNotBlank() && instruction.isNotBlank(),
                onClick = {
                    val interval = (minutes.toLongOrNull() ?: 0L) * 60_000
                    onSave(
                        task.copy(
                            taskType = name.trim(),
                            taskData = instruction.trim(),
                            repeatInterval = interval,
                            scheduledTime = if (task.id == 0L) System.currentTimeMillis() + interval else task.scheduledTime,
                        )
                    )
                },
                content = firstDialogConfirmText,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = firstDialogCancelText) },
    )
}

@Composable
fun AssistantLorebooksSubPage(assistant: Assistant, settings: Settings, onUpdate: (Assistant) -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // With no lorebooks, only this message shows, and the group below renders with no rows.
        if (settings.lorebooks.isEmpty()) {
            Text(
                stringResource(R.string.lorebooks_page_empty_title),
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        SettingsGroup(title = "") {
            settings.lorebooks.forEach { book ->
                val enabled = book.id in assistant.enabledLorebookIds
                // The title falls back to the unnamed label for a blank name, and the description
                // shows the entry count. Checking or unchecking adds or removes this book's id and
                // sends the updated assistant.
                SettingGroupItem(
                    title = book.name.ifBlank { stringResource(R.string.lorebooks_page_unnamed) },
                    description = stringResource(R.string.assistant_detail_lorebook_entries, book.entries.size),
                    trailing = {
                        Checkbox(checked = enabled, onCheckedChange = {
                            onUpdate(assistant.copy(enabledLorebookIds = if (it) assistant.enabledLorebookIds + book.id else assistant.enabledLorebookIds - book.id))
                        })
                    },
                )
            }
        }
    }
}

/**
 * Takes the core memory of an assistant file (a bundle or card) into this assistant, or opens the
 * page that enters core memories and milestones by hand.
 */
@Composable
fun AssistantImportSubPage(assistant: Assistant, onUpdate: (Assistant) -> Unit) {
    val context = LocalContext.current
    val toaster = LocalToaster.current
    val navController = LocalNavController.current
    val scope = rememberCoroutineScope()
    // These strings are resolved during composition because the launcher callback and the
    // coroutine below cannot call stringResource.
    val failed = stringResource(R.string.assistant_importer_import_failed_with_message)
    val imported = stringResource(R.string.assistant_importer_imported_successfully)
    // OpenDocument yields a null uri when the user backs out without picking a file. Nothing
    // happens in that case.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // Both success results supply masterMemoryContent, and only that field is used; the
            // rest of the imported assistant is dropped. An Error shows its message through the
            // `failed` format string and ends the coroutine without any update.
            val memory = when (val result = AssistantExportImport.parseImport(uri, context)) {
                is AssistantExportImport.ImportResult.Success -> result.assistant.masterMemoryContent
                is AssistantExportImport.ImportResult.Configurable -> result.assistant.masterMemoryContent
                is AssistantExportImport.ImportResult.Error -> return@launch toaster.show(failed.format(result.message))
            }
            // The imported text replaces masterMemoryContent as a whole rather than being merged
            // with what the assistant already had.
            onUpdate(assistant.copy(masterMemoryContent = memory))
            toaster.show(imported)
        }
    }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        FilledTonalButton(
            onClick = { launcher.launch(arrayOf("*/*")) },
            modifier = Modifier.fillMaxWidth(),
            content = `ComposableSingletons$AssistantImportPageKt`.importMemoryArchiveLabel,
        )
        // The target screen receives the id as a string together with isMain.
        FilledTonalButton(
            onClick = { navController.navigate(Screen.AssistantImportMemory(assistant.id.toString(), assistant.isMain)) },
            modifier = Modifier.fillMaxWidth(),
            content = `ComposableSingletons$AssistantImportPageKt`.importCoreMemoryEntriesLabel,
        )
    }
}

/** The profile texts the assistant keeps about itself (personality, appearance, ...). */
@Composable
fun AssistantExtendedEditSubPage(vm: AssistantDetailVM) {
    var state by remember { mutableStateOf<AssistantExtendedStateEntity?>(null) }
    LaunchedEffect(vm) { state = vm.loadExtendedState() }
    val current = state ?: return
    // The position of each pair is what onValueChange below uses to pick the field to copy.
    // Reordering or inserting entries here means changing the index mapping to match.
    val fields = listOf(
        R.string.assistant_detail_personality to current.personality,
        R.string.user_profile_appearance to current.appearance,
        R.string.user_profile_preferences to current.preferences,
        R.string.user_profile_diet to current.diet,
        R.string.user_profile_taboos to current.taboos,
        R.string.user_profile_interaction_preferences to current.interactionHabits,
        R.string.user_profile_important_relationships to current.relationships,
    )
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        fields.forEachIndexed { index, (label, value) ->
            OutlinedTextField(
                value = value,
                onValueChange = { text ->
                    state = when (index) {
                        // Edits change only local state. Nothing is written to the view model
                        // until Save is pressed.
                        0 -> current.copy(personality = text)
                        1 -> current.copy(appearance = text)
                        2 -> current.copy(preferences = text)
                        3 -> current.copy(diet = text)
                        4 -> current.copy(taboos = text)
                        5 -> current.copy(interactionHabits = text)
                        else -> current.copy(relationships = text)
                    }
                },
                label = { Text(stringResource(label)) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            )
        }
        // `current` is the state read at the last composition. Every edit recomposes, so it
        // includes all typed changes.
        Button(onClick = { vm.saveExtendedState(current) }, modifier = Modifier.align(Alignment.End)) {
            Text(stringResource(R.string.save))
        }
    }
}
