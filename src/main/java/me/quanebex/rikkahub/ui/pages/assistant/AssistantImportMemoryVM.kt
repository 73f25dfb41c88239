/*
 * What the memory import page gathers for one assistant before it saves: the core memory text,
 * core memory entries (content and keywords) and milestones (label, date, content). save() stores
 * the entries as core memories, the milestones in the milestone table and the text as the
 * assistant's core memory (masterMemoryContent) when it is not blank.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.db.dao.MemoryDAO
import me.quanebex.rikkahub.core.data.db.entity.MilestoneEntity
import me.quanebex.rikkahub.core.data.repository.MemoryRepository
import me.quanebex.rikkahub.core.data.repository.MilestoneRepository
import me.quanebex.rikkahub.data.datastore.SettingsStore
import kotlin.uuid.Uuid

/**
 * The edits are kept in Compose state so the page recomposes when they change. assistantId stays a
 * string and is parsed only when the core memory text is saved.
 */
class AssistantImportMemoryVM(
    private val assistantId: String,
    private val settingsStore: SettingsStore,
    private val memoryRepository: MemoryRepository,
    private val memoryDAO: MemoryDAO,
    private val milestoneRepository: MilestoneRepository,
) : ViewModel() {
    var coreMemoryText by mutableStateOf("")
    /**
     * The list starts with one empty entry so the page opens with a card to fill in; milestones
     * start empty.
     */
    val coreMemories = mutableStateListOf(CoreMemoryItem())
    val milestones = mutableStateListOf<MilestoneItem>()
    /**
     * Only save changes this flag, and the page reads it to disable the save button.
     */
    var isSaving by mutableStateOf(false)
        private set

    fun addCoreMemory() {
        coreMemories.add(CoreMemoryItem())
    }

    fun removeCoreMemory(index: Int) {
        // Out-of-range indexes are ignored rather than throwing; for example, index 3 on a
        // two-entry list does nothing.
        if (index in coreMemories.indices) coreMemories.removeAt(index)
    }

    fun addMilestone() {
        milestones.add(MilestoneItem())
    }

    fun removeMilestone(index: Int) {
        if (index in milestones.indices) milestones.removeAt(index)
    }

    fun save(onDone: () -> Unit) {
        // This check stops a second tap from starting a duplicate save while the first is still
        // running.
        if (isSaving) return
        isSaving = true
        viewModelScope.launch {
            try {
                // Blank entries are dropped. Each kept entry is added with trimmed content, and
                // its keywords are then written by loading the new row by the returned id and
                // updating a copy.
                coreMemories.filter { it.content.isNotBlank() }.forEach { item ->
                    val id = memoryRepository.addMemory(assistantId, item.content.trim())
                    if (item.keywords.isNotBlank()) {
                        memoryDAO.getMemoryById(id)?.let { memoryDAO.updateMemory(it.copy(keywords = item.keywords.trim())) }
                    }
                }
                // A milestone is kept when its label or content has text, and a date alone does
                // not keep it. Example: blank label with content "x" is saved; blank label and
                // blank content are skipped.
                milestones.filter { it.label.isNotBlank() || it.content.isNotBlank() }.forEach { item ->
                    milestoneRepository.addMilestone(
                        MilestoneEntity(assistantId = assistantId, time = item.date.trim(), label = item.label.trim(), description = item.content.trim())
                    )
                }
                if (coreMemoryText.isNotBlank()) {
                    // Uuid.parse throws on an id it cannot parse, which ends the save before
                    // onDone.
                    val id = Uuid.parse(assistantId)
                    settingsStore.update { settings ->
                        settings.copy(assistants = settings.assistants.map {
                            // Only the assistant with the matching id gets the new core memory;
                            // the others pass through unchanged.
                            if (it.id == id) it.copy(masterMemoryContent = coreMemoryText.trim()) else it
                        })
                    }
                }
                // onDone runs only after every write above has finished without throwing.
                onDone()
            } finally {
                // The flag is reset on success and on failure alike, so the button becomes usable
                // again after an error.
                isSaving = false
            }
        }
    }
}
