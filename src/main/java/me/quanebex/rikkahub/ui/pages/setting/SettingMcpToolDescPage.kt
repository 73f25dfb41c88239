/*
 * Shows a settings screen for tool descriptions grouped by server, where the user can search,
 * filter by server, edit each description, ask for a simplified version of one tool or a batch of
 * tools, and reset a description. All data comes from the view model's uiState. The page itself
 * keeps only a snackbar host, the app bar scroll behaviour and the key of the item waiting for
 * reset confirmation. Every user action goes to a view-model method. Three dialogs appear whenever
 * state.singlePreview, state.batchResults or the local reset key is set, and errors arrive as a
 * nullable errorEvent that is shown once and then consumed.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.InlineSpinner
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.Tag
import me.quanebex.rikkahub.ui.components.ui.TagType
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * Builds the whole screen from one state snapshot, so any change in uiState recomposes the list
 * and the dialogs together; the dialogs are placed after the Scaffold so they draw over it.
 */
@Composable
fun SettingMcpToolDescPage(vm: McpToolDescVM = koinViewModel()) {
    val state by vm.uiState.collectAsStateWithLifecycle()
    val errorEvent by vm.errorEvent.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    // Key of the item whose reset confirmation is open, with null meaning no dialog. It is held
    // with remember, so it lives only as long as this composition and is not stored in the view
    // model.
    var editingKey by remember { mutableStateOf<String?>(null) }

    // Keyed on the event value, so the effect restarts for each new error. showSnackbar suspends
    // until the snackbar closes, so consumeError runs only after the message has been shown.
    LaunchedEffect(errorEvent) {
        errorEvent?.let { event ->
            snackbarHostState.showSnackbar(event)
            vm.consumeError()
        }
    }

    // Recomputed only when the items, the selected server or the query change. A null server id
    // keeps every server. The trimmed keyword is matched without case against the tool name and
    // the current edited text. For example, a query of "  read " becomes "read" and matches a tool
    // named "ReadFile".
    val filteredItems = remember(state.items, state.selectedServerId, state.searchQuery) {
        val keyword = state.searchQuery.trim()
        state.items.filter { item ->
            (state.selectedServerId == null || item.serverId == state.selectedServerId) &&
                (
                    keyword.isBlank() ||
                        item.tool.name.contains(keyword, ignoreCase = true) ||
                        item.editContent.contains(keyword, ignoreCase = true)
                    )
        }
    }

    // nestedScroll feeds list scrolling into the collapsing top bar, and imePadding keeps the list
    // clear of the keyboard while a description is being edited.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.mcp_tool_desc_page_title),
                scrollBehavior = scrollBehavior,
                navigationIcon = {},
                actions = {
                    McpToolDescTopBarActions(
                        state = state,
                        onToggleBatchMode = vm::setBatchSelectionMode,
                        onStartBatch = vm::startBatchSimplify,
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        if (state.items.isEmpty()) {
            // Shown only when the unfiltered list is empty. If search or a server filter hides
            // every item, the hint card, search field and chips stay visible above an empty list.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.mcp_tool_desc_empty))
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
            ) {
                // Static guidance card placed above the search field; it does not react to state.
                McpToolDescHintCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                )

                // The field shows state.searchQuery and sends each keystroke to the view model, so
                // the text and the filter both follow the state flow rather than local state.
                OutlinedTextField(
                    value = state.searchQuery,
                    onValueChange = vm::updateSearchQuery,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    placeholder = { Text(stringResource(R.string.mcp_tool_desc_search_hint)) },
                    singleLine = true,
                    shape = AppShapes.buttonPill,
                )

                // Chips are built from all items, not the filtered ones, so a server's chip stays
                // visible even when the search hides all of its tools.
                McpToolDescServerFilterRow(
                    items = state.items,
                    selectedServerId = state.selectedServerId,
                    onSelect = vm::selectServer,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                )

                // A single lazy list holds both the server headers and the tool cards, so every
                // key in it must be unique across the whole list.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // groupBy keeps servers in the order they first appear and keeps each server's
                    // tools in their original order. Each group emits one header followed by its
                    // cards.
                    filteredItems
                        .groupBy { it.serverId }
                        .forEach { map ->
                            val serverId = map.key
                            // The header text comes from the first tool in the group, since all
                            // tools of a server carry that server's name.
                            val serverName = map.value.firstOrNull()?.serverName ?: ""
                            // The "header_" prefix sets header keys apart from the per-tool keys
                            // used for the cards below.
                            item(key = "header_$serverId") {
                                Text(
                                    text = serverName,
                                    modifier = Modifier.padding(top = 8.dp),
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.titleSmall,
                                )
                            }
                            // Cards are keyed by item.key, so each card's composition follows its
                            // tool when filtering or regrouping moves it.
                            items(
                                count = map.value.size,
                                key = { index -> map.value[index].key },
                            ) { index ->
                                val item = map.value[index]
                                // simplifying is forced true while any batch is running, which
                                // turns off every card's single-simplify button. Reset does not
                                // act straight away: it only records the key, which opens the
                                // confirmation dialog below.
                                McpToolDescItemCard(
                                    item = item,
                                    batchMode = state.batchSelectionMode,
                                    batchSelected = state.batchSelectedKeys.contains(item.key),
                                    simplifying = item.key in state.simplifyingKeys || state.batchRunning,
                                    onToggleSelect = { vm.toggleBatchSelect(item.key) },
                                    onEdit = { content -> vm.updateDescription(item, content) },
                                    onSimplify = { vm.simplifySingle(item) },
                                    onReset = { editingKey = item.key },
                                )
                            }
                        }
                }
            }
        }
    }

    // The dialog is shown while singlePreview is set, and its second element is the proposed text.
    // Dismissing it, either by tapping outside or by Cancel, calls dismissSinglePreview and
    // discards any local edits.
    state.singlePreview?.let { item ->
        val preview = item.second
        // Keyed on the preview text, so a new preview replaces any edits made to the previous one.
        // Until the user confirms, edits stay in this local state only.
        val previewContent = remember(preview) { mutableStateOf(preview) }
        // Apply first pushes the edited text to the view model and only then confirms, so the
        // confirmation acts on what the user typed rather than on the original preview.
        AlertDialog(
            onDismissRequest = vm::dismissSinglePreview,
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.updateSinglePreviewText(previewContent.value)
                        vm.confirmSinglePreview()
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    // Label of the confirm action that applies the previewed text.
                    Text(stringResource(R.string.mcp_tool_desc_single_apply))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = vm::dismissSinglePreview,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                ) {
                    // The cancel action does the same as tapping outside the dialog.
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.mcp_tool_desc_preview_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Explanatory line above the editable preview.
                    Text(
                        text = stringResource(R.string.mcp_tool_desc_preview_desc),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // A multi-line field from 3 to 10 lines, the same size limits as the per-tool
                    // editor on the cards.
                    OutlinedTextField(
                        value = previewContent.value,
                        onValueChange = { previewContent.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = false,
                        maxLines = 10,
                        minLines = 3,
                    )
                }
            },
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // The results dialog stays open as long as any result exists, including while the batch is
    // still running, so rows fill in as results arrive.
    if (state.batchResults.isNotEmpty()) {
        // Only successful results can be applied, so the button state and the count are both
        // worked out from this subset.
        val successResults = state.batchResults.filter { it.isSuccess }
        AlertDialog(
            onDismissRequest = {
                if (!state.batchRunning) {
                    // Tapping outside closes the dialog only when no batch is running; during a
                    // run it stays open.
                    vm.dismissBatchResults()
                }
            },
            confirmButton = {
                TextButton(
                    onClick = vm::applyBatchResults,
                    enabled = successResults.any { it.key in state.batchCheckedKeys },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    // Shows how many checked successes will be applied, using the same rule as the
                    // enabled check above.
                    Text(
                        stringResource(
                            R.string.mcp_tool_desc_batch_apply_selected,
                            successResults.count { it.key in state.batchCheckedKeys },
                        ),
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = vm::dismissBatchResults,
                    enabled = !state.batchRunning,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                ) {
                    // Cancel is turned off while running, which matches the guarded outside-tap
                    // dismissal.
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.mcp_tool_desc_batch_preview_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Explanatory line above the result list.
                    Text(
                        text = stringResource(R.string.mcp_tool_desc_batch_preview_desc),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The height cap keeps a long result list inside the dialog and makes it
                    // scroll instead of pushing the buttons off screen.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 420.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Rows are keyed by the result key, so a retried item keeps its row when
                        // its state changes.
                        items(
                            count = state.batchResults.size,
                            key = { index -> state.batchResults[index].key },
                        ) { index ->
                            val resultItem = state.batchResults[index]
                            // The running flag is passed down so retry buttons stay disabled until
                            // the current batch finishes.
                            McpBatchResultRow(
                                state = resultItem,
                                checked = resultItem.key in state.batchCheckedKeys,
                                running = state.batchRunning,
                                onToggle = { vm.toggleBatchChecked(resultItem.key) },
                                onRetry = { vm.retryBatchItem(resultItem) },
                            )
                        }
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // The target is looked up in the current items on every composition. The dialog shows only
    // while editingKey matches an existing item and disappears if that item is no longer listed.
    val resetTarget = editingKey?.let { key -> state.items.firstOrNull { item -> item.key == key } }
    if (resetTarget != null) {
        // Every way out of this dialog clears editingKey, so it closes whether the user confirms
        // or cancels.
        AlertDialog(
            onDismissRequest = { editingKey = null },
            confirmButton = {
                TextButton(onClick = {
                    vm.resetDescription(resetTarget)
                    editingKey = null
                }) {
                    // Confirm passes the whole item to resetDescription and then clears the key.
                    Text(stringResource(R.string.reset))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { editingKey = null },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                ) {
                    // Cancel only clears the local key and does not call the view model.
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.mcp_tool_desc_reset_confirm_title)) },
            text = { Text(stringResource(R.string.mcp_tool_desc_reset_confirm_text)) },
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Top bar actions with two modes. Outside batch mode there is one icon that turns batch selection
 * on. In batch mode there is a start button showing the selected count, plus a close icon that
 * turns it off.
 */
@Composable
private fun McpToolDescTopBarActions(
    state: McpToolDescUiState,
    onToggleBatchMode: (Boolean) -> Unit,
    onStartBatch: () -> Unit,
) {
    // Shown only while batch selection is active.
    if (state.batchSelectionMode) {
        // Starting is allowed only when no batch is running and at least one tool is selected,
        // which stops a second batch from starting over the first.
        TextButton(
            onClick = onStartBatch,
            enabled = !state.batchRunning && state.batchSelectedKeys.isNotEmpty(),
        ) {
            // The spinner appears inside the button for the length of a run.
            if (state.batchRunning) {
                InlineSpinner(size = 16.dp, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
            }
            // The selected count is formatted into the label and updates as tools are ticked.
            Text(
                stringResource(
                    R.string.mcp_tool_desc_batch_simplify_selected,
                    state.batchSelectedKeys.size,
                )
            )
        }
        // Passes false to the view model; whatever happens to the current selection is decided
        // there.
        IconButton(onClick = { onToggleBatchMode(false) }) {
            Icon(Icons.Rounded.Close, contentDescription = null)
        }
    } else {
        // Passes true, which switches the cards into checkbox mode.
        IconButton(onClick = { onToggleBatchMode(true) }) {
            Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, contentDescription = null)
        }
    }
}

/**
 * Static two-line guidance card whose padding and colours are fixed here. Its width is set by the
 * caller.
 */
@Composable
private fun McpToolDescHintCard(modifier: Modifier = Modifier) {
    // The card uses the same surfaceContainerHigh colour as the page's dialogs.
    Card(modifier = modifier, shape = AppShapes.cardMedium, colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh)) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(
                text = stringResource(R.string.mcp_tool_desc_hint_title),
                style = MaterialTheme.typography.titleSmall,
            )
            // A small gap between the hint title and its body text.
            Spacer(Modifier.height(6.dp))
            Text(
                text = stringResource(R.string.mcp_tool_desc_hint_body),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Row of filter chips: one leading chip for all servers, then one chip per distinct server.
 * Selecting a chip reports the chosen server id, or null for all.
 */
@Composable
private fun McpToolDescServerFilterRow(
    items: List<McpToolDescItem>,
    selectedServerId: Uuid?,
    onSelect: (Uuid?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // distinctBy keeps the first item for each server id, so each chip's label is the name carried
    // by that server's first tool. The list is rebuilt only when items change.
    val serverFilters = remember(items) {
        items
            .distinctBy { it.serverId }
            .map { item -> item.serverId to item.serverName }
    }

    LazyRow(modifier = modifier) {
        // This chip is selected when no server is chosen and sends null when tapped, which clears
        // the server filter.
        item {
            FilterChip(
                selected = selectedServerId == null,
                onClick = { onSelect(null) },
                label = { Text(stringResource(R.string.assistant_page_all_chats)) },
            )
        }
        // Keys are the server ids as strings, so a chip keeps its place when servers are added or
        // removed.
        items(
            count = serverFilters.size,
            key = { index -> serverFilters[index].first.toString() },
        ) { index ->
            val (serverId, serverName) = serverFilters[index]
            // Long server names are cut to one line with an ellipsis so the chip height stays
            // even.
            FilterChip(
                selected = selectedServerId == serverId,
                onClick = { onSelect(serverId) },
                label = {
                    Text(
                        text = serverName,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }
}

/**
 * One tool's card, holding its name, an editable description and simplify and reset actions. In
 * batch mode editing and both actions are turned off, and a checkbox for selection appears
 * instead.
 */
@Composable
internal fun McpToolDescItemCard(
    item: McpToolDescItem,
    batchMode: Boolean,
    batchSelected: Boolean,
    simplifying: Boolean,
    onToggleSelect: () -> Unit,
    onEdit: (String) -> Unit,
    onSimplify: () -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Cards use the cardLarge shape and surfaceContainerLow colour, which sets them apart from the
    // hint card above the list.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = AppShapes.cardLarge,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Header row: the selection checkbox or a small spacer, then the name column taking
            // the remaining width, then an optional tag.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox ignores the new value and just toggles, so the selection is held
                // only by the view model's set of keys.
                if (batchMode) {
                    Checkbox(
                        checked = batchSelected,
                        onCheckedChange = { onToggleSelect() },
                    )
                } else {
                    // Keeps a small left inset for the name when there is no checkbox.
                    Spacer(Modifier.width(4.dp))
                }
                // The weight lets the name column take the space left between the checkbox and the
                // tag.
                Column(modifier = Modifier.weight(1f)) {
                    // The tool name is shown as read-only text and can take up to two lines before
                    // it is cut with an ellipsis.
                    Text(
                        text = item.tool.name,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Small muted note placed under the tool name.
                    Text(
                        text = stringResource(R.string.mcp_tool_desc_readonly_name_hint),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                    )
                }
                // The tag appears only for items flagged isCustomized.
                if (item.isCustomized) {
                    Tag(type = TagType.INFO, content = { Text("自定义") })
                }
            }

            // Each keystroke goes straight to onEdit, which the page wires to updateDescription.
            // The field is turned off in batch mode so text cannot change while the tool may be
            // part of a batch.
            OutlinedTextField(
                value = item.editContent,
                onValueChange = onEdit,
                modifier = Modifier.fillMaxWidth(),
                enabled = !batchMode,
                singleLine = false,
                maxLines = 10,
                minLines = 3,
            )

            // Action row holding the simplify and reset buttons side by side.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Turned off while this card is simplifying, while any batch runs (the caller
                // folds that into simplifying), or while batch mode is on.
                OutlinedButton(
                    onClick = onSimplify,
                    enabled = !simplifying && !batchMode,
                ) {
                    // The spinner replaces no text; it appears before the label while the request
                    // is in progress.
                    if (simplifying) {
                        InlineSpinner(size = 16.dp, strokeWidth = 2.dp)
                        Spacer(Modifier.width(6.dp))
                    }
                    Text(stringResource(R.string.mcp_tool_desc_simplify_btn))
                }
                // Reset only asks the caller to confirm, and it is turned off in batch mode like
                // the other actions.
                TextButton(
                    onClick = onReset,
                    enabled = !batchMode,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) {
                    // Label of the reset action, shown in the error colour.
                    Text(stringResource(R.string.mcp_tool_desc_reset_btn))
                }
            }
            // Muted footnote placed under the action buttons.
            Text(
                text = stringResource(R.string.mcp_tool_desc_simplify_hint),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }
    }
}

/**
 * One row in the batch results dialog. Successful results show a checkbox and the simplified text.
 * Failed ones show the error and a retry button.
 */
@Composable
internal fun McpBatchResultRow(
    state: McpSimplifyItemState,
    checked: Boolean,
    running: Boolean,
    onToggle: () -> Unit,
    onRetry: () -> Unit,
) {
    // Items are aligned to the top so the checkbox lines up with the title when the text below
    // wraps onto several lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        // Only successes can be selected for applying, which matches the success filter used by
        // the dialog's apply button.
        if (state.isSuccess) {
            Checkbox(checked = checked, onCheckedChange = { onToggle() })
        } else {
            // Takes the place of the checkbox so failed rows keep their text in line with the rows
            // that succeeded.
            Spacer(Modifier.width(40.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            // The title joins the server and tool names so results from different servers can be
            // told apart.
            Text(
                text = "${state.serverName} / ${state.toolName}",
                style = MaterialTheme.typography.titleSmall,
            )
            if (state.isSuccess) {
                // The simplified text falls back to an empty string when null, and long results
                // are cut off after six lines.
                Text(
                    text = state.simplifiedText.orEmpty(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 6,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // The error message also falls back to an empty string when null.
                Text(
                    text = state.error.orEmpty(),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Retry is turned off while a batch is running and becomes active again once the
                // run ends.
                TextButton(onClick = onRetry, enabled = !running) {
                    Text(stringResource(R.string.retry))
                }
            }
        }
    }
}

