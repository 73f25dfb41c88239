/*
 * Maps each Settings emission to the assistant whose id matches the view model's assistantId and
 * forwards that assistant to the downstream collector.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.Settings

class AssistantDetailAssistantCollector(private val vm: AssistantDetailVM, private val downstream: FlowCollector<Assistant>) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        vm.assistantId.let { id -> 
                        downstream.emit(
                value.assistants
                    .find { it.id == id }
                    ?: me.quanebex.rikkahub.core.data.model.Assistant()
                    )
                    }
    }
}
