/*
 * Writes a synthesized mono 16-bit PCM WAV file to the cache directory and passes its file Uri to
 * ASRManager.transcribeFile twice. The online setting, pointed at the local AsrStubServer, must
 * return the server's transcript. The system setting must throw UnsupportedOperationException.
 */
package me.quanebex.asr

import android.app.Application
import org.robolectric.annotation.Config
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import me.quanebex.asr.provider.ASRManager
import me.quanebex.asr.provider.ASRProviderSetting
import me.quanebex.stubs.AsrStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AsrTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun recordedAudioFileIsTranscribedByTheSelectedService(): Unit = AsrStubServer().use { server ->
        // 2.5 s of a loud 16 kHz tone as a WAV file.
        val samples = 40_000
        // The buffer holds a 44-byte header plus two bytes per sample: 44 + 80,000 = 80,044 bytes.
        // It is little-endian because RIFF stores its integers that way.
        val wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is the file length minus 8 (80,036). The fmt chunk is 16 bytes: PCM format
        // 1, one channel, 16,000 Hz, a byte rate of 32,000 (16,000 × 2), block align 2 and 16 bits
        // per sample.
        wav.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(16_000).putInt(32_000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        // At 0.1 radian per sample the tone is about 255 Hz at 16 kHz. A peak of 20,000 stays
        // under Short.MAX_VALUE, so toShort never wraps.
        repeat(samples) { wav.putShort((sin(it * 0.1) * 20_000).toInt().toShort()) }
        val file = File(context.cacheDir, "voice.wav").apply { writeBytes(wav.array()) }
        val manager = ASRManager()

        val text = runBlocking {
            manager.transcribeFile(ASRProviderSetting.OnlineASR(apiKey = "k", baseUrl = server.baseUrl), context, Uri.fromFile(file))
        }
        assertEquals("two seconds of loud sound", text)
        // System recognition cannot take a file; callers treat the exception as a failed transcription.
        assertThrows(UnsupportedOperationException::class.java) {
            // The same file is used, so only the provider setting differs between the two calls.
            runBlocking { manager.transcribeFile(ASRProviderSetting.SystemASR(), context, Uri.fromFile(file)) }
        }
    }
}
