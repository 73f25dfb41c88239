/*
 * Fills the manager's shared preRollFrames deque with microphone frames while the coroutine is
 * active. Frames read during TTS playback, or below the RMS gate, are dropped and counted. The
 * recorder is stopped and released on exit, including on cancellation.
 */
package me.quanebex.rikkahub.service.voice

import android.media.AudioRecord
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import me.quanebex.tts.model.PlaybackStatus
import kotlin.math.sqrt

internal suspend fun CoroutineScope.recordPreRoll(
    rec: AudioRecord,
    frameSize: Int,
    manager: VoiceCallManager,
) {
    try {
        rec.startRecording()
        val pcm = ShortArray(frameSize)
        var skippedTtsTail = 0
        var skippedNoise = 0

        Log.d("VoiceCallManager", "ListeningPreRoll: started (filling preRollFrames, with TTS tail + RMS gating)")

        while (isActive) {
            val n = rec.read(pcm, 0, frameSize)
            // A read of zero or an error code yields no samples, so the loop retries.
            if (n <= 0) continue

            val now = System.currentTimeMillis()
            val isPlaying = manager.ttsController.playbackState.value.status == PlaybackStatus.Playing
            val inCooldown = (now - manager.lastTtsPlayingAtMs) < 0L &&
                    manager.lastTtsPlayingAtMs > 0L
            if (isPlaying || inCooldown) {
                skippedTtsTail++
                continue
            }

            // RMS gate: skip near-silent frames
            var sumSq = 0.0
            for (i in 0 until n) {
                // A constant amplitude of 50 gives an RMS of 50/32768 ≈ 0.00153, just passing the
                // gate.
                val v = pcm[i] / 32768f
                sumSq += v * v
            }
            val rms = sqrt(sumSq / n).toFloat()
            if (rms < 0.0015f) {
                skippedNoise++
                continue
            }

            // Keep only frames that pass the RMS gate, bounded to the newest 47.
            val frame = pcm.copyOfRange(0, n)
            // Locked because the deque is shared with the manager; the copy above is needed
            // because pcm is overwritten on each read.
            synchronized(manager.preRollFrames) {
                manager.preRollFrames.addLast(frame)
                while (manager.preRollFrames.size > 47) {
                    manager.preRollFrames.removeFirst()
                }
            }
        }
        Log.d("VoiceCallManager", "ListeningPreRoll: stopped (skippedTtsTail=$skippedTtsTail skippedNoise=$skippedNoise)")
    } finally {
        // Each call is wrapped on its own so a failing stop still lets release run.
        runCatching { rec.stop() }
        runCatching { rec.release() }
    }
}
