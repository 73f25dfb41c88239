package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * Models that write their reasoning inline as `<think>...</think>` get it moved out of the text
 * into a reasoning part; while the closing tag has not arrived yet, all that follows the opening
 * tag is reasoning.
 */
object ThinkTagTransformer : OutputMessageTransformer {
    private val thinkRegex = Regex("<think>([\\s\\S]*?)(?:</think>|$)")

    override suspend fun visualTransform(ctx: TransformerContext, messages: List<UIMessage>) = split(messages)

    override suspend fun onGenerationFinish(ctx: TransformerContext, messages: List<UIMessage>) = split(messages)

    private fun split(messages: List<UIMessage>): List<UIMessage> = messages.mapParts { message, part ->
        if (message.role != MessageRole.ASSISTANT || part !is UIMessagePart.Text || !part.text.contains("<think>")) {
            return@mapParts listOf(part)
        }
        val reasoning = thinkRegex.findAll(part.text).joinToString("\n") { it.groupValues[1].trim() }
        val text = part.text.replace(thinkRegex, "").trim()
        listOfNotNull(
            UIMessagePart.Reasoning(reasoning).takeIf { reasoning.isNotBlank() },
            UIMessagePart.Text(text).takeIf { text.isNotEmpty() },
        )
    }
}
