/*
 * The voice of one assistant: which TTS provider speaks for it (none means the selected global
 * one) and, for that provider, the setting it speaks with, as the provider setting JSON that
 * TtsVoiceResolver merges over the provider's own. The file is not named after the page, because
 * the page's fixed lambdas already stand in ComposableSingletons$AssistantVoicePageKt.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.ai.TtsVoiceResolver
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalSettings
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.provider.TTSProviderSetting
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantVoicePage(assistantId: String) {
    val vm: AssistantVoiceVM = koinViewModel(key = "assistant_voice_$assistantId") { parametersOf(assistantId) }
    val assistant by vm.assistant.collectAsStateWithLifecycle()
    val providers by vm.globalProviders.collectAsStateWithLifecycle()
    val globalDefault by vm.globalDefault.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    val settings = LocalSettings.current
    val tts: TtsController = koinInject()
    val previewText = stringResource(R.string.assistant_voice_preview_text, assistant?.name.orEmpty())
    var selected by remember(assistant?.voiceProviderId) { mutableStateOf(assistant?.voiceProviderId) }
    val provider = providers.find { it.id == selected }
    var settingJson by remember(selected, assistant, provider) {
        mutableStateOf(
            selected?.let { assistant?.voiceSettings?.get(it.toString()) }
                ?: provider?.let { jsonInstant.encodeToString(TTSProviderSetting.serializer(), it) }
                ?: ""
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.assistant_detail_voice)) },
                navigationIcon = `ComposableSingletons$AssistantVoicePageKt`.backButton,
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Card(Modifier.fillMaxWidth(), content = `ComposableSingletons$AssistantVoicePageKt`.voiceHintCardContent)
            ProviderRow(
                name = stringResource(R.string.assistant_voice_global, globalDefault?.name ?: ""),
                selected = selected == null,
                onClick = { selected = null },
            )
            providers.forEach { setting ->
                ProviderRow(name = setting.name, selected = selected == setting.id, onClick = { selected = setting.id })
            }
            if (selected != null) {
                OutlinedTextField(
                    value = settingJson,
                    onValueChange = { settingJson = it },
                    label = { Text(stringResource(R.string.assistant_voice_setting_json)) },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                )
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = {
                    vm.saveVoice(null, null)
                    navController.popBackStack()
                }, content = `ComposableSingletons$AssistantVoicePageKt`.clearVoiceLabel)
                // Speaks in the voice as chosen on the page, before it is saved.
                TextButton(onClick = {
                    tts.setProvider(TtsVoiceResolver.resolve(settings, selected, selected?.let { mapOf(it.toString() to settingJson) }).providerSetting)
                    tts.speak(previewText)
                }, content = `ComposableSingletons$AssistantVoicePageKt`.previewLabel)
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { navController.popBackStack() }, content = `ComposableSingletons$AssistantVoicePageKt`.cancelLabel)
                TextButton(onClick = {
                    vm.saveVoice(selected, settingJson.takeIf { selected != null && it.isNotBlank() })
                    navController.popBackStack()
                }, content = `ComposableSingletons$AssistantVoicePageKt`.saveLabel)
            }
        }
    }
}

@Composable
private fun ProviderRow(name: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(name, style = MaterialTheme.typography.bodyLarge)
    }
}

