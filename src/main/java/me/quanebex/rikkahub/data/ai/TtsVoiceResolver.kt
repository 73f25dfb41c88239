/*
 * Chooses the text-to-speech provider for playback from an assistant's provider id and its
 * per-provider voice overrides, falling back to the globally selected provider. A null assistant
 * reaches resolve with both inputs null and gets the default with no notice. Otherwise resolve
 * looks the id up in settings.ttsProviders and decodes the JSON override stored under the id's
 * string form.
 */
package me.quanebex.rikkahub.data.ai

import kotlin.uuid.Uuid
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getSelectedTTSProvider
import me.quanebex.tts.provider.TTSProviderSetting

/**
 * 解析一次 TTS 播放到底用哪个语音 Provider + 哪种音色。
 *
 * 优先级：
 * 1. 助手配置了 [Assistant.voiceProviderId] → 用该 Provider；
 * 2. 其本机的、与该 Provider 同类型的音色覆盖（[Assistant.voiceSettings] 以 Provider id 为 key）→
 *    与 Provider 配置合并；
 * 3. 助手的 voiceProviderId 为空 → 走全局默认；
 * 4. 助手配置的 Provider 已被删除 → 回退到全局默认，并给出可展示的提示给上层。
 */
object TtsVoiceResolver {
  fun resolveForAssistant(settings: Settings, assistant: Assistant?): TtsVoiceResolution = resolve(
    settings = settings,
    assistantProviderId = assistant?.voiceProviderId,
    assistantVoiceSettings = assistant?.voiceSettings,
  )

  fun resolve(
    settings: Settings,
    assistantProviderId: Uuid?,
    assistantVoiceSettings: Map<String, String>?,
  ): TtsVoiceResolution {
    val defaultProvider = settings.getSelectedTTSProvider()

    if (assistantProviderId == null) {
      return TtsVoiceResolution(providerSetting = defaultProvider, fallbackNotice = null)
    }

    val assistantProvider = settings.ttsProviders.find { it.id == assistantProviderId }
    if (assistantProvider == null) {
      return TtsVoiceResolution(
        providerSetting = defaultProvider,
        fallbackNotice = "助手配置的语音 Provider 已被删除，已回退全局默认音色",
      )
    }

    val override = decodeVoiceSetting(assistantVoiceSettings?.get(assistantProviderId.toString()))
    // Comparing runtime classes stops an override saved for one provider type from being merged
    // into another type. On a mismatch, the stored provider is returned unchanged.
    val resolved = if (override != null && override::class == assistantProvider::class) {
      mergeVoiceOverride(assistantProvider, override)
    } else {
      assistantProvider
    }
    return TtsVoiceResolution(providerSetting = resolved, fallbackNotice = null)
  }

  /** 解码本机音色覆盖；为空、空白或解码失败时返回 null，调用方应回退 Provider 默认配置。 */
  fun decodeVoiceSetting(json: String?): TTSProviderSetting? {
    if (json.isNullOrBlank()) return null
    // Any decoding exception, such as malformed JSON, becomes null, so a bad override quietly
    // leaves the provider's own config in effect.
    return runCatching {
      jsonInstant.decodeFromString(TTSProviderSetting.serializer(), json)
    }.getOrNull()
  }
}
