/*
 * Starts a voice call for a conversation and reports the outcome as a JSON tool result. If the
 * assistant's effective display setting has wechatMode on, it first writes wechatMode = false into
 * that assistant's uiSettings, then awaits CallCommandHub.requestAgentCall. The returned status is
 * mapped to a success flag and a Chinese message for the model.
 */
package me.quanebex.rikkahub.data.ai.tools

import android.util.Log
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.rikkahub.data.datastore.getEffectiveDisplaySetting

internal suspend fun LocalTools.callControlStart(assistantId: Uuid, conversationId: Uuid): JsonObject {
    // 微信模式的助手在发起通话前切换回普通模式
    val settings = settingsStore.settingsFlow.first()
    val assistant = settings.assistants.find { it.id == assistantId }
    // The snapshot check skips the settings write entirely when the mode is already normal or the
    // assistant id is unknown.
    if (assistant != null && settings.getEffectiveDisplaySetting(assistant).wechatMode) {
        settingsStore.update { currentSettings ->
            val targetAssistant = currentSettings.assistants.find { it.id == assistantId }
            // Settings are re-read inside the update because they may have changed since the
            // snapshot; a vanished or already-normal assistant leaves settings unchanged.
            if (targetAssistant == null || !currentSettings.getEffectiveDisplaySetting(targetAssistant).wechatMode) {
                currentSettings
            } else {
                currentSettings.copy(
                    assistants = currentSettings.assistants.map { a ->
                        if (a.id == assistantId) {
                            a.copy(uiSettings = a.uiSettings.copy(wechatMode = false))
                        } else {
                            a
                        }
                    }
                )
            }
        }
        Log.i("LocalTools", "call_control: call start, switched assistant $assistantId from wechatMode→normal")
    }

    // The call is requested only after the mode switch has been written.
    val response = CallCommandHub.requestAgentCall(conversationId, assistantId)
    // Only CONNECTED yields success = true; REJECTED, MISSED and FAILED all return false with a
    // reason the model can relay.
    val (success, message) = when (response.status) {
        CallCommandHub.CallEndStatus.CONNECTED -> true to "通话已接通"
        CallCommandHub.CallEndStatus.REJECTED -> false to "用户拒绝了通话"
        CallCommandHub.CallEndStatus.MISSED -> false to "响铃2分钟未接听，用户可能在忙，请稍后再拨"
        CallCommandHub.CallEndStatus.FAILED -> {
            // Any error other than "permission_denied", including null, is reported as a voice
            // session initialisation failure.
            val errorMsg = if (response.error == "permission_denied") {
                "通话失败：麦克风权限不足"
            } else {
                "通话失败：语音会话初始化失败"
            }
            false to errorMsg
        }
    }
    return buildJsonObject {
        put("success", success)
        put("action", "call")
        put("status", response.status.name)
        put("result", message)
    }
}
