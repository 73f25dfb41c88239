/*
 * The modes: named prompts a conversation can switch on. Each mode is a card (ModeCard) in a
 * reorderable list, swiped away with an undo toast (ItemsIndexedContent and the pieces beside it),
 * and added or edited in a dialog of name, prompt and whether new conversations start with it on.
 * scrollToModeId, from the route, brings one mode into view when the page opens. The fixed pieces
 * are the lambda_ values of SettingModesPage.kt.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Mode
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import org.koin.androidx.compose.koinViewModel
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * The modes page. scrollToModeId is matched against each mode id's toString(), and vm both
 * supplies the settings the modes live in and saves them.
 */
@Composable
fun SettingModesPage(scrollToModeId: String? = null, vm: SettingVM = koinViewModel()) {
    // This is kept as State rather than destructured with by, so the reorder callback and the
    // dialog can read .value at the moment they run instead of a value captured at composition.
    val settingsState = vm.settings.collectAsStateWithLifecycle()
    val settings = settingsState.value
    val toaster = LocalToaster.current
    val context = LocalContext.current
    val haptics = rememberPremiumHaptics()
    val lazyListState = rememberLazyListState()
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    // null means no dialog is shown. A fresh Mode() whose id is not yet in settings.modes means
    // adding, and a mode taken from the list means editing that one.
    val editingMode = remember { mutableStateOf<Mode?>(null) }
    // -1 stands for no row being dragged. This and the two states below are handed to every row's
    // content, and since the state holds a single index, only one row at a time is tracked as
    // dragged.
    val draggingIndex = remember { mutableStateOf(-1) }
    val isUnlocked = remember { mutableStateOf(false) }
    val dragOffset = remember { mutableStateOf(0f) }

    // Called for each step of a drag with the two items' keys, which are mode ids (see the key in
    // itemsIndexed). Modes are looked up by id rather than by list position because the
    // description and empty cards come before them in the list. Example: with modes [a, b, c, d],
    // dragging d onto b gives fromIndex 3 and toIndex 1, and removeAt then add yields [a, d, b,
    // c].
    val reorderableState = rememberReorderableLazyListState(lazyListState) { from, to ->
        val current = settingsState.value
        val fromIndex = current.modes.indexOfFirst { it.id == from.key }
        val toIndex = current.modes.indexOfFirst { it.id == to.key }
        // A key that matches no mode id gives -1, and the move is then dropped, leaving the
        // settings as they are.
        if (fromIndex >= 0 && toIndex >= 0) {
            val modes = current.modes.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
            // The reordered list is saved through the view model straight away, and the rows on
            // screen follow from settings.modes.
            vm.updateSettings(current.copy(modes = modes))
        }
    }

    // Once the modes are read, the one the route names is scrolled to (the description card is item 0).
    var scrolled by remember { mutableStateOf(false) }
    // Runs again whenever settings.init or the modes list changes, so a route that opens before
    // the modes are read still scrolls once they arrive.
    LaunchedEffect(settings.init, settings.modes) {
        // scrolled makes this a one-time jump, so later edits or reorders that change
        // settings.modes do not pull the list back to the routed mode.
        if (scrolled || settings.init || scrollToModeId == null) return@LaunchedEffect
        val index = settings.modes.indexOfFirst { it.id.toString() == scrollToModeId }
        if (index >= 0) scrollToNextMode(lazyListState, index)
        // Set even when no mode has that id, so an unknown id ends the search instead of being
        // retried on every change.
        scrolled = true
    }

    // nestedScroll hands the list's scrolling to the top bar's exitUntilCollapsed behaviour. The
    // add action puts a fresh Mode() into editingMode, which opens the dialog in its add form.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.prompt_injections_page_modes),
                scrollBehavior = scrollBehavior,
                navigationIcon = modesBackButton,
                actions = { IconButton(onClick = { editingMode.value = Mode() }, content = addModeIcon) },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            state = lazyListState,
            contentPadding = innerPadding,
        ) {
            // Item order: the description card first, the empty card only while there are no
            // modes, then one row per mode.
            item(content = modesDescriptionCardItem)
            if (settings.modes.isEmpty()) {
                item(content = modesEmptyCardItem)
            }
            // Built once per composition of the list and shared by every row, and each row passes
            // only its own index to it.
            val content = ItemsIndexedContent(
                settings.modes, reorderableState, settingsState, draggingIndex, isUnlocked, dragOffset,
                vm, toaster, context, editingMode, haptics,
            )
            // Using mode.id as the key keeps each row's state with its mode across reorders, and
            // it is the key the reorder callback above matches against mode ids.
            itemsIndexed(settings.modes, key = { _, mode -> mode.id }) { index, _ -> content(this, index) }
        }
    }

    // The dialog sits outside the Scaffold and shows for as long as editingMode holds a mode. It
    // receives the current settings value, so a save builds on the latest list.
    editingMode.value?.let { mode -> ModeEditDialog(mode, editingMode, vm, settingsState.value) }
}

/**
 * Edits are held in local state and written into settings only on save. Dismissing or cancelling
 * just clears editingMode, so the typed values are dropped.
 */
@Composable
private fun ModeEditDialog(mode: Mode, editingMode: MutableState<Mode?>, vm: SettingVM, settings: me.quanebex.rikkahub.data.datastore.Settings) {
    // Keyed on the mode id, so opening a different mode starts from that mode's values, while
    // recompositions for the same mode keep what has been typed.
    var name by remember(mode.id) { mutableStateOf(mode.name) }
    var prompt by remember(mode.id) { mutableStateOf(mode.prompt) }
    var defaultEnabled by remember(mode.id) { mutableStateOf(mode.defaultEnabled) }
    // One test, whether the id is already in settings.modes, picks both the title (edit or add)
    // and, on save, whether to replace or append. Example: editing b in [a, b, c] maps b to the
    // updated copy and keeps it second, while a new mode is appended, giving [a, b, c, new].
    AlertDialog(
        onDismissRequest = { editingMode.value = null },
        title = { Text(stringResource(if (settings.modes.any { it.id == mode.id }) R.string.modes_page_edit_mode else R.string.modes_page_add_mode)) },
        text = {
            Column {
                // The name is trimmed on save, so leading and trailing spaces never reach the
                // card. An empty name is still saved, and the card then shows the unnamed text.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = modeNameLabel,
                    placeholder = modeNamePlaceholder,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Unlike the name, the prompt is saved exactly as typed.
                OutlinedTextField(
                    value = prompt,
                    onValueChange = { prompt = it },
                    label = modePromptLabel,
                    placeholder = modePromptPlaceholder,
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
                // weight(1f) lets the label column take the width that is left, which pushes the
                // switch to the end of the row.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        modeDefaultEnabledLabel()
                        modeDefaultEnabledDescription()
                    }
                    // Flipping the switch only changes local state; defaultEnabled reaches the
                    // settings together with the name and prompt on save.
                    HapticSwitch(checked = defaultEnabled, onCheckedChange = { defaultEnabled = it })
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val updated = mode.copy(name = name.trim(), prompt = prompt, defaultEnabled = defaultEnabled)
                val modes = if (settings.modes.any { it.id == mode.id }) settings.modes.map { if (it.id == mode.id) updated else it }
                else settings.modes + updated
                vm.updateSettings(settings.copy(modes = modes))
                editingMode.value = null
            }, content = modeSaveLabel)
        },
        dismissButton = { TextButton(onClick = { editingMode.value = null }, content = modeCancelLabel) },
    )
}

/** A mode's card: its number and name over the start of its prompt; tapping it opens the editor. */
@Composable
internal fun ModeCard(mode: Mode, index: Int, onEditMode: () -> Unit, actions: @Composable () -> Unit) {
    // The Surface's onClick makes the whole card the tap target. The Row has no end padding, so
    // whatever actions draws sits at the card's edge.
    Surface(onClick = onEditMode, color = MaterialTheme.colorScheme.surfaceContainerHigh, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // index is printed as given, so the caller decides whether numbering starts at 0
                // or 1. ifEmpty catches only an empty name, not one made of spaces.
                Text(
                    text = "$index. " + mode.name.ifEmpty { stringResource(R.string.modes_page_unnamed) },
                    style = MaterialTheme.typography.titleMedium,
                )
                // A blank prompt drops the second line entirely; otherwise at most two lines of
                // the prompt are shown.
                if (mode.prompt.isNotBlank()) {
                    Text(mode.prompt, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                }
            }
            // Placed after the weighted column, so the actions keep their own width and the text
            // narrows around them.
            actions()
        }
    }
}

/** Tapping a mode card: that mode goes into the editor. */
internal class EditModeClick(private val editingMode: MutableState<Mode?>, private val mode: Mode) : () -> Unit {
    /**
     * Opens the mode captured when this object was built, so the editor shows that snapshot rather
     * than any later version in settings.
     */
    override fun invoke() {
        editingMode.value = mode
    }
}

/** The drag handle's own click does nothing; it only serves the long press. */
internal fun ModeCardIconClick(): () -> Unit = DoNothing

/**
 * Returns a PopHapticOnDrag over the given haptics, typed as the (Offset) -> Unit a drag-start
 * handler takes.
 */
internal fun HapticDragStartCallback(haptics: PremiumHaptics): (Offset) -> Unit = PopHapticOnDrag(haptics)

/**
 * The matching stop callback: a ThudHapticAction over the same haptics.
 */
internal fun HapticDragStopCallback(haptics: PremiumHaptics): () -> Unit = ThudHapticAction(haptics)

/** A swipe of the mode at [index]: it becomes the dragged row, with its offset and unlock state. */
internal fun DragOffsetChange(
    index: Int,
    draggingIndex: MutableState<Int>,
    dragOffset: MutableState<Float>,
    isUnlocked: MutableState<Boolean>,
): (Float, Boolean) -> Unit = DragStateUpdate(index, draggingIndex, dragOffset, isUnlocked)

/** The end of a mode's swipe, for the plain Float state the modes list keeps (the class takes a MutableFloatState). */
internal fun DragReset(index: Int, draggingIndex: MutableState<Int>, dragOffset: MutableState<Float>): () -> Unit =
    ResetDragAction(index, draggingIndex, dragOffset)
