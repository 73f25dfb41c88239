/*
 * The search services: which one searches (searchServiceSelected), the number of results, and the
 * list itself, where a service is added from a preset sheet, edited in a sheet, swiped away
 * (behind a confirm dialog) and reordered by its drag handle. The rows are built by
 * SettingSearchItemProvider and the pieces beside it; the order is written on every move.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.Select
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.search.SearchServiceOptions
import org.koin.androidx.compose.koinViewModel
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.rememberReorderableLazyListState

/** A kind of search service the add sheet offers, and how to make a fresh one of it. */
internal class SearchServicePreset(val name: String, val create: () -> SearchServiceOptions)

/**
 * Each preset's name is looked up with `getValue`, which throws if the class has no entry in
 * `TYPES`. This happens when the list is first used.
 */
internal val SEARCH_SERVICE_PRESETS = listOf(
    SearchServicePreset(SearchServiceOptions.TYPES.getValue(SearchServiceOptions.SearXNGOptions::class)) {
        SearchServiceOptions.SearXNGOptions()
    },
)

/**
 * Lists the search services, and lets the user add, edit, delete and reorder them. It also sets
 * which service is selected and the result count. Reordering changes a local list at once and
 * writes it to the store.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingSearchPage(vm: SettingVM = koinViewModel()) {
    // The callbacks below read `settingsState.value` when they run, not the `settings` snapshot
    // from this composition. That way they act on writes made since the last recomposition.
    val settingsState = vm.settings.collectAsStateWithLifecycle()
    val settings = settingsState.value
    val haptics = rememberPremiumHaptics()
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val lazyListState = rememberLazyListState()

    // The list as shown: moves change it at once and are then written; the store's list replaces it
    // whenever no row is being dragged.
    val services = remember { mutableStateListOf<SearchServiceOptions>() }
    // Moves are matched by row key, which is the service id. Keys not found in the local list are
    // ignored. The selected service is followed by id, so with [A, B, C] and A selected, dragging
    // A to the end gives [B, C, A] with selection 2.
    val reorderableState = rememberReorderableLazyListState(lazyListState) { from, to ->
        val fromIndex = services.indexOfFirst { it.id == from.key }
        val toIndex = services.indexOfFirst { it.id == to.key }
        if (fromIndex < 0 || toIndex < 0) return@rememberReorderableLazyListState
        val current = settingsState.value
        val selected = current.searchServices.getOrNull(current.searchServiceSelected)
        // Taking the item out first and then inserting at `toIndex` puts it exactly where the
        // target row was.
        services.add(toIndex, services.removeAt(fromIndex))
        vm.updateSettings(
            current.copy(
                searchServices = services.toList(),
                searchServiceSelected = services.indexOfFirst { it.id == selected?.id }.coerceAtLeast(0),
            )
        )
    }
    // Runs again when the stored list changes or a drag starts or ends. During a drag the local
    // order is left alone, so a store update mid-drag cannot undo the move. The stored list is
    // copied in once the drag ends.
    LaunchedEffect(settings.searchServices, reorderableState.isAnyItemDragging) {
        if (!reorderableState.isAnyItemDragging) {
            services.clear()
            services.addAll(settings.searchServices)
        }
    }

    // These states are only created here. The rows change them through
    // `SettingSearchItemProvider`, and this page reads only `serviceToDelete`, `showDeleteDialog`
    // and `editingService`.
    val draggingIndex = remember { mutableStateOf(-1) }
    val neighborsUnlocked = remember { mutableStateOf(false) }
    val dragOffset = remember { mutableFloatStateOf(0f) }
    val isUnlocked = remember { mutableStateOf(false) }
    val serviceToDelete = remember { mutableStateOf<SearchServiceOptions?>(null) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val editingService = remember { mutableStateOf<SearchServiceOptions?>(null) }
    val showAddSheet = remember { mutableStateOf(false) }

    SettingScaffold(
        title = stringResource(R.string.setting_page_search_title),
        state = lazyListState,
        actions = {
            IconButton(onClick = { showAddSheet.value = true }) {
                Icon(Icons.Rounded.Add, stringResource(R.string.setting_page_search_add_provider))
            }
        },
    ) {
        item {
            SettingsGroup(title = stringResource(R.string.setting_page_search_common_options)) {
                SettingGroupItem(
                    title = stringResource(R.string.setting_page_search_service),
                    trailing = {
                        Select(
                            options = settings.searchServices.indices.toList(),
                            selectedOption = settings.searchServiceSelected,
                            onOptionSelected = { vm.updateSettings(settings.copy(searchServiceSelected = it)) },
                            optionToString = { "${it + 1}. ${settings.searchServices[it].typeName()}" },
                        )
                    },
                )
                SettingGroupItem(
                    title = stringResource(R.string.setting_page_search_result_size),
                    trailing = {
                        Select(
                            options = listOf(5, 10, 20, 30),
                            selectedOption = settings.searchCommonOptions.resultSize,
                            onOptionSelected = {
                                vm.updateSettings(settings.copy(searchCommonOptions = settings.searchCommonOptions.copy(resultSize = it)))
                            },
                        )
                    },
                )
            }
            Text(
                text = stringResource(R.string.setting_page_search_providers),
                modifier = Modifier.padding(start = 28.dp, top = 8.dp, bottom = 8.dp),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        // A single snapshot is given to every row so that they all see the same list. The `key`
        // must be the service id, because the reorder callback matches `from.key` and `to.key`
        // against ids.
        val items = services.toList()
        // The provider builds the row and is then called with this item scope and index.
        // `canDelete` is false when only one service is left.
        itemsIndexed(items, key = { _, service -> service.id }) { index, _ ->
            SettingSearchItemProvider(
                    items = items,
                    density = density,
                    reorderableState = reorderableState,
                    settings = settingsState,
                    draggingIndex = draggingIndex,
                    neighborsUnlocked = neighborsUnlocked,
                    dragOffset = dragOffset,
                    isUnlocked = isUnlocked,
                    canDelete = items.size > 1,
                    serviceToDelete = serviceToDelete,
                    showDeleteDialog = showDeleteDialog,
                    haptics = haptics,
                    editingService = editingService,
                )(this, index)
        }
    }

    // The size check is repeated against the current settings, so the last service can never be
    // deleted even if the dialog was opened earlier.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text(stringResource(R.string.setting_page_search_delete_provider)) },
            confirmButton = {
                TextButton(onClick = {
                    val target = serviceToDelete.value
                    val current = settingsState.value
                    if (target != null && current.searchServices.size > 1) {
                        val list = current.searchServices.filterNot { it.id == target.id }
                        // The selection follows the selected service by object. With [A, B, C], C
                        // selected and A deleted, the result is [B, C] with selection 1. Deleting
                        // the selected service itself gives -1, which becomes 0.
                        val selected = current.searchServices.getOrNull(current.searchServiceSelected)
                        vm.updateSettings(
                            current.copy(searchServices = list, searchServiceSelected = list.indexOf(selected).coerceAtLeast(0))
                        )
                    }
                    serviceToDelete.value = null
                    showDeleteDialog.value = false
                }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) { Text(stringResource(R.string.cancel)) }
            },
        )
    }

    // Adding a service appends a fresh one from its preset and leaves the selection unchanged. The
    // sheet closes through `AddSearchServiceClick`.
    if (showAddSheet.value) {
        ModalBottomSheet(onDismissRequest = { showAddSheet.value = false }) {
            LazyColumn(Modifier.padding(16.dp)) {
                val addItem = AddSearchServiceItem(
                    items = SEARCH_SERVICE_PRESETS,
                    filteredPresets = SEARCH_SERVICE_PRESETS,
                    haptics = haptics,
                    onAdd = { preset ->
                        val current = settingsState.value
                        vm.updateSettings(current.copy(searchServices = current.searchServices + preset.create()))
                    },
                    showBottomSheetState = showAddSheet,
                )
                // One row per preset, each built by `addItem` with this item scope and its index.
                items(SEARCH_SERVICE_PRESETS.size) { index -> addItem(this, index) }
            }
        }
    }

    // The URL draft is keyed by the service id. Only SearXNG services have a URL and show the
    // field; any other kind starts with an empty draft.
    editingService.value?.let { service ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val hide = remember(sheetState) { SettingSearchHideSheetAction(sheetState, editingService) }
        var url by remember(service.id) { mutableStateOf((service as? SearchServiceOptions.SearXNGOptions)?.url.orEmpty()) }
        ModalBottomSheet(onDismissRequest = { editingService.value = null }, sheetState = sheetState) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text(service.typeName(), style = MaterialTheme.typography.titleMedium)
                if (service is SearchServiceOptions.SearXNGOptions) {
                    OutlinedTextField(
                        value = url,
                        onValueChange = { url = it },
                        label = { Text("URL") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Replaces the service with the same id, with its URL trimmed. The sheet is hidden
                // afterwards from a coroutine.
                Button(
                    onClick = {
                        val current = settingsState.value
                        val updated = when (service) {
                            is SearchServiceOptions.SearXNGOptions -> service.copy(url = url.trim())
                        }
                        vm.updateSettings(current.copy(searchServices = current.searchServices.map { if (it.id == service.id) updated else it }))
                        scope.launch { hide() }
                    },
                    modifier = Modifier.padding(top = 8.dp),
                ) { Text(stringResource(R.string.save)) }
            }
        }
    }
}

/**
 * Uses the name from `TYPES` when there is one, then the class's simple name, then an empty
 * string.
 */
private fun SearchServiceOptions.typeName(): String = SearchServiceOptions.TYPES[this::class] ?: this::class.simpleName.orEmpty()

/** Tapping a preset in the add sheet: a Pop haptic, the preset is added, the sheet closes. */
internal class AddSearchServiceClick(
    private val haptics: PremiumHaptics,
    private val preset: SearchServicePreset,
    private val onAdd: (SearchServicePreset) -> Unit,
    private val showBottomSheetState: MutableState<Boolean>,
) : () -> Unit {
    // The preset is added before the sheet is closed, and the haptic plays first of all.
    override fun invoke() {
        haptics.perform(HapticPattern.Pop)
        onAdd(preset)
        showBottomSheetState.value = false
    }
}

@Composable
internal fun AddSearchServiceContent(preset: SearchServicePreset) {
    Text(preset.name, modifier = Modifier.padding(20.dp), style = MaterialTheme.typography.bodyLarge)
}

/** One service row: its kind and address; a tap opens the edit sheet, the handle reorders. */
@Composable
internal fun SearchServiceItemContent(
    service: SearchServiceOptions,
    haptics: PremiumHaptics,
    onEdit: () -> Unit,
    dragHandle: @Composable () -> Unit,
) {
    // The Tick haptic plays before `onEdit` runs.
    Surface(
        onClick = {
            haptics.perform(HapticPattern.Tick)
            onEdit()
        },
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(service.typeName(), style = MaterialTheme.typography.bodyLarge)
                // Only SearXNG services have a URL line, and it is left out when the URL is blank.
                val url = (service as? SearchServiceOptions.SearXNGOptions)?.url.orEmpty()
                if (url.isNotBlank()) Text(url, style = MaterialTheme.typography.bodySmall)
            }
            // The handle comes from the caller and sits at the end of the row, after the text
            // column.
            dragHandle()
        }
    }
}

/** A swipe that asks to delete [service]: it becomes the target and the confirm dialog opens. */
internal fun SettingSearchDeleteClick(
    service: SearchServiceOptions,
    serviceToDelete: MutableState<SearchServiceOptions?>,
    showDeleteDialog: MutableState<Boolean>,
): () -> Unit = DeleteServiceClick(service, serviceToDelete, showDeleteDialog)

/**
 * Wraps the row index and the shared drag states into a `DragUpdate`, returned as a plain
 * two-argument function.
 */
internal fun SettingSearchDragHandler(
    index: Int,
    draggingIndex: MutableState<Int>,
    dragOffset: androidx.compose.runtime.MutableFloatState,
    isUnlocked: MutableState<Boolean>,
): (Float, Boolean) -> Unit = DragUpdate(index, draggingIndex, dragOffset, isUnlocked)

/**
 * Wraps the row index and the shared drag states into a `DragReset`, returned as a plain function.
 */
internal fun SettingSearchDragEnd(
    index: Int,
    draggingIndex: MutableState<Int>,
    dragOffset: androidx.compose.runtime.MutableFloatState,
): () -> Unit = DragReset(index, draggingIndex, dragOffset)

internal fun SettingSearchItemContent(
    service: SearchServiceOptions,
    haptics: PremiumHaptics,
    editingService: MutableState<SearchServiceOptions?>,
    scope: ReorderableCollectionItemScope,
): @Composable (Shape) -> Unit {
    // The content object is built once per call to this function. The lambda returned only
    // forwards the shape to it.
    val content = ServiceItemContent(service, haptics, editingService, scope)
    return { shape -> content.invoke(shape) }
}
