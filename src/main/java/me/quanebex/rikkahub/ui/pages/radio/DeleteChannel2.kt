/*
 * Invoking it records the captured channel in shared state as pending deletion; it does not delete
 * anything itself.
 */
package me.quanebex.rikkahub.ui.pages.radio

internal class DeleteChannel2(private val channel: me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity, private val deletingChannel: androidx.compose.runtime.MutableState<me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity?>) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        deletingChannel.value = channel
    }
}
