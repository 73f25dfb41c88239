/*
 * Draws one row of a lazy schedule list, which calls it with its item scope, the row index, the
 * composer and a changed mask. It works out from the scope and index whether the row must run, and
 * if not it keeps the earlier output. When it runs, it takes the ScheduleEntity at that index and
 * remembers toggle, edit and delete actions built from the shared haptic, view model and dialog
 * states. It then hands these actions to ScheduleItem.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.hapticfeedback.HapticFeedback
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity

class ScheduleItemContent(
    private val items: List<Any>,
    private val haptic: HapticFeedback,
    private val viewModel: ScheduleViewModel,
    private val editingScheduleState: MutableState<ScheduleEntity?>,
    private val showEditDialogState: MutableState<Boolean>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // When the caller left the scope bits of changed at 0, the composer is asked instead: 4
        // marks the scope changed and 2 unchanged, so changed 0 with a new scope gives dirty 4.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // The index is checked the same way, with 32 for changed and 16 for unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when dirty masked by 0x93 is exactly 146. With changed 0 and
        // both inputs unchanged, dirty is 18, and 18 and 0x93 is 18, so the body still runs.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if items holds anything other than a ScheduleEntity at this index.
            val item = items[index] as ScheduleEntity
            composer.startReplaceGroup(-420650067)
            sourceInformation(
                composer,
                "CN(schedule)*203@8825L182,207@9043L132,211@9212L180,201@8731L683:ScheduleScreen.kt#5artjf"
            )

            // Each handler is remembered and only recreated when the values it captures change
            sourceInformationMarkerStart(composer, -983398175, "CC(remember):ScheduleScreen.kt#9igjgp")
            // The non-short-circuit or makes every changedInstance check run on each pass, so the
            // composer's slot order stays fixed.
            val toggleInvalid = composer.changedInstance(haptic) or composer.changedInstance(viewModel) or
                composer.changedInstance(item)
            var toggleValue = composer.rememberedValue()
            // Empty means nothing has been stored yet, as on the first pass.
            if (toggleInvalid || toggleValue === Composer.Empty) {
                toggleValue = ToggleCompleteHandler(haptic, viewModel, item)
                composer.updateRememberedValue(toggleValue)
            }
            val onToggle = toggleValue as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -983391249, "CC(remember):ScheduleScreen.kt#9igjgp")
            // Only a new item instance rebuilds this action; the two state holders it was built
            // with are kept.
            val editInvalid = composer.changedInstance(item)
            var editValue = composer.rememberedValue()
            if (editInvalid || editValue === Composer.Empty) {
                editValue = EditScheduleHandler(item, editingScheduleState, showEditDialogState)
                composer.updateRememberedValue(editValue)
            }
            val onEdit = editValue as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -983385793, "CC(remember):ScheduleScreen.kt#9igjgp")
            val deleteInvalid = composer.changedInstance(haptic) or composer.changedInstance(viewModel) or
                composer.changedInstance(item)
            var deleteValue = composer.rememberedValue()
            if (deleteInvalid || deleteValue === Composer.Empty) {
                deleteValue = DeleteScheduleHandler(haptic, viewModel, item)
                composer.updateRememberedValue(deleteValue)
            }
            val onDelete = deleteValue as () -> Unit
            sourceInformationMarkerEnd(composer)

            ScheduleItem(item, onToggle, onEdit, onDelete, composer, 0)
            // Closes the group opened before the item cast, so the start and end calls must stay
            // paired.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Leaves the row's earlier output in place.
        composer.skipToGroupEnd()
    }
}
