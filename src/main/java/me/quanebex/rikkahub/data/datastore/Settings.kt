package me.quanebex.rikkahub.data.datastore

import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantSearchMode
import me.quanebex.rikkahub.core.data.model.AssistantTag
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.Mode
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig
import me.quanebex.rikkahub.data.print.PrinterDeviceConfig
import me.quanebex.search.SearchCommonOptions
import me.quanebex.search.SearchServiceOptions
import me.quanebex.tts.provider.TTSProviderSetting
import kotlin.uuid.Uuid

/**
 * Everything the user sets, as SettingsStore reads it. [init] marks the placeholder that stands in
 * until the store has been read; loaded settings have it false. Model ids equal to Uuid.NIL are
 * unset.
 */
data class Settings(
    val init: Boolean = false,
    val assistantId: Uuid = DEFAULT_ASSISTANT_ID,
    val assistants: List<Assistant> = DEFAULT_ASSISTANTS,
    val assistantTags: List<AssistantTag> = emptyList(),
    val providers: List<ProviderSetting> = DEFAULT_PROVIDERS,
    val favoriteModels: List<Uuid> = emptyList(),
    val chatModelId: Uuid = Uuid.NIL,
    val memoryModelId: Uuid = Uuid.NIL,
    val diaryModelId: Uuid = Uuid.NIL,
    val backgroundModelId: Uuid = Uuid.NIL,
    val rerankModelId: Uuid? = null,
    /** The model that embeds memories, episodes, segments and lorebook entries; null: none. */
    val embeddingModelId: Uuid? = null,
    val displaySetting: DisplaySetting = DisplaySetting(),
    val userProfile: UserProfile = UserProfile(),
    val ttsProviders: List<TTSProviderSetting> = DEFAULT_TTS_PROVIDERS,
    val selectedTTSProviderId: Uuid = DEFAULT_SYSTEM_TTS_ID,
    val asrProviders: List<ASRProviderSetting> = DEFAULT_ASR_PROVIDERS,
    val selectedASRProviderId: Uuid = DEFAULT_SYSTEM_ASR_ID,
    val searchServices: List<SearchServiceOptions> = listOf(SearchServiceOptions.DEFAULT),
    val searchServiceSelected: Int = 0,
    val searchCommonOptions: SearchCommonOptions = SearchCommonOptions(),
    /** The search mode for assistants that set none. */
    val searchMode: AssistantSearchMode? = null,
    val mcpServers: List<McpServerConfig> = emptyList(),
    val lorebooks: List<Lorebook> = emptyList(),
    val modes: List<Mode> = emptyList(),
    val emailConfig: EmailConfig = EmailConfig(),
    val printerConfig: PrinterDeviceConfig = PrinterDeviceConfig(),
    val chatGenerationTimeoutMinutes: Int = 10,
    /** The assistant a voice call started from outside a chat talks to. */
    val voiceCallAssistantId: Uuid? = null,
    /** The assistant the wake word calls. */
    val wakeWordAssistantId: Uuid? = null,
    val enableWakeWord: Boolean = false,
    val wakeWordSensitivity: Float = 0.5f,
    val customWakeWords: String = "",
    /** Where the wake word model archive (tar.bz2) is downloaded from. */
    val wakeWordModelUrl: String = DEFAULT_WAKE_WORD_MODEL_URL,
    /** Where the on-device SenseVoice recognition model archive (tar.bz2) is downloaded from. */
    val senseVoiceModelUrl: String = DEFAULT_SENSE_VOICE_MODEL_URL,
    /** The imported ringtone for calls, relative to the app's files; null plays the built-in one. */
    val callRingtoneCustomPath: String? = null,
    val notificationAiReplyEnabled: Boolean = true,
    /** The model that reads the text in pictures for chat models (see OcrTransformer); null: pictures go as they are. */
    val ocrModelId: Uuid? = null,
    /** The model the assistants' image generation tool draws with; null: none. */
    val imageGenerationModelId: Uuid? = null,
) {
    companion object {
        /** The placeholder a flow holds before the store is read. */
        fun dummy(): Settings = Settings(init = true)
    }
}

val DEFAULT_ASSISTANT_ID: Uuid = Uuid.parse("0950e2dc-9bd5-4801-afa3-aa887aa36b4e")
val DEFAULT_SYSTEM_TTS_ID: Uuid = Uuid.parse("026a01a2-c3a0-4fd5-8075-80e03bdef200")
const val DEFAULT_WAKE_WORD_MODEL_URL =
    "https://github.com/k2-fsa/sherpa-onnx/releases/download/kws-models/sherpa-onnx-kws-zipformer-wenetspeech-3.3M-2024-01-01.tar.bz2"
const val DEFAULT_SENSE_VOICE_MODEL_URL =
    "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/sherpa-onnx-sense-voice-zh-en-ja-ko-yue-2024-07-17.tar.bz2"
val DEFAULT_SYSTEM_ASR_ID: Uuid = Uuid.parse("3d2b4c11-6f0e-4c0a-9a57-0b6a9c1e2f01")

/** A fresh install's one assistant: a main agent with the time sense V4 gives every main agent. */
val DEFAULT_ASSISTANTS: List<Assistant> = listOf(
    Assistant(id = DEFAULT_ASSISTANT_ID, name = "Assistant", isMain = true, localTools = listOf(LocalToolOption.TimeSense))
)

/** An OpenAI-style provider with no key and no models yet: the app counts as not configured. */
val DEFAULT_PROVIDERS: List<ProviderSetting> = listOf(
    ProviderSetting.OpenAI(id = Uuid.parse("1eeea727-9ee5-4cae-93e6-0fcd3a5d2d1b"))
)

val DEFAULT_TTS_PROVIDERS: List<TTSProviderSetting> = listOf(TTSProviderSetting.SystemTTS(id = DEFAULT_SYSTEM_TTS_ID))

val DEFAULT_ASR_PROVIDERS: List<ASRProviderSetting> = listOf(ASRProviderSetting.SystemASR(id = DEFAULT_SYSTEM_ASR_ID))

/**
 * True while no provider has a model to chat with.
 */
fun Settings.isNotConfigured(): Boolean = providers.none { it.models.isNotEmpty() }

fun Settings.findModelById(id: Uuid): Model? = providers.firstNotNullOfOrNull { p -> p.models.find { it.id == id } }

/**
 * The provider that lists this model.
 */
fun Model.findProvider(providers: List<ProviderSetting>): ProviderSetting? = providers.find { p -> p.models.any { it.id == id } }

fun Settings.getAssistantById(id: Uuid): Assistant? = assistants.find { it.id == id }

/**
 * The selected assistant; when it is gone, the first one.
 */
fun Settings.getCurrentAssistant(): Assistant = getAssistantById(assistantId) ?: assistants.first()

/**
 * The current assistant's own chat model, else the global one; null when the id names no model.
 */
fun Settings.getCurrentChatModel(): Model? = findModelById(getCurrentAssistant().chatModelId ?: chatModelId)

/**
 * The display settings for a chat with [assistant]: the global ones, with the assistant's chat
 * look (wechatMode) over them.
 */
fun Settings.getEffectiveDisplaySetting(assistant: Assistant?): DisplaySetting =
    if (assistant == null) displaySetting else displaySetting.copy(wechatMode = assistant.uiSettings.wechatMode)

fun Settings.getSelectedTTSProvider(): TTSProviderSetting? =
    ttsProviders.find { it.id == selectedTTSProviderId } ?: ttsProviders.firstOrNull()
