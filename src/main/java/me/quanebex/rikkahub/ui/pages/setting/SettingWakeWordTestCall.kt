/*
 * Starts a test voice call with an assistant, opens the app on the new conversation and reports
 * the outcome in a toast. It refuses if the manager cannot start a call. Otherwise it creates a
 * random conversation id, has the chat service initialize it for the assistant, starts the call,
 * and then launches RouteActivity with that id.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import kotlin.coroutines.cancellation.CancellationException
import kotlin.uuid.Uuid

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.RouteActivity
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType

suspend fun SettingWakeWordTestCall(manager: VoiceCallManager, toaster: AppToasterState, service: ChatService, assistant: Assistant, context: Context, triggerLoading: MutableState<Boolean>) {
    try {
        if (!manager.canStartCall()) {
            val activeCallAssistantName = manager.getActiveCallAssistantName()
            // When the manager gives no active assistant name, the message shows AI instead.
            val busyMessage = "你正在与「${activeCallAssistantName ?: "AI"}」通话，请结束当前通话后再发起新的通话。"
            toaster.show(busyMessage, ToastType.Error)
            return
        }

        val conversationId = Uuid.random()
        service.initializeConversation(conversationId, assistant.id, true)
        manager.startCall(conversationId)

        val intent = Intent(context, RouteActivity::class.java).apply {
            // NEW_TASK lets the activity start from a context that is not an activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("conversationId", conversationId.toString())
        }
        context.startActivity(intent)
        toaster.show(
            context.getString(R.string.setting_wake_word_test_success, assistant.name),
            ToastType.Success
        )
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // A Throwable with no message gives an empty string in the failure text.
        toaster.show(
            context.getString(R.string.setting_wake_word_test_failed, e.message ?: ""),
            ToastType.Error
        )
    } finally {
        // This also runs on the busy early return, so the loading flag is reset on every path.
        triggerLoading.value = false
    }
}
