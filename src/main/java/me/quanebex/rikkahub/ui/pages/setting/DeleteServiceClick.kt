/*
 * Click action that marks a service for deletion: it stores the service first, then sets the flag
 * that shows the delete dialog.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

import me.quanebex.search.SearchServiceOptions

internal class DeleteServiceClick(
    private val service: SearchServiceOptions,
    private val serviceToDeleteState: MutableState<SearchServiceOptions?>,
    private val showDeleteDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        serviceToDeleteState.value = service
        showDeleteDialogState.value = true
    }
}
