/*
 * Reads microphone frames in a loop until the scope is cancelled or a read fails, keeping a
 * rolling buffer of recent speech-level audio in preRollFrames. Frames read while TTS is playing
 * are skipped. The rest go to callRecorder's near-end feed, and quiet ones are then dropped by an
 * RMS threshold. The recorder is stopped and released on every exit path.
 */
package me.quanebex.rikkahub.service.voice

import android.media.AudioRecord
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import me.quanebex.tts.model.PlaybackStatus

internal suspend fun VoiceCallManager.runPreRollRecording(scope: CoroutineScope, rec: AudioRecord, frameSize: Int) {
    try {
        rec.startRecording()
        val buf = ShortArray(frameSize)
        var skippedTtsTail = 0
        var skippedNoise = 0
        Log.d("VoiceCallManager", "ListeningPreRoll: started (filling preRollFrames, with TTS tail + RMS gating)")
        while (scope.isActive) {
            val n = rec.read(buf, 0, buf.size)
            // A negative read is an error code (the microphone is unavailable) and ends the
            // pre-roll; a zero read is ignored and the loop reads again.
            if (n < 0) break
            if (n == 0) continue
            val now = System.currentTimeMillis()
            val ttsPlaying = ttsController.playbackState.value.status == PlaybackStatus.Playing
            val inTtsTailWindow = lastTtsPlayingAtMs > 0L &&
                (now - lastTtsPlayingAtMs) < 0L
            if (ttsPlaying || inTtsTailWindow) {
                skippedTtsTail++
                continue
            }
            callRecorder?.feedNearEnd(buf, n)
            var sumSq = 0.0
            for (i in 0 until n) {
                val f = buf[i] / 32768f
                sumSq += f * f
            }
            // RMS over samples scaled to [-1, 1); a constant amplitude of 50 gives about 0.00153,
            // just above the noise cutoff.
            val rms = kotlin.math.sqrt(sumSq / n).toFloat()
            if (rms < 0.0015f) {
                skippedNoise++
                continue
            }
            // A copy is needed because buf is overwritten by the next read.
            val copy = buf.copyOfRange(0, n)
            synchronized(preRollFrames) {
                preRollFrames.addLast(copy)
                // Keeps at most 47 frames, discarding the oldest first.
                while (preRollFrames.size > 47) {
                    preRollFrames.removeFirst()
                }
            }
        }
        Log.d("VoiceCallManager", "ListeningPreRoll: stopped (skippedTtsTail=$skippedTtsTail skippedNoise=$skippedNoise)")
    } finally {
        // Each call is wrapped in runCatching so a failing stop still lets release run.
        runCatching { rec.stop() }
        runCatching { rec.release() }
    }
}
