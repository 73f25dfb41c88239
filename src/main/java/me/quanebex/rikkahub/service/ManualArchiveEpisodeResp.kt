/*
 * Sends one prompt to a provider as a single user message and returns the generated chunk. No
 * conversation history or system message is included.
 */
package me.quanebex.rikkahub.service

import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage

internal suspend fun ManualArchiveEpisodeResp(
    providerHandler: Provider<ProviderSetting>,
    providerSetting: ProviderSetting,
    prompt: String,
    model: Model
): MessageChunk {
    val messages = listOf(UIMessage.user(prompt))
    // Temperature 0.3 keeps sampling fairly narrow, and topP 1.0 leaves nucleus filtering off.
    val params = TextGenerationParams(
        model = model,
        temperature = 0.3f,
        topP = 1.0f,
        thinkingBudget = 0
    )
    return providerHandler.generateText(
        providerSetting = providerSetting,
        messages = messages,
        params = params
    )
}
