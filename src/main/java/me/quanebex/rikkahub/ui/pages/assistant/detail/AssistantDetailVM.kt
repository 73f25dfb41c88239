/*
 * Helpers that turn stored chat message rows into UI data without crashing on bad JSON.
 * decodeUIMessageSafe parses contentJson and logs a preview when parsing fails.
 * summarizeContentLineForDetail builds on it to render one line per user or assistant message, or
 * a placeholder line for a corrupt row. toHistoryFieldMap exposes the extended-state text fields
 * under fixed snake_case keys.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.util.Log
import kotlinx.serialization.decodeFromString
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.AssistantExtendedStateEntity
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity

private const val ASSISTANT_DETAIL_VM_TAG = "AssistantDetailVM"

/**
 * 安全解码 UIMessage，失败返回 null 而不崩溃。
 */
internal fun decodeUIMessageSafe(entity: ChatMessageEntity, tagExtra: Any? = null): UIMessage? {
    // runCatching catches any decode error, and getOrNull maps that error to null.
    val decoded = runCatching {
        jsonInstant.decodeFromString<UIMessage>(entity.contentJson)
    }.getOrNull()
    if (decoded == null) {
        // The logged preview is capped at 150 characters, which keeps large payloads out of the
        // log line.
        Log.e(
            ASSISTANT_DETAIL_VM_TAG,
            "decodeUIMessageSafe: 损坏消息 id=${entity.id} extra=$tagExtra; 预览=${entity.contentJson.take(150)}…",
        )
    }
    return decoded
}

/**
 * 生成单行摘要文本；仅保留用户与助手消息，其余角色返回 null。
 * 损坏消息不抛异常，返回带『无法解码』说明的占位行。
 */
internal fun summarizeContentLineForDetail(entity: ChatMessageEntity, tagExtra: Any? = null): String? {
    // Decode failures are already logged inside decodeUIMessageSafe, so the placeholder branch
    // does not log again.
    val msg = decodeUIMessageSafe(entity, tagExtra)
    return if (msg != null) {
        // The body is cut to 500 characters. For example, a 2,000-character reply keeps only its
        // first 500 after the role prefix.
        if (msg.role != MessageRole.USER && msg.role != MessageRole.ASSISTANT) null
        else "${msg.role}: ${msg.toContentText().take(500)}"
    } else {
        "[损坏消息占位 id=${entity.id.take(8)}…]: " +
            "<无法解码 JSON> 预览=${entity.contentJson.take(80).replace("\n", " ")}"
    }
}

/**
 * The keys are fixed strings rather than property names, so interactionHabits becomes
 * interaction_habits. mapOf keeps this declaration order when the map is iterated.
 */
fun AssistantExtendedStateEntity.toHistoryFieldMap(): Map<String, String> = mapOf(
    "personality" to personality,
    "appearance" to appearance,
    "preferences" to preferences,
    "diet" to diet,
    "taboos" to taboos,
    "interaction_habits" to interactionHabits,
    "relationships" to relationships,
)
