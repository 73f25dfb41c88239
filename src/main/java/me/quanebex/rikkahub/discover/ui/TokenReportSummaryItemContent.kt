/*
 * Renders one row of the daily usage history list by casting the element at the given index to
 * DailyUsageSummary and passing it with the view model to HistoryItem. It follows the same
 * dirty-flag skip, tracing and replace group steps as the ranking row, but keeps no remembered
 * state.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import me.quanebex.rikkahub.core.data.db.entity.DailyUsageSummary

// Item content for the daily usage history list.
class TokenReportSummaryItemContent(
    private val items: List<Any?>,
    private val viewModel: TokenReportVM
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // Change bits for scope and index are filled in from the composer only where the caller
        // left them unset: 4 or 2 within mask 6, and 32 or 16 within mask 48.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if index is out of range or the element is not a DailyUsageSummary.
            val summary = items.get(index) as DailyUsageSummary
            composer.startReplaceGroup(1694666089)
            sourceInformation(
                composer,
                "CN(summary)*83@3303L31:TokenReportScreen.kt#5artjf"
            )
            HistoryItem(
                summary,
                viewModel,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached when the dirty flags show nothing to redo; the row's earlier output is kept
            // as it is.
            composer.skipToGroupEnd()
        }
    }
}
