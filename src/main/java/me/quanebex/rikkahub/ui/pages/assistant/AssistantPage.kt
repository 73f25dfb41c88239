/*
 * The assistant list: every assistant of the settings, in their order. A row opens the
 * assistant's detail page, its handle drags it to a new place (saved on drop), the copy button
 * adds a copy and a swipe deletes it with an undo toast. The add button opens the creation sheet,
 * whose import buttons read an assistant file (asking through ImportConfigDialog what to take
 * when it carries memory, lorebooks or unknown models) or open the Doubao import.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.ui.components.FullscreenLoadingOverlay
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import me.quanebex.rikkahub.ui.hooks.useEditState
import me.quanebex.rikkahub.ui.pages.home.AssistantDeleteAction
import me.quanebex.rikkahub.ui.pages.home.CopyAssistantAction
import me.quanebex.rikkahub.ui.pages.home.importAgent
import me.quanebex.rikkahub.utils.AssistantExportImport
import org.koin.compose.viewmodel.koinViewModel
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * All rows come from settings.assistants. Adding, copying, deleting, reordering and importing all
 * go through the view model. The two import stages, file read and then the config dialog, share
 * pendingImport and isImporting.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantPage(vm: AssistantVM = koinViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    val toaster = LocalToaster.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Haptics follow the settings' UI haptics switch that is passed in, rather than the
    // composition-local default.
    val haptics = rememberPremiumHaptics(settings.displaySetting.enableUIHaptics)

    // This holds an import result that still needs the user's choices; while it is non-null,
    // ImportConfigDialog is shown.
    val pendingImport = remember { mutableStateOf<AssistantExportImport.ImportResult.Configurable?>(null) }
    // This flag is true while the second import stage runs and drives the full-screen loading
    // overlay.
    val isImporting = remember { mutableStateOf(false) }
    // Messages are resolved here in composition because importAgent runs in a coroutine, where the
    // composable stringResource cannot be called.
    val msgImported = stringResource(R.string.assistant_importer_imported_successfully)
    val msgImportFailed = stringResource(R.string.assistant_importer_import_failed_with_message)
    val msgImportError = stringResource(R.string.assistant_importer_import_error_with_message)
    // OpenDocument returns null when the picker is cancelled, and that case is ignored.
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // pendingImport is handed to the first stage; once it holds a result, the config
            // dialog below opens.
            scope.launch { importAgent(uri, context, vm, toaster, msgImported, msgImportFailed, msgImportError, pendingImport) }
        }
    }
    // The assistant confirmed in the creation sheet is added through the view model.
    val editState = useEditState<Assistant> { vm.addAssistant(it) }

    val assistants = settings.assistants
    val lazyListState = rememberLazyListState()
    // Each move reads the latest settings from the view model instead of the composed snapshot, so
    // consecutive moves build on each other. Example: moving 0 to 2 in [A,B,C] gives [B,C,A].
    // Out-of-range indexes are ignored.
    val reorderState = rememberReorderableLazyListState(lazyListState) { from, to ->
        val list = vm.settings.value.assistants.toMutableList()
        if (from.index in list.indices && to.index in list.indices) {
            list.add(to.index, list.removeAt(from.index))
            vm.updateSettings(vm.settings.value.copy(assistants = list))
        }
    }
    // The large title collapses as the list scrolls up; the nestedScroll modifier on the Scaffold
    // connects it to the list.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.assistant_page_title),
                scrollBehavior = scrollBehavior,
                navigationIcon = AssistantPageSingletons.backButton,
                actions = {
                    IconButton(onClick = { navController.navigate(Screen.AssistantSearch) }, content = AssistantPageSingletons.searchIcon)
                    IconButton(onClick = { editState.open(Assistant()) }, content = AssistantPageSingletons.addIcon)
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            state = lazyListState,
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Rows are keyed by assistant id, and ReorderableItem uses the same key so the reorder
            // state can find the dragged row.
            itemsIndexed(assistants, key = { _, it -> it.id }) { index, assistant ->
                ReorderableItem(reorderState, key = assistant.id) {
                    // The position goes to the swipe container, which hands the content its shape:
                    // ONLY for a single assistant, otherwise chosen by index. Example: with 3
                    // assistants, index 0 is FIRST, 1 is MIDDLE and 2 is LAST.
                    val position = when {
                        assistants.size == 1 -> ItemPosition.ONLY
                        index == 0 -> ItemPosition.FIRST
                        index == assistants.lastIndex -> ItemPosition.LAST
                        else -> ItemPosition.MIDDLE
                    }
                    // Swipe-delete is disabled when only one assistant remains, so this list
                    // cannot be emptied from here. The delete and copy actions are remembered per
                    // assistant.
                    PhysicsSwipeToDelete(
                        modifier = Modifier.fillMaxWidth(),
                        onDelete = remember(assistant) { AssistantDeleteAction(vm, assistant, toaster, context) },
                        enabled = assistants.size > 1,
                        position = position,
                    ) { shape ->
                        Surface(shape = shape, color = MaterialTheme.colorScheme.surfaceContainerLow) {
                            // Tapping a row opens the detail page with the id as a string. The
                            // handle's onClick is empty; only a long press starts a drag, with Pop
                            // at pick-up and Thud at drop.
                            AssistantRow(
                                assistant = assistant,
                                onClick = { navController.navigate(Screen.AssistantDetail(assistant.id.toString())) },
                                onCopy = remember(assistant) { CopyAssistantAction(vm, assistant) },
                                dragHandle = {
                                    IconButton(
                                        onClick = {},
                                        modifier = Modifier.longPressDraggableHandle(
                                            onDragStarted = { haptics.dragStartHaptics() },
                                            onDragStopped = { haptics.dragStopHaptics() },
                                        ),
                                        content = AssistantPageSingletons.dragIndicatorIcon,
                                    )
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    // Each import button dismisses the sheet before handing off, so it does not stay open behind
    // the picker or the import page. The picker accepts any MIME type.
    AssistantCreationSheet(
        state = editState,
        onImport = {
            editState.dismiss()
            fileLauncher.launch(arrayOf("*/*"))
        },
        onImportDoubao = {
            editState.dismiss()
            navController.navigate(Screen.AssistantImportDoubao)
        },
    )

    // In the second stage, the dialog asks which parts to import. Confirming clears pendingImport
    // first so the dialog closes, then runs the import with the chosen flags.
    pendingImport.value?.let { result ->
        ImportConfigDialog(
            onDismiss = { pendingImport.value = null },
            hasMemories = result.hasMemories,
            hasLorebooks = result.hasLorebooks,
            missingModels = result.missingModels,
            onConfirm = { importMemories, importLorebooks ->
                pendingImport.value = null
                scope.launch {
                    // isImporting is passed in so this stage can switch the loading overlay on and
                    // off.
                    importAgent(result, context, importMemories, importLorebooks, vm, toaster, msgImported, isImporting)
                }
            },
        )
    }

    // The overlay covers the screen only while isImporting is true.
    FullscreenLoadingOverlay(
        visible = isImporting.value,
        icon = Icons.Rounded.PersonAdd,
        text = stringResource(R.string.import_config_importing),
    )
}

/**
 * The copy button and drag handle appear only when their parameters are given. Since both default
 * to null, other screens in the module can reuse this as a plain tappable row.
 */
@Composable
internal fun AssistantRow(
    assistant: Assistant,
    onClick: () -> Unit,
    onCopy: (() -> Unit)? = null,
    dragHandle: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UIAvatar(name = assistant.name, value = assistant.avatar, modifier = Modifier.size(40.dp), shape = RoundedCornerShape(8.dp))
        Spacer(Modifier.width(12.dp))
        Box(Modifier.weight(1f)) {
            // A blank name shows the unnamed label instead, on one line and cut with an ellipsis.
            Text(
                text = assistant.name.ifBlank { stringResource(R.string.assistant_page_unnamed) },
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        onCopy?.let {
            IconButton(onClick = it) { Icon(Icons.Rounded.ContentCopy, stringResource(R.string.copy)) }
        }
        dragHandle?.invoke()
    }
}
