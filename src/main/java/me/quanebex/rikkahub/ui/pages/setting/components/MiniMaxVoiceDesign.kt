/*
 * Runs the MiniMax voice design call with the user's edited fields and reports progress and
 * outcome through the passed states; the finally block clears the busy flag on success or failure.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import android.util.Log
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.hooks.CustomTtsState
import me.quanebex.tts.provider.TTSProviderSetting

internal suspend fun runMiniMaxVoiceDesign(
    currentSetting: TTSProviderSetting.MiniMax,
    tts: CustomTtsState,
    isGeneratingDesign: MutableState<Boolean>,
    designMessage: MutableState<String?>,
    localApiKey: MutableState<String>,
    localGroupId: MutableState<String>,
    localDesignPrompt: MutableState<String>,
    localDesignedVoiceId: MutableState<String>,
) {
    isGeneratingDesign.value = true
    designMessage.value = null
    try {
        // Copies the setting with the local key, group id and prompt so the request uses the
        // edited values without changing currentSetting.
        val settingForApi = currentSetting.copy(
            apiKey = localApiKey.value,
            groupId = localGroupId.value,
            designPrompt = localDesignPrompt.value
        )
        val (newVoiceId, trialHex) = tts.miniMaxVoiceDesign(settingForApi)
        // Only the returned voice id is kept; the trial hex is used just for its length in the
        // log.
        localDesignedVoiceId.value = newVoiceId
        designMessage.value = "✅ 音色设计成功！已保存 voice_id = $newVoiceId"
        Log.i("TTSProviderConfigure", "MiniMax voiceDesign OK: voice_id=$newVoiceId, trialHexLen=${trialHex.length}")
    } catch (e: Exception) {
        Log.e("TTSProviderConfigure", "MiniMax voiceDesign failed", e)
        designMessage.value = "❌ ${e.localizedMessage ?: "音色设计失败"}"
    } finally {
        isGeneratingDesign.value = false
    }
}
