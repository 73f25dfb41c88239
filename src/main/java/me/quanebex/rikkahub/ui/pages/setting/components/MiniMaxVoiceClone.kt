/*
 * Runs a MiniMax voice-clone request from the current form values, showing progress through
 * isGenerating and the outcome through errorMessage. The MutableState values are read once into a
 * copy of the setting, so the passed setting is not changed.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import android.util.Log
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.hooks.CustomTtsState
import me.quanebex.tts.provider.TTSProviderSetting

internal suspend fun miniMaxVoiceClone(
    setting: TTSProviderSetting.MiniMax,
    tts: CustomTtsState,
    isGenerating: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    localApiKey: MutableState<String>,
    localGroupId: MutableState<String>,
    localCloneVoiceId: MutableState<String>,
    localCloneFileId: MutableState<Long>,
    localClonePromptAudioFileId: MutableState<Long>,
    localClonePromptText: MutableState<String>,
    localCloneNoiseReduction: MutableState<Boolean>,
    localCloneVolumeNorm: MutableState<Boolean>,
) {
    // Sets the busy flag and clears any earlier message before the request; the finally block
    // resets the flag whether cloning succeeds or throws.
    isGenerating.value = true
    errorMessage.value = null
    try {
        val s = setting.copy(
            apiKey = localApiKey.value,
            groupId = localGroupId.value,
            cloneVoiceId = localCloneVoiceId.value,
            cloneFileId = localCloneFileId.value,
            clonePromptAudioFileId = localClonePromptAudioFileId.value,
            clonePromptText = localClonePromptText.value,
            cloneNeedNoiseReduction = localCloneNoiseReduction.value,
            cloneNeedVolumeNormalization = localCloneVolumeNorm.value,
        )
        val demoUrl = tts.miniMaxVoiceClone(s)
        // errorMessage also carries the success text, so both outcomes appear in the same place.
        errorMessage.value = "✅ 音色复刻成功！voice_id = ${s.cloneVoiceId}"
        Log.i("TTSProviderConfigure", "MiniMax voiceClone OK: voice_id=${s.cloneVoiceId}, demoUrlLen=${demoUrl.length}")
    } catch (e: Exception) {
        Log.e("TTSProviderConfigure", "MiniMax voiceClone failed", e)
        // Uses a fixed text when the exception has no localized message.
        errorMessage.value = "❌ ${e.localizedMessage ?: "音色复刻失败"}"
    } finally {
        isGenerating.value = false
    }
}
