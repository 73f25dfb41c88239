/*
 * Runs one AI reply for a conversation in order: an optional wait, setting the typing flag, then
 * generating while a timeout job runs alongside. It then reports either completion or a translated
 * error, and clears the typing flag.
 */
package me.quanebex.rikkahub.service

import java.util.concurrent.CancellationException
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update
import me.quanebex.ai.ui.MessageSource
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

internal suspend fun CoroutineScope.TriggerAiResponseDebounceJob(
    wechatMode: Boolean,
    settings: Settings,
    service: ChatService,
    conversationId: Uuid,
    assistantOverride: Assistant?,
    skipContextForResponse: Boolean,
    includeSkipContextMessages: Boolean,
    responseMessageSource: MessageSource,
    callId: String,
    chatModelOverrideId: Uuid?
) {
    // In wechat mode the reply waits five seconds first. Cancelling during this wait ends the job
    // before anything is marked or generated.
    if (wechatMode) {
        delay(5000L)
    }

    _isAiTypingMap.update { it + (conversationId to true) }
    val timeoutMinutes = settings.chatGenerationTimeoutMinutes
    // Launched as a child of this scope, so it runs concurrently with generation and is cancelled
    // in finally however generation ends.
    val timeoutJob = launch {
        service.timeoutJob(timeoutMinutes)
    }
    try {
        service.handleMessageComplete(
            conversationId,
            assistantOverride = assistantOverride,
            skipContextForResponse = skipContextForResponse,
            includeSkipContextMessages = includeSkipContextMessages,
            messageSource = responseMessageSource,
            callId = callId,
            overrideModelId = chatModelOverrideId,
        )
        // Emitted only when handleMessageComplete returns normally.
        service._generationDoneFlow.emit(conversationId)
    } catch (e: Exception) {
        // Cancellations are not reported as errors; other failures are translated before being
        // emitted.
        if (e !is CancellationException) {
            service._errorFlow.emit(service.translateError(e))
        }
    } finally {
        timeoutJob.cancel()
        // Only clear the typing flag if this job is still the active generation for the conversation
        if (service._generationJobs.value[conversationId] == coroutineContext.job) {
            _isAiTypingMap.update { it - conversationId }
        }
    }
}
