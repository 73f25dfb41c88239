/*
 * Builds the printer settings screen. It reads settings, scan state, busy state and result
 * messages from PrinterVM as lifecycle-aware state, and sends every user action back to it. The
 * saved-device group changes shape depending on whether a printer is configured, while the
 * auto-print switch is always shown. Scanning first passes through a runtime permission request,
 * and its results then appear as tappable entries that save a device. Turning on auto-print and
 * picking a custom print energy each go through a local dialog before the view model is called,
 * and one-off result messages are shown in a snackbar and then cleared.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bluetooth
import androidx.compose.material.icons.rounded.BluetoothDisabled
import androidx.compose.material.icons.rounded.BluetoothSearching
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.InlineSpinner
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.components.ui.Select
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup

/**
 * Percent values that count as presets. A saved energy outside this list is treated as custom, and
 * these must match the values written into energyOptions for the menu to mark the right entry.
 */
private val ENERGY_PRESETS = listOf(50, 65, 75)

/**
 * The view model comes from Koin by default, so callers normally pass nothing. Its flows are
 * collected with the lifecycle, so collection pauses while the screen is stopped.
 */
@Composable
fun SettingPrinterPage(vm: PrinterVM = koinViewModel()) {
    // exitUntilCollapsed lets the top bar collapse as the list scrolls, which only works because
    // the Scaffold below attaches its nestedScrollConnection.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    val settings by vm.settings.collectAsStateWithLifecycle()
    val scanning by vm.scanning.collectAsStateWithLifecycle()
    val scanResults by vm.scanResults.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val resultMessage by vm.resultMessage.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Dialog visibility lives in this composition rather than in the view model, so an open dialog
    // is lost if the screen leaves composition.
    val showAutoPrintDialog = remember { mutableStateOf(false) }
    val showEnergyDialog = remember { mutableStateOf(false) }

    // 扫描前检查并请求所需的运行时权限
    var pendingScanAfterPermission by remember { mutableStateOf(false) }
    // The callback ignores the granted map and asks the view model again which permissions are
    // missing. A partial grant therefore still counts as denied, and only a complete set starts
    // the scan.
    val permissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
    ) { _ ->
        if (pendingScanAfterPermission) {
            // The flag is reset before acting, so a later permission result that triggerScan did
            // not start does nothing.
            pendingScanAfterPermission = false
            if (vm.missingPermissions().isEmpty()) vm.scan() else vm.notifyPermissionDenied()
        }
    }
    // Single entry point for scanning. If any permission is missing, it sets the flag, opens the
    // system prompt and leaves the scan to the launcher callback above; with everything granted it
    // scans at once.
    fun triggerScan() {
        val missing = vm.missingPermissions()
        if (missing.isNotEmpty()) {
            pendingScanAfterPermission = true
            permissionLauncher.launch(missing.toTypedArray())
        } else {
            vm.scan()
        }
    }

    // Keyed on the message, so each new message restarts this effect. showSnackbar suspends until
    // the snackbar is dismissed or times out, and only then is the result cleared; if a newer
    // message arrives first, the running effect is cancelled before its clearResult call.
    LaunchedEffect(resultMessage) {
        resultMessage?.let {
            snackbarHostState.showSnackbar(it)
            vm.clearResult()
        }
    }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                stringResource(R.string.printer_page_title),
                scrollBehavior,
                navigationIcon = { BackButton() }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = innerPadding) {

            // 已保存设备
            item {
                // Read once for the whole group, so every row, including the auto-print switch
                // outside the if, uses the same snapshot.
                val config = settings.printerConfig
                SettingsGroup(title = stringResource(R.string.printer_page_device_group)) {
                    // With a configured device, the group shows its name, protocol, energy,
                    // reconnect, test print and remove rows; otherwise it shows a single
                    // placeholder row.
                    if (config.isConfigured) {
                        SettingGroupItem(
                            title = config.name.ifBlank { stringResource(R.string.printer_page_device_unnamed) },
                            description = config.protocol.displayName,
                            icon = { Icon(Icons.Rounded.Bluetooth, null, modifier = Modifier.size(20.dp), tint = Color.Unspecified) },
                        )
                        // Picking a preset saves its percent right away. The trailing custom entry
                        // never saves directly and opens the slider dialog instead.
                        SettingGroupItem(
                            title = stringResource(R.string.printer_page_energy),
                            description = stringResource(R.string.printer_page_energy_desc),
                            trailing = {
                                val options = energyOptions(config.energyPercent)
                                Select(
                                    selectedOption = selectedEnergyOption(config.energyPercent),
                                    optionToString = { it.label },
                                    options = options,
                                    onOptionSelected = { opt ->
                                        if (opt.isCustomEntry) showEnergyDialog.value = true
                                        else vm.setEnergyPercent(opt.percent)
                                    }
                                )
                            },
                        )
                        // Reconnect and test print ignore taps while busy holds any value, so a
                        // second printer job cannot start on top of one that is still running.
                        SettingGroupItem(
                            title = stringResource(R.string.printer_page_reconnect),
                            description = stringResource(R.string.printer_page_reconnect_desc),
                            icon = { Icon(Icons.Rounded.Refresh, null, modifier = Modifier.size(20.dp), tint = Color.Unspecified) },
                            onClick = { if (busy == null) vm.probePrinter() }
                        )
                        SettingGroupItem(
                            title = stringResource(R.string.printer_page_test_print),
                            description = stringResource(R.string.printer_page_test_print_desc),
                            icon = { Icon(Icons.Rounded.Print, null, modifier = Modifier.size(20.dp), tint = Color.Unspecified) },
                            onClick = { if (busy == null) vm.testPrint() }
                        )
                        SettingGroupItem(
                            title = stringResource(R.string.printer_page_remove_device),
                            description = stringResource(R.string.printer_page_remove_device_desc),
                            icon = { Icon(Icons.Rounded.Delete, null, modifier = Modifier.size(20.dp), tint = Color.Unspecified) },
                            onClick = { vm.removeDevice() }
                        )
                    } else {
                        // Shown only when isConfigured is false; it has no click action, so
                        // pairing happens through the scan group below.
                        SettingGroupItem(
                            title = stringResource(R.string.printer_page_device_none),
                            description = stringResource(R.string.printer_page_device_none_desc),
                            icon = { Icon(Icons.Rounded.BluetoothDisabled, null, modifier = Modifier.size(20.dp), tint = Color.Unspecified) },
                        )
                    }
                    // 自动打印（与是否已绑定打印机无关）
                    SettingGroupItem(
                        title = stringResource(R.string.printer_page_auto_print),
                        description = stringResource(R.string.printer_page_auto_print_desc),
                        trailing = {
                            HapticSwitch(
                                checked = config.autoPrint,
                                onCheckedChange = { checked ->
                                    if (checked) showAutoPrintDialog.value = true
                                    else vm.setAutoPrint(false)
                                }
                            )
                        },
                    )
                }
            }

            // 扫描 / 配对
            item {
                SettingsGroup(title = stringResource(R.string.printer_page_scan_group)) {
                    // Taps are ignored while a scan runs or any operation is busy, and the icon
                    // turns into a spinner while scanning.
                    SettingGroupItem(
                        title = stringResource(R.string.printer_page_scan),
                        description = stringResource(R.string.printer_page_scan_desc),
                        icon = {
                            if (scanning) InlineSpinner(size = 20.dp, strokeWidth = 2.dp)
                            else Icon(Icons.Rounded.BluetoothSearching, null, modifier = Modifier.size(20.dp))
                        },
                        onClick = { if (!scanning && busy == null) triggerScan() }
                    )
                }
            }
            // The results group appears as soon as a scan starts, even before any device is found,
            // and stays after the scan ends as long as results remain.
            if (scanning || scanResults.isNotEmpty()) {
                item {
                    SettingsGroup(title = stringResource(R.string.printer_page_scan_results_group)) {
                        // Given the condition above, an empty list here means a scan is still
                        // running, so the placeholder reads as nothing found so far.
                        if (scanResults.isEmpty()) {
                            SettingGroupItem(
                                title = stringResource(R.string.printer_page_no_devices),
                                description = stringResource(R.string.printer_page_no_devices_desc),
                            )
                        } else {
                            // Each found printer shows its address and signal strength, and
                            // tapping it hands that scan result to saveDevice behind the same busy
                            // check.
                            scanResults.forEach { printer ->
                                SettingGroupItem(
                                    title = printer.name,
                                    description = stringResource(R.string.printer_page_scan_result_fmt, printer.address, printer.rssi),
                                    icon = { Icon(Icons.Rounded.Print, null, modifier = Modifier.size(20.dp), tint = Color.Unspecified) },
                                    onClick = { if (busy == null) vm.saveDevice(printer) }
                                )
                            }
                        }
                    }
                }
            }

            // Bottom padding so the last group does not sit flush against the screen edge.
            item { Spacer(Modifier.height(16.dp)) }
        }
    }

    // 自动打印二次确认
    if (showAutoPrintDialog.value) {
        // Only the confirm button calls setAutoPrint(true). Dismissing or cancelling changes
        // nothing, so the switch, which follows config.autoPrint, springs back to off.
        AlertDialog(
            onDismissRequest = { showAutoPrintDialog.value = false },
            title = { Text(stringResource(R.string.printer_page_auto_print)) },
            text = { Text(stringResource(R.string.printer_page_auto_print_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    showAutoPrintDialog.value = false
                    vm.setAutoPrint(true)
                }) { Text(stringResource(R.string.printer_page_auto_print_confirm_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showAutoPrintDialog.value = false }) {
                    Text(stringResource(R.string.printer_page_auto_print_confirm_no))
                }
            },
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    if (showEnergyDialog.value) {
        // remember sits inside the if, so this state is dropped when the dialog closes and
        // reseeded from the saved percent each time it opens. Edits are not saved until confirm.
        var value by remember { mutableStateOf(settings.printerConfig.energyPercent.toFloat()) }
        AlertDialog(
            onDismissRequest = { showEnergyDialog.value = false },
            title = { Text(stringResource(R.string.printer_energy_custom_title)) },
            text = {
                Column {
                    Text(
                        text = stringResource(R.string.printer_energy_custom_value_fmt, value.toInt()),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // The slider works in floats from 30 to 100 with no steps. Confirm truncates
                    // with toInt, so 72.9 is saved as 72, and the label above uses the same
                    // truncation.
                    Slider(
                        value = value,
                        onValueChange = { value = it },
                        valueRange = 30f..100f,
                    )
                    Text(
                        text = stringResource(R.string.printer_energy_custom_hint),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    showEnergyDialog.value = false
                    vm.setEnergyPercent(value.toInt())
                }) { Text(stringResource(R.string.a11y_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showEnergyDialog.value = false }) {
                    Text(stringResource(R.string.a11y_cancel))
                }
            },
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Builds the energy menu from three fixed presets plus one custom entry that carries the current
 * percent and the custom flag.
 */
@Composable
private fun energyOptions(currentPercent: Int): List<EnergyOption> = buildList {
    add(EnergyOption(stringResource(R.string.printer_energy_light), 50))
    add(EnergyOption(stringResource(R.string.printer_energy_medium), 65))
    add(EnergyOption(stringResource(R.string.printer_energy_dark), 75))
    // When the saved value is a preset, the custom entry uses a generic more label; otherwise it
    // shows the number itself. For example, 65 gives Light, Medium, Dark and the more entry, while
    // 80 gives Light, Medium, Dark and a custom entry formatted with 80.
    if (currentPercent in ENERGY_PRESETS) {
        add(EnergyOption(stringResource(R.string.printer_energy_custom_more), currentPercent, true))
    } else {
        add(EnergyOption(stringResource(R.string.printer_energy_custom_fmt, currentPercent), currentPercent, true))
    }
}

/**
 * Rebuilds the same list to pick which entry the Select shows as current.
 */
@Composable
private fun selectedEnergyOption(currentPercent: Int): EnergyOption {
    val options = energyOptions(currentPercent)
    // Custom entries are skipped in the match because, in the preset case, the custom entry
    // carries the same percent too, so 65 selects Medium rather than the more entry. For 80 no
    // preset matches, and last() returns the custom entry, which is always added last.
    return options.firstOrNull { it.percent == currentPercent && !it.isCustomEntry }
        ?: options.last()
}
