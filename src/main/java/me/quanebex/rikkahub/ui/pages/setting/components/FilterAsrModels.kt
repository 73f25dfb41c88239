/*
 * Picks, from the model ids a provider lists, the speech-recognition models that take an uploaded
 * audio file through the OpenAI-style /audio/transcriptions. Realtime (streaming) models cannot,
 * and on DashScope only the qwen3-asr-flash family can; those are counted as filtered out.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.ai.provider.ProviderSetting

/** Words in a model id that mark a speech-recognition model. */
private val ASR_MARKERS = listOf("whisper", "transcribe", "asr", "paraformer", "sensevoice", "speech-to-text", "stt")

/**
 * Returns the usable ASR model ids, in the provider's order, and how many ASR models were left out
 * as unable to take a local file.
 */
internal fun filterAsrModels(modelIds: List<String>, provider: ProviderSetting): Pair<List<String>, Int> {
    val dashScope = provider is ProviderSetting.OpenAI && "dashscope" in provider.baseUrl.lowercase()
    val asrModels = modelIds.filter { id -> ASR_MARKERS.any { it in id.lowercase() } }
    val usable = asrModels.filter { id ->
        val lower = id.lowercase()
        "realtime" !in lower && (!dashScope || lower.startsWith("qwen3-asr-flash"))
    }
    return usable to (asrModels.size - usable.size)
}
