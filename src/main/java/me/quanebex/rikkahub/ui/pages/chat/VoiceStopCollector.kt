/*
 * On each stop signal from a flow, ends the current recording and passes the result to
 * handleVoiceMessageReady. The chat view model, toaster, context, input state, scope and voice
 * mode flag go with it.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.service.voice.VoiceRecorderController
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.hooks.ChatInputState

private class VoiceStopCollector(
    private val controller: VoiceRecorderController,
    private val vm: ChatVM,
    private val toaster: AppToasterState,
    private val context: Context,
    private val inputState: ChatInputState,
    private val scope: CoroutineScope,
    private val voiceMode: MutableState<Boolean>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // stop() runs first, so handleVoiceMessageReady receives the finished recording's result;
        // the last argument is always false here.
        val result = controller.stop()
        handleVoiceMessageReady(
            vm,
            controller,
            toaster,
            context,
            inputState,
            scope,
            voiceMode,
            result,
            false,
        )
    }
}
