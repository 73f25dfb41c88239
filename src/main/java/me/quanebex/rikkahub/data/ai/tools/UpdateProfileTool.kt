/*
 * The update_profile tool: the model sets one field of the user profile (the profile page's
 * fields: nickname, email and Settings.userProfile's fields) through SettingsStore, and the old
 * value is kept in the profile history the profile page shows.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.UserProfile
import me.quanebex.rikkahub.ui.pages.setting.USER_PROFILE_HISTORY_TARGET
import me.quanebex.rikkahub.ui.pages.setting.toHistoryFieldMap

/** The field names the model may set, as the profile history keys them. */
internal val PROFILE_FIELDS = listOf("nickname", "email") + UserProfile().toHistoryFieldMap().keys

private fun Settings.profileFields(): Map<String, String> =
    mapOf("nickname" to displaySetting.userNickname, "email" to displaySetting.userEmail) + userProfile.toHistoryFieldMap()

/** These settings with [field] set to [value]; null for a field the profile does not have. */
private fun Settings.withProfileField(field: String, value: String): Settings? {
    val d = displaySetting
    val p = userProfile
    return when (field) {
        "nickname" -> copy(displaySetting = d.copy(userNickname = value))
        "email" -> copy(displaySetting = d.copy(userEmail = value))
        "birthday" -> copy(userProfile = p.copy(birthday = value))
        "appearance" -> copy(userProfile = p.copy(appearance = value))
        "occupation" -> copy(userProfile = p.copy(occupation = value))
        "preferences" -> copy(userProfile = p.copy(preferences = value))
        "diet" -> copy(userProfile = p.copy(diet = value))
        "health" -> copy(userProfile = p.copy(health = value))
        "taboos" -> copy(userProfile = p.copy(taboos = value))
        "interaction_preferences" -> copy(userProfile = p.copy(interactionPreferences = value))
        "important_relationships" -> copy(userProfile = p.copy(importantRelationships = value))
        else -> null
    }
}

internal suspend fun LocalTools.updateProfileCall(input: JsonElement): JsonElement {
    val args = input.jsonObject
    val field = args["field"]?.jsonPrimitive?.contentOrNull.orEmpty()
    val value = args["value"]?.jsonPrimitive?.contentOrNull.orEmpty()
    val before = settingsStore.settingsFlow.value
    val after = before.withProfileField(field, value)
        ?: return buildJsonObject { put("error", "未知字段 $field，可用字段：${PROFILE_FIELDS.joinToString()}") }
    settingsStore.update(after)
    profileHistoryRepository.recordChanges(
        USER_PROFILE_HISTORY_TARGET,
        USER_PROFILE_HISTORY_TARGET,
        before.profileFields(),
        after.profileFields(),
    )
    return buildJsonObject {
        put("success", true)
        put("field", field)
        put("value", value)
    }
}
