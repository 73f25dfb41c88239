/*
 * Each message from the view model's toast flow is shown as an error toast.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType

// Shows every toast message from the view model as an error toast.
internal suspend fun TemporaryChatVM.collectToastFlow(toaster: AppToasterState) {
    // collect keeps suspending while the flow emits, so the caller's coroutine stays busy.
    this.toastFlow.collect { message ->
        toaster.show(message, type = ToastType.Error)
    }
}
