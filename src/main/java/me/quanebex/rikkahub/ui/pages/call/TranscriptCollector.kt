/*
 * Reloads the view model's transcript for each emitted call record, then checks on disk that the
 * record's audio file still exists and clears the stored audio reference when it does not.
 */
package me.quanebex.rikkahub.ui.pages.call

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity
import me.quanebex.rikkahub.service.voice.CallRecorder

/** [CallDetailVM] 中通话记录的收集器；收到实体后更新转写并在音频文件缺失时置空音频字段 */
class TranscriptCollector(
    private val vm: CallDetailVM,
    private val scope: CoroutineScope,
) : FlowCollector<CallRecordEntity?> {
    override suspend fun emit(entity: CallRecordEntity?) {
        // A null record leaves the current transcript as it was.
        if (entity == null) return
        vm._transcript.value = vm.conversationRepository.getCallTranscript(entity.conversationId, vm.callId)

        // 音频文件丢失检查：音频字段非空但文件不存在时置空
        val audio = entity.audio ?: return
        // The file lookup runs on the IO dispatcher, and a path that resolves to no file counts as
        // missing.
        val exists = withContext(Dispatchers.IO) {
            CallRecorder.resolveAudioFile(vm.context, audio)?.exists() == true
        }
        if (!exists) {
            Log.w("CallDetailVM", "audio file missing, reset audio/forever: $audio")
            // runCatching swallows repository errors, so a failed clear leaves only the warning.
            runCatching { vm.callRecordRepository.clearAudio(vm.callId) }
        }
    }
}
