/*
 * Holds two fixed section-header items for the token report as shared singleton values, and the
 * LazyItemScope receiver lets each one be passed straight in as the content of a lazy-list item.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.discover.R

object ComposableSingletonsTokenReportScreenKt {
  internal val byAssistantHeader: @Composable LazyItemScope.() -> Unit = @Composable {
    SectionHeader(stringResource(R.string.token_report_by_assistant))
  }

  internal val dailyHistoryHeader: @Composable LazyItemScope.() -> Unit = @Composable {
    SectionHeader(stringResource(R.string.token_report_daily_history))
  }
}
