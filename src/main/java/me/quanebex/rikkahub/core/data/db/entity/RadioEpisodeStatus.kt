/*
 * Status strings stored in RadioEpisodeEntity.status; DRAFT is the entity's default.
 */
package me.quanebex.rikkahub.core.data.db.entity

object RadioEpisodeStatus {
    const val DRAFT: String = "DRAFT"
    const val PUBLISHED: String = "PUBLISHED"
}
