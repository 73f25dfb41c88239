package me.quanebex.ai.ui

import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.TokenUsage

/**
 * One message of a conversation as the app keeps it (stored as JSON). [createdAt] is local time
 * in the device's zone.
 */
@Serializable
data class UIMessage(
    val id: Uuid = Uuid.random(),
    val role: MessageRole,
    val parts: List<UIMessagePart>,
    val usage: TokenUsage? = null,
    val createdAt: LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()),
    val skipContext: Boolean = false,
    val messageSource: MessageSource = MessageSource.NORMAL,
    val versionTag: String? = null,
    val generationDurationMs: Long? = null,
) {
    /** [createdAt] in epoch millis, read in the device's current zone. */
    fun createdAtMillis(): Long = createdAt.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()

    /** The text parts joined by newlines; other parts give nothing. */
    fun toContentText(): String = parts.filterIsInstance<UIMessagePart.Text>().joinToString("\n") { it.text }

    companion object {
        fun user(text: String) = UIMessage(role = MessageRole.USER, parts = listOf(UIMessagePart.Text(text)))

        fun system(text: String) = UIMessage(role = MessageRole.SYSTEM, parts = listOf(UIMessagePart.Text(text)))
    }
}

@Serializable
sealed class UIMessagePart {
    @Serializable
    @SerialName("text")
    data class Text(val text: String) : UIMessagePart()

    /** [url] is an http(s), data: or file:// address. */
    @Serializable
    @SerialName("image")
    data class Image(val url: String) : UIMessagePart()

    @Serializable
    @SerialName("audio")
    data class Audio(val url: String, val metadata: JsonObject? = null) : UIMessagePart()

    /** A file the user attached: [url] is a file:// address, [mime] its type. */
    @Serializable
    @SerialName("document")
    data class Document(val url: String, val fileName: String, val mime: String = "application/octet-stream") : UIMessagePart()

    /** Reasoning text the model streamed before its answer. */
    @Serializable
    @SerialName("reasoning")
    data class Reasoning(val reasoning: String) : UIMessagePart()

    @Serializable
    @SerialName("thinking")
    data class Thinking(val thinking: String) : UIMessagePart()

    /** A message the user quoted in their own. */
    @Serializable
    @SerialName("quote")
    data class Quote(
        val senderName: String,
        val content: String,
        val isUser: Boolean,
        val displayContent: String? = null,
    ) : UIMessagePart()

    /** [arguments] is the JSON text the model wrote. */
    @Serializable
    @SerialName("tool_call")
    data class ToolCall(val toolCallId: String, val toolName: String, val arguments: String) : UIMessagePart()

    @Serializable
    @SerialName("tool_result")
    data class ToolResult(
        val toolCallId: String,
        val toolName: String,
        val content: JsonElement,
        val arguments: JsonElement,
    ) : UIMessagePart()
}

/** True when the parts hold nothing to send: no part, or only blank text. */
fun isEmptyInputMessage(parts: List<UIMessagePart>): Boolean =
    parts.all { it is UIMessagePart.Text && it.text.isBlank() }

/**
 * One answer from a provider: a whole reply ([UIMessageChoice.message]) or, while streaming, the
 * next piece of it ([UIMessageChoice.delta]).
 */
data class MessageChunk(
    val choices: List<UIMessageChoice>,
    val usage: TokenUsage? = null,
)

data class UIMessageChoice(
    val delta: UIMessage? = null,
    val message: UIMessage? = null,
)

/**
 * Adds a streamed chunk to the messages: the first choice's delta (or whole message) goes into the
 * last assistant message, which is started when the list does not end with one. Text and
 * reasoning pieces join the part of the same kind; tool calls with the id of one already there
 * extend its arguments. The chunk's usage replaces the message's.
 */
fun List<UIMessage>.handleMessageChunk(chunk: MessageChunk): List<UIMessage> {
    val choice = chunk.choices.firstOrNull()
    val piece = choice?.delta ?: choice?.message
    if (piece == null && chunk.usage == null) return this
    val last = lastOrNull()
    val target = if (last?.role == MessageRole.ASSISTANT) last else UIMessage(role = MessageRole.ASSISTANT, parts = emptyList())
    var parts = target.parts
    piece?.parts?.forEach { part -> parts = parts.mergePart(part) }
    val updated = target.copy(parts = parts, usage = chunk.usage ?: target.usage)
    return if (target === last) dropLast(1) + updated else this + updated
}

private fun List<UIMessagePart>.mergePart(part: UIMessagePart): List<UIMessagePart> {
    val last = lastOrNull()
    return when {
        part is UIMessagePart.Text && last is UIMessagePart.Text ->
            dropLast(1) + last.copy(text = last.text + part.text)

        part is UIMessagePart.Reasoning && last is UIMessagePart.Reasoning ->
            dropLast(1) + last.copy(reasoning = last.reasoning + part.reasoning)

        part is UIMessagePart.ToolCall && (part.toolCallId.isEmpty() || any { it is UIMessagePart.ToolCall && it.toolCallId == part.toolCallId }) -> {
            // A piece without an id continues the latest call.
            val index = if (part.toolCallId.isEmpty()) indexOfLast { it is UIMessagePart.ToolCall }
            else indexOfFirst { it is UIMessagePart.ToolCall && it.toolCallId == part.toolCallId }
            if (index < 0) return this + part
            val call = this[index] as UIMessagePart.ToolCall
            toMutableList().apply {
                this[index] = call.copy(toolName = call.toolName + part.toolName, arguments = call.arguments + part.arguments)
            }
        }

        else -> this + part
    }
}
