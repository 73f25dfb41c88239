/*
 * Runs McpManager against an McpStandIn that offers both an SSE and a streamable HTTP endpoint.
 * Two server configs, one per transport, are saved to the settings store, and the manager connects
 * to them. The test then polls until both word_count tools are listed and checks the catalog
 * prompt. It calls word_count on each server through the generic MCP-call agent tool. Finally it
 * disables the SSE server and waits for its tool to drop. The whole body runs under a 30-second
 * timeout, and the scope is cancelled in a finally block.
 */
package me.quanebex.rikkahub.data.ai

import android.app.Application
import org.robolectric.annotation.Config
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.ai.mcp.McpCommonOptions
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig
import me.quanebex.rikkahub.data.ai.mcp.McpTool
import me.quanebex.rikkahub.data.ai.tools.TOOL_CALL_MCP_TOOL
import me.quanebex.rikkahub.data.ai.tools.buildMcpAgentTools
import me.quanebex.rikkahub.data.ai.tools.getMcpCatalogSystemPrompt
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.stubs.McpStandIn
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class McpTest {
    @Test
    fun toolsOfBothTransportsAreListedCalledAndDroppedWhenTheServerIsSwitchedOff() = runBlocking {
        val scope = AppScope()
        McpStandIn().use { mcp ->
            try {
                withTimeout(30_000) {
                    val store = SettingsStore(ApplicationProvider.getApplicationContext(), scope)
                    // Waits for the stored settings to load, so the update below is applied to
                    // loaded settings.
                    store.settingsFlow.first { !it.init }
                    val sse = McpServerConfig.SseTransportServer(commonOptions = McpCommonOptions(name = "old"), url = mcp.sseUrl)
                    // A custom description the user gave earlier outlives the new listing.
                    val http = McpServerConfig.StreamableHTTPServer(
                        commonOptions = McpCommonOptions(name = "new", tools = listOf(McpTool("word_count", customDescription = "Mine"))),
                        url = mcp.streamableHttpUrl,
                    )
                    store.update { it.copy(mcpServers = listOf(sse, http)) }
                    val manager = McpManager(store, OkHttpClient(), scope)
                    // Connections are made in the background; poll every 50 ms until both servers'
                    // tools appear, within the outer timeout.
                    while (manager.getAllAvailableTools().size < 2) delay(50)

                    val catalog = getMcpCatalogSystemPrompt(manager)
                    // Passing the catalog as the message shows the whole prompt when the assertion
                    // fails; one line carries the server's own description and one the custom one.
                    assertTrue(catalog, catalog.contains("- `word_count`: Counts the words of a text."))
                    assertTrue(catalog, catalog.contains("- `word_count`: Mine"))

                    val call = buildMcpAgentTools(manager).first { it.name == TOOL_CALL_MCP_TOOL }
                    for ((server, text) in listOf(sse to "one two three", http to "a b")) {
                        // The call names the server by id, then the tool, then the tool's own
                        // arguments as a nested object.
                        val result = call.execute(buildJsonObject {
                            put("server_id", server.id.toString())
                            put("tool_name", "word_count")
                            putJsonObject("arguments") { put("text", text) }
                        }).jsonObject
                        // Splitting on spaces gives 3 for "one two three" and 2 for "a b", the
                        // counts the tool must report.
                        val words = text.split(" ").size
                        assertEquals("$words words", result["content"]!!.jsonArray[0].jsonObject["text"]!!.jsonPrimitive.content)
                    }
                    // A parameter named error is the tool's own, not a parse failure.
                    val withError = call.execute(buildJsonObject {
                        put("server_id", http.id.toString())
                        put("tool_name", "word_count")
                        putJsonObject("arguments") { put("text", "x y"); put("error", "none") }
                    }).jsonObject
                    // "x y" still counts 2 words; the extra error argument leaves the result
                    // untouched.
                    assertEquals("2 words", withError["content"]!!.jsonArray[0].jsonObject["text"]!!.jsonPrimitive.content)

                    // Disables only the SSE server; clone keeps each config's id and other
                    // options.
                    store.update { s -> s.copy(mcpServers = s.mcpServers.map { it.clone(commonOptions = it.commonOptions.copy(enable = it.id != sse.id)) }) }
                    // Waits for the manager to drop the disabled server's tool.
                    while (manager.getAllAvailableTools().size > 1) delay(50)
                    // Only the HTTP server's tool is left.
                    assertEquals(listOf(http.id), manager.getAllAvailableToolsWithServer().map { it.serverId })
                }
            } finally {
                scope.coroutineContext[Job]!!.cancelAndJoin()
            }
        }
    }
}
