/*
 * Streams a generation for one user prompt, with FirstChunkCollector keeping the latest assistant
 * text in result and opening firstChunkGate on non-blank text. After the stream ends, the gate is
 * completed anyway and the watchdog joined, so this returns only once the watchdog finishes.
 */
package me.quanebex.rikkahub.service

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

import kotlin.jvm.internal.Ref

import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

private suspend fun DiaryWorker.runDiaryGeneration(
    settings: Settings,
    model: Model,
    prompt: String,
    assistant: Assistant,
    firstChunkGate: CompletableDeferred<Unit>,
    watchdog: Job,
    result: Ref.ObjectRef<String>,
) {
    // The assistant copy passed here has its temperature set to 0.8.
    generationHandler
        .generateText(
            settings = settings,
            model = model,
            messages = listOf(UIMessage.user(prompt)),
            assistant = assistant.copy(
                temperature = 0.8f,
            ),
        )
        .collect(FirstChunkCollector(result, firstChunkGate))
    // Release the watchdog even when no non-blank text arrived
    firstChunkGate.complete(Unit)
    watchdog.join()
}
