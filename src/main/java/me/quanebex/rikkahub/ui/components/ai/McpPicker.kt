/*
 * The MCP button of an assistant: its badge counts the servers the assistant may call, and it
 * opens a sheet with a switch for each configured server, with the tools the server listed.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig

/**
 * Draws an icon button whose badge counts the assistant's enabled servers, and a bottom sheet with
 * one switch per entry of [servers]. The switches never change [assistant] in place: each toggle
 * hands a copy to [onUpdate], so a switch only moves once the caller passes the updated assistant
 * back in.
 */
@Composable
fun McpPickerButton(
    assistant: Assistant,
    servers: List<McpServerConfig>,
    mcpManager: McpManager,
    modifier: Modifier = Modifier,
    onUpdate: (Assistant) -> Unit,
) {
    // Whether the sheet is open is held here with remember, so it lasts across recompositions but
    // not across a configuration change.
    var showSheet by remember { mutableStateOf(false) }
    // Only ids that also appear in [servers] are counted. For example, mcpServers {a, b, x} with
    // configs a and b gives a badge of 2.
    val enabledCount = servers.count { it.id in assistant.mcpServers }
    IconButton(onClick = { showSheet = true }, modifier = modifier) {
        // The badge slot is left empty when the count is zero, so no "0" badge appears.
        BadgedBox(
            badge = { if (enabledCount > 0) Badge { Text(enabledCount.toString()) } },
            content = ComposableSingletonsMcpPickerKt.mcpTerminalIcon,
        )
    }
    if (showSheet) {
        ModalBottomSheet(onDismissRequest = { showSheet = false }) {
            Column(Modifier.padding(bottom = 24.dp)) {
                Text(
                    stringResource(R.string.mcp_picker_title),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
                servers.forEach { server ->
                    val tools = mcpManager.getAllAvailableToolsWithServer().filter { it.serverId == server.id }
                    // The headline falls back to the server's URL when its name is blank. Turning
                    // the switch on adds the server's id to the assistant's mcpServers, and
                    // turning it off removes it.
                    ListItem(
                        headlineContent = { Text(server.commonOptions.name.ifBlank { server.url }) },
                        supportingContent = { Text(tools.joinToString { it.tool.name }) },
                        trailingContent = {
                            Switch(
                                checked = server.id in assistant.mcpServers,
                                onCheckedChange = { on ->
                                    onUpdate(
                                        assistant.copy(
                                            mcpServers = if (on) assistant.mcpServers + server.id else assistant.mcpServers - server.id
                                        )
                                    )
                                },
                            )
                        },
                    )
                }
            }
        }
    }
}
