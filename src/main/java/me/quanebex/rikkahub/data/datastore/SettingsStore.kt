/*
 * Stores the app's Settings in one Preferences DataStore file and keeps the latest decoded copy in
 * a StateFlow. Reads go one way: each snapshot of dataStore.data passes through toSettings, which
 * maps each key to a Settings field with a default for what is absent, and stateIn holds the
 * result. Writes go through update, which runs write inside dataStore.edit and sets each field's
 * key but init from one whole Settings. toSettings and write must stay paired key for key: a field
 * written under one key but read under another falls back to its default on the next read.
 */
package me.quanebex.rikkahub.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.encodeToString
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.datastore.migration.PreferenceStoreV4Migration
import kotlin.uuid.Uuid

/**
 * The settings, kept in a Preferences DataStore: plain values under their own keys, lists and
 * objects as JSON strings. [settingsFlow] holds Settings.dummy() until the file has been read.
 */
class SettingsStore(context: Context, scope: CoroutineScope) {
    /**
     * The migration list runs before DataStore serves its first value, so settingsFlow and update
     * only see preferences that have already passed through PreferenceStoreV4Migration. The
     * DataStore lives in the given scope, and its file is named "settings". DataStore allows only
     * one active instance per file in a process, so this store must be created once, not per
     * screen.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        migrations = listOf(PreferenceStoreV4Migration()),
        scope = scope,
        produceFile = { context.preferencesDataStoreFile("settings") },
    )

    /**
     * Eagerly starts collecting in scope at construction. The value is the dummy (init true) only
     * until the first read, and after that it is a freshly decoded Settings on every change to any
     * key. toSettings never sets init, so loaded values carry false, and callers that must not act
     * on defaults should wait for that.
     */
    val settingsFlow: StateFlow<Settings> = dataStore.data
        .map { it.toSettings() }
        .stateIn(scope, SharingStarted.Eagerly, Settings.dummy())

    /**
     * Writes what [transform] makes of the stored settings, in one transaction.
     */
    suspend fun update(transform: (Settings) -> Settings) {
        // transform gets the settings decoded from the preferences of this same edit, not
        // settingsFlow.value. DataStore runs edits one after another, so two concurrent updates
        // each see the other's result and neither loses a change.
        dataStore.edit { it.write(transform(it.toSettings())) }
    }

    /**
     * Writes the given snapshot as it stands. If it was taken from settingsFlow.value before
     * another update finished, that update's changes are overwritten, because write sets each key.
     * init is never stored, so writing Settings.dummy() stores the plain defaults.
     */
    suspend fun update(settings: Settings) {
        dataStore.edit { it.write(settings) }
    }

    /**
     * The key names are what sits in the file. Renaming one leaves the old value unread, so
     * toSettings falls back to that field's default. Reusing a name for another value type makes
     * the typed lookup fail, since each Preferences key carries its type.
     */
    companion object {
        val VERSION = intPreferencesKey("data_version")
        val ASSISTANT_ID = stringPreferencesKey("assistant_id")
        val ASSISTANTS = stringPreferencesKey("assistants")
        val ASSISTANT_TAGS = stringPreferencesKey("assistant_tags")
        val PROVIDERS = stringPreferencesKey("providers")
        val FAVORITE_MODELS = stringPreferencesKey("favorite_models")
        val CHAT_MODEL_ID = stringPreferencesKey("chat_model_id")
        val MEMORY_MODEL_ID = stringPreferencesKey("memory_model_id")
        val DIARY_MODEL_ID = stringPreferencesKey("diary_model_id")
        val BACKGROUND_MODEL_ID = stringPreferencesKey("background_model_id")
        val RERANK_MODEL_ID = stringPreferencesKey("rerank_model_id")
        val EMBEDDING_MODEL_ID = stringPreferencesKey("embedding_model_id")
        val DISPLAY_SETTING = stringPreferencesKey("display_setting")
        val USER_PROFILE = stringPreferencesKey("user_profile")
        val TTS_PROVIDERS = stringPreferencesKey("tts_providers")
        val SELECTED_TTS_PROVIDER = stringPreferencesKey("selected_tts_provider")
        val ASR_PROVIDERS = stringPreferencesKey("asr_providers")
        val SELECTED_ASR_PROVIDER = stringPreferencesKey("selected_asr_provider")
        val SEARCH_SERVICES = stringPreferencesKey("search_services")
        val SEARCH_SERVICE_SELECTED = intPreferencesKey("search_service_selected")
        val SEARCH_COMMON_OPTIONS = stringPreferencesKey("search_common_options")
        val SEARCH_MODE = stringPreferencesKey("search_mode")
        val MCP_SERVERS = stringPreferencesKey("mcp_servers")
        val LOREBOOKS = stringPreferencesKey("lorebooks")
        val MODES = stringPreferencesKey("modes")
        val EMAIL_CONFIG = stringPreferencesKey("email_config")
        val PRINTER_CONFIG = stringPreferencesKey("printer_config")
        val CHAT_GENERATION_TIMEOUT_MINUTES = intPreferencesKey("chat_generation_timeout_minutes")
        val VOICE_CALL_ASSISTANT_ID = stringPreferencesKey("voice_call_assistant_id")
        val WAKE_WORD_ASSISTANT_ID = stringPreferencesKey("wake_word_assistant_id")
        val ENABLE_WAKE_WORD = booleanPreferencesKey("enable_wake_word")
        val WAKE_WORD_SENSITIVITY = floatPreferencesKey("wake_word_sensitivity")
        val CUSTOM_WAKE_WORDS = stringPreferencesKey("custom_wake_words")
        val WAKE_WORD_MODEL_URL = stringPreferencesKey("wake_word_model_url")
        val SENSE_VOICE_MODEL_URL = stringPreferencesKey("sense_voice_model_url")
        val CALL_RINGTONE_CUSTOM_PATH = stringPreferencesKey("call_ringtone_custom_path")
        val NOTIFICATION_AI_REPLY_ENABLED = booleanPreferencesKey("notification_ai_reply_enabled")
        val OCR_MODEL_ID = stringPreferencesKey("ocr_model_id")
        val IMAGE_GENERATION_MODEL_ID = stringPreferencesKey("image_generation_model_id")
    }
}

/**
 * A missing key keeps the default; an empty assistant list gets the default assistant back, so
 * there is always a current one.
 */
private fun Preferences.toSettings(): Settings {
    // d is a plain Settings(), so init is false and every fallback is the field's declared
    // default. Example: on a fresh install no key exists and each lookup yields null, so the
    // result equals Settings(), with the one default assistant and the default OpenAI provider.
    // Nullable ids take no fallback because their default is already null.
    val d = Settings()
    // Ids are stored as UUID text. Uuid.parse throws on text that is not a valid UUID, and json
    // throws on text its serializer cannot decode, so such a value propagates out of toSettings
    // instead of falling back.
    return Settings(
        assistantId = this[SettingsStore.ASSISTANT_ID]?.let(Uuid::parse) ?: d.assistantId,
        assistants = json(SettingsStore.ASSISTANTS, d.assistants).ifEmpty { d.assistants },
        assistantTags = json(SettingsStore.ASSISTANT_TAGS, d.assistantTags),
        providers = json(SettingsStore.PROVIDERS, d.providers),
        favoriteModels = json(SettingsStore.FAVORITE_MODELS, d.favoriteModels),
        chatModelId = this[SettingsStore.CHAT_MODEL_ID]?.let(Uuid::parse) ?: d.chatModelId,
        memoryModelId = this[SettingsStore.MEMORY_MODEL_ID]?.let(Uuid::parse) ?: d.memoryModelId,
        diaryModelId = this[SettingsStore.DIARY_MODEL_ID]?.let(Uuid::parse) ?: d.diaryModelId,
        backgroundModelId = this[SettingsStore.BACKGROUND_MODEL_ID]?.let(Uuid::parse) ?: d.backgroundModelId,
        rerankModelId = this[SettingsStore.RERANK_MODEL_ID]?.let(Uuid::parse),
        embeddingModelId = this[SettingsStore.EMBEDDING_MODEL_ID]?.let(Uuid::parse),
        displaySetting = json(SettingsStore.DISPLAY_SETTING, d.displaySetting),
        userProfile = json(SettingsStore.USER_PROFILE, d.userProfile),
        ttsProviders = json(SettingsStore.TTS_PROVIDERS, d.ttsProviders),
        selectedTTSProviderId = this[SettingsStore.SELECTED_TTS_PROVIDER]?.let(Uuid::parse) ?: d.selectedTTSProviderId,
        asrProviders = json(SettingsStore.ASR_PROVIDERS, d.asrProviders),
        selectedASRProviderId = this[SettingsStore.SELECTED_ASR_PROVIDER]?.let(Uuid::parse) ?: d.selectedASRProviderId,
        searchServices = json(SettingsStore.SEARCH_SERVICES, d.searchServices),
        searchServiceSelected = this[SettingsStore.SEARCH_SERVICE_SELECTED] ?: d.searchServiceSelected,
        searchCommonOptions = json(SettingsStore.SEARCH_COMMON_OPTIONS, d.searchCommonOptions),
        searchMode = json(SettingsStore.SEARCH_MODE, d.searchMode),
        mcpServers = json(SettingsStore.MCP_SERVERS, d.mcpServers),
        lorebooks = json(SettingsStore.LOREBOOKS, d.lorebooks),
        modes = json(SettingsStore.MODES, d.modes),
        emailConfig = json(SettingsStore.EMAIL_CONFIG, d.emailConfig),
        printerConfig = json(SettingsStore.PRINTER_CONFIG, d.printerConfig),
        chatGenerationTimeoutMinutes = this[SettingsStore.CHAT_GENERATION_TIMEOUT_MINUTES] ?: d.chatGenerationTimeoutMinutes,
        voiceCallAssistantId = this[SettingsStore.VOICE_CALL_ASSISTANT_ID]?.let(Uuid::parse),
        wakeWordAssistantId = this[SettingsStore.WAKE_WORD_ASSISTANT_ID]?.let(Uuid::parse),
        enableWakeWord = this[SettingsStore.ENABLE_WAKE_WORD] ?: d.enableWakeWord,
        wakeWordSensitivity = this[SettingsStore.WAKE_WORD_SENSITIVITY] ?: d.wakeWordSensitivity,
        customWakeWords = this[SettingsStore.CUSTOM_WAKE_WORDS] ?: d.customWakeWords,
        wakeWordModelUrl = this[SettingsStore.WAKE_WORD_MODEL_URL] ?: d.wakeWordModelUrl,
        senseVoiceModelUrl = this[SettingsStore.SENSE_VOICE_MODEL_URL] ?: d.senseVoiceModelUrl,
        callRingtoneCustomPath = this[SettingsStore.CALL_RINGTONE_CUSTOM_PATH],
        notificationAiReplyEnabled = this[SettingsStore.NOTIFICATION_AI_REPLY_ENABLED] ?: d.notificationAiReplyEnabled,
        ocrModelId = this[SettingsStore.OCR_MODEL_ID]?.let(Uuid::parse),
        imageGenerationModelId = this[SettingsStore.IMAGE_GENERATION_MODEL_ID]?.let(Uuid::parse),
    )
}

/**
 * Sets the key for each field but init on every call, not only for the fields that changed.
 * Non-null values overwrite their key, while nullable ones go through putOrRemove, so clearing a
 * field deletes its key. Example: when ocrModelId goes from some id to null, ocr_model_id is
 * removed, and the next toSettings reads null instead of the old id.
 */
private fun MutablePreferences.write(s: Settings) {
    this[SettingsStore.ASSISTANT_ID] = s.assistantId.toString()
    this[SettingsStore.ASSISTANTS] = jsonInstant.encodeToString(s.assistants)
    this[SettingsStore.ASSISTANT_TAGS] = jsonInstant.encodeToString(s.assistantTags)
    this[SettingsStore.PROVIDERS] = jsonInstant.encodeToString(s.providers)
    this[SettingsStore.FAVORITE_MODELS] = jsonInstant.encodeToString(s.favoriteModels)
    // Uuid.NIL is written as its text like any other id rather than removed. It parses back to
    // Uuid.NIL, which Settings treats as unset.
    this[SettingsStore.CHAT_MODEL_ID] = s.chatModelId.toString()
    this[SettingsStore.MEMORY_MODEL_ID] = s.memoryModelId.toString()
    this[SettingsStore.DIARY_MODEL_ID] = s.diaryModelId.toString()
    this[SettingsStore.BACKGROUND_MODEL_ID] = s.backgroundModelId.toString()
    putOrRemove(SettingsStore.RERANK_MODEL_ID, s.rerankModelId?.toString())
    putOrRemove(SettingsStore.EMBEDDING_MODEL_ID, s.embeddingModelId?.toString())
    this[SettingsStore.DISPLAY_SETTING] = jsonInstant.encodeToString(s.displaySetting)
    this[SettingsStore.USER_PROFILE] = jsonInstant.encodeToString(s.userProfile)
    this[SettingsStore.TTS_PROVIDERS] = jsonInstant.encodeToString(s.ttsProviders)
    this[SettingsStore.SELECTED_TTS_PROVIDER] = s.selectedTTSProviderId.toString()
    this[SettingsStore.ASR_PROVIDERS] = jsonInstant.encodeToString(s.asrProviders)
    this[SettingsStore.SELECTED_ASR_PROVIDER] = s.selectedASRProviderId.toString()
    this[SettingsStore.SEARCH_SERVICES] = jsonInstant.encodeToString(s.searchServices)
    this[SettingsStore.SEARCH_SERVICE_SELECTED] = s.searchServiceSelected
    this[SettingsStore.SEARCH_COMMON_OPTIONS] = jsonInstant.encodeToString(s.searchCommonOptions)
    // Null removes the key, and json then returns its default of null. A non-null mode is stored
    // in its JSON form, the same as the objects around it.
    putOrRemove(SettingsStore.SEARCH_MODE, s.searchMode?.let { jsonInstant.encodeToString(it) })
    this[SettingsStore.MCP_SERVERS] = jsonInstant.encodeToString(s.mcpServers)
    this[SettingsStore.LOREBOOKS] = jsonInstant.encodeToString(s.lorebooks)
    this[SettingsStore.MODES] = jsonInstant.encodeToString(s.modes)
    this[SettingsStore.EMAIL_CONFIG] = jsonInstant.encodeToString(s.emailConfig)
    this[SettingsStore.PRINTER_CONFIG] = jsonInstant.encodeToString(s.printerConfig)
    this[SettingsStore.CHAT_GENERATION_TIMEOUT_MINUTES] = s.chatGenerationTimeoutMinutes
    putOrRemove(SettingsStore.VOICE_CALL_ASSISTANT_ID, s.voiceCallAssistantId?.toString())
    putOrRemove(SettingsStore.WAKE_WORD_ASSISTANT_ID, s.wakeWordAssistantId?.toString())
    this[SettingsStore.ENABLE_WAKE_WORD] = s.enableWakeWord
    this[SettingsStore.WAKE_WORD_SENSITIVITY] = s.wakeWordSensitivity
    this[SettingsStore.CUSTOM_WAKE_WORDS] = s.customWakeWords
    this[SettingsStore.WAKE_WORD_MODEL_URL] = s.wakeWordModelUrl
    this[SettingsStore.SENSE_VOICE_MODEL_URL] = s.senseVoiceModelUrl
    putOrRemove(SettingsStore.CALL_RINGTONE_CUSTOM_PATH, s.callRingtoneCustomPath)
    this[SettingsStore.NOTIFICATION_AI_REPLY_ENABLED] = s.notificationAiReplyEnabled
    putOrRemove(SettingsStore.OCR_MODEL_ID, s.ocrModelId?.toString())
    putOrRemove(SettingsStore.IMAGE_GENERATION_MODEL_ID, s.imageGenerationModelId?.toString())
}

/**
 * reified T lets decodeFromString pick the serializer for the exact declared type, such as
 * List<Assistant> for the assistants key. A missing key yields default, and so does JSON that
 * decodes to null for a nullable T such as AssistantSearchMode?.
 */
private inline fun <reified T> Preferences.json(key: Preferences.Key<String>, default: T): T =
    this[key]?.let { jsonInstant.decodeFromString<T>(it) } ?: default

/**
 * Keeps the rule that an absent key means null, which toSettings relies on when it reads these
 * nullable fields with no fallback.
 */
private fun MutablePreferences.putOrRemove(key: Preferences.Key<String>, value: String?) {
    if (value == null) remove(key) else this[key] = value
}
