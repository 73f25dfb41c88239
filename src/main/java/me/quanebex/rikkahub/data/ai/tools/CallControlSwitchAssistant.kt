/*
 * Starts a call for a conversation from a tool call. If the assistant's effective display setting
 * has wechatMode on, it first turns that flag off in the stored settings. It then reports the
 * outcome as JSON with a note the model can read.
 */
package me.quanebex.rikkahub.data.ai.tools

import android.util.Log
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.data.datastore.getEffectiveDisplaySetting

internal suspend fun callControlSwitchAssistant(tools: LocalTools, assistantId: Uuid, conversationId: Uuid): JsonObject {
    // Takes one snapshot of the settings. The update below writes a copy of this snapshot with
    // only the matched assistant replaced.
    val currentSettings = tools.settingsStore.settingsFlow.first()
    val assistant = currentSettings.assistants.find { it.id == assistantId }

    // 如果 assistant 处于微信模式，切换为普通模式
    var switchedFromWechat = false
    // An unknown assistantId skips the switch, but the call is still sent and the result reports
    // switched_from_wechat_mode as false.
    if (assistant != null) {
        // The check reads the effective setting, but only the assistant's own uiSettings flag is
        // turned off.
        val displaySetting = getEffectiveDisplaySetting(currentSettings, assistant)
        if (displaySetting.wechatMode) {
            val updatedAssistant = assistant.copy(
                uiSettings = assistant.uiSettings.copy(wechatMode = false)
            )
            val updatedAssistants = currentSettings.assistants.map {
                if (it.id == updatedAssistant.id) updatedAssistant else it
            }
            tools.settingsStore.update(currentSettings.copy(assistants = updatedAssistants))
            switchedFromWechat = true
            Log.i("LocalTools", "call_control: call start, switched assistant $assistantId from wechatMode→normal")
        }
    }

    // This runs only after the settings update call has returned.
    CallCommandHub.sendCall(conversationId)
    // success is always true here. Only the switch flag and the chosen note vary.
    return buildJsonObject {
        put("success", true)
        put("action", "call")
        put("switched_from_wechat_mode", switchedFromWechat)
        put(
            "note",
            if (switchedFromWechat) {
                "已自动从微信模式切换为普通模式，保证通话体验。通话将立即接通。"
            } else {
                "通话已发起，正在接通。"
            },
        )
    }
}
