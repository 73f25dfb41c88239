/*
 * Turns a UserProfile into a map from fixed snake_case keys to the profile's string fields.
 */
package me.quanebex.rikkahub.ui.pages.setting

import me.quanebex.rikkahub.data.datastore.UserProfile

/**
 * mapOf keeps insertion order, so iteration follows the order listed here.
 */
fun UserProfile.toHistoryFieldMap(): Map<String, String> = mapOf(
    "birthday" to birthday,
    "appearance" to appearance,
    "occupation" to occupation,
    "preferences" to preferences,
    "diet" to diet,
    "health" to health,
    "taboos" to taboos,
    "interaction_preferences" to interactionPreferences,
    "important_relationships" to importantRelationships
)
