/*
 * Visibility strings stored in RadioEpisodeEntity.visibility; PUBLIC is the entity's default.
 */
package me.quanebex.rikkahub.core.data.db.entity

object RadioEpisodeVisibility {
    const val PRIVATE: String = "PRIVATE"
    const val PUBLIC: String = "PUBLIC"
}
