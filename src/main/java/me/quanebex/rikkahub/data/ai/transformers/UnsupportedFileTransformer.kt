package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * Attached files that cannot be given to the model as text (anything DocumentAsPromptTransformer
 * cannot read) become a short note naming the file, so the model knows one was sent.
 */
object UnsupportedFileTransformer : InputMessageTransformer {
    override suspend fun transform(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> =
        messages.mapParts { _, part ->
            if (part is UIMessagePart.Document && !isTextDocument(part.mime)) {
                listOf(UIMessagePart.Text("[用户发送了文件「${part.fileName}」（${part.mime}），该类型无法读取]"))
            } else {
                listOf(part)
            }
        }
}

/** Types read as plain text. */
internal fun isTextDocument(mime: String): Boolean =
    mime.startsWith("text/") || mime in setOf("application/json", "application/xml", "application/javascript", "application/x-yaml")
