/*
 * Gathers the fixed composable slots of the radio channel page as properties of one object, so
 * each is created once and reused across recompositions. These slots are the search field label,
 * the back buttons, the toolbar icons and the empty-list placeholder. Most text comes from string
 * resources, which resolve against the current configuration each time the lambda runs.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material.icons.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.EmptyPlaceholder
import me.quanebex.rikkahub.ui.components.nav.BackButton

internal object RadioChannelPageSingletons {
    val searchChannelLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.radio_search_channel))
    }

    val backButton: @Composable () -> Unit = {
        BackButton()
    }

    val exitSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.radio_exit_search)
        )
    }

    /**
     * This has the same content as the back button above but is a separate object. Changing one
     * does not affect the other.
     */
    val secondBackButton: @Composable () -> Unit = {
        BackButton()
    }

    val searchEpisodesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = stringResource(R.string.radio_search_episodes)
        )
    }

    /**
     * Unlike its neighbours, this description is a fixed literal rather than a string resource, so
     * it stays the same whatever the app language.
     */
    val playQueueIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.QueueMusic,
            contentDescription = "播放队列"
        )
    }

    val playAllIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.PlayCircle,
            contentDescription = stringResource(R.string.radio_play_all)
        )
    }

    /**
     * Its receiver is LazyItemScope, so it is emitted as an item of a lazy list. The message
     * breaks into two lines at the newline. The placeholder fills the width below 48 dp of top
     * padding and shows the GraphicEq icon.
     */
    val noEpisodesPlaceholder: @Composable LazyItemScope.() -> Unit = {
        EmptyPlaceholder(
            "本栏目还没有节目\n和 Agent 聊聊，让它创作一期节目吧",
            Modifier
                .fillMaxWidth()
                .padding(top = 48.dp),
            Icons.Rounded.GraphicEq
        )
    }
}
