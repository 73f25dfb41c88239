/*
 * Supplies the item body for a lazy list of radio channels. Each call looks up one channel and
 * renders a ChannelCard whose callbacks either navigate or write into state that the caller owns.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity

/**
 * The three MutableState fields are shared with the enclosing screen. This class only writes them,
 * so the screen decides what an editing target, an open sheet or a delete target leads to.
 */
class RadioChannelItemContent(
    private val items: List<RadioChannelEntity>,
    private val navController: NavHostController,
    private val editingChannelState: MutableState<RadioChannelEntity?>,
    private val showChannelSheetState: MutableState<Boolean>,
    private val deletingChannelState: MutableState<RadioChannelEntity?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val ch = items[index]
        ChannelCard(
            channel = ch,
            onClick = {
                navController.navigate(Screen.RadioChannel(channelId = ch.id))
            },
            onEdit = {
                editingChannelState.value = ch
                showChannelSheetState.value = true
            },
            onDelete = {
                deletingChannelState.value = ch
            },
        )
    }
}
