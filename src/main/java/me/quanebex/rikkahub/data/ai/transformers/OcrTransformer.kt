package me.quanebex.rikkahub.data.ai.transformers

import java.util.concurrent.ConcurrentHashMap
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider

/**
 * When the settings name an OCR model (other than the chat model), the pictures the user sent go
 * to the chat model as the text that model read in them. Each picture is read once per process.
 */
object OcrTransformer : InputMessageTransformer {
    private val cache = ConcurrentHashMap<String, String>()

    private const val PROMPT = "请完整识别这张图片中的所有文字，按原有排版输出；如果图片中没有文字，请用一两句话描述图片内容。只输出结果。"

    override suspend fun transform(ctx: TransformerContext, messages: List<UIMessage>): List<UIMessage> {
        val ocrModel = ctx.settings.ocrModelId?.let { ctx.settings.findModelById(it) } ?: return messages
        if (ocrModel.id == ctx.model.id) return messages
        val providerSetting = ocrModel.findProvider(ctx.settings.providers) ?: return messages
        val provider = ctx.providerManager.getProviderByType(providerSetting)
        return messages.map { message ->
            if (message.role != MessageRole.USER || message.parts.none { it is UIMessagePart.Image }) return@map message
            message.copy(parts = message.parts.map { part ->
                if (part !is UIMessagePart.Image) return@map part
                val text = cache[part.url] ?: provider.generateText(
                    providerSetting,
                    listOf(UIMessage(role = MessageRole.USER, parts = listOf(UIMessagePart.Text(PROMPT), part))),
                    TextGenerationParams(model = ocrModel, temperature = 0f),
                ).choices.firstOrNull()?.message?.toContentText().orEmpty().also { cache[part.url] = it }
                UIMessagePart.Text("[图片内容]\n$text")
            })
        }
    }
}
