/*
 * Collects ASR results during warmup and forwards the user's first usable final utterance as a
 * message. A result is dropped if the session or turn has changed since the snapshot, if it is not
 * final or is blank, if it arrives during the ignore period, or if it matches the greeting echo. A
 * forwarded result switches the status to THINKING and sends the message. It then cancels the
 * warmup ASR job unless sending replaced that job.
 */
package me.quanebex.rikkahub.service.voice

import android.util.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.asr.model.ASRResult
import me.quanebex.rikkahub.ui.components.chat.CallStatus
import kotlin.uuid.Uuid

class WarmUpAsrCollector(
    private val manager: VoiceCallManager,
    private val snapshotSessionId: String,
    private val snapshotTurnId: String,
    private val convId: Uuid,
) : FlowCollector<ASRResult> {
    override suspend fun emit(result: ASRResult) {
        // Compares the session and turn ids captured at construction with the manager's current
        // ones.
        if (manager.identity.callSessionId != snapshotSessionId ||
            manager.identity.turnId != snapshotTurnId
        ) {
            Log.d("VoiceCallManager", "Warmup ASR result stale: drop '${result.text}'")
            return
        }
        if (!result.isFinal || result.text.isBlank()) return
        // 忽略期内的最终结果视为回声,直接丢弃.
        val ignoreGate = System.currentTimeMillis()
        if (ignoreGate < manager.asrIgnoreUntil) {
            Log.w("VoiceCallManager", "Warmup ASR final dropped (ignore period): '${result.text}'")
            return
        }
        // greeting echo 过滤:去掉标点和空格后与问候语互相包含即视为回声;
        // 长度上限 = 问候语长度 + 2.
        val tail = manager.lastGreetingText
        if (tail != null) {
            val userTrimmed = result.text.trim()
            val tailClean = tail.replace(Regex("[？?！!,.，。 ]"), "")
            val userClean = userTrimmed.replace(Regex("[？?！!,.，。 ]"), "")
            // Example: the greeting '你好，欢迎。' cleans to '你好欢迎' (4 chars). A final of '你好' is 2
            // chars, within the cap of 6, and is contained in the greeting, so it is dropped.
            if (userClean.length <= tailClean.length + 2 &&
                (tailClean.contains(userClean) || userClean.contains(tailClean))) {
                Log.w("VoiceCallManager", "Warmup ASR final dropped (matches greeting echo): '$userTrimmed'")
                return
            }
        }
        Log.i("VoiceCallManager", "Warmup ASR final (user spoke early) turn=$snapshotTurnId: ${result.text}")
        manager._callStatus.value = CallStatus.THINKING
        // sendUserMessage 可能替换 asrJob;仅当 asrJob 仍是 warmup 的那个时才 cancel,
        // 避免误杀新起的 ASR.
        val warmupJob = manager.asrJob
        manager.sendUserMessage(result.text, convId, true)
        if (warmupJob == manager.asrJob) {
            manager.asrJob?.cancel()
        }
    }
}
