/*
 * Fixed composable lambdas for the token report screen: a title, a back arrow and section headers.
 * The headers have a LazyItemScope receiver, so they can be given directly as item content in a
 * lazy list.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable

import me.quanebex.rikkahub.discover.R

internal val tokenReportTitle: @Composable () -> Unit = {
    androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.token_report_title))
}

internal val tokenReportBackIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = null
    )
}

/**
 * Resolves the string inside the composition, so it follows the current locale, and passes it to
 * SectionHeader.
 */
internal val tokenReportByAssistantHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(androidx.compose.ui.res.stringResource(R.string.token_report_by_assistant))
}

internal val tokenReportDailyHistoryHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(androidx.compose.ui.res.stringResource(R.string.token_report_daily_history))
}
