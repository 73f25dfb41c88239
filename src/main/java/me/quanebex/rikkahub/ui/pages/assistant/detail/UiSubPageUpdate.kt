/*
 * Forwards every Assistant it is invoked with to the view model's updateAssistant.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.model.Assistant

internal class UiSubPageUpdate(private val vm: AssistantDetailVM) : (Assistant) -> Unit by vm::updateAssistant
