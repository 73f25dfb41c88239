/*
 * Each ready signal turns a recording into a voice message by stopping the recorder and passing
 * the returned audio on to handleVoiceMessageReady.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.rikkahub.service.voice.VoiceRecorderController
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * The collector holds every value the handler needs, so one instance can answer repeated signals.
 */
private class VoiceMessageReadyCollector(
    private val voiceRecorderController: VoiceRecorderController,
    private val toaster: AppToasterState,
    private val context: Context,
    private val vm: TemporaryChatVM,
    private val inputState: ChatInputState,
    private val scope: CoroutineScope,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The recorder must be stopped first, because its return value is the audio passed on
        // below.
        val audio = voiceRecorderController.stop()
        handleVoiceMessageReady(
            voiceRecorderController,
            toaster,
            context,
            vm,
            inputState,
            scope,
            audio,
            false,
        )
    }
}
