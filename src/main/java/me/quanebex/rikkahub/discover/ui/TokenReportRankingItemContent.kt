/*
 * Renders one row of a lazy agent token ranking list: the index picks an element of the shared
 * items list, which is cast to AgentTokenRanking and passed to AgentUsageItem with the view model
 * and a haptic callback cached in composition. Dirty-flag skipping, optional tracing and a replace
 * group wrap that call.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

// Item content for the agent token ranking list.
class TokenReportRankingItemContent(
    private val items: List<Any?>,
    private val viewModel: TokenReportVM,
    private val haptic: HapticFeedback
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // When the caller passed no change bits for scope (changed and 6 is zero), the composer is
        // asked and 4 (changed) or 2 (unchanged) is recorded; index is handled the same way in
        // mask 48 with 32 or 16.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked flags equal 146, which needs the unchanged bits
        // 2 and 16 set and bit 0 clear; in that case control goes to skipToGroupEnd below.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if index is outside items or the element is not an AgentTokenRanking.
            val ranking = items.get(index) as AgentTokenRanking
            composer.startReplaceGroup(1335381635)
            sourceInformation(
                composer,
                "CN(ranking)*71@2870L111,71@2835L146:TokenReportScreen.kt#5artjf"
            )
            sourceInformationMarkerStart(composer, 1290003901, "CC(remember):TokenReportScreen.kt#9igjgp")
            val hapticChanged = composer.changedInstance(haptic)
            var remembered: Any? = composer.rememberedValue()
            // The callback is built only on first composition or when a different haptic instance
            // arrives, so AgentUsageItem receives the same lambda across recompositions.
            if (hapticChanged || remembered === Composer.Empty) {
                remembered = {
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onCopyHapticFeedback = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            AgentUsageItem(
                ranking,
                viewModel,
                onCopyHapticFeedback,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
