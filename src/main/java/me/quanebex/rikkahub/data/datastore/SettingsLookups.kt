package me.quanebex.rikkahub.data.datastore

import me.quanebex.ai.provider.Model
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.rikkahub.core.data.model.Assistant
import kotlin.uuid.Uuid

// The same lookups as the Settings extensions, in the two-argument form some callers use. They
// live in their own file because on the JVM each would clash with its extension twin.

fun getAssistantById(settings: Settings, id: Uuid): Assistant? = settings.getAssistantById(id)

fun getCurrentChatModel(settings: Settings): Model? = settings.getCurrentChatModel()

fun getEffectiveDisplaySetting(settings: Settings, assistant: Assistant?): DisplaySetting =
    settings.getEffectiveDisplaySetting(assistant)

fun getSelectedASRProvider(settings: Settings): ASRProviderSetting? =
    settings.asrProviders.find { it.id == settings.selectedASRProviderId } ?: settings.asrProviders.firstOrNull()
