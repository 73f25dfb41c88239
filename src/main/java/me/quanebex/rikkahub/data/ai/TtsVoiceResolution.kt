/*
 * Carries the resolver's chosen speech provider, which may be null, and derives the fallback flag
 * only from whether a notice is present.
 */
package me.quanebex.rikkahub.data.ai

import me.quanebex.tts.provider.TTSProviderSetting

/**
 * 一次 TTS 音色解析的结果。
 *
 * - [providerSetting]：最终生效的语音 Provider 配置（含应用上本机音色覆盖后的 config）。
 * - [fallbackNotice]：非空表示发生了回退（助手配置的 Provider 已被删除），内容即为提示文案；
 *   为空表示按配置正常生效，无需提示。
 */
data class TtsVoiceResolution(
  val providerSetting: TTSProviderSetting?,
  val fallbackNotice: String?,
) {
  val isFallback: Boolean
    get() = fallbackNotice != null
}
