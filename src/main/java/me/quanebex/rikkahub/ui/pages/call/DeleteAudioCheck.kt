/*
 * Resolves a relative recording path to a file and deletes it, reporting whether the recording is
 * gone.
 */
package me.quanebex.rikkahub.ui.pages.call

import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.service.voice.CallRecorder

/** [CallDetailVM.deleteAudio] 的协程块；删除录音文件，文件不存在时视为成功，删除出错时返回 false */
class DeleteAudioCheck(
    private val vm: CallDetailVM,
    private val relative: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        val file = CallRecorder.resolveAudioFile(vm.context, relative)
        // An unresolvable path or an absent file returns true, while delete returning false or
        // throwing returns false.
        return if (file != null && file.exists()) {
            runCatching { file.delete() }.getOrDefault(false)
        } else {
            true
        }
    }
}
