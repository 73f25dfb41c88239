/*
 * Holds fixed pieces of home-screen UI as shared composable lambdas: icons and labels for three
 * tabs, a body that picks a page for each HomeTab, a bold title, search and add action icons, a
 * list spacer, a drag handle, a list footer with the app slogan, and a copy icon. Only the page
 * body takes an argument, the selected tab. The other lambdas read only the theme and string
 * resources. Because the resources are read at composition, labels follow the current locale.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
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
 * Every member is a val on an object, so each lambda is built once and the same instance is handed
 * to every caller.
 */
object `ComposableSingletons$HomePageKt` {

    /**
     * A null content description marks the icon as decorative, so accessibility services announce
     * nothing for it; the same holds for the other icons given null.
     */
    internal val `lambda$1569053352`: @Composable () -> Unit = {
        Icon(Icons.Rounded.ChatBubble, contentDescription = null)
    }

    internal val `lambda$294854123`: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_page_title))
    }

    internal val `lambda$_1186855919`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Explore, contentDescription = null)
    }

    internal val `lambda$_1626635628`: @Composable () -> Unit = {
        Text(stringResource(R.string.discover_page_title))
    }

    internal val `lambda$_1871086224`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Person, contentDescription = null)
    }

    internal val `lambda$1984101363`: @Composable () -> Unit = {
        Text(stringResource(R.string.settings))
    }

    /**
     * 首页各标签页内容
     */
    internal val `lambda$920078337`: @Composable AnimatedContentScope.(HomeTab) -> Unit = { tab ->
        when (tab) {
            // The when has no else branch, so it must name every HomeTab constant, and adding a
            // constant means adding a branch here. The AnimatedContentScope receiver lets the page
            // swap be animated by the enclosing AnimatedContent.
            HomeTab.CHATS -> AgentListPage()
            HomeTab.DISCOVER -> DiscoverPage()
            HomeTab.ME -> SettingPage()
        }
    }

    /**
     * Same resource as the chats tab label, drawn in bold.
     */
    internal val `lambda$798877927`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.chat_page_title),
            fontWeight = FontWeight.Bold
        )
    }

    internal val `lambda$564306490`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Search, contentDescription = "Search")
    }

    internal val `lambda$1529951089`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, contentDescription = "Add")
    }

    /**
     * Added as a separate lazy-list item, it puts a fixed 12 dp gap in the list.
     */
    internal val `lambda$_1235055889`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(12.dp))
    }

    internal val `lambda$1731418209`: @Composable () -> Unit = {
        Icon(Icons.Rounded.DragIndicator, contentDescription = null)
    }

    /**
     * 列表底部的标语
     */
    internal val `lambda$843842433`: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 64.dp, bottom = 48.dp)
                .padding(horizontal = 32.dp)
                .alpha(0.35f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The alpha of 0.35 set on the Column fades the icon and the slogan together, on top
            // of their own colors. The padding adds up to 64 dp above, 48 dp below and 32 dp on
            // each side.
            Icon(
                imageVector = Icons.Rounded.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Starts from bodySmall and overrides only size, letter spacing and line height. A 22
            // sp line height is twice the 11 sp font size, so wrapped lines of the slogan sit
            // widely apart.
            Text(
                text = stringResource(R.string.app_slogan),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 11.sp,
                    letterSpacing = 0.8.sp,
                    lineHeight = 22.sp
                )
            )
        }
    }

    /**
     * The tint is the theme primary color with alpha replaced by 0.75, so the icon follows light
     * and dark themes but looks softer than full primary.
     */
    internal val `lambda$_100795249`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ContentCopy,
            contentDescription = "Copy",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.75f)
        )
    }
}
