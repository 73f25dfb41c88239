/*
 * Returns a callback that passes each edited Assistant to the view model's update.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.model.Assistant

internal fun modelSubPageUpdate(vm: AssistantDetailVM): (Assistant) -> Unit = { vm.update(it) }
