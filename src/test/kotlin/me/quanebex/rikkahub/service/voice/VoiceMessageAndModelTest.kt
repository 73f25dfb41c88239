/*
 * Covers two voice features under Robolectric. The first test records a 1.5 s tone through
 * ShadowAudioRecord into a 16-bit WAV file with VoiceRecorderController, checks the file's header
 * and samples, then plays it with VoiceMessagePlayer: start, pause, resume, and release on
 * completion. The second points the settings store at a bad model URL and then a good one on
 * ModelDownloadStubServer, and follows WakeWordModelManager's download state, its model files and
 * their deletion.
 */
package me.quanebex.rikkahub.service.voice

import org.robolectric.annotation.Config
import android.Manifest
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.math.sin
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.stubs.ModelDownloadStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceMessageAndModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scope = AppScope()

    @After
    fun tearDown() = runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }

    @Test
    fun voiceMessageIsRecordedFromTheMicrophoneAndPlayedBack() {
        // The cast gives the Application shadow, which can grant permissions.
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The microphone hears 1.5 s of a tone, then silence that never ends.
        val tone = ShortArray(24_000) { (sin(it * 0.2) * 12_000).toInt().toShort() }
        var fed = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // Once the tone is used up, `n` is 0, so every later read returns no samples
                // rather than zeros; the recorded length stays 1.5 s.
                val n = minOf(size, tone.size - fed)
                tone.copyInto(data, offset, fed, fed + n)
                fed += n
                return n
            }
        })
        val recorder = VoiceRecorderController(context)
        assertTrue(recorder.start().isSuccess)
        assertEquals(VoiceRecorderState.Recording, recorder.state.value)
        // Waits, for at most 5 s, until the recorder has counted 1,500 ms of audio.
        runBlocking { withTimeout(5_000) { recorder.durationMs.first { it >= 1_500 } } }
        val result = recorder.stop().getOrThrow()
        assertEquals(VoiceRecorderState.Idle, recorder.state.value)
        // The reported duration is exactly 1,500 ms: 24,000 samples at 16 kHz, with the empty
        // reads adding nothing.
        assertEquals(1_500L, result.durationMs)
        val wav = ByteBuffer.wrap(result.file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // In the standard 44-byte WAV header, offset 24 holds the sample rate, offset 40 the data
        // size, here 24,000 × 2 = 48,000 bytes, and samples start at 44.
        assertEquals(16_000, wav.getInt(24))
        assertEquals(tone.size * 2, wav.getInt(40))
        // Sample 123 lies at 44 + 246 and must match the tone exactly, so the samples were written
        // unchanged.
        assertEquals(tone[123], wav.getShort(44 + 123 * 2))
        // Stopping twice fails instead of handing out the same file again.
        assertTrue(recorder.stop().isFailure)

        // The speaker plays the file for as long as its samples last.
        val uri = Uri.fromFile(result.file)
        // At 16 kHz mono 16-bit there are 32 bytes per millisecond, so 48,000 / 32 gives the
        // shadow player a duration of 1,500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(wav.getInt(40) / 32, 0))
        val player = VoiceMessagePlayer(context, scope)
        player.playOrToggle("m1", uri)
        assertEquals("m1", player.currentKey.value)
        assertEquals(VoiceMessagePlayback("m1", isPlaying = true, durationMs = 1_500), player.playback.value)
        // Advances the paused main looper by 500 ms of playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The same key toggles the player, so this pauses it, at a position of at least 400 ms.
        player.playOrToggle("m1", uri)
        assertFalse(player.playback.value!!.isPlaying)
        assertTrue(player.playback.value!!.positionMs >= 400)
        // The third toggle resumes; 1,200 ms more runs past the roughly 1,000 ms left, so
        // completion fires.
        player.playOrToggle("m1", uri)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_200))
        // Played to the end: the player lets go of the message.
        assertNull(player.currentKey.value)
        assertNull(player.playback.value)
    }

    @Test
    fun wakeWordModelIsDownloadedFromTheUrlInTheSettingsAndReportedReady() = ModelDownloadStubServer().use { server ->
        runBlocking {
            val store = SettingsStore(context, scope)
            val name = "sherpa-onnx-kws-zipformer-test"
            store.update { it.copy(wakeWordModelUrl = "${server.baseUrl}/kws-models/missing.tar.bz2") }
            val manager = WakeWordModelManager(context, store)
            // No model ships with the test build, so the manager has to download one.
            assertFalse(manager.hasBundledAssets())
            assertFalse(manager.isModelReady())

            // A URL the host does not serve leaves the model missing and the state in error.
            assertTrue(manager.ensureReady().isFailure)
            assertTrue(manager.downloadState.value is WakeWordModelManager.DownloadState.Error)
            assertFalse(manager.isModelReady())

            store.update { it.copy(wakeWordModelUrl = "${server.baseUrl}/kws-models/$name.tar.bz2") }
            // Waits until the flow shows the new URL, so `ensureReady` downloads from it and not
            // the old one.
            store.settingsFlow.first { it.wakeWordModelUrl.contains(name) }
            assertTrue(manager.ensureReady().isSuccess)
            assertTrue(manager.isModelReady())
            // A successful download returns the state to Idle.
            assertEquals(WakeWordModelManager.DownloadState.Idle, manager.downloadState.value)
            val encoder = manager.modelFile("encoder")!!
            assertEquals(manager.modelDir, encoder.parentFile)
            // The encoder file unpacked into `modelDir` has the same content the server packed
            // under the model's folder name.
            assertEquals(ModelDownloadStubServer.contentOf("$name/${encoder.name}").decodeToString(), encoder.readText())

            // Deleting the model makes `isModelReady` false again.
            manager.deleteModel()
            assertFalse(manager.isModelReady())
        }
    }
}
