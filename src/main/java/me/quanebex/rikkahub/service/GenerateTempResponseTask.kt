/*
 * Sends the temporary prompt to the provider as a single user message and returns the resulting
 * message chunk from one call.
 */
package me.quanebex.rikkahub.service

import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage

class GenerateTempResponseTask(
    private val providerHandler: Provider<ProviderSetting>,
    private val provider: ProviderSetting,
    private val tempPrompt: String,
    private val model: Model
) {

    /**
     * The low temperature of 0.3 with topP 1.0 keeps the output steady, and thinkingBudget is set
     * to zero.
     */
    suspend operator fun invoke(): MessageChunk =
        providerHandler.generateText(
            providerSetting = provider,
            messages = listOf(UIMessage.user(tempPrompt)),
            params = TextGenerationParams(
                model = model,
                temperature = 0.3f,
                topP = 1.0f,
                thinkingBudget = 0
            )
        )
}
