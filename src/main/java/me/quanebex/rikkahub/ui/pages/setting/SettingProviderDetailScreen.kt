/*
 * One provider, in three tabs. Configuration: its address, key and API form, saved together.
 * Models: the models added to it; "add from list" fetches what the provider serves (through
 * fetchProviderModels) and adds the one tapped, and a model id can be typed in. ASR: fetches the
 * provider's speech-recognition models (fetchAsrModelsAndReport) and makes the one tapped the
 * online ASR service, on the provider's address and key. The page's fixed pieces come from
 * ComposableSingletons$SettingProviderDetailPageKt.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.rikkahub.ui.pages.setting.components.fetchAsrModelsAndReport
import me.quanebex.rikkahub.ui.pages.setting.components.fetchProviderModels
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

private val singletons = `ComposableSingletons$SettingProviderDetailPageKt`

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun SettingProviderDetailPage(providerId: Uuid, vm: SettingVM = koinViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    val provider = settings.providers.find { it.id == providerId } as? ProviderSetting.OpenAI
    var tab by remember { mutableIntStateOf(0) }

    // Builds the new list from the `settings` read in this composition and swaps only the entry
    // whose id matches, so list order is kept. If that id is no longer in the list, the map
    // changes nothing, but the whole settings object is still written back.
    fun save(updated: ProviderSetting) =
        vm.updateSettings(settings.copy(providers = settings.providers.map { if (it.id == providerId) updated else it }))

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(provider?.displayName() ?: "") },
                navigationIcon = singletons.backButton,
                actions = {
                    if (provider != null) {
                        // Drops the provider from the settings and then leaves the page. If the
                        // page is still composed after the update, `provider` turns null and the
                        // body shows nothing.
                        IconButton(onClick = {
                            vm.updateSettings(settings.copy(providers = settings.providers.filterNot { it.id == providerId }))
                            navController.popBackStack()
                        }) { Icon(Icons.Rounded.Delete, stringResource(R.string.delete)) }
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // Until the settings hold the provider (a new one is written as the page opens) there is nothing to edit.
            if (provider == null) return@Column
            // The tab order must match the `when` below: 0 is configuration, 1 is models and 2 is
            // ASR.
            TabRow(selectedTabIndex = tab) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text(stringResource(R.string.setting_provider_page_configuration)) })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text(stringResource(R.string.setting_provider_page_models)) })
                Tab(selected = tab == 2, onClick = { tab = 2 }, text = { Text(stringResource(R.string.setting_voice_tab_asr)) })
            }
            // Only 0 and 1 are matched exactly, so any other value of `tab` opens the ASR tab. The
            // tab row only ever sets 2 here.
            when (tab) {
                0 -> ProviderConfigTab(provider, ::save)
                1 -> ProviderModelsTab(provider, ::save)
                else -> ProviderAsrTab(provider, vm)
            }
        }
    }
}

/**
 * The fields are drafts, and nothing is written until Save is pressed. The tab leaves composition
 * when another tab is chosen, so switching tabs discards any unsaved edits.
 */
@Composable
private fun ProviderConfigTab(provider: ProviderSetting.OpenAI, save: (ProviderSetting) -> Unit) {
    // Keying on `provider.id` keeps the typed text through recompositions caused by other settings
    // changes. Opening a different provider resets the fields to its stored values.
    var baseUrl by remember(provider.id) { mutableStateOf(provider.baseUrl) }
    var apiKey by remember(provider.id) { mutableStateOf(provider.apiKey) }
    var useResponseApi by remember(provider.id) { mutableStateOf(provider.useResponseApi) }
    Column(Modifier.padding(16.dp)) {
        OutlinedTextField(
            value = baseUrl,
            onValueChange = { baseUrl = it },
            label = { Text(stringResource(R.string.setting_provider_page_api_base_url)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = apiKey,
            onValueChange = { apiKey = it },
            label = { Text(stringResource(R.string.setting_provider_page_api_key)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        SettingGroupItem(
            title = stringResource(R.string.setting_provider_page_response_api),
            description = stringResource(R.string.setting_provider_page_response_api_warning),
            trailing = { HapticSwitch(checked = useResponseApi, onCheckedChange = { useResponseApi = it }) },
        )
        // Trims the address and key before saving, so "  abc  " is stored as "abc". `copy` keeps
        // the provider's id and model list, so saving here never touches its models.
        Button(
            onClick = { save(provider.copy(baseUrl = baseUrl.trim(), apiKey = apiKey.trim(), useResponseApi = useResponseApi)) },
            modifier = Modifier.padding(top = 8.dp),
            content = singletons.saveLabel,
        )
    }
}

/**
 * Manages the provider's model list. Ids can be typed in, or chosen from a fetched list. Each add
 * or delete writes the whole provider back through `save`.
 */
@Composable
private fun ProviderModelsTab(provider: ProviderSetting.OpenAI, save: (ProviderSetting) -> Unit) {
    val providerManager = koinInject<ProviderManager>()
    val toaster = LocalToaster.current
    val scope = rememberCoroutineScope()
    // What the provider serves, once fetched; null until then.
    var fetched by remember(provider.id) { mutableStateOf<List<Model>?>(null) }
    // Not keyed on the provider, unlike `fetched`. It only guards against starting a second fetch
    // while one is running.
    var loading by remember { mutableStateOf(false) }
    var newModelId by remember { mutableStateOf("") }

    // Skips blank ids and ids already present, so adding "m1" twice leaves a single "m1". It
    // checks against the `provider` of this composition and appends a new `Model` at the end of
    // the list.
    fun add(modelId: String) {
        if (modelId.isBlank() || provider.models.any { it.modelId == modelId }) return
        save(provider.copy(models = provider.models + Model(modelId = modelId)))
    }

    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(Modifier.padding(16.dp)) {
                OutlinedTextField(
                    value = newModelId,
                    onValueChange = { newModelId = it },
                    label = singletons.modelIdLabel,
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // The input is trimmed before `add`, so "  m1 " adds "m1". The field is cleared
                // even when `add` rejects the id as blank or duplicate.
                IconButton(onClick = { add(newModelId.trim()); newModelId = "" }, content = singletons.addModelIcon)
            }
            // While `loading` is true the button is disabled, so only one fetch runs at a time
            // from this button.
            TextButton(
                enabled = !loading,
                onClick = {
                    loading = true
                    scope.launch {
                        // The fetch runs on the IO dispatcher. `runCatching` also catches
                        // coroutine cancellation, which is why the failure branch has to sort it
                        // out.
                        runCatching { withContext(Dispatchers.IO) { fetchProviderModels(providerManager, provider) } }
                            .onSuccess { fetched = it }
                            .onFailure {
                                // Rethrows cancellation, such as leaving the page while the fetch
                                // runs, so that it ends the coroutine quietly instead of showing
                                // an error toast.
                                if (it is CancellationException) throw it
                                // Shows the exception's class name when it has no message.
                                toaster.show(it.message ?: it.javaClass.simpleName, ToastType.Error)
                            }
                        // Reached after a success or an ordinary failure, and re-enables the
                        // button in both cases.
                        loading = false
                    }
                },
                modifier = Modifier.padding(horizontal = 8.dp),
            ) { Text(stringResource(R.string.setting_provider_page_add_from_list)) }
        }
        // Appears only after a successful fetch. An empty result still shows the group, with no
        // rows in it.
        fetched?.let { list ->
            item {
                SettingsGroup(title = stringResource(R.string.setting_provider_page_add_from_list)) {
                    list.forEach { model ->
                        val added = provider.models.any { it.modelId == model.modelId }
                        SettingGroupItem(
                            title = model.modelId,
                            trailing = { if (added) Icon(Icons.Rounded.Check, null) },
                            onClick = { add(model.modelId) },
                        )
                    }
                }
            }
        }
        // The placeholder is shown in addition to the models group below, which is then empty.
        if (provider.models.isEmpty()) item(content = singletons.noModelsPlaceholder)
        item {
            SettingsGroup(title = stringResource(R.string.setting_provider_page_models)) {
                provider.models.forEach { model ->
                    SettingGroupItem(
                        title = model.modelId,
                        trailing = {
                            IconButton(onClick = { save(provider.copy(models = provider.models.filterNot { it.id == model.id })) }) {
                                Icon(Icons.Rounded.Delete, stringResource(R.string.delete))
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Chooses which of the provider's speech-recognition models the app uses. It reads the settings on
 * its own, because choosing a model writes `asrProviders` and `selectedASRProviderId` rather than
 * the provider.
 */
@Composable
private fun ProviderAsrTab(provider: ProviderSetting.OpenAI, vm: SettingVM) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val providerManager = koinInject<ProviderManager>()
    val toaster = LocalToaster.current
    val scope = rememberCoroutineScope()
    val candidates = remember(provider.id) { mutableStateOf<List<String>>(emptyList()) }
    // This flag is passed to `fetchAsrModelsAndReport`. Nothing in this tab sets it back to false,
    // so the button stays disabled until that call does.
    val loading = remember { mutableStateOf(false) }
    // Null when nothing is selected, or when the selected ASR service is not an online one. In
    // both cases no row gets a check mark.
    val selected = settings.asrProviders.find { it.id == settings.selectedASRProviderId } as? ASRProviderSetting.OnlineASR

    LazyColumn(Modifier.fillMaxSize()) {
        item {
            TextButton(
                enabled = !loading.value,
                onClick = {
                    loading.value = true
                    scope.launch { fetchAsrModelsAndReport(providerManager, provider, toaster, candidates, loading) }
                },
                modifier = Modifier.padding(8.dp),
            ) { Text(stringResource(R.string.setting_provider_page_add_from_list)) }
        }
        // A row is ticked by address and model, not by id. For example, if the selected online
        // service has this provider's base URL and model "m1", the "m1" row is ticked.
        items(candidates.value) { modelId ->
            val isSelected = selected != null && selected.baseUrl == provider.baseUrl && selected.model == modelId
            // An existing service keeps its id and name, and only its key and model change. A new
            // one is appended, named after the provider. The key is copied when the row is tapped,
            // so a key changed later on the Configuration tab reaches the ASR service only when a
            // model is chosen again.
            SettingGroupItem(
                title = modelId,
                trailing = { if (isSelected) Icon(Icons.Rounded.Check, null) },
                onClick = {
                    // One online ASR service per provider address: choosing again only changes its model.
                    val existing = settings.asrProviders.filterIsInstance<ASRProviderSetting.OnlineASR>()
                        .find { it.baseUrl == provider.baseUrl }
                    val asr = (existing ?: ASRProviderSetting.OnlineASR(name = provider.displayName()))
                        .copy(baseUrl = provider.baseUrl, apiKey = provider.apiKey, model = modelId)
                    val list = if (existing == null) settings.asrProviders + asr
                    else settings.asrProviders.map { if (it.id == asr.id) asr else it }
                    vm.updateSettings(settings.copy(asrProviders = list, selectedASRProviderId = asr.id))
                },
            )
        }
    }
}
