/*
 * Sends one user prompt through generateText with a copy of the assistant. FirstChunkCollector
 * collects the output into result and uses firstChunkGate. The gate is then completed and the
 * watchdog job is awaited, so the function returns only after both finish.
 */
package me.quanebex.rikkahub.service

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

 internal suspend inline fun DiaryWorker.performDiaryGeneration(
    settings: Settings,
    model: Model,
    prompt: String,
    assistant: Assistant,
    firstChunkGate: CompletableDeferred<Unit>,
    watchdog: Job,
    result: Ref.ObjectRef<String>
) {
    generationHandler.generateText(
        settings,
        model,
        messages = listOf(UIMessage.user(prompt)),
        assistant = assistant.copy(
            temperature = 0.8f,
            enableMemory = false,
            localTools = emptyList(),
            mcpServers = emptySet(),
            streamOutput = false
        ),
        mcpServerIds = emptySet()
    ).collect(
        FirstChunkCollector(result, firstChunkGate)
    )
    // The gate is completed even if no chunk arrived. If it was already completed, this call has
    // no effect.
    firstChunkGate.complete(Unit)
    // Suspends until the watchdog job has finished.
    watchdog.join()
}
