/*
 * The memory sub-page of an assistant. The first tab switches memory on and picks how memories
 * are retrieved, then lists the assistant's memories and conversation segments (filtered by a
 * search word), where each can be edited, plain memories deleted, new ones added and missing
 * embeddings made again. The second tab edits the core memory (masterMemoryContent) and copies it.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.ClipData
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantMemory
import me.quanebex.rikkahub.core.data.model.MemoryRetrievalMode
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch

/**
 * Copies the masterMemoryContent of the assistant passed in, under the clip label "Master Memory".
 * It is suspend because Clipboard.setClipEntry is suspend. CoreMemoryTab passes the saved
 * assistant, so the copy holds the stored text and not an unsaved draft in the field.
 */
private suspend fun copyMasterMemoryToClipboard(
    clipboard: Clipboard,
    assistant: Assistant,
) {
    val clipData = ClipData.newPlainText("Master Memory", assistant.masterMemoryContent)
    clipboard.setClipEntry(ClipEntry(clipData))
}

/** Counts shown above the memory list; [averageScore] is not computed yet (always 0.0). */
data class EpisodeStats(val segmentCount: Int, val averageScore: Double, val memoryCount: Int)

/**
 * Each retrieval mode is paired with its chip label slot. The list order sets the chip order in
 * the row, left to right: off, keyword, semantic, hybrid.
 */
private val retrievalModes = listOf(
    MemoryRetrievalMode.OFF to AssistantMemorySubPageSlots.memoryModeOff,
    MemoryRetrievalMode.KEYWORD to AssistantMemorySubPageSlots.memoryModeKeyword,
    MemoryRetrievalMode.SEMANTIC to AssistantMemorySubPageSlots.memoryModeSemantic,
    MemoryRetrievalMode.HYBRID to AssistantMemorySubPageSlots.memoryModeHybrid,
)

/**
 * Maps a mode to its label string resource. MemoryListTab uses the resource id as the
 * AnimatedContent target, so a change of mode animates the title from one label to the next.
 */
private fun MemoryRetrievalMode.labelRes(): Int = when (this) {
    MemoryRetrievalMode.OFF -> R.string.memory_mode_off
    MemoryRetrievalMode.KEYWORD -> R.string.memory_mode_keyword
    MemoryRetrievalMode.SEMANTIC -> R.string.memory_mode_semantic
    MemoryRetrievalMode.HYBRID -> R.string.memory_mode_hybrid
}

/**
 * Hosts two tabs: 0 is the memory list and 1 is the core memory editor. Each change is passed up
 * through onUpdate as a modified copy of the assistant. scrollToMemoryId is only forwarded to the
 * list tab.
 */
@Composable
fun AssistantMemorySubPage(
    assistant: Assistant,
    onUpdate: (Assistant) -> Unit,
    vm: AssistantDetailVM,
    initialTab: Int = 0,
    scrollToMemoryId: Int? = null,
) {
    // The tab survives configuration changes through rememberSaveable. initialTab is clamped into
    // the two valid indices, so 5 opens tab 1 and -1 opens tab 0.
    var tab by rememberSaveable { mutableIntStateOf(initialTab.coerceIn(0, 1)) }
    Column(Modifier.fillMaxSize()) {
        PrimaryTabRow(selectedTabIndex = tab) {
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = AssistantMemorySubPageSlots.manageMemoryTitle)
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text(stringResource(R.string.context_sources_core_memory)) })
        }
        // Only the selected tab is composed. Switching tabs disposes the other tab's remembered
        // state, such as the core memory draft or an open edit dialog.
        if (tab == 0) MemoryListTab(assistant, onUpdate, vm, scrollToMemoryId) else CoreMemoryTab(assistant, onUpdate)
    }
}

/**
 * Reads stored memories, raw memories and settings from the view model as lifecycle-aware state.
 * It derives the filtered list and the counts from them, and routes add, edit, delete, archive and
 * regenerate actions back to the view model.
 */
@Composable
private fun MemoryListTab(
    assistant: Assistant,
    onUpdate: (Assistant) -> Unit,
    vm: AssistantDetailVM,
    scrollToMemoryId: Int?,
) {
    val stored by vm.storedMemories.collectAsStateWithLifecycle()
    val raw by vm.rawMemories.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    var keyword by rememberSaveable { mutableStateOf("") }
    // Recomputed only when either memory list or the keyword changes, not on every recomposition.
    // episodeStats below ignores the keyword, so the counts are unaffected by search.
    val shown = remember(stored, raw, keyword) { memories(stored, raw, keyword) }
    val stats = remember(stored, raw) { episodeStats(stored, raw) }
    // null: no dialog; an id of 0 adds a new memory, any other edits that memory.
    var editing by remember { mutableStateOf<AssistantMemory?>(null) }
    val listState = rememberLazyListState()
    val context = LocalContext.current
    // The effect is keyed on shown.isNotEmpty(), so it runs again once the list first fills after
    // loading. This lets a scroll target that arrives before the data still be reached. A null or
    // unknown id gives -1 and no scroll. The +2 skips the two header items, so a match at index 3
    // scrolls to item 5.
    LaunchedEffect(scrollToMemoryId, shown.isNotEmpty()) {
        val index = shown.indexOfFirst { it.id == scrollToMemoryId }
        if (index >= 0) listState.scrollToItem(index + 2)
    }

    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // While memory is disabled the title shows the off label, whatever mode is
                    // stored. Turning memory back on animates to the stored mode's label.
                    AnimatedContent(
                        targetState = if (assistant.enableMemory) assistant.memoryRetrievalMode.labelRes() else R.string.memory_mode_off,
                        modifier = Modifier.weight(1f),
                        label = "memory_mode",
                        content = AssistantMemorySubPageSlots.memoryModeLabelTitle,
                    )
                    // Toggling only flips enableMemory and leaves memoryRetrievalMode untouched.
                    // The chips below are disabled while memory is off but keep showing the saved
                    // selection.
                    HapticSwitch(checked = assistant.enableMemory, onCheckedChange = { onUpdate(assistant.copy(enableMemory = it)) })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    retrievalModes.forEach { (mode, label) ->
                        FilterChip(
                            selected = assistant.memoryRetrievalMode == mode,
                            onClick = { onUpdate(assistant.copy(memoryRetrievalMode = mode)) },
                            label = label,
                            enabled = assistant.enableMemory,
                        )
                    }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = keyword,
                    onValueChange = { keyword = it },
                    placeholder = AssistantMemorySubPageSlots.searchMemoriesText,
                    leadingIcon = AssistantMemorySubPageSlots.searchIcon,
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // The regenerate button appears only when an embedding model is configured and
                // needsEmbeddingRegeneration reports true for both lists together. It checks
                // against the model id converted to a string.
                val embeddingModel = settings.embeddingModelId
                if (embeddingModel != null && needsEmbeddingRegeneration(stored + raw, embeddingModel.toString())) {
                    IconButton(onClick = { vm.regenerateEmbeddings(stored + raw) }, content = AssistantMemorySubPageSlots.regenerateEmbeddingsIcon)
                }
                // An id of 0 opens the dialog in add mode with empty text.
                IconButton(onClick = { editing = AssistantMemory(id = 0, content = "") }, content = AssistantMemorySubPageSlots.addIcon)
            }
            Text(
                stringResource(R.string.assistant_memory_stats, stats.memoryCount, stats.segmentCount),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Passes the Android context straight to the view model's archiveNow; the list itself
            // is not changed here.
            FilledTonalButton(onClick = { vm.archiveNow(context) }, content = AssistantMemorySubPageSlots.manualArchiveButton)
        }
        // The empty message depends on hasMemories over the unfiltered lists, not on shown. A
        // keyword that matches nothing therefore leaves the list blank without the message.
        if (!hasMemories(stored, raw)) {
            item { Text(stringResource(R.string.assistant_memory_empty), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Items are keyed by id, so ids must be unique across the combined list; LazyColumn
        // rejects duplicate keys. Tapping a card opens the edit dialog with that memory.
        items(shown, key = { it.id }) { memory ->
            Card(Modifier.fillMaxWidth().clickable { editing = memory }) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(memory.content, style = MaterialTheme.typography.bodyMedium)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The tag marks entries that lack an embedding, the case the regenerate
                        // button above addresses.
                        if (!memory.hasEmbedding) Row(content = AssistantMemorySubPageSlots.noEmbeddingTag)
                        Spacer(Modifier.weight(1f))
                        // Only positive ids get a delete button; entries with an id of 0 or below
                        // can be edited but not deleted here.
                        if (memory.id > 0) {
                            IconButton(onClick = { vm.deleteMemory(memory) }, content = AssistantMemorySubPageSlots.deleteIcon)
                        }
                    }
                }
            }
        }
    }

    // The draft text is remembered per memory, so opening a different entry resets the field to
    // that entry's content.
    editing?.let { memory ->
        var text by remember(memory) { mutableStateOf(memory.content) }
        // Saving trims the text, then adds a new memory when the id is 0 or updates a copy of the
        // existing one otherwise, and closes the dialog. The button is disabled for blank input,
        // so "   " cannot be saved. Dismissing or cancelling discards the draft.
        AlertDialog(
            onDismissRequest = { editing = null },
            title = AssistantMemorySubPageSlots.manageMemoryTitle,
            text = {
                OutlinedTextField(value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (memory.id == 0) vm.addMemory(text.trim()) else vm.updateMemory(memory.copy(content = text.trim()))
                        editing = null
                    },
                    enabled = text.isNotBlank(),
                    content = AssistantMemorySubPageSlots.saveButtonText,
                )
            },
            dismissButton = { TextButton(onClick = { editing = null }, content = AssistantMemorySubPageSlots.cancelButtonText) },
        )
    }
}

/**
 * Edits a local draft of masterMemoryContent and writes it back only on save. Copying reads the
 * saved value.
 */
@Composable
private fun CoreMemoryTab(assistant: Assistant, onUpdate: (Assistant) -> Unit) {
    // Keyed on the assistant id and the saved content: switching assistants, or saving a change
    // from elsewhere, replaces the draft with the stored text.
    var text by remember(assistant.id, assistant.masterMemoryContent) { mutableStateOf(assistant.masterMemoryContent) }
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text(stringResource(R.string.context_sources_core_memory)) },
            modifier = Modifier.fillMaxWidth().weight(1f),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The coroutine is needed because the clipboard call suspends; the scope is tied to
            // this composable.
            TextButton(onClick = { scope.launch { copyMasterMemoryToClipboard(clipboard, assistant) } }) {
                Text(stringResource(R.string.copy))
            }
            Spacer(Modifier.weight(1f))
            // Save is enabled only while the draft differs from the stored text. After onUpdate
            // the new stored content resets the remember key, so the draft matches again and the
            // button disables itself.
            Button(
                onClick = { onUpdate(assistant.copy(masterMemoryContent = text)) },
                enabled = text != assistant.masterMemoryContent,
                content = AssistantMemorySubPageSlots.saveTextButton,
            )
        }
    }
}
