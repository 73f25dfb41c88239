package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.model.AssistantAffectScope
import me.quanebex.rikkahub.core.data.model.replaceRegexes

/**
 * The assistant's find/replace rules for its own replies (the ones that change the stored text,
 * not only what is shown) run on the reply's text.
 */
object RegexOutputTransformer : OutputMessageTransformer {
    override suspend fun visualTransform(ctx: TransformerContext, messages: List<UIMessage>) = replace(ctx, messages)

    override suspend fun onGenerationFinish(ctx: TransformerContext, messages: List<UIMessage>) = replace(ctx, messages)

    private fun replace(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> =
        messages.mapParts { message, part ->
            if (message.role == MessageRole.ASSISTANT && part is UIMessagePart.Text) {
                listOf(part.copy(text = part.text.replaceRegexes(ctx.assistant, AssistantAffectScope.ASSISTANT, visual = false)))
            } else {
                listOf(part)
            }
        }
}
