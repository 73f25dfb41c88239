/*
 * The token report page: today's total, then per assistant and per day. The per-assistant and
 * per-day rows are the lazy item bodies TokenReportRankingItemContent and
 * TokenReportSummaryItemContent, which draw AgentUsageItem and HistoryItem in the item's composer.
 */
package me.quanebex.rikkahub.discover.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.core.data.db.entity.DailyUsageSummary
import me.quanebex.rikkahub.discover.R
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.theme.AppShapes
import org.koin.compose.viewmodel.koinViewModel

/**
 * The screen's one LazyColumn holds a card with today's total, a header, one row per assistant
 * ranking, a second header and one row per day summary. The back button in the top bar pops the
 * navigation back stack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TokenReportScreen() {
    // koinViewModel returns the instance tied to the current ViewModelStoreOwner, so
    // recompositions keep reading the same eagerly started flows instead of building new ones.
    val vm = koinViewModel<TokenReportVM>()
    val navController = LocalNavController.current
    // Not used on this screen itself. It is passed to the ranking rows' item content along with
    // the list and view model.
    val haptic = LocalHapticFeedback.current
    // today stays null until a summary row dated today exists, so the card below treats each
    // missing part as 0.
    val today by vm.today.collectAsStateWithLifecycle()
    val rankings by vm.rankings.collectAsStateWithLifecycle()
    // rankings and summaries are read once per composition. Each items block below takes its count
    // and its per-index lambdas from the same list, so the count and the index lookups match.
    val summaries by vm.dailySummaries.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = tokenReportTitle,
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }, content = tokenReportBackIcon) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    shape = AppShapes.cardLarge,
                    color = MaterialTheme.colorScheme.primaryContainer,
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(stringResource(R.string.token_report_today_total), style = MaterialTheme.typography.labelLarge)
                        // The total is prompt plus completion, with cached tokens left out, the
                        // same sum the ranking and history rows use. For example, 12000 prompt and
                        // 345 completion give formatTokens(12345), shown as "12,345" in a locale
                        // that groups digits with commas. A null today shows "0".
                        Text(
                            vm.formatTokens((today?.promptTokens ?: 0) + (today?.completionTokens ?: 0)),
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            item(content = ComposableSingletonsTokenReportScreenKt.byAssistantHeader)
            @Suppress("UNCHECKED_CAST")
            items(
                count = rankings.size,
                contentType = ItemContentTypeLookup(ItemContentTypeDefault, rankings),
                itemContent = TokenReportRankingItemContent(rankings, vm, haptic) as @Composable LazyItemScope.(Int) -> Unit,
            )
            // The second section header, placed after the last ranking row.
            item(content = ComposableSingletonsTokenReportScreenKt.dailyHistoryHeader)
            // SummaryContentTypeLookup maps index i to the content type of summaries[i]. An index
            // outside the list would throw, but count is summaries.size, so every index the list
            // asks for is in range.
            @Suppress("UNCHECKED_CAST")
            items(
                count = summaries.size,
                contentType = SummaryContentTypeLookup(ItemContentTypeDefault, summaries),
                itemContent = TokenReportSummaryItemContent(summaries, vm) as @Composable LazyItemScope.(Int) -> Unit,
            )
        }
    }
}

/** One assistant's totals; a long press copies them as text. Runs in the caller's [composer]. */
fun AgentUsageItem(
    ranking: AgentTokenRanking,
    viewModel: TokenReportVM,
    onCopyHapticFeedback: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    // The body reads LocalContext when it composes. The copied text joins the name and the
    // formatted total, for example "Writer: 1,234", and the clip label is "token usage".
    val body: @Composable () -> Unit = {
        val context = LocalContext.current
        val text = "${ranking.assistantName}: ${viewModel.formatTokens(ranking.total.toLong())}"
        UsageRow(
            title = ranking.assistantName,
            input = viewModel.formatTokens(ranking.prompt.toLong()),
            output = viewModel.formatTokens(ranking.completion.toLong()),
            cached = viewModel.formatTokens(ranking.cached.toLong()),
            total = viewModel.formatTokens(ranking.total.toLong()),
            onLongClick = {
                onCopyHapticFeedback()
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("token usage", text))
            },
        )
    }
    // Calls body with the composer and changed flags passed in. This is how the function composes
    // its row into the caller's lazy item.
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer, changed)
}

/** One day's totals over all assistants. Runs in the caller's [composer]. */
fun HistoryItem(summary: DailyUsageSummary, viewModel: TokenReportVM, composer: Composer, changed: Int) {
    // Uses the same total rule as the ranking rows: prompt plus completion, with cached shown on
    // its own. There is no long press, so day rows offer no copy.
    val body: @Composable () -> Unit = {
        UsageRow(
            title = summary.date,
            input = viewModel.formatTokens(summary.promptTokens),
            output = viewModel.formatTokens(summary.completionTokens),
            cached = viewModel.formatTokens(summary.cachedTokens),
            total = viewModel.formatTokens(summary.promptTokens + summary.completionTokens),
            onLongClick = null,
        )
    }
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer, changed)
}

/**
 * Shows two lines: the title with the total on the first, then the input, output and cached counts
 * in a smaller, muted style. A null onLongClick leaves the row with no long-press action.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun UsageRow(title: String, input: String, output: String, cached: String, total: String, onLongClick: (() -> Unit)?) {
    Column(
        Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = {}, onLongClick = onLongClick)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Row {
            // weight(1f) gives the title all the width the total does not need, so the total sits
            // at the row's end edge.
            Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            Text("${stringResource(R.string.token_report_stat_total)} $total", style = MaterialTheme.typography.titleSmall)
        }
        // The 12.dp spacing separates the three labelled counts. Each label comes from a string
        // resource and is followed by its formatted value.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            val style = MaterialTheme.typography.bodySmall
            val color = MaterialTheme.colorScheme.onSurfaceVariant
            Text("${stringResource(R.string.token_report_stat_input)} $input", style = style, color = color)
            Text("${stringResource(R.string.token_report_stat_output)} $output", style = style, color = color)
            Text("${stringResource(R.string.token_report_stat_cached)} $cached", style = style, color = color)
        }
    }
}
