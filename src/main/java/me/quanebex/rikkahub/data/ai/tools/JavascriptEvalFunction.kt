/*
 * Evaluates the JavaScript in the "code" field of the argument object inside a fresh QuickJS
 * context and returns it as {"result": text}. Object results are turned into text with stringify
 * and any other result with toString.
 */
package me.quanebex.rikkahub.data.ai.tools

import com.whl.quickjs.wrapper.QuickJSContext
import com.whl.quickjs.wrapper.QuickJSObject
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class JavascriptEvalFunction {
    suspend operator fun invoke(arguments: JsonElement): JsonElement {
        val context = QuickJSContext.create()
        try {
            val code = arguments.jsonObject["code"]?.jsonPrimitive?.contentOrNull
            val result = context.evaluate(code)
            return buildJsonObject {
                put(
                    "result", JsonPrimitive(
                        when (result) {
                            is QuickJSObject -> result.stringify()
                            else -> result.toString()
                        }
                    )
                )
            }
        } finally {
            // Runs in finally, so the native context is released even when evaluate throws; the
            // exception still reaches the caller.
            context.destroy()
        }
    }
}
