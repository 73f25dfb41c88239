/*
 * The providers and the default models. The provider list shows every configured provider with its
 * address and model count; adding one makes an empty OpenAI-style provider and opens its detail
 * page. The model page picks, among the models of all providers, the one each job uses (chat,
 * memory, diary, background work, embedding, rerank).
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.uuid.Uuid
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.Select
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import org.koin.androidx.compose.koinViewModel

/**
 * The new provider is written to the settings and the app then navigates to it right away. The
 * detail page copes with not yet seeing it and shows nothing until the settings hold it.
 */
@Composable
fun SettingProviderPage(vm: SettingVM = koinViewModel()) {
    val navController = LocalNavController.current
    val settings by vm.settings.collectAsStateWithLifecycle()
    SettingScaffold(
        title = stringResource(R.string.setting_provider_page_title),
        actions = {
            IconButton(onClick = {
                val provider = ProviderSetting.OpenAI()
                vm.updateSettings(settings.copy(providers = settings.providers + provider))
                navController.navigate(Screen.SettingProviderDetail(provider.id.toString()))
            }) {
                Icon(Icons.Rounded.Add, stringResource(R.string.setting_provider_page_add_provider))
            }
        },
    ) {
        item {
            SettingsGroup(title = "") {
                // Rows follow the stored provider order. The description passes the model count
                // into a formatted string resource, for example 3 for a provider with three
                // models.
                settings.providers.forEach { provider ->
                    SettingGroupItem(
                        title = provider.displayName(),
                        description = stringResource(R.string.setting_provider_page_model_count, provider.models.size),
                        icon = { Icon(Icons.Rounded.Api, null) },
                        onClick = { navController.navigate(Screen.SettingProviderDetail(provider.id.toString())) },
                    )
                }
            }
        }
    }
}

/** The provider's name in lists: the host of its address. */
internal fun ProviderSetting.displayName(): String = when (this) {
    is ProviderSetting.OpenAI -> baseUrl.substringAfter("://").substringBefore('/').ifBlank { "OpenAI" }
}

/**
 * Every row picks from the same list, which holds the models of all providers together. Each
 * choice writes one settings field through its own `onSelect`.
 */
@Composable
fun SettingModelPage(vm: SettingVM = koinViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    // The leading null stands for "no model", so any job's model can be cleared. For example,
    // providers A(m1, m2) and B(m3) give [null, m1, m2, m3].
    val models: List<Model?> = listOf<Model?>(null) + settings.providers.flatMap { it.models }
    val none = "—"

    @Composable
    fun ModelRow(title: Int, description: Int, id: Uuid?, onSelect: (Settings, Uuid?) -> Settings) {
        SettingGroupItem(
            title = stringResource(title),
            description = stringResource(description),
            trailing = {
                Select(
                    options = models,
                    selectedOption = models.find { it != null && it.id == id },
                    onOptionSelected = { vm.updateSettings(onSelect(settings, it?.id)) },
                    optionToString = { it?.modelId ?: none },
                )
            },
        )
    }

    SettingScaffold(title = stringResource(R.string.setting_model_page_title)) {
        item {
            SettingsGroup(title = "") {
                // These four fields are set to `Uuid.NIL` when no model is chosen. The three rows
                // starting at the embedding model store null instead.
                ModelRow(R.string.setting_model_page_chat_model, R.string.setting_model_page_chat_model_desc, settings.chatModelId) { s, id ->
                    s.copy(chatModelId = id ?: Uuid.NIL)
                }
                ModelRow(R.string.setting_model_page_memory_model, R.string.setting_model_page_memory_model_desc, settings.memoryModelId) { s, id ->
                    s.copy(memoryModelId = id ?: Uuid.NIL)
                }
                ModelRow(R.string.setting_model_page_diary_model, R.string.setting_model_page_diary_model_desc, settings.diaryModelId) { s, id ->
                    s.copy(diaryModelId = id ?: Uuid.NIL)
                }
                ModelRow(R.string.assistant_model_background_model, R.string.assistant_model_background_model_desc, settings.backgroundModelId) { s, id ->
                    s.copy(backgroundModelId = id ?: Uuid.NIL)
                }
                // Choosing the null option stores null here directly, with no `Uuid.NIL`
                // substitute.
                ModelRow(R.string.setting_model_page_embedding_model, R.string.setting_model_page_embedding_model_desc, settings.embeddingModelId) { s, id ->
                    s.copy(embeddingModelId = id)
                }
                ModelRow(R.string.setting_model_page_rerank_model, R.string.setting_model_page_rerank_model_desc, settings.rerankModelId) { s, id ->
                    s.copy(rerankModelId = id)
                }
                ModelRow(R.string.setting_provider_page_image_model, R.string.assistant_page_local_tools_image_generation_desc, settings.imageGenerationModelId) { s, id ->
                    s.copy(imageGenerationModelId = id)
                }
            }
        }
    }
}
