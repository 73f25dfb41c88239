/*
 * What becomes of a recording finished in a chat's input: a failed one is shown as an error; one
 * released over "to text" is transcribed into the text field; any other is sent as a voice message
 * with the quotes of the input, which are then cleared.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.service.voice.VoiceRecorderController
import me.quanebex.rikkahub.service.voice.VoiceRecorderResult
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.hooks.ChatInputState
import me.quanebex.rikkahub.ui.hooks.QuotedMessage

/** In a chat; a transcription leaves voice mode, so the text can be edited before it is sent. */
internal fun handleVoiceMessageReady(
    vm: ChatVM,
    controller: VoiceRecorderController,
    toaster: AppToasterState,
    context: Context,
    inputState: ChatInputState,
    scope: CoroutineScope,
    voiceMode: MutableState<Boolean>,
    result: Result<VoiceRecorderResult>,
    transcribe: Boolean,
) = handleRecording(toaster, context, inputState, result, transcribe, vm::transcribeVoiceToInput, vm::sendVoiceMessage) {
    voiceMode.value = false
}

/** In a temporary chat. */
internal fun handleVoiceMessageReady(
    controller: VoiceRecorderController,
    toaster: AppToasterState,
    context: Context,
    vm: TemporaryChatVM,
    inputState: ChatInputState,
    scope: CoroutineScope,
    result: Result<VoiceRecorderResult>,
    transcribe: Boolean,
) = handleRecording(toaster, context, inputState, result, transcribe, vm::transcribeVoiceToInput, send = { uri, durationMs, quotes ->
    vm.sendVoiceMessage(uri, durationMs, quotedMessages = quotes)
})

private fun handleRecording(
    toaster: AppToasterState,
    context: Context,
    inputState: ChatInputState,
    result: Result<VoiceRecorderResult>,
    transcribe: Boolean,
    transcribeToInput: (Uri, (String?) -> Unit) -> Unit,
    send: (Uri, Long, List<QuotedMessage>) -> Unit,
    onTranscribed: () -> Unit = {},
) {
    val recording = result.getOrElse {
        toaster.show(it.message ?: context.getString(R.string.chat_voice_asr_failed), type = ToastType.Error)
        return
    }
    val uri = Uri.fromFile(recording.file)
    if (transcribe) {
        transcribeToInput(uri) { text ->
            if (text == null) {
                toaster.show(context.getString(R.string.chat_voice_transcribe_failed), type = ToastType.Error)
            } else {
                inputState.text = if (inputState.text.isBlank()) text else inputState.text + " " + text
                onTranscribed()
            }
        }
    } else {
        send(uri, recording.durationMs, inputState.quotedMessages)
        inputState.quotedMessages = emptyList()
    }
}
