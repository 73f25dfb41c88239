/*
 * Derives state flows from the settings store for one assistant, the globally configured TTS
 * providers and the selected global provider, and writes a voice choice back into that assistant.
 * Each flow starts eagerly in the view model scope and holds null or an empty list until the
 * settings flow first emits. saveVoice rewrites the settings by copying the assistant list and
 * replacing only the entry with the matching id.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getSelectedTTSProvider
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.tts.provider.TTSProviderSetting

class AssistantVoiceVM(
    private val assistantId: String,
    private val settingsStore: SettingsStore,
) : ViewModel() {

    /**
     * Emits null whenever assistantId cannot be parsed as a Uuid, because the lookup is then
     * skipped.
     */
    val assistant: StateFlow<Assistant?> = settingsStore.settingsFlow
        .map { settings ->
            val uuid = runCatching { Uuid.parse(assistantId) }.getOrNull()
            uuid?.let { settings.getAssistantById(it) }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val globalProviders: StateFlow<List<TTSProviderSetting>> = settingsStore.settingsFlow
        .map { it.ttsProviders }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val globalDefault: StateFlow<TTSProviderSetting?> = settingsStore.settingsFlow
        .map { it.getSelectedTTSProvider() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun saveVoice(providerId: Uuid?, settingJson: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // An unparseable assistantId makes the save a silent no-op.
            val assistantUuid = runCatching { Uuid.parse(assistantId) }.getOrNull() ?: return@launch
            settingsStore.update { settings ->
                settings.copy(
                    assistants = settings.assistants.map { assistant ->
                        if (assistant.id == assistantUuid) {
                            assistant.copy(
                                voiceProviderId = providerId,
                                voiceSettings = if (providerId != null && settingJson != null) {
                                    assistant.voiceSettings + (providerId.toString() to settingJson)
                                } else {
                                    assistant.voiceSettings
                                }
                            )
                        } else {
                            assistant
                        }
                    }
                )
            }
        }
    }
}
