/*
 * Asks CameraCaptureHub for a photo with the given facing and turns the outcome into a JSON result
 * for the tool caller.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun cameraCaptureRequest(normalizedFacing: String): JsonObject {
    val result = CameraCaptureHub.requestCapture(normalizedFacing)
    // A reported success whose imagePath is null or blank is treated as a failure.
    return if (result.success && !result.imagePath.isNullOrBlank()) {
        buildJsonObject {
            put("success", true)
            put("image_path", result.imagePath)
            put("facing", normalizedFacing)
            put("note", "已拍摄，照片已附给 AI 查看")
        }
    } else {
        buildJsonObject {
            put("success", false)
            // Falls back to a generic error message when the hub gives none. Facing is echoed in
            // both branches.
            put("error", result.error ?: "拍照失败")
            put("facing", normalizedFacing)
        }
    }
}
