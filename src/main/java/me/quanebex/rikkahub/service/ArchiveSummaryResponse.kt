/*
 * Requests a text generation from the given provider with the prompt as a single user message, and
 * returns the resulting chunk.
 */
package me.quanebex.rikkahub.service

import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage

private suspend fun archiveSummaryResponse(
    provider: Provider<ProviderSetting>,
    providerSetting: ProviderSetting,
    prompt: String,
    model: Model
): MessageChunk {
    return provider.generateText(
        providerSetting = providerSetting,
        messages = listOf(UIMessage.user(prompt)),
        params = TextGenerationParams(
            model = model,
            temperature = 0.3f,
            topP = 1.0f,
            thinkingBudget = 0,
        )
    )
}
