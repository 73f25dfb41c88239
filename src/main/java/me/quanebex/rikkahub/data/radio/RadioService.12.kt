/*
 * Declares a class with no state or methods, whose only member is the nested GenerateAudioOutcome
 * data class.
 */
package me.quanebex.rikkahub.data.radio

import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity

class RadioService {

    // Pairs a generated radio audio asset with an optional fallback notice.
    data class GenerateAudioOutcome(
        val asset: RadioAudioAssetEntity,
        val fallbackNotice: String?,
    )
}
