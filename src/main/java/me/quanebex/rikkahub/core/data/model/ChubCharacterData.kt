package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.Serializable

/**
 * The "data" object of a character card (spec chara_card_v2). Snake-case names are the JSON keys;
 * every field has a default, so cards missing any key still decode.
 */
@Serializable
data class ChubCharacterData(
    val name: String = "",
    val description: String = "",
    val personality: String = "",
    val scenario: String = "",
    val system_prompt: String = "",
    val character_book: TavernCharacterBook? = null,
)

/**
 * A character card's lorebook.
 */
@Serializable
data class TavernCharacterBook(
    val name: String = "",
    val entries: List<TavernCharacterBookEntry> = emptyList(),
)

/**
 * One lorebook entry of a card: [constant] entries are always in the context, the others are
 * triggered by their [keys].
 */
@Serializable
data class TavernCharacterBookEntry(
    val name: String = "",
    val keys: List<String> = emptyList(),
    val content: String = "",
    val enabled: Boolean = true,
    val constant: Boolean = false,
)
