/*
 * The generate_image tool: the model makes a picture from a prompt with the settings' image model,
 * as the image generation page does (the picture is kept in its media list). The result names the
 * picture's file under "images", which the reply shows as an image part.
 */
package me.quanebex.rikkahub.data.ai.tools

import android.net.Uri
import java.io.File
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.ui.pages.imggen.generateAndKeepImages

internal suspend fun LocalTools.generateImageCall(input: JsonElement): JsonElement {
    val prompt = input.jsonObject["prompt"]?.jsonPrimitive?.contentOrNull.orEmpty()
    val settings = settingsStore.settingsFlow.value
    val model = settings.imageGenerationModelId?.let { settings.findModelById(it) }
    val providerSetting = model?.findProvider(settings.providers)
    if (model == null || providerSetting == null) {
        return buildJsonObject { put("error", "未设置图像生成模型，请让用户先在默认模型设置中选择") }
    }
    if (prompt.isBlank()) return buildJsonObject { put("error", "缺少 prompt") }
    val media = generateAndKeepImages(context, providerManager, genMediaRepository, model, providerSetting, prompt, 1)
    return buildJsonObject {
        put("success", true)
        put("prompt", prompt)
        putJsonArray("images") { media.forEach { add(JsonPrimitive(Uri.fromFile(File(it.path)).toString())) } }
    }
}
