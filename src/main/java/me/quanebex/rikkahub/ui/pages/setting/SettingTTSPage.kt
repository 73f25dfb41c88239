/*
 * The speech services: the list of TTS providers, the one in use (tap to choose), adding one of
 * each kind, and a dialog for a provider's name, key, address and voice (for MiniMax also its
 * Group ID, voice clone and voice design). The system TTS stays.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.hooks.CustomTtsState
import me.quanebex.rikkahub.ui.pages.setting.components.MiniMaxAudioUploader
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.rikkahub.ui.pages.setting.components.miniMaxVoiceClone
import me.quanebex.rikkahub.ui.pages.setting.components.runMiniMaxVoiceDesign
import me.quanebex.tts.provider.TTSProviderSetting
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/** A fresh provider of each kind the add dialog offers. */
private fun newTtsProviders(): List<TTSProviderSetting> = listOf(
    TTSProviderSetting.OpenAI(), TTSProviderSetting.Gemini(), TTSProviderSetting.Custom(), TTSProviderSetting.Azure(),
    TTSProviderSetting.ElevenLabs(), TTSProviderSetting.MiniMax(), TTSProviderSetting.Mimo(),
)

/**
 * Shows the providers from the view model's settings, with two dialogs driven by local state: the
 * kind picker is open while adding is true, and the edit dialog is open while editing holds a
 * provider. Every change goes through vm.updateSettings as a copy of the whole settings object,
 * and the list then redraws from the collected flow.
 */
@Composable
fun SettingTTSPage(vm: SettingVM = koinViewModel()) {
    // Collected with the lifecycle, so each recomposition and each click handler below reads the
    // settings value collected most recently.
    val settings by vm.settings.collectAsStateWithLifecycle()
    var adding by remember { mutableStateOf(false) }
    // Setting a provider opens the edit dialog on it, and null closes it; the dialog's field state
    // is keyed by the provider's id.
    var editing by remember { mutableStateOf<TTSProviderSetting?>(null) }

    // Replaces the provider with the same id and keeps the list order; if no provider has that id,
    // for example one deleted while the dialog was open, the list comes back unchanged and nothing
    // is saved.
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
                // Each row gets the check icon only when its id is the selected one, shows the
                // address from fields() as its description, and selects its provider on tap.
                settings.ttsProviders.forEach { provider ->
                    SettingGroupItem(
                        title = provider.name,
                        description = provider.fields().baseUrl,
                        icon = { if (provider.id == settings.selectedTTSProviderId) Icon(Icons.Rounded.Check, null) },
                        trailing = {
                            if (provider !is TTSProviderSetting.SystemTTS) {
                                // SystemTTS rows get no edit or delete buttons, so a system
                                // provider can be neither changed nor removed from this page.
                                Row {
                                    IconButton(onClick = { editing = provider }) {
                                        Icon(Icons.Rounded.Edit, stringResource(R.string.setting_tts_page_edit_provider))
                                    }
                                    // Deleting the selected provider moves the selection to the
                                    // first remaining one; for example, deleting the selected B
                                    // from [A, B, C] leaves [A, C] with A selected. Deleting any
                                    // other provider keeps the selection as it was.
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

    // Each kind button appends a fresh provider and opens the edit dialog on it at once. Because
    // the provider is saved before editing begins, cancelling the edit keeps it in the list with
    // its default values.
    if (adding) {
        AlertDialog(
            onDismissRequest = { adding = false },
            title = { Text(stringResource(R.string.setting_tts_page_add_provider)) },
            text = {
                Column {
                    // newTtsProviders() runs again on each recomposition of the dialog, so every
                    // pick appends a newly built instance rather than a shared one.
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

    // Fields are read once from the provider being edited, and nothing is written back until Save.
    // Dismissing the dialog or pressing Cancel throws the typed values away.
    editing?.let { provider ->
        val fields = provider.fields()
        // Keyed by provider.id: typed text survives recomposition of the same provider but is
        // reset when the dialog opens on a provider with a different id.
        var name by remember(provider.id) { mutableStateOf(provider.name) }
        var apiKey by remember(provider.id) { mutableStateOf(fields.apiKey) }
        var baseUrl by remember(provider.id) { mutableStateOf(fields.baseUrl) }
        var voice by remember(provider.id) { mutableStateOf(fields.voice) }
        // Built only when the provider is a MiniMax one; for any other kind this is null, and both
        // the MiniMax section and the applyTo step in current() are skipped.
        val miniMax = remember(provider.id) { (provider as? TTSProviderSetting.MiniMax)?.let(::MiniMaxForm) }
        /** The setting as the dialog shows it now, unsaved. */
        fun current() = provider.withFields(TtsFields(apiKey.trim(), baseUrl.trim(), voice.trim()), name.trim())
            .let { if (it is TTSProviderSetting.MiniMax && miniMax != null) miniMax.applyTo(it) else it }
        // Values are trimmed only when current() builds the setting, so the text fields keep
        // spaces exactly as typed until saving.
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text(stringResource(R.string.setting_tts_page_edit_provider)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true,
                        label = { Text(stringResource(R.string.setting_tts_page_default_name)) })
                    OutlinedTextField(value = apiKey, onValueChange = { apiKey = it }, singleLine = true,
                        label = { Text(stringResource(R.string.setting_tts_page_api_key)) })
                    OutlinedTextField(value = baseUrl, onValueChange = { baseUrl = it }, singleLine = true,
                        label = { Text(stringResource(R.string.setting_tts_page_base_url)) })
                    // The MiniMax section gets current() as a lambda, so each voice tool reads the
                    // dialog's values when it runs, including a key and address that are typed but
                    // not yet saved. The cast holds because withFields and applyTo keep the
                    // MiniMax kind.
                    if (miniMax != null) MiniMaxFields(miniMax) { current() as TTSProviderSetting.MiniMax }
                    // For MiniMax, the plain voice field is shown only for the "system" voice
                    // type. With "clone" or "design" it is hidden, but its value is still written
                    // to voiceId on save.
                    if (miniMax == null || miniMax.voiceType.value == "system") {
                        OutlinedTextField(value = voice, onValueChange = { voice = it }, singleLine = true, label = { Text("Voice") })
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    save(current())
                    editing = null
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { editing = null }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/** The fields the edit dialog shows, common to the network kinds. */
private data class TtsFields(val apiKey: String = "", val baseUrl: String = "", val voice: String = "")

/**
 * Each kind names its voice property differently (voice, voiceName or voiceId); this maps all of
 * them onto the three shared fields. SystemTTS has no key or address, so those stay empty, and a
 * null voiceName becomes "".
 */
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

/**
 * The inverse of fields(): copy writes the three values into the kind's own properties and leaves
 * every other property untouched. For SystemTTS, a blank voice is stored as null, so an unset
 * voice goes null to "" and back to null.
 */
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

/** A MiniMax service's own fields in the edit dialog, one state each as the voice tools take them. */
private class MiniMaxForm(s: TTSProviderSetting.MiniMax) {
    /**
     * Each field starts from the saved setting and is passed to the MiniMax helpers as the
     * MutableState object itself, not its value, so the helpers and the text fields share the same
     * state.
     */
    val groupId = mutableStateOf(s.groupId)
    val voiceType = mutableStateOf(s.voiceType)
    val cloneVoiceId = mutableStateOf(s.cloneVoiceId)
    val cloneFileId = mutableStateOf(s.cloneFileId)
    /**
     * The file names are not part of the setting and start as null whenever the form is built. A
     * reopened dialog therefore shows the default pick labels even when cloneFileId still holds a
     * saved id.
     */
    val cloneFileName = mutableStateOf<String?>(null)
    val promptFileId = mutableStateOf(s.clonePromptAudioFileId)
    val promptFileName = mutableStateOf<String?>(null)
    val promptText = mutableStateOf(s.clonePromptText)
    val noiseReduction = mutableStateOf(s.cloneNeedNoiseReduction)
    val volumeNormalization = mutableStateOf(s.cloneNeedVolumeNormalization)
    val designPrompt = mutableStateOf(s.designPrompt)
    val designedVoiceId = mutableStateOf(s.designedVoiceId)
    /**
     * While busy is true, the pick, clone and design buttons are disabled. busy and the two
     * messages are view-only, and applyTo saves none of them.
     */
    val busy = mutableStateOf(false)
    val cloneMessage = mutableStateOf<String?>(null)
    val designMessage = mutableStateOf<String?>(null)

    /**
     * Writes the form into a copy of a MiniMax setting. Only groupId and cloneVoiceId are trimmed;
     * the prompt text, design prompt and file ids are kept as they are.
     */
    fun applyTo(s: TTSProviderSetting.MiniMax) = s.copy(
        groupId = groupId.value.trim(), voiceType = voiceType.value, cloneVoiceId = cloneVoiceId.value.trim(),
        cloneFileId = cloneFileId.value, clonePromptAudioFileId = promptFileId.value, clonePromptText = promptText.value,
        cloneNeedNoiseReduction = noiseReduction.value, cloneNeedVolumeNormalization = volumeNormalization.value,
        designPrompt = designPrompt.value, designedVoiceId = designedVoiceId.value,
    )
}

/**
 * Group ID, the voice type, and for a cloned voice the sample upload and the clone call, for a designed one the
 * prompt and the design call; [current] is the setting as the dialog shows it, unsaved.
 */
@Composable
private fun MiniMaxFields(form: MiniMaxForm, current: () -> TTSProviderSetting.MiniMax) {
    val context = LocalContext.current
    // The same injected CustomTtsState is handed to the uploader, the clone call and the design
    // call.
    val tts = koinInject<CustomTtsState>()
    val scope = rememberCoroutineScope()
    // Records which button opened the picker, because the GetContent result callback receives only
    // the Uri.
    var purpose by remember { mutableStateOf("voice_clone") }
    // A cancelled pick gives a null Uri and does nothing. Otherwise current() is read when the
    // result arrives, so the upload uses the key and Group ID shown at that moment.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            val s = current()
            // The key is wrapped in a new state object for this call only, so the helper cannot
            // reach the dialog's apiKey field through it; the Group ID, in contrast, is the form's
            // own state.
            MiniMaxAudioUploader(
                context, uri, s, tts, purpose, form.busy, form.cloneMessage, mutableStateOf(s.apiKey), form.groupId,
                form.cloneFileId, form.cloneFileName, form.promptFileId, form.promptFileName,
            )()
        }
    }
    // purpose must be set before launch, because the result callback reads it later to tell the
    // sample upload ("voice_clone") from the prompt audio upload ("prompt_audio").
    fun pick(forPurpose: String) {
        purpose = forPurpose
        picker.launch("audio/*")
    }
    OutlinedTextField(value = form.groupId.value, onValueChange = { form.groupId.value = it }, singleLine = true,
        label = { Text(stringResource(R.string.setting_provider_minimax_group_id)) })
    // The chip whose type matches voiceType is shown as selected, and tapping a chip only changes
    // voiceType, which then picks the branch below.
    Row {
        listOf(
            "system" to R.string.setting_tts_page_minimax_voice_system,
            "clone" to R.string.setting_tts_page_minimax_voice_clone,
            "design" to R.string.setting_tts_page_minimax_voice_design,
        ).forEach { (type, label) ->
            FilterChip(selected = form.voiceType.value == type, onClick = { form.voiceType.value = type },
                label = { Text(stringResource(label)) })
        }
    }
    // Only "clone" and "design" add controls here. Any other value adds nothing, and the dialog
    // shows its plain voice field only when the value is "system".
    when (form.voiceType.value) {
        "clone" -> {
            TextButton(onClick = { pick("voice_clone") }, enabled = !form.busy.value) {
                // Shows the picked file's name once the form holds one, and the default pick label
                // until then.
                Text(form.cloneFileName.value ?: stringResource(R.string.setting_tts_page_minimax_pick_sample))
            }
            TextButton(onClick = { pick("prompt_audio") }, enabled = !form.busy.value) {
                Text(form.promptFileName.value ?: stringResource(R.string.setting_tts_page_minimax_pick_prompt_audio))
            }
            OutlinedTextField(value = form.promptText.value, onValueChange = { form.promptText.value = it },
                label = { Text(stringResource(R.string.setting_tts_page_minimax_prompt_text)) })
            OutlinedTextField(value = form.cloneVoiceId.value, onValueChange = { form.cloneVoiceId.value = it },
                singleLine = true, label = { Text(stringResource(R.string.setting_tts_page_minimax_clone_voice_id)) })
            SwitchRow(stringResource(R.string.setting_tts_page_minimax_noise_reduction), form.noiseReduction)
            SwitchRow(stringResource(R.string.setting_tts_page_minimax_volume_normalization), form.volumeNormalization)
            // Sends the clone request with a snapshot of the dialog taken at the click, plus the
            // form's own states, so the helper's changes show up in this section.
            TextButton(onClick = {
                scope.launch {
                    val s = current()
                    miniMaxVoiceClone(
                        s, tts, form.busy, form.cloneMessage, mutableStateOf(s.apiKey), form.groupId, form.cloneVoiceId,
                        form.cloneFileId, form.promptFileId, form.promptText, form.noiseReduction, form.volumeNormalization,
                    )
                }
            }, enabled = !form.busy.value) { Text(stringResource(R.string.setting_tts_page_minimax_clone)) }
            // Shown only while the form holds a clone message; a null message leaves no empty
            // line.
            form.cloneMessage.value?.let { Text(it) }
        }
        "design" -> {
            // Unlike the single-line fields above, the design prompt may span several lines.
            OutlinedTextField(value = form.designPrompt.value, onValueChange = { form.designPrompt.value = it },
                label = { Text(stringResource(R.string.setting_tts_page_minimax_design_prompt)) })
            // Works like the clone call: the snapshot is taken at the click, and the form's states
            // receive the designed voice id and the message.
            TextButton(onClick = {
                scope.launch {
                    val s = current()
                    runMiniMaxVoiceDesign(
                        s, tts, form.busy, form.designMessage, mutableStateOf(s.apiKey), form.groupId, form.designPrompt,
                        form.designedVoiceId,
                    )
                }
            }, enabled = !form.busy.value) { Text(stringResource(R.string.setting_tts_page_minimax_design)) }
            // The designed voice id is shown only when it is not blank, so a setting with no
            // designed voice shows no empty line.
            if (form.designedVoiceId.value.isNotBlank()) Text(form.designedVoiceId.value)
            form.designMessage.value?.let { Text(it) }
        }
    }
}

/**
 * The label takes all width left over by weight(1f), which keeps the switch at the end of the row;
 * toggling it writes straight into the state passed in.
 */
@Composable
private fun SwitchRow(label: String, state: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = state.value, onCheckedChange = { state.value = it })
    }
}
