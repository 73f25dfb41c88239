/*
 * Carries a background task callback's identifiers, status and policy with an optional JSON
 * result, error and follow-up instruction.
 */
package me.quanebex.rikkahub.data.backgroundtask

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Null defaults let the optional fields be absent when decoded.
 */
@Serializable
data class CallbackInstructionData(
    val callbackId: String,
    val taskId: String,
    val taskType: String,
    val refKey: String,
    val status: String,
    val completionPolicy: String,
    val result: JsonElement? = null,
    val error: String? = null,
    val followUpInstruction: String? = null,
)
