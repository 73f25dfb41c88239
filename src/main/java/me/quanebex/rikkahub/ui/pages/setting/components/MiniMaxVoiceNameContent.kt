/*
 * Draws a voice's name. When selected, it uses the theme's primary colour and bold weight.
 * Otherwise it uses the onSurface colour and normal weight. Both colours come from the current
 * MaterialTheme.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import me.quanebex.tts.model.TTSVoice

class MiniMaxVoiceNameContent(
    private val voice: TTSVoice,
    private val isSelected: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            voice.name,
            color = if (isSelected) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
