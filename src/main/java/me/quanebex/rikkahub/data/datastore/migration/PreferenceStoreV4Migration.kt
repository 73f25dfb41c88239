/*
 * Upgrades stored preferences to version 4 by giving every assistant flagged isMain in the
 * assistants JSON array a "time_sense" entry in its localTools. shouldMigrate runs the migration
 * only while the stored version is below 4. migrate then copies the preferences, rewrites the
 * assistants string and stamps version 4. If the assistants JSON fails to parse, the original text
 * is kept unchanged.
 */
package me.quanebex.rikkahub.data.datastore.migration

import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.datastore.SettingsStore

class PreferenceStoreV4Migration : DataMigration<Preferences> {
    override suspend fun shouldMigrate(currentData: Preferences): Boolean {
        // A missing version counts as 0, so stores that were never versioned also migrate.
        return (currentData[SettingsStore.VERSION] ?: 0) < 4
    }

    override suspend fun migrate(currentData: Preferences): Preferences {
        val data = currentData.toMutablePreferences()
        // If no assistants key exists, an empty JSON array "[]" is written instead.
        data[SettingsStore.ASSISTANTS] = data[SettingsStore.ASSISTANTS]?.let { json ->
            try {
                // Any element that is not an object throws, which makes the whole string fall back
                // to the catch.
                jsonInstant.parseToJsonElement(json).jsonArray.map {
                    val obj = it.jsonObject.toMutableMap()
                    // A missing or non-boolean isMain counts as false, which leaves that assistant
                    // untouched.
                    val isMain = obj["isMain"]?.jsonPrimitive?.booleanOrNull ?: false
                    if (isMain) {
                        val localTools = obj["localTools"]?.jsonArray?.toMutableList() ?: mutableListOf()
                        // The tool may be stored either as an object with a "type" field or as a plain string
                        val exists = localTools.any { tool ->
                            tool is JsonObject && tool["type"]?.jsonPrimitive?.content == "time_sense" ||
                                tool is JsonPrimitive && tool.content == "time_sense"
                        }
                        // Checking first keeps the tool from being added twice.
                        if (!exists) {
                            localTools += buildJsonObject {
                                put("type", "time_sense")
                            }
                        }
                        obj["localTools"] = JsonArray(localTools)
                    }
                    JsonObject(obj)
                }.let { jsonInstant.encodeToString(it) }
            } catch (e: Exception) {
                json
            }
        } ?: "[]"
        // Writing 4 here makes shouldMigrate return false on later runs.
        data[SettingsStore.VERSION] = 4
        return data.toPreferences()
    }

    override suspend fun cleanUp() {
    }
}
