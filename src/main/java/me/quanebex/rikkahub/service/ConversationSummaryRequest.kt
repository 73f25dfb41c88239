/*
 * Sends a single summary prompt to a text provider with fixed, conservative sampling settings and
 * returns the provider's chunk unchanged.
 */
package me.quanebex.rikkahub.service

import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage

private class ConversationSummaryRequest(
    private val provider: Provider<ProviderSetting>,
    private val providerSetting: ProviderSetting,
    private val prompt: String,
    private val model: Model,
) {
    /**
     * The prompt goes in as the only message, a user message, with no system message.
     */
    suspend fun generate(): MessageChunk {
        // Sampling uses temperature 0.3 and topP 0.5 for steady output, a cap of 1024 tokens, and
        // a thinking budget of 0.
        return provider.generateText(
            providerSetting = providerSetting,
            messages = listOf(UIMessage.user(prompt)),
            params = TextGenerationParams(
                model = model,
                temperature = 0.3f,
                topP = 0.5f,
                maxTokens = 1024,
                thinkingBudget = 0,
            )
        )
    }
}
