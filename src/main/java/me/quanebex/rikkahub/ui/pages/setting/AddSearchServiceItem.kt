/*
 * Renders one row of the search-service preset picker as a clickable surface whose corner shape
 * depends on where the row sits in the list. The invoke operator reads the preset at the given
 * index and picks an ItemPosition from the size of filteredPresets. It wires the click to an
 * AddSearchServiceClick that holds the haptics, the preset, onAdd and the bottom-sheet flag, and
 * AddSearchServiceContent draws the row body.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.rikkahub.ui.theme.LocalDarkMode

internal class AddSearchServiceItem(
    private val items: List<SearchServicePreset>,
    private val filteredPresets: List<SearchServicePreset>,
    private val haptics: PremiumHaptics,
    private val onAdd: (SearchServicePreset) -> Unit,
    private val showBottomSheetState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // ONLY is tested first, so a single preset gets fully rounded corners even at index 0;
        // with three presets, index 0 gives FIRST, 1 gives MIDDLE and 2 gives LAST.
        val position = when {
            filteredPresets.size == 1 -> ItemPosition.ONLY
            index == 0 -> ItemPosition.FIRST
            index == filteredPresets.lastIndex -> ItemPosition.LAST
            else -> ItemPosition.MIDDLE
        }
        Surface(
            onClick = remember(haptics, item, onAdd) {
                val haptics = haptics
                val service = item
                val onAdd = onAdd
                val showBottomSheetState = showBottomSheetState
                AddSearchServiceClick(haptics, service, onAdd, showBottomSheetState)
            },
            modifier = Modifier.fillMaxWidth(),
            shape = when (position) {
                // Outer corners use 24dp and inner corners 10dp, so neighbouring rows read as one
                // rounded group.
                ItemPosition.FIRST -> RoundedCornerShape(
                    topStart = 24.dp, topEnd = 24.dp,
                    bottomEnd = 10.dp, bottomStart = 10.dp
                )

                ItemPosition.LAST -> RoundedCornerShape(
                    topStart = 10.dp, topEnd = 10.dp,
                    bottomEnd = 24.dp, bottomStart = 24.dp
                )

                ItemPosition.MIDDLE -> RoundedCornerShape(10.dp)
                ItemPosition.ONLY -> RoundedCornerShape(24.dp)
            },
            color = if (LocalDarkMode.current) Color.Black else MaterialTheme.colorScheme.surfaceContainerHigh
        ) {
            AddSearchServiceContent(item)
        }
    }
}
