/*
 * Renders the tools tab of an assistant's detail screen: the search mode, the maximum number of
 * tool-call rounds, per-assistant local tool switches and, when MCP servers exist, an MCP server
 * picker. Every control reads the immutable Assistant it is given and reports a change by passing
 * a modified copy to onUpdate. Nothing is saved here, so the caller must persist the copy and
 * recompose with it. Local tools are toggled by adding or removing LocalToolOption entries in
 * assistant.localTools, and some are added only after a runtime permission request returns.
 * View-model settings supply the search services and email account, and Koin supplies the
 * secret-key and MCP managers.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.hugeicons.HugeIcons
import me.quanebex.hugeicons.stroke.Mail01
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantSearchMode
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig
import me.quanebex.rikkahub.data.datastore.SecretKeyManager
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ai.McpPickerButton
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.components.ui.Select
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.groupContainerColor
import me.quanebex.search.SearchServiceOptions
import org.koin.compose.currentKoinScope
import kotlin.math.roundToInt

/**
 * Top-level tools page. It stacks four setting groups in one vertically scrolling column, and
 * imePadding keeps focused content above the soft keyboard. All edits flow out through onUpdate.
 * The MCP group appears only when mcpServerConfigs is non-empty.
 */
@Composable
fun AssistantToolsSubPage(
    assistant: Assistant,
    onUpdate: (Assistant) -> Unit,
    vm: AssistantDetailVM,
    mcpServerConfigs: List<McpServerConfig>,
) {
    // Lifecycle-aware collection, so settings stop updating while the screen is below STARTED.
    // Both the search provider list and the email warning depend on this value.
    val settings by vm.settings.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    val koinScope = currentKoinScope()
    // Keyed on the Koin scope, so the SecretKeyManager lookup runs once per scope and not on every
    // recomposition.
    val manager = remember(koinScope) { koinScope.get<SecretKeyManager>() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        // 搜索功能组（合并搜索模式、提供商选择、内置搜索偏好）
        SettingsGroup(title = stringResource(R.string.assistant_tools_group_search)) {
            // Receives the current settings because the selectable providers are built from
            // settings.searchServices.
            SearchSettings(assistant, settings, onUpdate)
        }

        // 工具调用组
        SettingsGroup(title = stringResource(R.string.assistant_tools_group_tool_calling)) {
            // Only the assistant is needed here; the round limit is stored on the assistant
            // itself.
            ToolSettings(assistant, onUpdate)
        }

        // 本地工具组
        SettingsGroup(title = stringResource(R.string.assistant_page_tab_local_tools)) {
            // The email warning is computed here because it needs both the settings and the secret
            // manager. It is true only when EmailService is enabled and either the account name or
            // the stored password is blank. For example, an enabled tool with an account but a
            // blank password shows the warning.
            LocalToolSettings(
                assistant = assistant,
                onUpdate = onUpdate,
                showEmailSettingsWarning = assistant.localTools.contains(LocalToolOption.EmailService) && (settings.emailConfig.account.isBlank() || manager.getEmailPassword("").isBlank()),
                onOpenEmailSettings = { navController.navigate(Screen.SettingEmail) }
            )
        }

        // MCP转换组 - 只在有MCP服务器时显示
        if (mcpServerConfigs.isNotEmpty()) {
            // Hidden entirely when no MCP server is configured, so the picker never opens on an
            // empty list.
            SettingsGroup(title = stringResource(R.string.assistant_page_tab_mcp)) {
                // The McpManager is resolved inside the trailing slot, keyed on that slot's Koin
                // scope, and handed to the picker together with the configs and onUpdate.
                SettingGroupItem(
                    title = stringResource(R.string.assistant_tools_mcp_servers_title),
                    description = stringResource(R.string.assistant_tools_mcp_servers_desc),
                    trailing = {
                        val koin = currentKoinScope()
                        val mcpManager = remember(koin) { koin.get<McpManager>() }
                        McpPickerButton(assistant, mcpServerConfigs, mcpManager, onUpdate = onUpdate)
                    }
                )
            }
        }
    }
}

// 数据类定义
private data class SearchOption(
    val mode: AssistantSearchMode,
    val displayName: String
)

/**
 * 搜索相关设置（合并所有搜索功能）
 */
@Composable
private fun ColumnScope.SearchSettings(
    assistant: Assistant,
    settings: Settings,
    onUpdate: (Assistant) -> Unit
) {
    // 搜索模式选择
    val currentMode = assistant.searchMode

    /**
     * Options are positional: entry 0 is always Off, and entry i+1 maps to Provider(i), the i-th
     * configured search service. With two services the list is [Off, Provider(0), Provider(1)]. No
     * BuiltIn entry is ever added to this list.
     */
    val options = buildList {
        add(
            SearchOption(
                mode = AssistantSearchMode.Off,
                displayName = stringResource(R.string.assistant_tools_search_off)
            )
        )
        // A service whose class is not in SearchServiceOptions.TYPES gets a numbered label. For
        // example, an unknown type at index 2 is shown as "Provider 3".
        settings.searchServices.forEachIndexed { index, service ->
            val typeName = SearchServiceOptions.TYPES[service::class] ?: "Provider ${index + 1}"
            add(
                SearchOption(
                    mode = AssistantSearchMode.Provider(index),
                    displayName = typeName
                )
            )
        }
    }

    /**
     * Maps the assistant's stored mode onto a list entry. A Provider mode matches only the entry
     * with the same index. A BuiltIn mode matches the Off entry, because the list has no BuiltIn
     * entry. If nothing matches, for example Provider(5) with only two services, the Off entry is
     * shown. Picking Off from the dropdown stores Off, which replaces a stored BuiltIn mode.
     */
    val selectedOption = options.firstOrNull { option ->
        when (val mode = option.mode) {
            is AssistantSearchMode.BuiltIn -> currentMode is AssistantSearchMode.BuiltIn
            is AssistantSearchMode.Off -> currentMode is AssistantSearchMode.Off || currentMode is AssistantSearchMode.BuiltIn
            is AssistantSearchMode.Provider -> currentMode is AssistantSearchMode.Provider && currentMode.index == mode.index
        }
    } ?: options.first()

    // 搜索模式设置项
    SettingGroupItem(
        title = stringResource(R.string.assistant_tools_search_provider),
        description = selectedOption.displayName,
        trailing = {
            Select(
                options = options,
                selectedOption = selectedOption,
                onOptionSelected = {
                    onUpdate(
                        assistant.copy(
                            searchMode = it.mode,
                        )
                    )
                },
                modifier = Modifier.width(150.dp),
                optionToString = { option -> option.displayName },
            )
        }
    )

    // 内置搜索偏好设置项
    SettingGroupItem(
        title = stringResource(R.string.assistant_tools_prefer_built_in_search),
        description = stringResource(R.string.assistant_tools_prefer_built_in_search_desc),
        trailing = {
            HapticSwitch(
                checked = assistant.preferBuiltInSearch,
                onCheckedChange = {
                    onUpdate(assistant.copy(preferBuiltInSearch = it))
                }
            )
        }
    )
}

/**
 * 工具调用相关设置
 */
@Composable
private fun ColumnScope.ToolSettings(
    assistant: Assistant,
    onUpdate: (Assistant) -> Unit
) {
    // Stored values outside 10..30 are shown clamped, for example 5 shows as 10 and 50 as 30. The
    // clamped value is written back only when the user finishes a drag.
    val coercedRounds = assistant.maxToolRounds.coerceIn(10, 30)
    // Local slider state lets the thumb move on every drag frame without calling onUpdate each
    // time. It is keyed on the clamped value, so a new stored value from the caller resets it.
    var maxRounds by remember(coercedRounds) {
        mutableFloatStateOf(coercedRounds.toFloat())
    }
    // onValueChange only moves the local value; onValueChangeFinished rounds it and commits a
    // single copy. steps = 19 over 10..30 gives 21 positions one apart, so every integer from 10
    // to 30 can be picked.
    SliderSettingCard(
        title = stringResource(R.string.assistant_tools_max_tool_rounds_title),
        value = maxRounds,
        valueText = stringResource(R.string.assistant_tools_max_tool_rounds_value, maxRounds.roundToInt()),
        description = stringResource(R.string.assistant_tools_max_tool_rounds_desc),
        onValueChange = { maxRounds = it },
        onValueChangeFinished = {
            onUpdate(assistant.copy(maxToolRounds = maxRounds.roundToInt()))
        },
        valueRange = 10f..30f,
        steps = 19
    )
}

/**
 * Lists the local tool switches. Most of them appear only for the main assistant; print, email,
 * radio, image generation and call control appear for every assistant. The permission launchers
 * are created outside any condition, so they are registered on every composition whichever items
 * are shown. Each switch rebuilds localTools with list plus or minus, so the new list must be sent
 * through onUpdate before the switch reflects it.
 */
@Composable
private fun ColumnScope.LocalToolSettings(
    assistant: Assistant,
    onUpdate: (Assistant) -> Unit,
    showEmailSettingsWarning: Boolean,
    onOpenEmailSettings: () -> Unit
) {

    // Result handler for the device-control permission request. When the request returns,
    // DeviceControl is appended to localTools.
    val cameraPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // The list's plus appends and does not check for an existing entry.
        onUpdate(
            assistant.copy(
                localTools = assistant.localTools + LocalToolOption.DeviceControl
            )
        )
    }
    // Every item inside this branch is offered only to the main assistant.
    if (assistant.isMain) {
        // Both the switch and a tap on the row toggle ScheduleManagement. The row's onClick checks
        // membership at tap time and does the opposite.
        SettingGroupItem(
            title = stringResource(R.string.discover_page_schedule),
            description = stringResource(R.string.schedule_button_tip),
            trailing = {
                val scheduleEnabled = assistant.localTools.contains(LocalToolOption.ScheduleManagement)
                HapticSwitch(
                    checked = scheduleEnabled,
                    onCheckedChange = {
                        onUpdate(
                            assistant.copy(
                                localTools = if (it) {
                                    // Appends ScheduleManagement to the end of the list.
                                    assistant.localTools + LocalToolOption.ScheduleManagement
                                } else {
                                    // The list's minus removes only the first matching entry.
                                    assistant.localTools - LocalToolOption.ScheduleManagement
                                }
                            )
                        )
                    }
                )
            },
            onClick = {
                onUpdate(
                    assistant.copy(
                        localTools = if (assistant.localTools.contains(LocalToolOption.ScheduleManagement)) {
                            // The row tap removes the entry when it is present.
                            assistant.localTools - LocalToolOption.ScheduleManagement
                        } else {
                            // The row tap adds the entry when it is absent.
                            assistant.localTools + LocalToolOption.ScheduleManagement
                        }
                    )
                )
            },
        )

        // Plain add or remove of JavascriptEngine; only the switch reacts, the row itself has no
        // click handler.
        SettingGroupItem(
            title = stringResource(R.string.assistant_page_local_tools_javascript_engine_title),
            description = stringResource(R.string.assistant_page_local_tools_javascript_engine_desc),
            trailing = {
                HapticSwitch(
                    checked = assistant.localTools.contains(LocalToolOption.JavascriptEngine),
                    onCheckedChange = {
                        onUpdate(
                            assistant.copy(
                                localTools = if (it) {
                                    // Switch turned on: the entry is appended.
                                    assistant.localTools + LocalToolOption.JavascriptEngine
                                } else {
                                    // Switch turned off: the first JavascriptEngine entry is
                                    // removed.
                                    assistant.localTools - LocalToolOption.JavascriptEngine
                                }
                            )
                        )
                    }
                )
            },
        )

        // One switch covers two options: it shows as on if either DeviceControl or CameraCapture
        // is present.
        SettingGroupItem(
            title = stringResource(R.string.assistant_tools_device_control_title),
            description = stringResource(R.string.assistant_tools_device_control_desc),
            trailing = {
                val deviceEnabled = assistant.localTools.any {
                    // Checks both option types, so a list holding only CameraCapture still shows
                    // the switch as on.
                    it is LocalToolOption.DeviceControl || it is LocalToolOption.CameraCapture
                }
                HapticSwitch(
                    checked = deviceEnabled,
                    onCheckedChange = {
                        if (it) {
                            // The permission set depends on the OS level; notifications are
                            // requested only where runtime notification permission exists.
                            val permissions = buildList {
                                // TIRAMISU is API 33, the first level that has POST_NOTIFICATIONS
                                // as a runtime permission.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                    // Asked for only on API 33 and above.
                                    add(android.Manifest.permission.POST_NOTIFICATIONS)
                                }
                                // Camera access is requested on every OS level.
                                add(android.Manifest.permission.CAMERA)
                                // Wi-Fi state change is requested together with the camera in the
                                // same dialog batch.
                                add(android.Manifest.permission.CHANGE_WIFI_STATE)
                            }
                            // Turning the switch on does not edit localTools directly; the
                            // launcher's result callback does the add.
                            cameraPermission.launch(permissions.toTypedArray())
                        } else {
                            // Turning the switch off removes both option types at once. This
                            // mirrors the any-check above, so the switch then shows as off.
                            onUpdate(
                                assistant.copy(
                                    localTools = assistant.localTools.filterNot {
                                        // Matches by type, so every DeviceControl and
                                        // CameraCapture entry is dropped, not just the first.
                                        it is LocalToolOption.DeviceControl || it is LocalToolOption.CameraCapture
                                    }
                                )
                            )
                        }
                    }
                )
            },
        )

        // Found by type, so the switch is on whenever any PythonEngine entry exists.
        val pythonOption = assistant.localTools.filterIsInstance<LocalToolOption.PythonEngine>().firstOrNull()
        // The Python switch adds one entry and removes all entries of that type.
        SettingGroupItem(
            title = stringResource(R.string.assistant_page_local_tools_python_engine_title),
            description = stringResource(R.string.assistant_page_local_tools_python_engine_desc),
            trailing = {
                HapticSwitch(
                    checked = pythonOption != null,
                    onCheckedChange = {
                        onUpdate(
                            assistant.copy(
                                localTools = if (it) {
                                    // Appends PythonEngine to the list.
                                    assistant.localTools + LocalToolOption.PythonEngine
                                } else {
                                    // Filters by type, which clears every PythonEngine entry in
                                    // one step.
                                    assistant.localTools.filterNot { tool -> tool is LocalToolOption.PythonEngine }
                                }
                            )
                        )
                    }
                )
            },
        )

        // Read once per composition and used as the switch state below.
        val automationEnabled = assistant.localTools.contains(LocalToolOption.AgentAutomation)
        // Plain add or remove of AgentAutomation.
        SettingGroupItem(
            title = stringResource(R.string.agent_automation_title),
            description = stringResource(R.string.agent_automation_desc),
            trailing = {
                HapticSwitch(
                    checked = automationEnabled,
                    onCheckedChange = {
                        onUpdate(
                            assistant.copy(
                                localTools = if (it) {
                                    // Switch turned on: the entry is appended.
                                    assistant.localTools + LocalToolOption.AgentAutomation
                                } else {
                                    // Switch turned off: the first AgentAutomation entry is
                                    // removed.
                                    assistant.localTools - LocalToolOption.AgentAutomation
                                }
                            )
                        )
                    }
                )
            },
        )

        // Plain add or remove of WebPageReader.
        SettingGroupItem(
            title = stringResource(R.string.assistant_page_local_tools_web_page_reader_title),
            description = stringResource(R.string.assistant_page_local_tools_web_page_reader_desc),
            trailing = {
                HapticSwitch(
                    checked = assistant.localTools.contains(LocalToolOption.WebPageReader),
                    onCheckedChange = {
                        onUpdate(
                            assistant.copy(
                                localTools = if (it) {
                                    // Switch turned on: the entry is appended.
                                    assistant.localTools + LocalToolOption.WebPageReader
                                } else {
                                    // Switch turned off: the first WebPageReader entry is removed.
                                    assistant.localTools - LocalToolOption.WebPageReader
                                }
                            )
                        )
                    }
                )
            },
        )

        // Plain add or remove of PeekUser.
        SettingGroupItem(
            title = stringResource(R.string.assistant_page_local_tools_peek_user_title),
            description = stringResource(R.string.tool_peek_user_desc),
            trailing = {
                HapticSwitch(
                    checked = assistant.localTools.contains(LocalToolOption.PeekUser),
                    onCheckedChange = {
                        onUpdate(
                            assistant.copy(
                                localTools = if (it) {
                                    // Switch turned on: the entry is appended.
                                    assistant.localTools + LocalToolOption.PeekUser
                                } else {
                                    // Switch turned off: the first PeekUser entry is removed.
                                    assistant.localTools - LocalToolOption.PeekUser
                                }
                            )
                        )
                    }
                )
            },
        )
    }

    // Captured once per composition; the row's onClick below uses this value instead of re-reading
    // the list.
    val printContentEnabled = assistant.localTools.contains(LocalToolOption.PrintContent)
    // Shown for every assistant. Both the switch and a tap on the row toggle PrintContent.
    SettingGroupItem(
        title = stringResource(R.string.assistant_page_local_tools_print_content_title),
        description = stringResource(R.string.assistant_page_local_tools_print_content_desc),
        trailing = {
            HapticSwitch(
                checked = printContentEnabled,
                onCheckedChange = {
                    onUpdate(
                        assistant.copy(
                            localTools = if (it) {
                                // Switch turned on: the entry is appended.
                                assistant.localTools + LocalToolOption.PrintContent
                            } else {
                                // Switch turned off: the first PrintContent entry is removed.
                                assistant.localTools - LocalToolOption.PrintContent
                            }
                        )
                    )
                }
            )
        },
        onClick  = {
            onUpdate(
                assistant.copy(
                    localTools = if (printContentEnabled) {
                        // Row tap while enabled: the entry is removed.
                        assistant.localTools - LocalToolOption.PrintContent
                    } else {
                        // Row tap while disabled: the entry is added.
                        assistant.localTools + LocalToolOption.PrintContent
                    }
                )
            )
        },
    )

    // This is the same membership that drives showEmailSettingsWarning in the parent.
    val emailServiceEnabled = assistant.localTools.contains(LocalToolOption.EmailService)
    // Toggling EmailService recomputes the warning on the next composition. Enabling it with no
    // account or password makes the warning appear below.
    SettingGroupItem(
        title = stringResource(R.string.assistant_page_local_tools_email_service_title),
        description = stringResource(R.string.assistant_page_local_tools_email_service_desc),
        trailing = {
            HapticSwitch(
                checked = emailServiceEnabled,
                onCheckedChange = {
                    onUpdate(
                        assistant.copy(
                            localTools = if (it) {
                                // Switch turned on: the entry is appended.
                                assistant.localTools + LocalToolOption.EmailService
                            } else {
                                // Switch turned off: the first EmailService entry is removed.
                                assistant.localTools - LocalToolOption.EmailService
                            }
                        )
                    )
                }
            )
        },
    )

    // Read once per composition and used as the switch state.
    val radioStationEnabled = assistant.localTools.contains(LocalToolOption.RadioStation)
    // Plain add or remove of RadioStation, shown for every assistant.
    SettingGroupItem(
        title = stringResource(R.string.assistant_tools_radio_title),
        description = stringResource(R.string.assistant_tools_radio_desc),
        trailing = {
            HapticSwitch(
                checked = radioStationEnabled,
                onCheckedChange = {
                    onUpdate(
                        assistant.copy(
                            localTools = if (it) {
                                // Switch turned on: the entry is appended.
                                assistant.localTools + LocalToolOption.RadioStation
                            } else {
                                // Switch turned off: the first RadioStation entry is removed.
                                assistant.localTools - LocalToolOption.RadioStation
                            }
                        )
                    )
                }
            )
        },
    )

    // Plain add or remove of ImageGeneration, shown for every assistant.
    SettingGroupItem(
        title = stringResource(R.string.img_gen_title),
        description = stringResource(R.string.assistant_page_local_tools_image_generation_desc),
        trailing = {
            HapticSwitch(
                checked = assistant.localTools.contains(LocalToolOption.ImageGeneration),
                onCheckedChange = {
                    onUpdate(
                        assistant.copy(
                            localTools = if (it) {
                                // Switch turned on: the entry is appended.
                                assistant.localTools + LocalToolOption.ImageGeneration
                            } else {
                                // Switch turned off: the first ImageGeneration entry is removed.
                                assistant.localTools - LocalToolOption.ImageGeneration
                            }
                        )
                    )
                }
            )
        },
    )

    // 通话控制工具
    val callPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Runs only when RECORD_AUDIO is granted. If it is denied, localTools is unchanged and
            // the switch stays off.
            onUpdate(
                assistant.copy(
                    localTools = assistant.localTools + LocalToolOption.CallControl
                )
            )
        }
    }
    // Drives both the switch state and the row-tap branch below.
    val callControlEnabled = assistant.localTools.contains(LocalToolOption.CallControl)
    // Turning call control on always goes through the microphone permission request. Turning it
    // off removes the entry immediately, with no prompt.
    SettingGroupItem(
        title = "语音通话控制",
        description = "允许 AI 主动拨打或挂断与你的语音通话。挂断和拨打都由 AI 通过工具调用控制，不再额外消耗背景模型调用。",
        trailing = {
            HapticSwitch(
                checked = callControlEnabled,
                onCheckedChange = {
                    if (it) {
                        // Enabling waits for the permission result; the launcher callback performs
                        // the add.
                        callPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                    } else {
                        // Disabling edits localTools directly.
                        onUpdate(
                            assistant.copy(
                                localTools = assistant.localTools - LocalToolOption.CallControl
                            )
                        )
                    }
                }
            )
        },
        onClick = {
            if (!callControlEnabled) {
                // A row tap while disabled follows the same permission path as the switch.
                callPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
            } else {
                // A row tap while enabled removes CallControl without any prompt.
                onUpdate(
                    assistant.copy(
                        localTools = assistant.localTools - LocalToolOption.CallControl
                    )
                )
            }
        },
    )
    // UpdateProfile is again offered only to the main assistant. It is placed after the shared
    // items, so it appears below them in the list.
    if (assistant.isMain) {
        // Read once per composition and used as the switch state.
        val updateProfileEnabled = assistant.localTools.contains(LocalToolOption.UpdateProfile)
        // Plain add or remove of UpdateProfile.
        SettingGroupItem(
            title = stringResource(R.string.assistant_page_local_tools_update_profile_title),
            description = stringResource(R.string.assistant_page_local_tools_update_profile_desc),
            trailing = {
                HapticSwitch(
                    checked = updateProfileEnabled,
                    onCheckedChange = {
                        onUpdate(
                            assistant.copy(
                                localTools = if (it) {
                                    // Switch turned on: the entry is appended.
                                    assistant.localTools + LocalToolOption.UpdateProfile
                                } else {
                                    // Switch turned off: the first UpdateProfile entry is removed.
                                    assistant.localTools - LocalToolOption.UpdateProfile
                                }
                            )
                        )
                    }
                )
            },
        )
    }

    // Animates the warning in and out as the flag changes. The flag is computed by the caller from
    // the settings and the secret store.
    AnimatedVisibility(showEmailSettingsWarning) {
        // Tapping the warning calls onOpenEmailSettings, which the parent wires to open the email
        // settings screen.
        SettingGroupItem(
            title = stringResource(R.string.assistant_tools_email_not_configured_warning),
            description = stringResource(R.string.assistant_tools_email_not_configured_warning_desc),
            icon = {
                Icon(
                    imageVector = HugeIcons.Mail01,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error
                )
            },
            onClick = onOpenEmailSettings
        )
    }
}

/**
 * A card with a title, an optional value line, a slider and a description. The caller owns the
 * value: onValueChange must feed the new value back in, or the thumb will not move.
 */
@Composable
private fun SliderSettingCard(
    title: String,
    value: Float,
    valueText: String,
    description: String,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int
) {
    // Uses the app's small list-item shape and group container color, so the card sits alongside
    // the settings group items.
    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.listItemSmall,
        color = groupContainerColor()
    ) {
        // 16 dp of inner padding and 8 dp between rows.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The title line of the card.
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            // An empty valueText hides the value line instead of leaving a blank gap.
            if (valueText.isNotEmpty()) {
                // Shown in the primary color so the current number stands out from the title.
                Text(
                    text = valueText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // steps is the number of stops between the two ends of the range.
            // onValueChangeFinished fires when the user lets go, which is where ToolSettings
            // commits its value.
            Slider(
                value = value,
                onValueChange = onValueChange,
                valueRange = valueRange,
                steps = steps,
                onValueChangeFinished = onValueChangeFinished
            )
            // The description sits below the slider in smaller, muted text.
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
