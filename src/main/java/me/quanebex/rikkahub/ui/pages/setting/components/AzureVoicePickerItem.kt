/*
 * Builds one row of a lazy list of Azure voices. It takes the voice at index and selects it when
 * its id equals currentVoiceId. It also tags the voice as Neural or Standard from that id.
 * AzureVoicePickerLabel draws the name and AzureVoicePickerSubtitle draws the details. A tap runs
 * VoicePickerClick, and a faint divider closes the row.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.hugeicons.HugeIcons
import me.quanebex.hugeicons.stroke.Tick02
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.tts.model.TTSVoice

class AzureVoicePickerItem(
    private val items: List<TTSVoice>,
    private val currentVoiceId: String,
    private val haptics: PremiumHaptics,
    private val onSelect: (TTSVoice) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be inside items, or the lookup throws IndexOutOfBoundsException.
        val voice = items[index]
        // Selection compares ids only, and the match is case-sensitive. An id such as
        // "en-US-JennyNeural" also counts as Neural, because that check looks for "Neural" in the
        // id regardless of case.
        val isSelected = voice.id == currentVoiceId
        // Neural voices are recognised by their id
        val isNeural = voice.id.contains("Neural", ignoreCase = true)
        // The click object is remembered against haptics, onSelect and the voice. It is recreated
        // only when one of these changes, not on every recomposition.
        val onClick = remember(haptics, onSelect, voice) {
            VoicePickerClick(haptics, onSelect, voice)
        }

        // A selected row adds the tick icon and a primaryContainer tint at 30% alpha. Unselected
        // rows pass null, so no trailing slot is drawn.
        ListItem(
            headlineContent = {
                AzureVoicePickerLabel(voice, isSelected)()
            },
            supportingContent = {
                AzureVoicePickerSubtitle(voice, isNeural)()
            },
            modifier = Modifier.clickable(onClick = onClick),
            trailingContent = if (isSelected) {
                { Icon(HugeIcons.Tick02, contentDescription = null) }
            } else null,
            colors = ListItemDefaults.colors(
                containerColor = if (isSelected) MaterialTheme
                    .colorScheme
                    .primaryContainer
                    .copy(
                        0.3f
                    ) else MaterialTheme
                    .colorScheme
                    .surface
            ),
        );

        // The separator is inset 16 dp on both sides and drawn in onSurface at 8% alpha, which
        // keeps it faint.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme
                .colorScheme
                .onSurface
                .copy(0.08f)
        );
    }

}
