/*
 * Adapts a Settings flow into an Assistant flow. Each emitted Settings is searched for the
 * assistant whose id matches the view model's assistantId, and the result is forwarded downstream.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

/**
 * 从 Settings 中找出 [AssistantDetailVM.assistantId] 对应的助手，找不到时发射默认助手。
 */
internal class AssistantSelectCollector(
    private val collector: FlowCollector<Assistant>,
    private val vm: AssistantDetailVM,
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // vm.assistantId is read on every emission, so a changed id takes effect with the next
        // Settings value. A missing id falls back to Assistant() with its default fields.
        val assistant = value.assistants
            .find { it.id == vm.assistantId }
            ?: Assistant()
        collector.emit(assistant)
    }
}
