/*
 * Handles the case where togglePlay finds a record's audio file missing: it logs the stale path,
 * tries to clear the call's stored audio, then posts a message for the UI.
 */
package me.quanebex.rikkahub.ui.pages.call

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity

internal class CallDetailVMTogglePlay1(
    private val record: CallRecordEntity,
    private val vm: CallDetailVM
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log.w("CallDetailVM", "togglePlay: audio file missing, reset audio/forever: ${record.audio}")
        // Drop the stale audio reference; a failure here is ignored
        runCatching {
            vm.callRecordRepository.clearAudio(vm.callId)
        }
        vm._message.value = CallDetailMessage("找不到录音文件")
    }
}
