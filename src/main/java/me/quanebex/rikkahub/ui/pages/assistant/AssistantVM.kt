/*
 * The assistant list's view model: the settings as a state flow, and the edits the list makes to
 * Settings.assistants (add, copy, reorder through updateSettings, remove with undo). The home
 * page's agent list and the discover page share it.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import kotlin.uuid.Uuid

class AssistantVM(private val settingsStore: SettingsStore) : ViewModel() {
    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    // Where each removed assistant stood, so undo puts it back in its place.
    private val removedAt = mutableMapOf<Uuid, Int>()

    fun updateSettings(settings: Settings) {
        viewModelScope.launch { settingsStore.update(settings) }
    }

    /** An assistant whose id is already taken (a file imported twice) is added under a new id. */
    fun addAssistant(assistant: Assistant) {
        viewModelScope.launch {
            settingsStore.update { settings ->
                val taken = settings.assistants.any { it.id == assistant.id }
                settings.copy(assistants = settings.assistants + if (taken) assistant.copy(id = Uuid.random()) else assistant)
            }
        }
    }

    /** Adds a copy under a new id, right after the original. */
    fun copyAssistant(assistant: Assistant) {
        viewModelScope.launch {
            settingsStore.update { settings ->
                val copy = assistant.copy(id = Uuid.random(), name = "${assistant.name} (copy)", isMain = false)
                val index = settings.assistants.indexOfFirst { it.id == assistant.id }
                val list = settings.assistants.toMutableList()
                list.add(if (index < 0) list.size else index + 1, copy)
                settings.copy(assistants = list)
            }
        }
    }

    fun removeAssistant(assistant: Assistant) {
        viewModelScope.launch {
            settingsStore.update { settings ->
                removedAt[assistant.id] = settings.assistants.indexOfFirst { it.id == assistant.id }
                settings.copy(assistants = settings.assistants.filterNot { it.id == assistant.id })
            }
        }
    }

    fun undoRemoveAssistant(assistant: Assistant) {
        viewModelScope.launch {
            settingsStore.update { settings ->
                if (settings.assistants.any { it.id == assistant.id }) return@update settings
                val list = settings.assistants.toMutableList()
                val index = removedAt.remove(assistant.id) ?: list.size
                list.add(index.coerceIn(0, list.size), assistant)
                settings.copy(assistants = list)
            }
        }
    }
}
