/*
 * Watches voice recorder states and starts the view model's recording session when the state
 * enters Recording, keeping the previous state in a shared reference cell.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.service.voice.VoiceRecorderState

class VoiceRecordingStateCollector(
    private val lastState: Ref.ObjectRef<VoiceRecorderState>,
    private val vm: ChatVM
) : FlowCollector<VoiceRecorderState> {
    override suspend fun emit(value: VoiceRecorderState) {
        // Repeated Recording emissions start only one session: a sequence of another state, then
        // Recording, then Recording starts it once.
        val wasRecording = lastState.element == VoiceRecorderState.Recording
        if (value == VoiceRecorderState.Recording && !wasRecording) {
            vm.startRecordingASRSession()
        }
        // This is stored after the check, so the next emission compares against this one.
        lastState.element = value
    }
}
