/*
 * The speech services: the list of TTS providers, the one in use (tap to choose), adding one of
 * each kind, and a dialog for a provider's name, key, address and voice. The system TTS stays.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.tts.provider.TTSProviderSetting
import org.koin.androidx.compose.koinViewModel

/** A fresh provider of each kind the add dialog offers. */
private fun newTtsProviders(): List<TTSProviderSetting> = listOf(
    TTSProviderSetting.OpenAI(), TTSProviderSetting.Gemini(), TTSProviderSetting.Custom(), TTSProviderSetting.Azure(),
    TTSProviderSetting.ElevenLabs(), TTSProviderSetting.MiniMax(), TTSProviderSetting.Mimo(),
)

@Composable
fun SettingTTSPage(vm: SettingVM = koinViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<TTSProviderSetting?>(null) }

    fun save(updated: TTSProviderSetting) =
        vm.updateSettings(settings.copy(ttsProviders = settings.ttsProviders.map { if (it.id == updated.id) updated else it }))

    SettingScaffold(
        title = stringResource(R.string.setting_page_tts_service),
        actions = {
            IconButton(onClick = { adding = true }) {
                Icon(Icons.Rounded.Add, stringResource(R.string.setting_tts_page_add_provider_content_description))
            }
        },
    ) {
        item {
            SettingsGroup(title = "") {
                settings.ttsProviders.forEach { provider ->
                    SettingGroupItem(
                        title = provider.name,
                        description = provider.fields().baseUrl,
                        icon = { if (provider.id == settings.selectedTTSProviderId) Icon(Icons.Rounded.Check, null) },
                        trailing = {
                            if (provider !is TTSProviderSetting.SystemTTS) {
                                Row {
                                    IconButton(onClick = { editing = provider }) {
                                        Icon(Icons.Rounded.Edit, stringResource(R.string.setting_tts_page_edit_provider))
                                    }
                                    IconButton(onClick = {
                                        val list = settings.ttsProviders.filterNot { it.id == provider.id }
                                        val selected = if (settings.selectedTTSProviderId == provider.id) list.first().id else settings.selectedTTSProviderId
                                        vm.updateSettings(settings.copy(ttsProviders = list, selectedTTSProviderId = selected))
                                    }) { Icon(Icons.Rounded.Delete, stringResource(R.string.delete)) }
                                }
                            }
                        },
                        onClick = { vm.updateSettings(settings.copy(selectedTTSProviderId = provider.id)) },
                    )
                }
            }
        }
    }

    if (adding) {
        AlertDialog(
            onDismissRequest = { adding = false },
            title = { Text(stringResource(R.string.setting_tts_page_add_provider)) },
            text = {
                Column {
                    newTtsProviders().forEach { provider ->
                        TextButton(onClick = {
                            vm.updateSettings(settings.copy(ttsProviders = settings.ttsProviders + provider))
                            adding = false
                            editing = provider
                        }) { Text(provider.name) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { adding = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }

    editing?.let { provider ->
        val fields = provider.fields()
        var name by remember(provider.id) { mutableStateOf(provider.name) }
        var apiKey by remember(provider.id) { mutableStateOf(fields.apiKey) }
        var baseUrl by remember(provider.id) { mutableStateOf(fields.baseUrl) }
        var voice by remember(provider.id) { mutableStateOf(fields.voice) }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text(stringResource(R.string.setting_tts_page_edit_provider)) },
            text = {
                Column {
                    OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true,
                        label = { Text(stringResource(R.string.setting_tts_page_default_name)) })
                    OutlinedTextField(value = apiKey, onValueChange = { apiKey = it }, singleLine = true,
                        label = { Text(stringResource(R.string.setting_tts_page_api_key)) })
                    OutlinedTextField(value = baseUrl, onValueChange = { baseUrl = it }, singleLine = true,
                        label = { Text(stringResource(R.string.setting_tts_page_base_url)) })
                    OutlinedTextField(value = voice, onValueChange = { voice = it }, singleLine = true, label = { Text("Voice") })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    save(provider.withFields(TtsFields(apiKey.trim(), baseUrl.trim(), voice.trim()), name.trim()))
                    editing = null
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { editing = null }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/** The fields the edit dialog shows, common to the network kinds. */
private data class TtsFields(val apiKey: String = "", val baseUrl: String = "", val voice: String = "")

private fun TTSProviderSetting.fields(): TtsFields = when (this) {
    is TTSProviderSetting.SystemTTS -> TtsFields(voice = voiceName.orEmpty())
    is TTSProviderSetting.OpenAI -> TtsFields(apiKey, baseUrl, voice)
    is TTSProviderSetting.Gemini -> TtsFields(apiKey, baseUrl, voiceName)
    is TTSProviderSetting.Custom -> TtsFields(apiKey, baseUrl, voice)
    is TTSProviderSetting.Azure -> TtsFields(apiKey, baseUrl, voiceName)
    is TTSProviderSetting.ElevenLabs -> TtsFields(apiKey, baseUrl, voiceId)
    is TTSProviderSetting.MiniMax -> TtsFields(apiKey, baseUrl, voiceId)
    is TTSProviderSetting.Mimo -> TtsFields(apiKey, baseUrl, voice)
}

private fun TTSProviderSetting.withFields(f: TtsFields, name: String): TTSProviderSetting = when (this) {
    is TTSProviderSetting.SystemTTS -> copy(name = name, voiceName = f.voice.ifBlank { null })
    is TTSProviderSetting.OpenAI -> copy(name = name, apiKey = f.apiKey, baseUrl = f.baseUrl, voice = f.voice)
    is TTSProviderSetting.Gemini -> copy(name = name, apiKey = f.apiKey, baseUrl = f.baseUrl, voiceName = f.voice)
    is TTSProviderSetting.Custom -> copy(name = name, apiKey = f.apiKey, baseUrl = f.baseUrl, voice = f.voice)
    is TTSProviderSetting.Azure -> copy(name = name, apiKey = f.apiKey, baseUrl = f.baseUrl, voiceName = f.voice)
    is TTSProviderSetting.ElevenLabs -> copy(name = name, apiKey = f.apiKey, baseUrl = f.baseUrl, voiceId = f.voice)
    is TTSProviderSetting.MiniMax -> copy(name = name, apiKey = f.apiKey, baseUrl = f.baseUrl, voiceId = f.voice)
    is TTSProviderSetting.Mimo -> copy(name = name, apiKey = f.apiKey, baseUrl = f.baseUrl, voice = f.voice)
}
