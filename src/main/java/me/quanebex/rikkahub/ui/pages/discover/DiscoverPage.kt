/*
 * Builds the Discover tab: a scrolling list that may open with a setup warning, then a schedule
 * summary card, then a column of tappable entries that each navigate to another screen. Schedule
 * figures come from ScheduleViewModel flows and the app settings come from AssistantVM; both are
 * read as Compose state, so the list recomposes when either changes. Every tap goes through the
 * navigation controller taken from LocalNavController, and each entry is drawn by the private
 * DiscoverItem so all rows share one card layout.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.FeatureConfig
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.isNotConfigured
import me.quanebex.rikkahub.discover.ui.ScheduleViewModel
import me.quanebex.rikkahub.discover.ui.components.ScheduleCard
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.ChatModelWarningBanner
import me.quanebex.rikkahub.ui.components.ui.ProviderConfigWarningCard
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * Has no parameters. All data is pulled from Koin-provided view models and the ambient navigation
 * controller, so the page can be dropped into any host that provides LocalNavController.
 */
@Composable
fun DiscoverPage() {
    val pagerNavController = LocalNavController.current
    // Koin scopes the view model to the current ViewModelStoreOwner, so the schedule state
    // survives recomposition and configuration changes.
    val scheduleVM = koinViewModel<ScheduleViewModel>()

    // The four schedule values are passed straight to ScheduleCard. Each delegated read subscribes
    // this composable to its flow, so a change to any one of them recomposes the page.
    val todayProgress by scheduleVM.todayProgress.collectAsState()
    val todayCompletedCount by scheduleVM.todayCompletedCount.collectAsState()
    val unfinishedCount by scheduleVM.unfinishedCount.collectAsState()
    val upcomingSchedules by scheduleVM.allPendingSchedules.collectAsState()

    // Used here only for its settings flow. The settings are collected with lifecycle awareness,
    // so collection pauses while the page's lifecycle is below STARTED.
    val assistantVM = koinViewModel<AssistantVM>()
    val settings by assistantVM.settings.collectAsStateWithLifecycle()
    // The scroll behavior is shared by two consumers. The Scaffold's nestedScroll modifier passes
    // list scroll deltas to it, and the top bar reads it. Together they collapse the bar as the
    // list scrolls up and expand it again only once the list is back at the top.
    val topAppBarScrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    // The Scaffold's contentPadding keeps the list below the top bar. The list's own 16dp
    // PaddingValues then insets the items inside that area.
    Scaffold(
        modifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.discover_page_title),
                scrollBehavior = topAppBarScrollBehavior
            )
        }
    ) { contentPadding ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The when takes the first matching branch, so at most one warning item is emitted. If
            // settings are not configured, the missing-chat-model banner is not shown even when
            // that check would also fail. When both checks pass, no warning item appears.
            when {
                settings.isNotConfigured() -> item {
                    ProviderConfigWarningCard(pagerNavController)
                }

                // This branch is reached only when settings are configured. It fires when
                // settings.chatModelId does not resolve to a model through findModelById.
                settings.findModelById(settings.chatModelId) == null -> item {
                    ChatModelWarningBanner(pagerNavController)
                }
            }

            // 日程部分
            item {
                // The click lambda is remembered with the navigation controller as its key. It
                // keeps the same instance across recompositions and is rebuilt only when the
                // controller changes. Every entry below uses the same pattern.
                ScheduleCard(
                    todayProgress,
                    todayCompletedCount,
                    unfinishedCount,
                    upcomingSchedules,
                    remember(pagerNavController) { { pagerNavController.navigate(Screen.Schedule) } }
                )
            }
            
            // 共读功能
            if (FeatureConfig.enableSoulfulReading) {
                // FeatureConfig.enableSoulfulReading is read during composition. When it is false,
                // the reading entry is left out of the list entirely rather than shown disabled.
                item {
                    DiscoverItem(
                        title = stringResource(me.quanebex.rikkahub.discover.R.string.discover_reading_title),
                        description = stringResource(me.quanebex.rikkahub.discover.R.string.discover_reading_desc),
                        icon = { ReadingIcon() },
                        onClick = remember(pagerNavController) { { pagerNavController.navigate(Screen.BookShelf) } }
                    )
                }
            }

            // Token 用量
            item {
                DiscoverItem(
                    title = stringResource(R.string.discover_token_usage_title),
                    description = stringResource(R.string.discover_token_usage_desc),
                    icon = { TokenUsageIcon() },
                    onClick = remember(pagerNavController) { { pagerNavController.navigate(Screen.TokenReport) } }
                )
            }

            // 收藏
            item {
                DiscoverItem(
                    title = stringResource(R.string.menu_page_favorites),
                    description = stringResource(R.string.favorites_page_title),
                    icon = { FavoritesIcon() },
                    onClick = remember(pagerNavController) { { pagerNavController.navigate(Screen.Favorites) } }
                )
            }

            // 日记
            item {
                DiscoverItem(
                    title = stringResource(R.string.discover_page_diary),
                    description = stringResource(R.string.discover_page_diary_desc),
                    icon = { DiaryIcon() },
                    onClick = remember(pagerNavController) { { pagerNavController.navigate(Screen.DiaryList()) } }
                )
            }

            // 时光之间
            item {
                DiscoverItem(
                    title = stringResource(R.string.discover_page_hour_light),
                    description = stringResource(R.string.discover_page_hour_light_desc),
                    icon = { HourLightIcon() },
                    onClick = remember(pagerNavController) { { pagerNavController.navigate(Screen.HourLight) } }
                )
            }
            // 消息电台
            item {
                DiscoverItem(
                    title = stringResource(R.string.radio_discover_title),
                    description = stringResource(R.string.radio_discover_desc),
                    icon = { RadioIcon() },
                    onClick = remember(pagerNavController) { { pagerNavController.navigate(Screen.RadioHome) } }
                )
            }
        }
    }
}

/**
 * Draws one clickable card: a fixed icon slot, a bold title, and a muted description beneath it.
 * The whole Surface is the click target, so taps anywhere on the card call onClick.
 */
@Composable
private fun DiscoverItem(
    title: String,
    description: String,
    icon: @Composable () -> Unit,
    onClick: () -> Unit
) {
    val appShapes = AppShapes
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = appShapes.cardLarge,
        color = MaterialTheme.colorScheme.surfaceContainerLow
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 40dp box gives every icon the same footprint. As a result, titles line up across
            // cards even when icon composables differ in size.
            Box(
                modifier = Modifier.size(40.dp),
                contentAlignment = Alignment.Center
            ) {
                icon()
            }
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives the text column all the width left after the icon and spacer, so
            // long titles or descriptions wrap inside the card instead of overflowing it.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold
                    )
                )
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
