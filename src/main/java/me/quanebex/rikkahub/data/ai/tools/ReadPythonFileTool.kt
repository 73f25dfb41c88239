/*
 * Reads a file through the embedded Python runtime by calling read_file in the executor module
 * with the requested path and working directory, then returns that function's JSON result as an
 * object.
 */
package me.quanebex.rikkahub.data.ai.tools

import com.chaquo.python.Python
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal fun readPythonFileTool(args: JsonElement, workingDir: String): JsonElement {
    val path = args.jsonObject["path"]?.jsonPrimitive?.contentOrNull ?: ""

    return try {
        val py = Python.getInstance()
        val executor = py.getModule("executor")
        val resultStr = executor.callAttr("read_file", path, workingDir).toString()
        // The Python result must be JSON text for an object; invalid JSON or any other shape
        // throws and is reported as an error below.
        Json.parseToJsonElement(resultStr).jsonObject
    } catch (e: Exception) {
        buildJsonObject { put("error", e.message ?: "读取文件失败") }
    }
}
