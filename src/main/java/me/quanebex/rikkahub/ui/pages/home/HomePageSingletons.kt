/*
 * Provides fixed composable lambdas for the home screen: a tab-switching body, navigation and
 * action icons, page titles, and two lazy-list items. Each one is a val on a singleton object, so
 * every read returns the same lambda instance, and callers get a stable reference to pass into
 * composables. None of them capture outside state. Their only inputs are the HomeTab given to
 * tabContent and the theme values and string resources read during composition. They need no
 * particular call order.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.ChatBubble
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.pages.discover.DiscoverPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPage

/**
 * Cached composable lambdas for [HomePage].
 */
internal object HomePageSingletons {
    /**
     * The AnimatedContentScope receiver lets this serve as AnimatedContent content keyed on
     * HomeTab. The when picks which page composes; for example, HomeTab.DISCOVER composes
     * DiscoverPage.
     */
    internal val tabContent: @Composable AnimatedContentScope.(HomeTab) -> Unit = { tab ->
        when (tab) {
            HomeTab.CHATS -> AgentListPage()
            HomeTab.DISCOVER -> DiscoverPage()
            HomeTab.ME -> SettingPage()
        }
    }

    /**
     * A null content description means accessibility services read no label from these icons
     * themselves.
     */
    internal val chatBubbleIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.ChatBubble, null)
    }

    internal val exploreIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Explore, null)
    }

    internal val personIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Person, null)
    }

    /**
     * Drawn at 20dp in the theme's primary color at 75 percent alpha. The description is a fixed
     * English string rather than a string resource.
     */
    internal val copyIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.ContentCopy,
            "Copy",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.75f),
        )
    }

    /**
     * Titles resolve their text through stringResource during composition, so they follow the
     * current locale and configuration.
     */
    internal val chatPageTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_page_title))
    }

    internal val discoverPageTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.discover_page_title))
    }

    internal val settingsTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.settings))
    }

    /**
     * Same text as chatPageTitle, differing only in bold weight.
     */
    internal val boldChatPageTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_page_title), fontWeight = FontWeight.Bold)
    }

    /**
     * Unlike the navigation icons, search and add carry fixed English descriptions for
     * accessibility.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Search, contentDescription = "Search")
    }

    internal val addIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Add, contentDescription = "Add")
    }

    internal val dragIndicatorIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.DragIndicator, null)
    }

    /**
     * The LazyItemScope receiver matches LazyListScope.item content, so this drops in as a fixed
     * 12dp vertical gap between list entries.
     */
    internal val spacerItem: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    /**
     * Modifiers apply in order: full width, then 64dp top, 48dp bottom and 32dp horizontal
     * padding, then alpha 0.35. That alpha fades the icon and the slogan together.
     */
    internal val emptyState: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 64.dp, bottom = 48.dp)
                .padding(horizontal = 32.dp)
                .alpha(0.35f),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                Icons.Rounded.AutoAwesome,
                null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // Puts 20dp between the 18dp icon and the slogan text.
            Spacer(Modifier.height(20.dp))
            // Overrides bodySmall to 11sp with a 22sp line height, so wrapped lines get double
            // spacing, and centers the text under the icon.
            Text(
                text = stringResource(R.string.app_slogan),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 11.sp,
                    letterSpacing = 0.8.sp,
                    lineHeight = 22.sp,
                ),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
    }
}
