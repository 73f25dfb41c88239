/*
 * The steps GenerationHandler runs messages through: input transformers rewrite the context before
 * each request (the stored conversation keeps its own parts), output transformers rewrite a reply
 * the model produced.
 */
package me.quanebex.rikkahub.data.ai.transformers

import android.content.Context
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

/** What a transformer may look at: the request's model, assistant and settings. */
class TransformerContext(
    val context: Context,
    val model: Model,
    val assistant: Assistant,
    val settings: Settings,
    val providerManager: ProviderManager,
)

interface InputMessageTransformer {
    suspend fun transform(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage>
}

interface OutputMessageTransformer {
    /** Runs on each streamed update before it is shown; the next piece still joins the raw reply. */
    suspend fun visualTransform(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> = messages

    /** Runs once on the finished reply; its result is what is kept. */
    suspend fun onGenerationFinish(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> = messages
}

/** Rewrites every part of every message with [transform]; a part may become several or none. */
internal inline fun List<UIMessage>.mapParts(
    transform: (UIMessage, me.quanebex.ai.ui.UIMessagePart) -> List<me.quanebex.ai.ui.UIMessagePart>,
): List<UIMessage> = map { message -> message.copy(parts = message.parts.flatMap { transform(message, it) }) }
