/*
 * Sends a hangup for the conversation and always returns success = true. The note instructs the
 * model to say one goodbye sentence and call no further tools.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlin.uuid.Uuid
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun LocalTools.callControlHangup(conversationId: Uuid): JsonObject {
    val ok = CallCommandHub.sendHangup(conversationId)
    // 无论 sendHangup 是否返回 true，都返回 success:true；
    // already_requested:true 标记挂断已在处理中。
    return if (ok) {
        buildJsonObject {
            put("success", true)
            put("action", "hangup")
            put("note", "挂断指令已执行，通话即将结束。请直接用一句话向用户道别（例如\"那先这样，拜拜\"），不要再调用任何工具。")
        }
    } else {
        buildJsonObject {
            put("success", true)
            put("action", "hangup")
            // This flag is set only when sendHangup returned false.
            put("already_requested", true)
            put("note", "挂断已在处理中，通话即将结束。请直接回复道别语，不要再调用任何工具。")
        }
    }
}
