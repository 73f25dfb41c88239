/*
 * Wraps one non-streaming text request in a suspend block that sends the prompt as a single user
 * message and returns the reply text.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.CoroutineScope
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage

/**
 * Nothing is sent until the block runs, and each run makes a fresh request; the result is null
 * when there is no first choice or it has no message.
 */
internal fun performManualL1ArchiveResponse(
    handler: Provider<ProviderSetting>,
    providerSetting: ProviderSetting,
    prompt: String,
    model: Model,
): suspend CoroutineScope.() -> String? = {
    handler
        .generateText(
            providerSetting = providerSetting,
            messages = listOf(UIMessage.user(prompt)),
            params = TextGenerationParams(model = model, temperature = 0.3f, topP = 1.0f, thinkingBudget = 0),
        )
        .choices
        .firstOrNull()
        ?.message
        ?.toContentText()
}
