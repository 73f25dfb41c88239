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

internal suspend fun testWakeWord(
    chatService: ChatService,
    assistant: Assistant,
    voiceCallManager: VoiceCallManager,
    context: Context,
    toaster: AppToasterState,
    triggerLoading: MutableState<Boolean>,
) {
    // Exceptions from conversation setup, call start or activity launch, except cancellation,
    // become an error toast instead of propagating.
    runCatching {
        // 直接构建 conversation ID 并启动通话
        val conversationId = Uuid.random()

        // 初始化 conversation
        chatService.initializeConversation(
            conversationId = conversationId,
            assistantId = assistant.id,
            newConversation = true
        )

        // 启动语音通话
        voiceCallManager.startCall(conversationId)

        // 启动 RouteActivity
        val intent = Intent(context, RouteActivity::class.java).apply {
            // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP reuses an
            // existing RouteActivity instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("conversationId", conversationId.toString())
        }
        context.startActivity(intent)
    }.onFailure { e ->
        if (e is CancellationException) throw e
        toaster.show(context.getString(R.string.setting_wake_word_test_failed, e.message ?: ""), ToastType.Error)
    }.onSuccess {
        toaster.show(context.getString(R.string.setting_wake_word_test_success, assistant.name), ToastType.Success)
    }
    // Runs after both success and failure, as runCatching rethrows nothing here but cancellation.
    triggerLoading.value = false
}
