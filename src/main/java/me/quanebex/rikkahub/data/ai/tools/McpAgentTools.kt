/*
 * Exposes connected MCP tools to a model through two fixed agent tools instead of sending every
 * tool's full schema with each request. A catalog grouped by server goes into the system prompt;
 * get_mcp_tool_schema returns one tool's input schema on demand; call_mcp_tool forwards the
 * model's arguments to McpManager.callTool. The intended order is catalog, then schema lookup,
 * then call. Both tools read server_id and tool_name the same way and return an object with an
 * "error" entry instead of throwing when input is missing or malformed. Call results pass through
 * a recursive truncation of long strings before reaching the model.
 */
package me.quanebex.rikkahub.data.ai.tools

import kotlin.uuid.Uuid
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.Tool
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.mcp.McpToolRef

const val TOOL_GET_MCP_TOOL_SCHEMA = "get_mcp_tool_schema"

const val TOOL_CALL_MCP_TOOL = "call_mcp_tool"

/**
 * Returns the MCP agent tools (schema lookup and tool call),
 * or an empty list if no MCP tools are available.
 */
fun buildMcpAgentTools(mcpManager: McpManager): List<Tool> {
    // Returning an empty list also drops the catalog prompt, because that prompt is attached only
    // through the schema tool's systemPrompt.
    if (mcpManager.getAllAvailableTools().isEmpty()) return emptyList()

    return listOf(
        buildGetMcpToolSchemaTool(mcpManager),
        buildCallMcpToolTool(mcpManager),
    )
}

/** Returns the MCP tool catalog as a system prompt addition, or empty string if no tools. */
fun getMcpCatalogSystemPrompt(mcpManager: McpManager): String =
    buildMcpCatalogPrompt(mcpManager.getAllAvailableToolsWithServer())

/** Pure formatting of the tool catalog, grouped by server. */
internal fun buildMcpCatalogPrompt(toolRefs: List<McpToolRef>): String {
    if (toolRefs.isEmpty()) return ""

    val sb = StringBuilder()
    sb.appendLine("## MCP 工具目录")
    sb.appendLine("以下 MCP 工具已连接可用。它们的完整参数定义(Schema)不会随请求常驻，调用前必须先执行 `get_mcp_tool_schema`(传入 server_id + tool_name) 获取参数定义，再通过 `call_mcp_tool` 执行。")

    // groupBy keeps the order in which servers first appear and the order of tools within each
    // server, and never yields an empty group, so first() below cannot throw.
    for ((serverId, tools) in toolRefs.groupBy { it.serverId }) {
        val serverName = tools.first().serverName
        sb.appendLine()
        sb.appendLine("### 服务「$serverName」(server_id: $serverId)")
        for (ref in tools) {
            // The catalog uses effectiveDescription, while the schema lookup returns the raw
            // description. Newlines are flattened so that each tool stays a single list line.
            val description = ref.tool.effectiveDescription?.trim() ?: ""
            if (description.isBlank()) {
                sb.appendLine("- `${ref.tool.name}`: (无描述，请先查询 Schema 了解用途)")
            } else {
                sb.appendLine("- `${ref.tool.name}`: ${description.replace("\n", " ")}")
            }
        }
    }
    // trimEnd removes the trailing newline left by the last appendLine.
    return sb.toString().trimEnd()
}

private fun buildGetMcpToolSchemaTool(mcpManager: McpManager): Tool = Tool(
    name = TOOL_GET_MCP_TOOL_SCHEMA,
    description = "查询指定 MCP 工具的完整定义(原始描述 + 参数 Schema)。在调用任何 MCP 工具之前，先用本工具获取目标工具的参数定义，再根据 Schema 组织参数通过 call_mcp_tool 执行。不执行真实工具操作。",
    parameters = {
        InputSchema.Obj(
            properties = kotlinx.serialization.json.buildJsonObject {
                put("server_id", kotlinx.serialization.json.buildJsonObject {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("MCP 服务的 server_id，来自工具目录中服务名后的括号标识"))
                })
                put("tool_name", kotlinx.serialization.json.buildJsonObject {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("目标工具名称，来自工具目录"))
                })
            },
            required = listOf("server_id", "tool_name"),
        )
    },
    systemPrompt = { _, _ -> getMcpCatalogSystemPrompt(mcpManager) },
    execute = { input ->
        val args = input as? JsonObject ?: JsonObject(emptyMap())
        val serverId = args.readString("server_id")
        val toolName = args.readString("tool_name")

        if (serverId == null || toolName == null) {
            // readString treats a blank value the same as a missing one, so "" or "  " for either
            // field also ends up here.
            kotlinx.serialization.json.buildJsonObject {
                put("error", JsonPrimitive("Both server_id and tool_name are required"))
            }
        } else {
            val parsedServerId = parseServerId(serverId)
            // A server_id that is not a valid UUID gives null here and produces the same "not
            // found" error as an unknown tool name.
            val tool = parsedServerId?.let { mcpManager.findTool(it, toolName) }
            if (tool == null) {
                kotlinx.serialization.json.buildJsonObject {
                    put(
                        "error",
                        JsonPrimitive(
                            "MCP tool not found or not available: " +
                                "server_id=$serverId, tool_name=$toolName. " +
                                "Check the tool catalog for valid ids."
                        )
                    )
                }
            } else {
                kotlinx.serialization.json.buildJsonObject {
                    put("server_id", JsonPrimitive(tool.serverId.toString()))
                    put("tool_name", JsonPrimitive(tool.tool.name))
                    put("description", JsonPrimitive(tool.tool.description ?: ""))
                    // A non-object schema is reported as an empty object schema by toJsonElement,
                    // so the model always receives an object-shaped input_schema.
                    put("input_schema", tool.tool.inputSchema.toJsonElement())
                }
            }
        }
    },
)

private fun buildCallMcpToolTool(mcpManager: McpManager): Tool = Tool(
    name = TOOL_CALL_MCP_TOOL,
    description = "执行指定的 MCP 工具。必须先通过 get_mcp_tool_schema 获取参数定义，然后按 Schema 组织 arguments 传入。arguments 支持任意 JSON 对象结构。",
    parameters = {
        InputSchema.Obj(
            properties = kotlinx.serialization.json.buildJsonObject {
                put("server_id", kotlinx.serialization.json.buildJsonObject {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("MCP 服务的 server_id，来自工具目录"))
                })
                put("tool_name", kotlinx.serialization.json.buildJsonObject {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("要执行的工具名称"))
                })
                put("arguments", kotlinx.serialization.json.buildJsonObject {
                    put("type", JsonPrimitive("object"))
                    put(
                        "description",
                        JsonPrimitive(
                            "目标工具的参数对象，结构以 get_mcp_tool_schema 返回的 input_schema 为准；" +
                                "无参数工具传空对象或不传"
                        ),
                    )
                })
            },
            required = listOf("server_id", "tool_name"),
        )
    },
    execute = { input ->
        val args = input as? JsonObject ?: JsonObject(emptyMap())
        val serverId = args.readString("server_id")
        val toolName = args.readString("tool_name")

        if (serverId == null || toolName == null) {
            kotlinx.serialization.json.buildJsonObject {
                put("error", JsonPrimitive("Both server_id and tool_name are required"))
            }
        } else {
            // The arguments are parsed before server_id is validated, so a malformed arguments
            // value is reported even when the id is also bad.
            val arguments = parseMcpCallArguments(args["arguments"])

            // Check if parsing failed: only parseMcpCallArguments' own error text counts, so a tool
            // parameter named error, given as an object or as a JSON string, is passed on.
            if ((arguments["error"] as? JsonPrimitive)?.content?.startsWith("arguments must be a JSON object") == true) {
                // The error object built by parseMcpCallArguments is handed back unchanged as this
                // tool's result.
                arguments
            } else {
                val parsedServerId = parseServerId(serverId)
                if (parsedServerId == null) {
                    kotlinx.serialization.json.buildJsonObject {
                        put("error", JsonPrimitive("Invalid server_id format: $serverId"))
                    }
                } else {
                    // Only the result of a real call is truncated; the error objects above are
                    // returned as they are.
                    val result = mcpManager.callTool(parsedServerId, toolName, arguments)
                    // Truncate large text fields in the result
                    truncateLargeJsonText(result)
                }
            }
        }
    },
)

/**
 * Accepts the model's tool call arguments and returns them as a JsonObject.
 * Arguments may be a JSON object directly or a string containing one;
 * anything else yields an object with an "error" entry.
 */
internal fun parseMcpCallArguments(raw: JsonElement?): JsonObject {
    // An omitted or null arguments field becomes an empty object, which suits tools that take no
    // parameters.
    if (raw == null || raw is JsonNull) return JsonObject(emptyMap())
    if (raw is JsonObject) return raw
    if (raw is JsonPrimitive) {
        // Try parsing the string content as JSON object
        val text = raw.content.takeIf { it.isNotBlank() } ?: "{}"
        return runCatching { jsonInstant.parseToJsonElement(text).jsonObject }
            .getOrElse {
                kotlinx.serialization.json.buildJsonObject {
                    put("error", JsonPrimitive("arguments must be a JSON object, got invalid input"))
                }
            }
    }
    // Only a JsonArray can reach this point, because null, objects and primitives have all
    // returned above.
    return kotlinx.serialization.json.buildJsonObject {
        put("error", JsonPrimitive("arguments must be a JSON object"))
    }
}

/**
 * Uuid.parse throws on a bad format; runCatching turns that into null for callers to branch on.
 */
private fun parseServerId(raw: String): Uuid? = runCatching { Uuid.parse(raw) }.getOrNull()

/**
 * A missing key, a nested object or array, or a blank string all yield null.
 */
private fun JsonObject.readString(key: String): String? =
    (this[key] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }

private fun InputSchema.toJsonElement(): JsonElement = when (this) {
    is InputSchema.Obj -> kotlinx.serialization.json.buildJsonObject {
        put("type", JsonPrimitive("object"))
        put("properties", properties)
        // The required list is written only when the schema defines one; a null list leaves the
        // key out entirely.
        required?.let { put("required", JsonArray(it.map { item -> JsonPrimitive(item) })) }
    }

    else -> kotlinx.serialization.json.buildJsonObject {
        put("type", JsonPrimitive("object"))
        put("properties", kotlinx.serialization.json.buildJsonObject {})
    }
}

/**
 * Truncate long text content in the JSON result.
 */
private fun truncateLargeJsonText(element: JsonElement, maxLength: Int = 32_000): JsonElement =
    when (element) {
        is JsonPrimitive -> {
            // Only string primitives are shortened; numbers and booleans pass through. A
            // 40,000-char string keeps its first 32,000 chars and gains "...(truncated, 40000
            // chars total)".
            if (element.isString && element.content.length > maxLength) {
                JsonPrimitive(element.content.take(maxLength) + "...(truncated, ${element.content.length} chars total)")
            } else element
        }

        is JsonObject -> JsonObject(element.mapValues { truncateLargeJsonText(it.value, maxLength) })
        is JsonArray -> JsonArray(element.map { truncateLargeJsonText(it, maxLength) })
        else -> element
    }
