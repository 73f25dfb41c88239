package me.quanebex.tts.provider

import android.content.Context
import kotlinx.coroutines.flow.Flow
import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.TTSRequest

/** 一种供应商的合成实现：把请求变成按到达顺序发出的音频段。 */
interface TTSProvider<T : TTSProviderSetting> {
    fun generateSpeech(context: Context, providerSetting: T, request: TTSRequest): Flow<AudioChunk>
}
