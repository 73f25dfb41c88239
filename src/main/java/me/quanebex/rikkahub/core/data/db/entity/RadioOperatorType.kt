/*
 * Lowercase operator kinds stored in RadioEpisodeDeletionLogEntity.operatorType.
 */
package me.quanebex.rikkahub.core.data.db.entity

object RadioOperatorType {
    const val USER: String = "user"
    const val AGENT: String = "agent"
}
