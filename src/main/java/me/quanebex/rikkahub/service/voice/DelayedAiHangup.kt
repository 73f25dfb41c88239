/*
 * Performs an AI-requested hangup after a grace period of at least 30 seconds from scheduledAt.
 * First it polls every 200 ms until speech and generation are idle, or the deadline passes. Then
 * it sleeps out the rest of the 30 seconds. It hangs up only if the call is still active, the
 * session id is unchanged and the user has been silent for 5 seconds.
 */
package me.quanebex.rikkahub.service.voice

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class DelayedAiHangup(
    private val voiceCallManager: me.quanebex.rikkahub.service.voice.VoiceCallManager,
    private val snapshotSessionId: String,
    private val scheduledAt: Long,
) {
    /**
     * 延迟挂断：等 TTS 和生成停下，补足到安排后 30s，
     * 期间会话结束、换 session 或用户最近 5s 内说过话都会放弃挂断。
     */
    suspend fun execute(scope: CoroutineScope) {
        Log.i("VoiceCallManager", "scheduleDelayedAiHangup: 已安排 AI 挂断，30s 后执行 session=$snapshotSessionId")
        // This is a fixed deadline: time spent waiting for TTS counts toward the 30 seconds
        // instead of adding to them.
        val deadlineMs = scheduledAt + 30_000

        // 第一阶段：等 TTS 停，最多等到 scheduledAt+30s
        while (scope.isActive && voiceCallManager.identity.callSessionId == snapshotSessionId) {
            // TTS 在说或仍在生成都算忙
            val ttsBusy = voiceCallManager.ttsController.isSpeaking.value ||
                    (voiceCallManager.conversationId != null && voiceCallManager.chatService.isGenerating(voiceCallManager.conversationId!!))

            val nowMs = System.currentTimeMillis()
            // The loop also ends when the session id changes; the check below then cancels.
            if (!ttsBusy || nowMs >= deadlineMs) break

            // 忙且未到截止时间 → 等 200ms 再看
            delay(200)
        }

        // 第二阶段：补足到 scheduledAt+30s
        if (!voiceCallManager._isActive.value || voiceCallManager.identity.callSessionId != snapshotSessionId) {
            Log.i("VoiceCallManager", "scheduleDelayedAiHangup: 会话已结束或换 session，取消")
            return
        }

        // Example: if TTS stops 12 s after scheduledAt, the code waits 18000 ms more; if it was
        // busy past the deadline, the wait is 0.
        val tailWaitMs = (scheduledAt + 30_000 - System.currentTimeMillis()).coerceAtLeast(0)
        if (tailWaitMs > 0) {
            Log.d("VoiceCallManager", "scheduleDelayedAiHangup: TTS 已停，再等 ${tailWaitMs}ms 凑够 1 分钟宽限")
            delay(tailWaitMs)
        }

        // Call state is checked again, because the call may have ended or changed session during
        // the sleep.
        if (!voiceCallManager._isActive.value || voiceCallManager.identity.callSessionId != snapshotSessionId) {
            Log.i("VoiceCallManager", "scheduleDelayedAiHangup: 宽限期间会话状态变化，取消")
            return
        }
        // 用户最近 5s 内说过话则放弃挂断
        val sinceUserSpeakMs = System.currentTimeMillis() - voiceCallManager.lastUserSpeakAtMs
        // Example: speech 3000 ms ago cancels the hangup, while speech 6000 ms ago allows it.
        val userSpokeRecently = sinceUserSpeakMs < 5_000
        if (userSpokeRecently) {
            Log.i("VoiceCallManager", "scheduleDelayedAiHangup: 宽限期内用户 ${sinceUserSpeakMs}ms 前还说过话，放弃挂断")
            return
        }
        Log.i("VoiceCallManager", "scheduleDelayedAiHangup: 延迟挂断条件全部满足，正式挂断")
        voiceCallManager.hangup()
    }
}
