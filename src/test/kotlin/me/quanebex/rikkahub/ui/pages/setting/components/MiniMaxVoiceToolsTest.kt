/*
 * Drives the MiniMax voice clone, upload and design functions directly, without UI, against
 * TtsStubServer. Their inputs and results are passed as mutableStateOf holders that the functions
 * read and write. Each test builds its own AppScope, SettingsStore and CustomTtsStateImpl, and
 * cancels the scope's Job at the end. The clone must run only after the upload has filled the
 * clone file id.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.AudioAttributes
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.stubs.TtsStubServer
import me.quanebex.tts.controller.TtsController
import me.quanebex.tts.provider.TTSManager
import me.quanebex.tts.provider.TTSProviderSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The MiniMax voice tools of the TTS settings over CustomTtsStateImpl and the TTS stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MiniMaxVoiceToolsTest {
    @Test
    fun voiceIsClonedFromAnUploadedSampleAndDesignedFromAPrompt() = TtsStubServer().use { server ->
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The scope owns the SettingsStore's work and is cancelled at the end of the test.
        val scope = AppScope()
        val tts = CustomTtsStateImpl(TtsController(context, TTSManager(context), AudioAttributes.DEFAULT), SettingsStore(context, scope))
        val setting = TTSProviderSetting.MiniMax(baseUrl = server.baseUrl)
        // The sample's bytes come from TtsStubServer.tone, so the server accepts them as audio.
        val sample = File(context.filesDir, "sample.wav").apply { writeBytes(TtsStubServer.tone("hello there")) }
        val busy = mutableStateOf(false)
        val message = mutableStateOf<String?>(null)
        val apiKey = mutableStateOf("key")
        val groupId = mutableStateOf("group")
        // 0L stands for no uploaded clone file, as the first clone call below shows.
        val cloneFileId = mutableStateOf(0L)
        val cloneFileName = mutableStateOf<String?>(null)
        val promptFileId = mutableStateOf(0L)
        // This is a suspend lambda, so the clone can run before and after the upload with the same
        // holders.
        val clone = suspend {
            miniMaxVoiceClone(
                setting, tts, busy, message, apiKey, groupId, mutableStateOf("MyVoice01"), cloneFileId, promptFileId,
                mutableStateOf(""), mutableStateOf(false), mutableStateOf(false),
            )
        }
        runBlocking {
            // Before a sample is uploaded the service refuses, and its reason is shown.
            clone()
            // With cloneFileId still 0 the server's refusal is written to message, prefixed with
            // ❌.
            assertTrue(message.value!!.startsWith("❌ file_id 0"))

            // The uploader is built and then invoked. With the "voice_clone" purpose it fills
            // cloneFileId and cloneFileName.
            MiniMaxAudioUploader(
                context, Uri.fromFile(sample), setting, tts, "voice_clone", busy, message, apiKey, groupId,
                cloneFileId, cloneFileName, promptFileId, mutableStateOf(null),
            )()
            assertNotEquals(0L, cloneFileId.value)
            // The stored name is the uploaded file's name, taken from the Uri.
            assertEquals("sample.wav", cloneFileName.value)
            clone()
            // The clone now uses the uploaded file id and reports the voice id it was given.
            assertEquals("✅ 音色复刻成功！voice_id = MyVoice01", message.value)

            val designedVoiceId = mutableStateOf("")
            runMiniMaxVoiceDesign(setting, tts, busy, message, apiKey, groupId, mutableStateOf("a calm narrator"), designedVoiceId)
            // The designed voice id is assigned by the server and written back into
            // designedVoiceId.
            assertTrue(designedVoiceId.value.startsWith("ttv-voice-"))
            assertEquals("✅ 音色设计成功！已保存 voice_id = ${designedVoiceId.value}", message.value)
            // busy must be false again after the three calls, so none of them leaves the UI
            // locked.
            assertFalse(busy.value)
            // cancelAndJoin waits for the store's work to end before the test returns.
            scope.coroutineContext[Job]!!.cancelAndJoin()
        }
    }

    @Test
    fun aFailedUploadLeavesNoCopyInTheCache() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val scope = AppScope()
        val tts = CustomTtsStateImpl(TtsController(context, TTSManager(context), AudioAttributes.DEFAULT), SettingsStore(context, scope))
        // Nothing listens on port 1, so the upload fails.
        val setting = TTSProviderSetting.MiniMax(baseUrl = "http://127.0.0.1:1")
        val sample = File(context.filesDir, "sample.wav").apply { writeBytes(TtsStubServer.tone("hello there")) }
        val message = mutableStateOf<String?>(null)
        runBlocking {
            MiniMaxAudioUploader(
                context, Uri.fromFile(sample), setting, tts, "voice_clone", mutableStateOf(false), message,
                mutableStateOf("key"), mutableStateOf("group"), mutableStateOf(0L), mutableStateOf(null),
                mutableStateOf(0L), mutableStateOf(null),
            )()
            // A non-null message shows the failure was reported, not thrown.
            assertNotEquals(null, message.value)
            // Any cache file the uploader created for the upload, named with the "minimax_"
            // prefix, must be gone after the failure.
            assertEquals(emptyList<String>(), context.cacheDir.list()!!.filter { it.startsWith("minimax_") })
            scope.coroutineContext[Job]!!.cancelAndJoin()
        }
    }
}
