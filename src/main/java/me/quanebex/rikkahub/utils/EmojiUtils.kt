package me.quanebex.rikkahub.utils

import android.content.Context
import kotlinx.serialization.Serializable
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.jsonInstant

/**
 * The emoji the pickers offer, by category.
 */
@Serializable
data class EmojiData(val categories: List<EmojiCategory>)

@Serializable
data class EmojiCategory(val name: String, val emojis: List<String>)

object EmojiUtils {
    /**
     * Reads the emoji list that ships with the app (res/raw/emoji.json).
     */
    fun loadEmoji(context: Context): EmojiData =
        context.resources.openRawResource(R.raw.emoji).bufferedReader().use {
            jsonInstant.decodeFromString(EmojiData.serializer(), it.readText())
        }
}
