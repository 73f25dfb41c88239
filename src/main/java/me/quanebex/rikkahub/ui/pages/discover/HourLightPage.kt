/*
 * Builds a Scaffold whose collapsing top bar shows the title and a back button; the body is empty.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar

@Composable
fun HourLightPage() {
    // With exitUntilCollapsed, the bar shrinks when content scrolls up and expands again only
    // after the content returns to its top.
    val topBarScrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    // The nestedScroll modifier feeds scroll deltas to the behavior; without it the bar would
    // never collapse.
    Scaffold(
        modifier = Modifier.nestedScroll(topBarScrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.hour_light_title),
                scrollBehavior = topBarScrollBehavior,
                navigationIcon = {
                    BackButton()
                },
            )
        }
    ) {
    }
}
