/*
 * Each error from the view model's error flow is shown as an error toast.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType

// Shows every error from the view model as an error toast.
internal suspend fun TemporaryChatVM.collectErrorFlow(toaster: AppToasterState) {
    // An error with a null message is shown with the fixed text "Error".
    this.errorFlow.collect { error ->
        toaster.show(error.message ?: "Error", type = ToastType.Error)
    }
}
