/*
 * A key function that gives null for every voice, so no item gets an explicit key.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.tts.model.TTSVoice

object MiniMaxVoiceItemNoKey : (TTSVoice) -> Any? {
    override fun invoke(voice: TTSVoice): Any? {
        return null
    }
}
