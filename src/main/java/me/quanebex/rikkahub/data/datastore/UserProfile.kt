package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

/**
 * User profile data model for storing user information
 */
@Serializable
data class UserProfile(
    val birthday: String = "",
    val appearance: String = "",
    val occupation: String = "",
    val preferences: String = "",
    val diet: String = "",
    val health: String = "",
    val taboos: String = "",
    val interactionPreferences: String = "",
    val importantRelationships: String = "",
)
