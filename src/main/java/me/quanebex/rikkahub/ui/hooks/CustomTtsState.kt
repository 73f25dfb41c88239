package me.quanebex.rikkahub.ui.hooks

import java.io.File
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.tts.provider.TTSProviderSetting

/**
 * The app's speech state beyond plain read-aloud: reading a chat's new replies aloud as they
 * finish, and the MiniMax voice tools of the TTS settings (upload a sample, clone a voice from it,
 * design a voice from a description).
 */
interface CustomTtsState {
    /** Reads each reply that finishes in [conversationId] aloud, in its assistant's voice; replaces the chat read before. */
    fun startAutoRead(conversationId: Uuid, chatService: ChatService)

    /** Stops reading replies aloud (a voice call speaks them itself). */
    fun stopAutoRead()

    /** Uploads [file] for [purpose] ("voice_clone" or "prompt_audio"); returns its file id. */
    suspend fun miniMaxUploadFile(setting: TTSProviderSetting.MiniMax, file: File, purpose: String): Long

    /** Clones the uploaded sample into the voice id [TTSProviderSetting.MiniMax.cloneVoiceId]; returns the demo audio URL, empty when none. */
    suspend fun miniMaxVoiceClone(setting: TTSProviderSetting.MiniMax): String

    /** Designs a voice from [TTSProviderSetting.MiniMax.designPrompt]; returns its voice id and the trial audio (hex). */
    suspend fun miniMaxVoiceDesign(setting: TTSProviderSetting.MiniMax): Pair<String, String>
}
