/*
 * Removes an assistant through the view model, then shows a toast with the assistant's name and an
 * undo action.
 */
package me.quanebex.rikkahub.ui.pages.home

import android.content.Context
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastAction
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM

internal class AssistantDeleteAction(
    private val assistantVm: AssistantVM,
    private val assistant: Assistant,
    private val toaster: AppToasterState,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        assistantVm.removeAssistant(assistant)
        // The toast comes after the removal. Its undo lambda passes the same assistant instance
        // held by this action back to undoRemoveAssistant.
        toaster.show(
            context.getString(R.string.assistant_deleted, assistant.name),
            action = ToastAction(
                context.getString(R.string.undo),
                { assistantVm.undoRemoveAssistant(assistant) },
            ),
        )
    }
}
