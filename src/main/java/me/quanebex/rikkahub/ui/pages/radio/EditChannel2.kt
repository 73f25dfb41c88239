/*
 * Invoking it marks the captured channel as the one being edited and sets the flag that shows the
 * channel sheet, both through shared Compose state.
 */
package me.quanebex.rikkahub.ui.pages.radio

internal class EditChannel2(private val channel: me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity, private val editingChannel: androidx.compose.runtime.MutableState<me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity?>, private val showChannelSheet: androidx.compose.runtime.MutableState<kotlin.Boolean>) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        editingChannel.value = channel
        showChannelSheet.value = true
    }
}
