/*
 * Fills in an assistant's memory by hand after it was created or imported: its core memory text,
 * core memory entries with keywords, and for a main assistant its milestones. sessionCount tells
 * how many conversations came with an import.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.context.LocalNavController
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * All edits live in the view model, and the page only binds fields to it. Save pops back to the
 * previous screen once the view model reports that it is done.
 */
@Composable
fun AssistantImportMemoryPage(assistantId: String, isMain: Boolean, sessionCount: Int) {
    // The key includes the assistant id, so each assistant gets its own view model instance, and
    // parametersOf hands that id to its constructor.
    val vm: AssistantImportMemoryVM = koinViewModel(key = "import_memory_$assistantId") { parametersOf(assistantId) }
    val navController = LocalNavController.current
    // The save button is disabled while a save runs. popBackStack runs only when save calls
    // onDone, so a failed save leaves the page open with the edits in place.
    Scaffold(
        topBar = importMemoryTopBar,
        bottomBar = {
            Button(
                onClick = { vm.save { navController.popBackStack() } },
                enabled = !vm.isSaving,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) { Text(stringResource(R.string.save)) }
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The imported-conversations line appears only when a count above zero was passed in.
            if (sessionCount > 0) {
                item { Text(stringResource(R.string.import_memory_sessions, sessionCount), color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            item {
                Text(stringResource(R.string.context_sources_core_memory), style = MaterialTheme.typography.titleSmall)
                OutlinedTextField(
                    value = vm.coreMemoryText,
                    onValueChange = { vm.coreMemoryText = it },
                    placeholder = coreMemoryPlaceholder,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                )
            }
            // Each entry card edits its item object directly. Content goes through a setter
            // remembered per item, and the delete button's action is remembered per index.
            itemsIndexed(vm.coreMemories) { index, item ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = item.content,
                                onValueChange = remember(item) { CoreMemoryContentSetter(item) },
                                label = AssistantImportMemoryPageSingletons.coreContentLabelText,
                                modifier = Modifier.weight(1f),
                            )
                            IconButton(onClick = remember(index) { CoreMemoryRemover(vm, index) }, content = AssistantImportMemoryPageSingletons.deleteIcon2)
                        }
                        // Keywords are edited as one line; save writes them, trimmed, only when
                        // they are not blank.
                        OutlinedTextField(
                            value = item.keywords,
                            onValueChange = { item.keywords = it },
                            label = AssistantImportMemoryPageSingletons.coreKeywordsLabelText,
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
            item {
                // A new card starts empty, and blank entries are skipped at save, so unused cards
                // write nothing.
                OutlinedButton(onClick = { vm.addCoreMemory() }, content = AssistantImportMemoryPageSingletons.addButtonContent2)
            }
            // Milestone rows and their add button appear only for a main assistant. The list
            // starts empty and grows only through this button, so for other assistants save writes
            // no milestones.
            if (isMain) {
                item { Text(stringResource(R.string.import_memory_milestones), style = MaterialTheme.typography.titleSmall) }
                // Each milestone card receives the item, the view model and its index.
                itemsIndexed(vm.milestones) { index, item ->
                    Card(Modifier.fillMaxWidth()) { MilestoneItemFields(item, vm, index) }
                }
                item {
                    OutlinedButton(onClick = { vm.addMilestone() }, content = AssistantImportMemoryPageSingletons.addButtonContent)
                }
            }
            item(content = AssistantImportMemoryPageSingletons.bottomSpacerItem)
        }
    }
}
