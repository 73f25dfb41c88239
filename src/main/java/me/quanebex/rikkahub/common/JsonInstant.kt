package me.quanebex.rikkahub.common

import kotlinx.serialization.json.Json

/**
 * The app's one Json. Unknown keys are skipped, so settings and messages written by a newer
 * version still decode; defaults are written out, so stored JSON does not change meaning when a
 * default changes. Sealed types carry their kind in a "type" field.
 */
@JvmField
val jsonInstant: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * The same instance under the name some screens use.
 */
val JsonInstant: Json get() = jsonInstant
