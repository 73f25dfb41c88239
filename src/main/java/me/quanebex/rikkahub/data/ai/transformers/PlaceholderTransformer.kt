package me.quanebex.rikkahub.data.ai.transformers

import java.util.Locale
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * Fills the prompt variables in the text of every message: {{char}} is the assistant's name and
 * {{locale}} the device's language.
 */
object PlaceholderTransformer : InputMessageTransformer {
    override suspend fun transform(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> {
        val values = mapOf(
            "{{char}}" to ctx.assistant.name,
            "{{locale}}" to Locale.getDefault().displayName,
        )
        return messages.mapParts { _, part ->
            if (part is UIMessagePart.Text && part.text.contains("{{")) {
                listOf(part.copy(text = values.entries.fold(part.text) { text, (key, value) -> text.replace(key, value) }))
            } else {
                listOf(part)
            }
        }
    }
}
