/*
 * Shows one small label line per voice: a gender word, then the voice id, then the description,
 * separated by bars.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import me.quanebex.tts.model.TTSVoice

class MiniMaxVoiceDetailContent(
    private val voice: TTSVoice,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Matching ignores case. Null or any other gender shows 自定义. A null description leaves an
        // empty tail, e.g. "男声 | v1 | ".
        val genderText = when (voice.gender?.lowercase()) {
            "male" -> "男声"
            "female" -> "女声"
            else -> "自定义"
        }
        Text(
            "$genderText | ${voice.id} | ${voice.description ?: ""}",
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
