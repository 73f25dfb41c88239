/*
 * Tool entry point that reads the facing argument and runs the capture request on the IO
 * dispatcher.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal suspend fun cameraCaptureToolLambda(input: JsonElement): JsonElement {
    val facing = input.jsonObject["facing"]?.jsonPrimitive?.contentOrNull ?: "back"
    // A missing facing defaults to back. Any value other than exactly "front", such as "Front", is
    // also mapped to back.
    val normalizedFacing = if (facing == "front") "front" else "back"

    return withContext(Dispatchers.IO) {
        cameraCaptureRequest(normalizedFacing)
    }
}
