/*
 * Holds the status strings stored in RadioChannelEntity.status; ACTIVE is the entity's default.
 */
package me.quanebex.rikkahub.core.data.db.entity

object RadioChannelStatus {
    const val ACTIVE: String = "ACTIVE"
}
