package me.quanebex.tts

import android.app.Application
import org.robolectric.annotation.Config
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import me.quanebex.stubs.TtsStubServer
import me.quanebex.tts.controller.TextChunker
import me.quanebex.tts.model.AudioFormat
import me.quanebex.tts.model.TTSRequest
import me.quanebex.tts.provider.TTSManager
import me.quanebex.tts.provider.TTSProviderSetting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TtsTest {
    @Test
    fun eachNetworkKindTurnsTextIntoPcmFromItsBaseUrl() = TtsStubServer().use { server ->
        val manager = TTSManager(ApplicationProvider.getApplicationContext<Context>())
        val url = server.baseUrl
        val kinds = listOf(
            TTSProviderSetting.OpenAI(baseUrl = url),
            TTSProviderSetting.Gemini(baseUrl = url),
            TTSProviderSetting.Azure(baseUrl = url, style = "cheerful"),
            TTSProviderSetting.ElevenLabs(baseUrl = url, voiceId = "v1"),
            TTSProviderSetting.MiniMax(baseUrl = url, voiceType = "design", designedVoiceId = "d1"),
            TTSProviderSetting.Mimo(baseUrl = url, model = "mimo-voicedesign", voiceDesignPrompt = "a calm voice"),
        )
        val text = "Hello <world> & friends."
        for (kind in kinds) {
            val chunks = runBlocking { manager.generateSpeech(kind, TTSRequest(text)).toList() }
            val pcm = ByteArrayOutputStream().apply { chunks.forEach { write(it.data) } }.toByteArray()
            assertEquals(kind.name, setOf(AudioFormat.PCM), chunks.map { it.format }.toSet())
            assertEquals(kind.name, setOf(24_000), chunks.map { it.sampleRate }.toSet())
            assertEquals(kind.name, TtsStubServer.tone(text).size, pcm.size)
        }
    }

    @Test
    fun textChunkerSplitsIntoSpeakableSentences() {
        fun split(text: String, max: Int = 160) = TextChunker(max).split(text).map { it.text }
        // Ends keep the marks and closing quotes after them; "3.14" stays whole; blank and bare-punctuation pieces go.
        assertEquals(
            listOf("他说：“好。”", "真的吗？！", "Pi is 3.14.", "Done!"),
            split("他说：“好。”真的吗？！ Pi is 3.14. \n\n……\nDone!"),
        )
        // A sentence over the limit breaks after the last comma or space inside it, else at the limit.
        assertEquals(listOf("一二三，", "四五六七"), split("一二三，四五六七", max = 6))
        assertEquals(listOf("one two", "three"), split("one two three", max = 9))
        assertEquals(listOf("abcde", "fgh"), split("abcdefgh", max = 5))
        assertEquals(emptyList<String>(), split(" 。！\n "))
    }
}
