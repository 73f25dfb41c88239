package me.quanebex.rikkahub.data.ai.transformers

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * A voice message goes to the model as its transcription (stored in the audio part's metadata
 * once speech recognition finished), or as a note when there is none.
 */
object AudioToTextTransformer : InputMessageTransformer {
    override suspend fun transform(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> =
        messages.mapParts { _, part ->
            if (part is UIMessagePart.Audio) {
                val transcription = part.metadata?.get("transcription")?.jsonPrimitive?.contentOrNull
                listOf(
                    UIMessagePart.Text(
                        if (transcription.isNullOrBlank()) "[语音消息：未能识别内容]" else "[语音消息] $transcription"
                    )
                )
            } else {
                listOf(part)
            }
        }
}
