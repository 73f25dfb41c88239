/*
 * Runs one agent-driven reply for a conversation. It raises the typing flag, hands the work to
 * ChatService.handleMessageComplete, and always reaches the cleanup step. The typing map and the
 * service's generation-job map are shared state. The flag is cleared only when this coroutine's
 * job is still the registered job for the conversation.
 */
package me.quanebex.rikkahub.service

import android.util.Log
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import me.quanebex.ai.ui.MessageSource
import me.quanebex.rikkahub.core.data.model.Assistant

internal suspend fun agentTaskJob(service: ChatService, scope: CoroutineScope, conversationId: Uuid, overrideAssistant: Assistant?, isCallConversation: Boolean, activeCallIdForTask: String?) {
    _isAiTypingMap.update { it + (conversationId to true) }
    try {
        // In a call conversation, messages are tagged CALL and handled as an auto task. Otherwise
        // they are tagged NORMAL.
        val uiMessageSource = if (isCallConversation) MessageSource.CALL else MessageSource.NORMAL
        service.handleMessageComplete(
            conversationId = conversationId,
            assistantOverride = overrideAssistant,
            isAutoTask = isCallConversation,
            isAgentTask = true,
            messageSource = uiMessageSource,
            ongoingCallId = activeCallIdForTask,
        )
    } catch (e: Exception) {
        // Failures are logged but not rethrown, so the finally block decides the flag.
        Log.e("ChatService", "自动化任务生成失败", e)
    } finally {
        // Only clear the typing flag if this job is still the active generation job
        if (service._generationJobs.value[conversationId] == scope.coroutineContext.job) {
            _isAiTypingMap.update { it - conversationId }
        }
    }
}
