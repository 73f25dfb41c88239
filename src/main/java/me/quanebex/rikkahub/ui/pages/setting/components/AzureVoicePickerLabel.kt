/*
 * Draws a TTSVoice's name as the headline of an Azure voice row. The selected voice is bold in the
 * primary colour, and the others are normal weight in onSurface.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import me.quanebex.tts.model.TTSVoice

/**
 * The selection is decided by the caller and passed in, so this class does no comparison itself. A
 * new instance is made on each composition and invoked immediately.
 */
internal class AzureVoicePickerLabel(
    private val voice: TTSVoice,
    private val isSelected: Boolean,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = voice.name,
            color = if (isSelected) MaterialTheme
                .colorScheme
                .primary else MaterialTheme
                .colorScheme
                .onSurface,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
    }

}
