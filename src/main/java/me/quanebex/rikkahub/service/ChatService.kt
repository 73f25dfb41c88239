/*
 * Helpers behind the chat service. Assistant text is split on an inline voice-message marker,
 * accepted in half-width or full-width form, into text and voice segments, and the marker is
 * stripped for display. Stored message JSON is decoded without throwing, so a corrupted row
 * becomes a readable placeholder line. The last function picks the messages that go into a
 * generation request, using the archive timestamp and an optional end node.
 */
package me.quanebex.rikkahub.service

import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.db.entity.ChatMessageEntity
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.data.ai.transformers.AudioToTextTransformer
import me.quanebex.rikkahub.data.ai.transformers.Base64ImageToLocalFileTransformer
import me.quanebex.rikkahub.data.ai.transformers.DocumentAsPromptTransformer
import me.quanebex.rikkahub.data.ai.transformers.InputMessageTransformer
import me.quanebex.rikkahub.data.ai.transformers.OcrTransformer
import me.quanebex.rikkahub.data.ai.transformers.OutputMessageTransformer
import me.quanebex.rikkahub.data.ai.transformers.PlaceholderTransformer
import me.quanebex.rikkahub.data.ai.transformers.RegexOutputTransformer
import me.quanebex.rikkahub.data.ai.transformers.ThinkTagTransformer
import me.quanebex.rikkahub.data.ai.transformers.UnsupportedFileTransformer

private const val TAG = "ChatService"

// 分段阈值
private const val EPISODE_ARCHIVE_MAX_CHUNK_CHARS = 12000

private const val EPISODE_ARCHIVE_MAX_CHUNK_MESSAGES = 60

// 手动归档：保留最近 N 条消息不归档，其余正常归档
private const val MANUAL_ARCHIVE_KEEP_RECENT = 10

// 片段失败次数阈值
private const val SEGMENT_FAILURE_THRESHOLD = 3

// 语音消息标记与触发概率
const val WECHAT_VOICE_MESSAGE_MARKER = "(语音消息)"
const val WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH = "（语音消息）"
const val WECHAT_VOICE_MESSAGE_PROBABILITY = 0.10f

/**
 * Returns the trimmed text after a leading marker. It returns null when the text does not start
 * with a marker or nothing follows it. For example, "  (语音消息) hi " gives "hi", and a lone marker
 * gives null.
 */
private fun stripVoiceMessageMarker(sentence: String): String? {
    val trimmed = sentence.trim()
    if (trimmed.startsWith(WECHAT_VOICE_MESSAGE_MARKER)) {
        val content = trimmed.removePrefix(WECHAT_VOICE_MESSAGE_MARKER).trim()
        return content.ifBlank { null }
    }
    if (trimmed.startsWith(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH)) {
        val content = trimmed.removePrefix(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH).trim()
        return content.ifBlank { null }
    }
    return null
}

/**
 * A marker can appear anywhere in the text, and the marker itself is dropped. For example,
 * "a(语音消息)b（语音消息）c" gives [a text, b voice, c voice]. Text with no marker gives one non-voice
 * segment. Blank input gives an empty list.
 */
fun splitByVoiceMarkers(sentence: String): List<WechatVoiceSegment> {
    val trimmed = sentence.trim()
    if (trimmed.isBlank()) return emptyList()
    // Both markers are escaped so that their parentheses match literally, and the alternation
    // accepts either width.
    val markerRegex = Regex(Regex.escape(WECHAT_VOICE_MESSAGE_MARKER) + "|" + Regex.escape(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH))
    val markers = markerRegex.findAll(trimmed).toList()
    if (markers.isEmpty()) return listOf(WechatVoiceSegment(trimmed, isVoice = false))
    val segments = mutableListOf<WechatVoiceSegment>()
    var lastIndex = 0
    // Only text before the first marker is non-voice. Once a marker is seen, this flag stays true,
    // so every later piece counts as voice.
    var nextIsVoice = false
    for (match in markers) {
        if (match.range.first > lastIndex) {
            val textPart = trimmed.substring(lastIndex, match.range.first).trim()
            // Blank gaps, such as two adjacent markers, produce no segment.
            if (textPart.isNotBlank()) segments.add(WechatVoiceSegment(textPart, nextIsVoice))
        }
        // range.last is inclusive, so adding 1 moves past the whole marker.
        lastIndex = match.range.last + 1
        nextIsVoice = true
    }
    val remaining = trimmed.substring(lastIndex).trim()
    if (remaining.isNotBlank()) segments.add(WechatVoiceSegment(remaining, nextIsVoice))
    return segments
}

/**
 * Removes one marker at most, and only if it leads after leading whitespace. In that case trailing
 * whitespace is kept. Without a leading marker, the original text is returned untouched, including
 * its leading whitespace.
 */
fun removeVoiceMessageMarkerForDisplay(text: String): String {
    val normalized = text.trimStart()
    return when {
        normalized.startsWith(WECHAT_VOICE_MESSAGE_MARKER) -> normalized.removePrefix(WECHAT_VOICE_MESSAGE_MARKER).trimStart()
        normalized.startsWith(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH) -> normalized.removePrefix(WECHAT_VOICE_MESSAGE_MARKER_FULLWIDTH).trimStart()
        else -> text
    }
}

/**
 * Any decoding failure is logged with only the first 150 characters, and the function returns
 * null. tagExtra appears only in the log message.
 */
fun decodeUIMessageOrNull(json: String, tagExtra: Any? = null): UIMessage? {
    return runCatching {
        jsonInstant.decodeFromString<UIMessage>(json)
    }.getOrElse {
        Log.e(
            TAG,
            "decodeUIMessageOrNull: 损坏消息, 上下文=$tagExtra; 预览: ${json.take(150)}…"
        )
        null
    }
}

/**
 * User and assistant messages give "ROLE: text", and every other role gives null. Undecodable JSON
 * still gives a line: the first 8 characters of the id and an 80-character preview with newlines
 * flattened, so the result stays on one line.
 */
fun summarizeContentLine(entity: ChatMessageEntity, tagExtra: Any? = null): String? {
    val msg = decodeUIMessageOrNull(entity.contentJson, tagExtra)
    return if (msg != null) {
        // This return exits the whole function, not just the if-expression.
        if (msg.role != MessageRole.USER && msg.role != MessageRole.ASSISTANT) return null
        "${msg.role}: ${msg.toContentText()}"
    } else {
        "[损坏消息占位 id=${entity.id.take(8)}…]: <无法解码 JSON> 预览=${entity.contentJson.take(80).replace("\n", " ")}"
    }
}

// --- Global Singletons for UI State ---
private val _isAiTypingMap = MutableStateFlow<Map<kotlin.uuid.Uuid, Boolean>>(emptyMap())

// 输入消息转换器
private val inputTransformers by lazy {
    listOf<InputMessageTransformer>(
        PlaceholderTransformer,
        UnsupportedFileTransformer,
        DocumentAsPromptTransformer,
        OcrTransformer,
        AudioToTextTransformer,
    )
}

// 输出消息转换器
private val outputTransformers by lazy {
    listOf<OutputMessageTransformer>(
        ThinkTagTransformer,
        Base64ImageToLocalFileTransformer,
        RegexOutputTransformer,
    )
}

/**
 * 根据归档时间戳筛选应参与生成请求的消息（lastArchivedMessageTime 基于统一时间轴 timelineCreatedAt）。
 * contextEndNodeId 非空时按 ID 截断到该节点（含）。
 */
internal fun selectMessagesForGeneration(
    messageNodes: List<MessageNode>,
    contextEndNodeId: kotlin.uuid.Uuid?,
    lastArchivedMessageTime: Long,
): List<UIMessage> {
    // A positive lastArchivedMessageTime starts the slice at the first node whose timeline time is
    // strictly greater. Every node after that point is kept whatever its own time is, so the nodes
    // must be in timeline order. For example, times [100, 200, 300] with a cutoff of 200 give a
    // start index of 2. A value of zero or less keeps everything.
    var startIdx = 0
    if (lastArchivedMessageTime > 0L) {
        val idx = messageNodes
            .indexOfFirst { it.timelineCreatedAt > lastArchivedMessageTime }
        if (idx < 0) return emptyList()
        startIdx = idx
    }
    var endIdx = messageNodes.size
    if (contextEndNodeId != null) {
        val endIndex = messageNodes.indexOfFirst { it.id == contextEndNodeId }
        // An end node that cannot be found yields nothing at all, instead of the full range.
        if (endIndex < 0) return emptyList()
        endIdx = endIndex + 1
    }
    // This happens when the end node lies before the first unarchived node.
    if (startIdx >= endIdx) return emptyList()
    return messageNodes
        .subList(startIdx, endIdx)
        .mapNotNull { node ->
            node.messages.getOrNull(node.selectIndex)
                ?: node.messages.lastOrNull()
        }
}
