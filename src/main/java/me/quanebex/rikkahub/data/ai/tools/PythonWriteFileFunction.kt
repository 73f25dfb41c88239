/*
 * Writes text to a file by calling write_file in the embedded Python module "executor" with the
 * path, the content and the working directory, and reads the JSON string it returns. On success
 * the reply is copied and extended with a sandbox URI for this conversation and a markdown link; a
 * failure reply is returned as it is, and any exception becomes {"error": message}.
 */
package me.quanebex.rikkahub.data.ai.tools

import com.chaquo.python.Python
import kotlin.uuid.Uuid
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class PythonWriteFileFunction(
    private val workingDir: String,
    private val tools: LocalTools,
    private val conversationId: Uuid
) {
    suspend operator fun invoke(arguments: JsonElement): JsonElement {
        // A missing path or content becomes an empty string instead of failing here, so the Python
        // side decides how to handle it.
        val path = arguments.jsonObject["path"]?.jsonPrimitive?.contentOrNull ?: ""
        val content = arguments.jsonObject["content"]?.jsonPrimitive?.contentOrNull ?: ""
        return try {
            val py = Python.getInstance()
            val executor = py.getModule("executor")
            val resultJsonString = executor.callAttr("write_file", path, content, workingDir).toString()
            
            val resultObj = Json.parseToJsonElement(resultJsonString).jsonObject
            // A missing or non-boolean "success" counts as failure, so the Python reply is
            // returned untouched.
            val isSuccess = resultObj["success"]?.jsonPrimitive?.booleanOrNull ?: false
            
            if (isSuccess) {
                // The path reported by Python is preferred, and the requested path is the
                // fallback.
                val finalPath = resultObj["path"]?.jsonPrimitive?.contentOrNull ?: path
                val resultUri = tools.pythonSandbox.getFileUri(conversationId, finalPath)
                buildJsonObject {
                    // The Python keys are copied first, so "uri" and "markdown_link" below replace
                    // any keys of the same name.
                    resultObj.forEach { (key, value) -> put(key, value) }
                    put("uri", resultUri.toString())
                    put("markdown_link", "[${finalPath}](${resultUri})")
                }
            } else {
                resultObj
            }
        } catch (e: Exception) {
            buildJsonObject {
                // A fixed fallback message is used when the exception has no message.
                put("error", e.message ?: "写入文件失败")
            }
        }
    }
}
