package me.quanebex.rikkahub.data.ai.mcp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import me.quanebex.ai.core.InputSchema
import kotlin.uuid.Uuid

/**
 * An MCP server the user added, as kept in Settings.mcpServers: one of the two transports the
 * presets name (SSE and streamable HTTP), reached at [url].
 */
@Serializable
sealed class McpServerConfig {
    abstract val id: Uuid
    abstract val commonOptions: McpCommonOptions
    abstract val url: String

    abstract fun clone(id: Uuid = this.id, commonOptions: McpCommonOptions = this.commonOptions): McpServerConfig

    /** The older HTTP+SSE transport: an event stream at [url] names the address to post requests to. */
    @Serializable
    @SerialName("sse")
    data class SseTransportServer(
        override val id: Uuid = Uuid.random(),
        override val commonOptions: McpCommonOptions = McpCommonOptions(),
        override val url: String = "",
    ) : McpServerConfig() {
        override fun clone(id: Uuid, commonOptions: McpCommonOptions) = copy(id = id, commonOptions = commonOptions)
    }

    /** Streamable HTTP: every request is posted to [url], the answer comes as JSON or as an event stream. */
    @Serializable
    @SerialName("streamable_http")
    data class StreamableHTTPServer(
        override val id: Uuid = Uuid.random(),
        override val commonOptions: McpCommonOptions = McpCommonOptions(),
        override val url: String = "",
    ) : McpServerConfig() {
        override fun clone(id: Uuid, commonOptions: McpCommonOptions) = copy(id = id, commonOptions = commonOptions)
    }
}

/**
 * What every kind of server has: its name, whether it is on, the extra HTTP headers sent with each
 * request (for example a key), and the tools it last listed.
 */
@Serializable
data class McpCommonOptions(
    val name: String = "",
    val enable: Boolean = true,
    val headers: List<Pair<String, String>> = emptyList(),
    val tools: List<McpTool> = emptyList(),
)

/**
 * A tool of an MCP server. [customDescription], when set, replaces the server's [description] in
 * what the model is told.
 */
@Serializable
data class McpTool(
    val name: String = "",
    val description: String? = null,
    val customDescription: String? = null,
    val inputSchema: InputSchema = InputSchema.Obj(JsonObject(emptyMap())),
) {
    val effectiveDescription: String? get() = customDescription ?: description
}
