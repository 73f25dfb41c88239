/*
 * The MCP servers: each with its address, an on/off switch and the tools it last listed (McpManager
 * connects to the servers that are on and stores their tools in the settings). A server is added
 * from a preset or from scratch in an editor of name, transport and address, and edited or deleted
 * there. A row leads to the tool descriptions page.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.data.ai.mcp.McpCommonOptions
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.components.ui.Select
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.setting.components.MCP_PRESETS
import me.quanebex.rikkahub.ui.pages.setting.components.McpPresetType
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import org.koin.androidx.compose.koinViewModel

/**
 * Lists the servers from settings and owns two dialogs. Picking a preset or a custom server in the
 * chooser fills editing, which opens the editor, and the editor writes back through save.
 */
@Composable
fun SettingMcpPage(vm: SettingVM = koinViewModel()) {
    val settingsState = vm.settings.collectAsStateWithLifecycle()
    val settings = settingsState.value
    val navController = LocalNavController.current
    var choosingPreset by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<McpServerConfig?>(null) }

    // A server whose id is already stored is replaced in place and keeps its position; a new id is
    // appended. It reads settingsState.value, so a save from a dialog opened earlier doesn't undo
    // other changes.
    fun save(server: McpServerConfig) {
        val current = settingsState.value
        val servers = if (current.mcpServers.any { it.id == server.id }) current.mcpServers.map { if (it.id == server.id) server else it }
        else current.mcpServers + server
        vm.updateSettings(current.copy(mcpServers = servers))
    }

    SettingScaffold(
        title = stringResource(R.string.setting_mcp_page_title),
        actions = {
            IconButton(onClick = { choosingPreset = true }) {
                Icon(Icons.Rounded.Add, stringResource(R.string.setting_mcp_page_add_server))
            }
        },
    ) {
        item {
            SettingsGroup(title = "") {
                SettingGroupItem(
                    title = stringResource(R.string.mcp_tool_desc_page_title),
                    icon = { Icon(Icons.Rounded.Description, null) },
                    onClick = { navController.navigate(Screen.SettingMcpToolDesc) },
                )
            }
        }
        // A hint row stands in for the list when no server exists.
        if (settings.mcpServers.isEmpty()) {
            item { SettingsGroup(title = "") { SettingGroupItem(title = stringResource(R.string.setting_mcp_page_add_one_to_get_started)) } }
        }
        // Each server is its own item keyed by id, so its row follows the server when servers are
        // added or deleted.
        settings.mcpServers.forEach { server ->
            item(key = server.id) {
                SettingsGroup(title = server.commonOptions.name) {
                    // The switch saves a clone with only enable changed, straight away. Tapping
                    // the row opens the editor instead.
                    SettingGroupItem(
                        title = server.url,
                        description = stringResource(R.string.setting_mcp_page_enable_desc),
                        trailing = {
                            HapticSwitch(
                                checked = server.commonOptions.enable,
                                onCheckedChange = { save(server.clone(commonOptions = server.commonOptions.copy(enable = it))) },
                            )
                        },
                        onClick = { editing = server },
                    )
                    // The tools shown are the ones stored in commonOptions. A tool's
                    // customDescription, when set, is shown instead of its own description.
                    server.commonOptions.tools.forEach { tool ->
                        SettingGroupItem(title = tool.name, description = tool.customDescription ?: tool.description)
                    }
                }
            }
        }
    }

    // Both the preset and the custom choice close this dialog before setting editing, so only the
    // editor shows next.
    if (choosingPreset) {
        AlertDialog(
            onDismissRequest = { choosingPreset = false },
            title = { Text(stringResource(R.string.setting_mcp_page_add_server)) },
            text = {
                Column {
                    // A preset supplies the name, headers and url, and its type picks the
                    // transport class to build.
                    MCP_PRESETS.forEach { preset ->
                        TextButton(onClick = {
                            choosingPreset = false
                            val options = McpCommonOptions(name = preset.name, headers = preset.headers)
                            editing = when (preset.type) {
                                McpPresetType.SSE -> McpServerConfig.SseTransportServer(commonOptions = options, url = preset.url)
                                McpPresetType.STREAMABLE_HTTP -> McpServerConfig.StreamableHTTPServer(commonOptions = options, url = preset.url)
                            }
                        }) { Text(preset.name) }
                    }
                    // A custom server starts from StreamableHTTPServer's defaults.
                    TextButton(onClick = {
                        choosingPreset = false
                        editing = McpServerConfig.StreamableHTTPServer()
                    }) { Text(stringResource(R.string.setting_mcp_page_custom_server)) }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { choosingPreset = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }

    // isNew is true while no stored server shares this id, which hides Delete for a server not yet
    // saved.
    editing?.let { server ->
        McpServerEditor(
            server = server,
            isNew = settings.mcpServers.none { it.id == server.id },
            onSave = { save(it); editing = null },
            onDelete = {
                val current = settingsState.value
                vm.updateSettings(current.copy(mcpServers = current.mcpServers.filterNot { it.id == server.id }))
                editing = null
            },
            onDismiss = { editing = null },
        )
    }
}

/**
 * Name, transport and url are held locally, and Save builds a fresh config. That config keeps
 * server.id and the rest of commonOptions, such as headers and tools, and takes the trimmed name.
 */
@Composable
private fun McpServerEditor(
    server: McpServerConfig,
    isNew: Boolean,
    onSave: (McpServerConfig) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember(server.id) { mutableStateOf(server.commonOptions.name) }
    var url by remember(server.id) { mutableStateOf(server.url) }
    // An SSE server starts on SSE; any other config starts on streamable HTTP.
    var type by remember(server.id) {
        mutableStateOf(if (server is McpServerConfig.SseTransportServer) McpPresetType.SSE else McpPresetType.STREAMABLE_HTTP)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.setting_mcp_page_basic_settings)) },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.setting_mcp_page_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.setting_mcp_page_transport_type), Modifier.weight(1f))
                    Select(options = McpPresetType.entries, selectedOption = type, onOptionSelected = { type = it })
                }
                OutlinedTextField(
                    value = url,
                    onValueChange = { url = it },
                    label = { Text(stringResource(R.string.setting_mcp_page_server_url)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(enabled = url.isNotBlank(), onClick = {
                val options = server.commonOptions.copy(name = name.trim())
                onSave(
                    when (type) {
                        // Changing the type rebuilds the server as the other class under the same
                        // id, so save replaces the stored entry rather than adding one. An SSE
                        // server switched to streamable HTTP keeps its place in the list. Save
                        // stays disabled while the url is empty or only spaces.
                        McpPresetType.SSE -> McpServerConfig.SseTransportServer(server.id, options, url.trim())
                        McpPresetType.STREAMABLE_HTTP -> McpServerConfig.StreamableHTTPServer(server.id, options, url.trim())
                    }
                )
            }) { Text(stringResource(R.string.setting_mcp_page_save)) }
        },
        dismissButton = {
            Row {
                // Delete appears only for servers already stored.
                if (!isNew) TextButton(onClick = onDelete) { Text(stringResource(R.string.delete)) }
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
            }
        },
    )
}
