package me.quanebex.rikkahub.core.data.db.entity

/**
 * One row of assistant_extended_state: the profile texts an assistant keeps about itself, keyed
 * by the assistant's id.
 */
data class AssistantExtendedStateEntity(
    val assistantId: String,
    val personality: String = "",
    val appearance: String = "",
    val preferences: String = "",
    val diet: String = "",
    val taboos: String = "",
    val interactionHabits: String = "",
    val relationships: String = "",
)
