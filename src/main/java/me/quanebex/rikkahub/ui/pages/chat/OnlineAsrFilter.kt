/*
 * Predicate that accepts only OnlineASR provider settings; null yields false.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.asr.provider.ASRProviderSetting

object OnlineAsrFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean {
        return value is ASRProviderSetting.OnlineASR
    }
}
