/*
 * Turns a per-voice content-type function into an index-based one by reading items[index]; an
 * index outside the list throws.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.tts.model.TTSVoice

class MiniMaxVoiceContentTypeFactory(
    private val contentType: (voice: TTSVoice) -> Any?,
    private val items: List<TTSVoice>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
