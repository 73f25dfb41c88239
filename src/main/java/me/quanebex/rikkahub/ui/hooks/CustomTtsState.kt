package me.quanebex.rikkahub.ui.hooks

import java.io.File
import me.quanebex.tts.provider.TTSProviderSetting

/**
 * The app's speech state beyond plain read-aloud: the MiniMax voice tools of the TTS settings
 * (upload a sample, clone a voice from it, design a voice from a description).
 */
interface CustomTtsState {
    /** Uploads [file] for [purpose] ("voice_clone" or "prompt_audio"); returns its file id. */
    suspend fun miniMaxUploadFile(setting: TTSProviderSetting.MiniMax, file: File, purpose: String): Long

    /** Clones the uploaded sample into the voice id [TTSProviderSetting.MiniMax.cloneVoiceId]; returns the demo audio URL, empty when none. */
    suspend fun miniMaxVoiceClone(setting: TTSProviderSetting.MiniMax): String

    /** Designs a voice from [TTSProviderSetting.MiniMax.designPrompt]; returns its voice id and the trial audio (hex). */
    suspend fun miniMaxVoiceDesign(setting: TTSProviderSetting.MiniMax): Pair<String, String>
}
