/*
 * Serializable character record with spec strings, optional nested data, and flat name,
 * description and book fields.
 */
package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input missing keys still decodes.
 */
@Serializable
data class ChubCharacterV2(
    val spec: String = "",
    val spec_version: String = "",
    val data: ChubCharacterData? = null,
    // Flat fields kept beside data
    val name: String = "",
    val description: String = "",
    val character_book: TavernCharacterBook? = null,
)
