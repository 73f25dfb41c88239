package me.quanebex.rikkahub.data.ai.transformers

import java.io.File
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * A text file the user attached goes to the model as text: its name and content in a fenced block.
 * A file that can no longer be read becomes a note saying so.
 */
object DocumentAsPromptTransformer : InputMessageTransformer {
    override suspend fun transform(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> =
        withContext(Dispatchers.IO) {
            messages.mapParts { _, part ->
                if (part is UIMessagePart.Document && isTextDocument(part.mime)) {
                    val content = runCatching { File(URI(part.url)).readText() }.getOrNull()
                    listOf(
                        UIMessagePart.Text(
                            if (content == null) {
                                "[文件「${part.fileName}」已无法读取]"
                            } else {
                                "## 文件：${part.fileName}\n```\n$content\n```"
                            }
                        )
                    )
                } else {
                    listOf(part)
                }
            }
        }
}
