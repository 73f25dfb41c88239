/*
 * Click action that puts the given service into the editing state; ServiceItemContent passes it as
 * each row's edit callback.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

import me.quanebex.search.SearchServiceOptions

internal class EditServiceClick(
    private val service: SearchServiceOptions,
    private val editingServiceState: MutableState<SearchServiceOptions?>,
) : () -> Unit {
    override fun invoke() {
        editingServiceState.value = service
    }
}
