/*
 * Runs one memory-generation call against a text provider and returns its chunk. The call pairs a
 * system prompt with a user input and allows a much larger output than the summary request.
 */
package me.quanebex.rikkahub.service

import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage

private class MasterMemoryRequest(
    private val provider: Provider<ProviderSetting>,
    private val providerSetting: ProviderSetting,
    private val finalSystemPrompt: String,
    private val inputPrompt: String,
    private val model: Model,
    private val thinkingBudget: Int?,
) {
    /**
     * The system message comes before the user message in the list. Temperature is 0.2, topP is
     * 0.5 and the cap is 12000 tokens. The caller's thinkingBudget, which may be null, is passed
     * through as given.
     */
    suspend fun generate(): MessageChunk {
        return provider.generateText(
            providerSetting = providerSetting,
            messages = listOf(
                UIMessage.system(finalSystemPrompt),
                UIMessage.user(inputPrompt)
            ),
            params = TextGenerationParams(
                model = model,
                temperature = 0.2f,
                topP = 0.5f,
                maxTokens = 12000,
                thinkingBudget = thinkingBudget,
            )
        )
    }
}
