/*
 * Keeps a connection to every MCP server that is switched on in the settings, and follows the
 * settings as servers are added, changed, switched off or removed. On connecting it lists the
 * server's tools and stores them in the server's settings entry (keeping the user's custom
 * descriptions), which is where the tool catalog is read from. A tool is available while its
 * server is connected.
 */
package me.quanebex.rikkahub.data.ai.mcp

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SettingsStore
import okhttp3.OkHttpClient

private const val TAG = "McpManager"

class McpManager(
    private val settingsStore: SettingsStore,
    private val okHttpClient: OkHttpClient,
    private val appScope: AppScope,
) {
    /** Connected servers by id, with the config they were connected with. */
    private val clients = ConcurrentHashMap<Uuid, Pair<McpServerConfig, McpClient>>()

    init {
        appScope.launch {
            settingsStore.settingsFlow
                .filter { !it.init }
                // Only what a connection depends on: editing tool descriptions does not reconnect.
                .map { settings ->
                    settings.mcpServers.filter { it.commonOptions.enable }
                        .map { it.clone(commonOptions = it.commonOptions.copy(name = "", tools = emptyList())) }
                }
                .distinctUntilChanged()
                .collect { sync(it) }
        }
    }

    private suspend fun sync(servers: List<McpServerConfig>) {
        clients.keys.filter { id -> servers.none { it.id == id && it == clients[id]?.first } }.forEach { id ->
            clients.remove(id)?.second?.close()
        }
        servers.filter { !clients.containsKey(it.id) }.forEach { server ->
            val client = McpClient.create(okHttpClient, server)
            try {
                client.connect()
                val listed = client.listTools()
                clients[server.id] = server to client
                storeTools(server.id, listed)
            } catch (e: Exception) {
                Log.e(TAG, "connect to MCP server ${server.url} failed", e)
                client.close()
            }
        }
    }

    private suspend fun storeTools(serverId: Uuid, listed: List<McpTool>) {
        settingsStore.update { settings ->
            settings.copy(mcpServers = settings.mcpServers.map { server ->
                if (server.id != serverId) return@map server
                val old = server.commonOptions.tools
                server.clone(commonOptions = server.commonOptions.copy(tools = listed.map { tool ->
                    tool.copy(customDescription = old.find { it.name == tool.name }?.customDescription)
                }))
            })
        }
    }

    fun getAllAvailableToolsWithServer(): List<McpToolRef> =
        settingsStore.settingsFlow.value.mcpServers
            .filter { it.commonOptions.enable && clients.containsKey(it.id) }
            .flatMap { server -> server.commonOptions.tools.map { McpToolRef(server.id, server.commonOptions.name, it) } }

    fun getAllAvailableTools(): List<McpTool> = getAllAvailableToolsWithServer().map { it.tool }

    fun findTool(serverId: Uuid, toolName: String): McpToolRef? =
        getAllAvailableToolsWithServer().find { it.serverId == serverId && it.tool.name == toolName }

    /** Runs the tool on its server; a server that is not connected or a failed call gives an "error" object. */
    suspend fun callTool(serverId: Uuid, toolName: String, arguments: JsonObject): JsonElement {
        val client = clients[serverId]?.second
            ?: return buildJsonObject { put("error", "MCP server $serverId is not connected") }
        return try {
            client.callTool(toolName, arguments)
        } catch (e: Exception) {
            Log.e(TAG, "callTool $toolName failed", e)
            buildJsonObject { put("error", e.message ?: e.javaClass.simpleName) }
        }
    }
}
