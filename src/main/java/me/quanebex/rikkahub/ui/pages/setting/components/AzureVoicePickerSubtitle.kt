/*
 * Builds the small supporting line under an Azure voice name. The line joins locale, voice type,
 * gender and id with " | " separators.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import me.quanebex.tts.model.TTSVoice

internal class AzureVoicePickerSubtitle(
    private val voice: TTSVoice,
    private val isNeural: Boolean,
) {
    @Composable
    operator fun invoke() {
        // A missing locale or gender becomes an empty field, but its separators stay. For example,
        // locale "en-US", Neural, null gender and id "x" give "en-US | Neural |  | x".
        val locale = voice.locale ?: ""
        val type = if (isNeural) "Neural" else "Standard"
        val gender = voice.gender ?: ""
        Text(
            text = "$locale | $type | $gender | ${voice.id}",
            style = MaterialTheme
                .typography
                .labelSmall,
        )
    }

}
