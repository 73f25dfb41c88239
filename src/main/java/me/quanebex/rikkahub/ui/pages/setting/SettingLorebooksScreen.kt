/*
 * The lorebooks and one lorebook's entries. The list shows each book as a card (LorebookListCard)
 * that opens its detail page and swipes away with an undo toast (LorebookItemContent); a dialog
 * makes a new book from a name and a description, and Import adds the book of a LorebookExport JSON
 * file. The detail page lists the book's entries
 * (SettingLorebookDetailItem), filters them by a search text, reorders them by their handle while
 * unfiltered, and adds or edits one in a dialog whose save goes through saveLorebookEntry (which
 * embeds RAG entries). The prompt-injections page leads to the modes and the lorebooks.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Layers
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookActivationType
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.core.data.model.LorebookExport
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.Select
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Supplies the composable slots these pages share: the back button, the import and add icons, the
 * description and empty cards, and the create dialog's labels and placeholders.
 */
private val lorebookSingletons = ComposableSingletonsSettingLorebooksPageKt

/**
 * Holds no state: one row opens the modes page and the other opens the lorebook list.
 */
@Composable
fun SettingPromptInjectionsPage() {
    val navController = LocalNavController.current
    SettingScaffold(title = stringResource(R.string.setting_page_prompt_injections)) {
        item {
            SettingsGroup(title = stringResource(R.string.prompt_injections_page_injection_types)) {
                SettingGroupItem(
                    title = stringResource(R.string.prompt_injections_page_modes),
                    description = stringResource(R.string.prompt_injections_page_modes_desc),
                    icon = { Icon(Icons.Rounded.Layers, null) },
                    onClick = { navController.navigate(Screen.SettingModes()) },
                )
                SettingGroupItem(
                    title = stringResource(R.string.prompt_injections_page_lorebooks),
                    description = stringResource(R.string.prompt_injections_page_lorebooks_desc),
                    icon = { Icon(Icons.Rounded.Book, null) },
                    onClick = { navController.navigate(Screen.SettingLorebooks) },
                )
            }
        }
    }
}

/**
 * Lists the books in settings order, with import and create in the top bar. All rows share a
 * single dragging index, unlock flag and offset held here, passed to them through one
 * LorebookItemContent.
 */
@Composable
fun SettingLorebooksPage(vm: SettingVM = koinViewModel()) {
    // The State object is kept as well as its value. Callbacks that run later read
    // settingsState.value, so they build on the newest settings rather than the snapshot this
    // composition saw.
    val settingsState = vm.settings.collectAsStateWithLifecycle()
    val settings = settingsState.value
    val navController = LocalNavController.current
    val toaster = LocalToaster.current
    val context = LocalContext.current
    val haptics = rememberPremiumHaptics()
    // -1 stands for no row being dragged.
    val draggingIndex = remember { mutableStateOf(-1) }
    val isUnlocked = remember { mutableStateOf(false) }
    val dragOffset = remember { mutableStateOf(0f) }
    var creating by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The picked file's LorebookExport adds its book; a book whose id is taken comes in under a new id.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Runs in the page's composition scope, so leaving the page cancels an import that is
        // still reading.
        scope.launch {
            try {
                // The file is read on the IO dispatcher. The !! turns a null stream into an
                // exception, which the catch below reports as a failed import.
                val text = withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
                }
                // Only the export's lorebook is kept. JSON that doesn't decode as a LorebookExport
                // throws and ends in the catch.
                val imported = jsonInstant.decodeFromString<LorebookExport>(text).lorebook
                // Settings are read after parsing, so a book added while the file was being read
                // isn't lost by the copy.
                val current = settingsState.value
                // A clash of ids would give two rows the same list key. So if the file's book has
                // the id of a book already in the list, only its id is replaced with a random one,
                // and its entries keep theirs.
                val book = if (current.lorebooks.any { it.id == imported.id }) imported.copy(id = Uuid.random()) else imported
                // Appended, so the imported book shows last.
                vm.updateSettings(current.copy(lorebooks = current.lorebooks + book))
                toaster.show(context.getString(R.string.lorebook_import_success))
            } catch (e: Exception) {
                // Falls back to the exception's class name when the exception carries no message.
                toaster.show(
                    context.getString(R.string.assistant_importer_import_failed_with_message, e.message ?: e.javaClass.simpleName),
                    type = ToastType.Error,
                )
            }
        }
    }

    SettingScaffold(
        title = stringResource(R.string.prompt_injections_page_lorebooks),
        navigationIcon = lorebookSingletons.backButton,
        actions = {
            IconButton(onClick = { importLauncher.launch(arrayOf("application/json")) }, content = lorebookSingletons.importIcon)
            IconButton(onClick = { creating = true }, content = lorebookSingletons.addIcon)
        },
    ) {
        item(content = lorebookSingletons.descriptionCardItem)
        // The description card always shows; the empty card is added only when there are no books.
        if (settings.lorebooks.isEmpty()) item(content = lorebookSingletons.emptyCardItem)
        // Built once per composition and shared by every row, each of which calls it with its own
        // index.
        val content = LorebookItemContent(
            settings.lorebooks, vm, settingsState, toaster, context, draggingIndex, isUnlocked, dragOffset, haptics, navController,
        )
        // Keyed by book id, so a row's swipe and drag state follows its book when the list changes
        // rather than staying at a position.
        itemsIndexed(settings.lorebooks, key = { _, book -> book.id }) { index, _ ->
            with(content) { Content(index) }
        }
    }

    // The name and description state lives inside this branch, so closing the dialog forgets it
    // and the next open starts blank.
    if (creating) {
        var name by remember { mutableStateOf("") }
        var description by remember { mutableStateOf("") }
        // Create is never disabled, so a blank name is saved as an empty string and the card then
        // shows the unnamed label. Both fields are trimmed and the book is appended.
        AlertDialog(
            onDismissRequest = { creating = false },
            title = { Text(stringResource(R.string.lorebooks_page_create_lorebook)) },
            text = {
                Column {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text(stringResource(R.string.lorebooks_page_name)) },
                        placeholder = lorebookSingletons.namePlaceholder,
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = description,
                        onValueChange = { description = it },
                        label = lorebookSingletons.descriptionLabel,
                        placeholder = lorebookSingletons.descriptionPlaceholder,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val current = settingsState.value
                    vm.updateSettings(current.copy(lorebooks = current.lorebooks + Lorebook(name = name.trim(), description = description.trim())))
                    creating = false
                }, content = lorebookSingletons.createLabel)
            },
            dismissButton = { TextButton(onClick = { creating = false }, content = lorebookSingletons.cancelLabel) },
        )
    }
}

/** A lorebook's card in the list: name, description and number of entries. */
@Composable
internal fun LorebookListCard(lorebook: Lorebook, position: ItemPosition, onClick: () -> Unit) {
    Surface(onClick = onClick, color = MaterialTheme.colorScheme.surfaceContainerHigh, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            // The placeholders replace only empty text. A name made of spaces isn't trimmed by
            // ifEmpty and shows as is.
            Text(lorebook.name.ifEmpty { stringResource(R.string.lorebooks_page_unnamed) }, style = MaterialTheme.typography.titleMedium)
            Text(
                text = lorebook.description.ifEmpty { stringResource(R.string.lorebooks_page_no_description) },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The count includes disabled entries, since it is the raw size of the entry list.
            Text(
                text = stringResource(R.string.lorebooks_page_entries_count, lorebook.entries.size),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/** A swipe that deletes a lorebook, reading the settings when it runs. */
internal fun LorebookDeleteAction(
    lorebook: Lorebook,
    vm: SettingVM,
    toaster: me.quanebex.rikkahub.ui.components.ui.AppToasterState,
    context: android.content.Context,
    settingsState: androidx.compose.runtime.State<me.quanebex.rikkahub.data.datastore.Settings>,
    index: Int,
): () -> Unit = { DeleteLorebookAction(lorebook, vm, settingsState.value, toaster, context, index)() }

/**
 * Returns DragStateUpdate's callback for the row at index, bound to the list's shared dragging
 * index, offset and unlock flag.
 */
internal fun LorebookDragAction(
    index: Int,
    draggingIndex: androidx.compose.runtime.MutableState<Int>,
    dragOffset: androidx.compose.runtime.MutableState<Float>,
    isUnlocked: androidx.compose.runtime.MutableState<Boolean>,
): (Float, Boolean) -> Unit = DragStateUpdate(index, draggingIndex, dragOffset, isUnlocked)

/**
 * Returns ResetDragAction's callback for the row at index, for when its drag ends, bound to the
 * same shared index and offset.
 */
internal fun LorebookDragEndAction(
    index: Int,
    draggingIndex: androidx.compose.runtime.MutableState<Int>,
    dragOffset: androidx.compose.runtime.MutableState<Float>,
): () -> Unit = ResetDragAction(index, draggingIndex, dragOffset)

/**
 * Finds the book by comparing each id's string form with id. When scrollToEntryId is given, that
 * entry is scrolled to once the book is available.
 */
@Composable
fun SettingLorebookDetailPage(id: String, scrollToEntryId: String? = null, vm: SettingVM = koinViewModel()) {
    val settingsState = vm.settings.collectAsStateWithLifecycle()
    val settings = settingsState.value
    // Null both while settings are still loading and when no book has this id. The body tells the
    // two apart with settings.init.
    val lorebook = settings.lorebooks.find { it.id.toString() == id }
    val toaster = LocalToaster.current
    val context = LocalContext.current
    val haptics = rememberPremiumHaptics()
    val lazyListState = rememberLazyListState()
    // The top bar collapses as the list scrolls, through the nested scroll connection set on the
    // Scaffold.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    val draggingIndex = remember { mutableStateOf(-1) }
    val isUnlocked = remember { mutableStateOf(false) }
    val dragOffset = remember { mutableStateOf(0f) }
    // Null means no dialog is open. The dialog treats the entry as an edit if its id is already in
    // the book, and as an add otherwise.
    val editingEntry = remember { mutableStateOf<LorebookEntry?>(null) }
    var query by remember { mutableStateOf("") }

    // Moves by item key rather than list position, so the search field ahead of the entries
    // doesn't shift the indices. Example: with entries [A, B, C], dropping A onto C gives
    // fromIndex 0 and toIndex 2; removeAt(0) then add(2, A) yields [B, C, A].
    val reorderableState = rememberReorderableLazyListState(lazyListState) { from, to ->
        val current = settingsState.value
        val book = current.lorebooks.find { it.id.toString() == id } ?: return@rememberReorderableLazyListState
        val fromIndex = book.entries.indexOfFirst { it.id == from.key }
        val toIndex = book.entries.indexOfFirst { it.id == to.key }
        // A key that matches no entry id gives -1, and the move is ignored.
        if (fromIndex < 0 || toIndex < 0) return@rememberReorderableLazyListState
        val entries = book.entries.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
        // Only the book with this id is replaced; the other books keep their instances.
        vm.updateSettings(current.copy(lorebooks = current.lorebooks.map { if (it.id == book.id) book.copy(entries = entries) else it }))
    }

    // The entry the route names is scrolled to once (the search field is item 0).
    var scrolled by remember { mutableStateOf(false) }
    // Keyed on the book, so the effect runs again when the book arrives after loading. The
    // scrolled flag keeps later edits to the book from scrolling the list again.
    LaunchedEffect(lorebook) {
        if (scrolled || lorebook == null || scrollToEntryId == null) return@LaunchedEffect
        val index = lorebook.entries.indexOfFirst { it.id.toString() == scrollToEntryId }
        // The +1 skips the search field: entry 0 is list item 1, entry 4 is item 5.
        if (index >= 0) lazyListState.animateScrollToItem(index + 1)
        // Set even when the id isn't found, so a missing entry is looked for only once.
        scrolled = true
    }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = lorebook?.name?.ifEmpty { stringResource(R.string.lorebooks_page_unnamed) }.orEmpty(),
                scrollBehavior = scrollBehavior,
                navigationIcon = lorebookSingletons.backButton,
                actions = {
                    if (lorebook != null) {
                        // Opens the dialog in add mode with a new LorebookEntry.
                        IconButton(onClick = { editingEntry.value = LorebookEntry() }) {
                            Icon(Icons.Rounded.Add, stringResource(R.string.lorebook_entry_add))
                        }
                    }
                },
            )
        },
    ) { innerPadding ->
        if (lorebook == null) {
            // While settings.init is true the body stays blank; the not-found text appears only
            // once it is false.
            if (!settings.init) {
                Text(stringResource(R.string.lorebook_detail_not_found), Modifier.padding(innerPadding).padding(24.dp))
            }
            return@Scaffold
        }
        // An entry stays when the trimmed query occurs in its name or its prompt, ignoring case; a
        // blank query keeps every entry. Example: the query " Dragon " matches an entry named "red
        // dragon".
        val filtered = lorebook.entries.filter {
            query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) || it.prompt.contains(query.trim(), ignoreCase = true)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            state = lazyListState,
            contentPadding = innerPadding,
        ) {
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text(stringResource(R.string.lorebook_search_entries_placeholder)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                )
            }
            // Tests the whole book, not the filtered list, so a search with no hits shows no
            // message.
            if (lorebook.entries.isEmpty()) {
                item { Text(stringResource(R.string.lorebook_detail_no_entries), Modifier.padding(16.dp)) }
            }
            // The filtering flag is query.isNotBlank(), so a query of only spaces counts as
            // unfiltered, the same way the filter above treats it as blank.
            val content = SettingLorebookDetailItem(
                filtered, filtered, reorderableState, draggingIndex, isUnlocked, dragOffset, vm, settingsState,
                lorebook, toaster, context, editingEntry, query.isNotBlank(), haptics,
            )
            // Keyed by entry id, the value the reorder callback compares with from.key and to.key.
            itemsIndexed(filtered, key = { _, entry -> entry.id }) { index, _ -> content(this, index) }
        }
    }

    val entry = editingEntry.value
    // The dialog also needs the book, so it isn't shown while the book is missing.
    if (entry != null && lorebook != null) {
        LorebookEntryDialog(entry, lorebook, vm, settingsState) { editingEntry.value = null }
    }
}

/**
 * Edits in local state and writes only on Save. Cancel or dismiss drops the typed changes.
 */
@Composable
private fun LorebookEntryDialog(
    entry: LorebookEntry,
    lorebook: Lorebook,
    vm: SettingVM,
    settingsState: androidx.compose.runtime.State<me.quanebex.rikkahub.data.datastore.Settings>,
    onDismiss: () -> Unit,
) {
    val embeddingService = koinInject<EmbeddingService>()
    val toaster = LocalToaster.current
    val scope = rememberCoroutineScope()
    // An entry whose id isn't in the book yet is an add; the title and saveLorebookEntry both get
    // this flag.
    val isEditMode = lorebook.entries.any { it.id == entry.id }
    // The fields are keyed on entry.id, so opening another entry reloads them, while
    // recompositions for the same entry keep the typed text.
    var name by remember(entry.id) { mutableStateOf(entry.name) }
    var prompt by remember(entry.id) { mutableStateOf(entry.prompt) }
    var activation by remember(entry.id) { mutableStateOf(entry.activationType) }
    var enabled by remember(entry.id) { mutableStateOf(entry.enabled) }
    // Save is disabled from the first tap on, so repeated taps can't start a second save.
    var saving by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (isEditMode) R.string.lorebook_entry_edit else R.string.lorebook_entry_add)) },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.lorebook_entry_name)) },
                    placeholder = { Text(stringResource(R.string.lorebook_entry_name_placeholder)) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = prompt,
                    onValueChange = { prompt = it },
                    label = { Text(stringResource(R.string.lorebook_entry_prompt)) },
                    placeholder = { Text(stringResource(R.string.lorebook_entry_prompt_placeholder)) },
                    minLines = 3,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.lorebook_entry_activation_type), Modifier.weight(1f))
                    Select(
                        options = LorebookActivationType.entries,
                        selectedOption = activation,
                        onOptionSelected = { activation = it },
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.setting_provider_page_enable), Modifier.weight(1f))
                    HapticSwitch(checked = enabled, onCheckedChange = { enabled = it })
                }
            }
        },
        confirmButton = {
            TextButton(enabled = !saving, onClick = {
                saving = true
                scope.launch {
                    // The book is read again from the newest settings, so entries changed since
                    // the dialog opened are kept. The captured book is used if it is no longer
                    // found.
                    val current = settingsState.value.lorebooks.find { it.id == lorebook.id } ?: lorebook
                    // The name is trimmed but the prompt is passed as typed, so leading or
                    // trailing blank lines in a prompt are kept.
                    saveLorebookEntry(
                        entry.copy(name = name.trim(), prompt = prompt, activationType = activation, enabled = enabled),
                        embeddingService, toaster, isEditMode, current, settingsState, vm, lorebook,
                    )
                    // Runs only after saveLorebookEntry returns, so the dialog stays open with
                    // Save disabled for the whole save.
                    onDismiss()
                }
            }) { Text(stringResource(R.string.save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** An entry's card with an on/off switch; [dragHandle] sits at its end. */
@Composable
internal fun EntryCard(
    entry: LorebookEntry,
    index: Int,
    onClick: () -> Unit,
    onToggle: (Boolean) -> Unit,
    dragHandle: @Composable () -> Unit,
) {
    // Delegates to the four-argument EntryCard, with the switch placed before the drag handle in
    // its trailing slot.
    EntryCard(entry = entry, index = index, onEdit = onClick) {
        HapticSwitch(checked = entry.enabled, onCheckedChange = onToggle)
        dragHandle()
    }
}

/** An entry's card: its number, name, activation and the start of its prompt; tapping edits it. */
@Composable
internal fun EntryCard(entry: LorebookEntry, index: Int, onEdit: () -> Unit, trailing: @Composable () -> Unit) {
    Surface(onClick = onEdit, color = MaterialTheme.colorScheme.surfaceContainerHigh, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The number is index exactly as passed, so index 0 renders as "0. " followed by
                // the name.
                Text(
                    text = "$index. " + entry.name.ifEmpty { stringResource(R.string.lorebook_entry_unnamed) },
                    style = MaterialTheme.typography.titleMedium,
                )
                // Shows the enum constant's name, not a localized label.
                Text(entry.activationType.name, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                // A blank prompt hides this line; any other prompt shows at most two lines.
                if (entry.prompt.isNotBlank()) Text(entry.prompt, style = MaterialTheme.typography.bodySmall, maxLines = 2)
            }
            trailing()
        }
    }
}

/** The entry row the detail list shows: swipe to delete, drag handle while unfiltered. */
@Composable
internal fun sh.calvin.reorderable.ReorderableCollectionItemScope.SettingLorebookEntryContent(
    entry: LorebookEntry,
    vm: SettingVM,
    settings: androidx.compose.runtime.State<me.quanebex.rikkahub.data.datastore.Settings>,
    lorebook: Lorebook,
    toaster: me.quanebex.rikkahub.ui.components.ui.AppToasterState,
    context: android.content.Context,
    index: Int,
    position: ItemPosition,
    yOffsetPx: Float,
    draggingIndex: androidx.compose.runtime.MutableState<Int>,
    dragOffset: androidx.compose.runtime.MutableState<Float>,
    isUnlocked: androidx.compose.runtime.MutableState<Boolean>,
    editingEntry: androidx.compose.runtime.MutableState<LorebookEntry?>,
    isFiltering: Boolean,
    haptics: me.quanebex.rikkahub.ui.hooks.PremiumHaptics,
) {
    // Forwards every parameter to ReorderableLorebookItem in the same order, with false as a
    // leading argument.
    ReorderableLorebookItem(
        false, entry, vm, settings, lorebook, toaster, context, index, position, yOffsetPx,
        draggingIndex, dragOffset, isUnlocked, editingEntry, isFiltering, haptics,
    )
}
