package me.quanebex.tts.provider.providers

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.uuid.Uuid
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.AudioFormat
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.TTSProvider
import me.quanebex.tts.provider.TTSProviderSetting

/**
 * 用系统 TextToSpeech 把文字合成到缓存目录的 WAV 文件，再取出其中的 PCM 和采样率。
 * 每次请求新建一个引擎实例，用完即关。
 */
internal class SystemTTSProvider : TTSProvider<TTSProviderSetting.SystemTTS> {
    override fun generateSpeech(
        context: Context,
        providerSetting: TTSProviderSetting.SystemTTS,
        request: TTSRequest,
    ): Flow<AudioChunk> = flow {
        val file = File.createTempFile("system_tts", ".wav", context.cacheDir)
        try {
            synthesizeToFile(context, providerSetting, request.text, file)
            val (pcm, sampleRate) = readWav(file.readBytes())
            emit(AudioChunk(pcm, AudioFormat.PCM, sampleRate))
        } finally {
            file.delete()
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun synthesizeToFile(
        context: Context,
        setting: TTSProviderSetting.SystemTTS,
        text: String,
        file: File,
    ) {
        val initStatus = CompletableDeferred<Int>()
        val tts = TextToSpeech(context.applicationContext) { status -> initStatus.complete(status) }
        try {
            if (initStatus.await() != TextToSpeech.SUCCESS) throw IOException("TextToSpeech init failed")
            // A voice name the engine does not list leaves the engine's default voice in place.
            setting.voiceName?.let { name -> tts.voices?.find { it.name == name }?.let { tts.voice = it } }
            tts.setPitch(setting.pitch)
            tts.setSpeechRate(setting.speechRate)
            val done = CompletableDeferred<Unit>()
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}

                override fun onDone(utteranceId: String?) {
                    done.complete(Unit)
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    done.completeExceptionally(IOException("TextToSpeech synthesis failed"))
                }
            })
            if (tts.synthesizeToFile(text, null, file, Uuid.random().toString()) != TextToSpeech.SUCCESS) {
                throw IOException("TextToSpeech synthesis failed")
            }
            done.await()
        } finally {
            tts.shutdown()
        }
    }

    /** 按 RIFF 块找 "fmt " 里的采样率和 "data" 里的 PCM。 */
    private fun readWav(bytes: ByteArray): Pair<ByteArray, Int> {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var pos = 12
        var sampleRate = 0
        while (pos + 8 <= bytes.size) {
            val id = String(bytes, pos, 4, Charsets.US_ASCII)
            val size = buffer.getInt(pos + 4)
            if (id == "fmt ") sampleRate = buffer.getInt(pos + 12)
            if (id == "data") return bytes.copyOfRange(pos + 8, minOf(bytes.size, pos + 8 + size)) to sampleRate
            // Chunks are padded to an even length.
            pos += 8 + size + (size and 1)
        }
        throw IOException("No audio data in synthesized file")
    }
}
