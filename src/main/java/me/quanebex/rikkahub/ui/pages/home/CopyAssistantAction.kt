/*
 * A callback that asks the assistant view model to copy the assistant captured at construction, on
 * every call.
 */
package me.quanebex.rikkahub.ui.pages.home

import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM

internal class CopyAssistantAction(
    private val assistantVm: AssistantVM,
    private val assistant: Assistant,
) : () -> Unit {
    override fun invoke() {
        assistantVm.copyAssistant(assistant)
    }
}
