/*
 * Maps a list index to the key of the voice at that index, using the supplied key function.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.tts.model.TTSVoice

class MiniMaxVoiceKeyFactory(
    private val key: (voice: TTSVoice) -> Any?,
    private val items: List<TTSVoice>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
