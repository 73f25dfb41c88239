/*
 * Scans for Bluetooth printers, checks and saves one chosen device, edits its stored options, and
 * runs connection probes and test prints for a settings screen. Scan state, scan results, a busy
 * marker and a one-shot result message are exposed as read-only state flows. Every action runs in
 * viewModelScope and reports its outcome through the result message, which the UI resets with
 * clearResult. Save, probe and test share the busy marker, so only one of them runs at a time,
 * while scanning has its own guard.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.print.CreatePrintTaskResult
import me.quanebex.rikkahub.data.print.PrintTaskManager
import me.quanebex.rikkahub.data.print.PrinterDeviceConfig
import me.quanebex.rikkahub.data.print.PrinterManager
import me.quanebex.rikkahub.data.print.PrinterProtocol
import me.quanebex.rikkahub.data.print.ScannedPrinter

class PrinterVM(
    private val settingsStore: SettingsStore,
    private val printerManager: PrinterManager,
    private val printTaskManager: PrintTaskManager,
) : ViewModel() {
    /**
     * The settings flow is only collected once something reads it (Lazily). Until the store emits,
     * readers see a placeholder with init = true and no providers.
     */
    val settings = settingsStore.settingsFlow.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        Settings(init = true, providers = emptyList())
    )

    private val _scanning = MutableStateFlow(false)
    val scanning: StateFlow<Boolean> = _scanning.asStateFlow()

    private val _scanResults = MutableStateFlow<List<ScannedPrinter>>(emptyList())
    val scanResults: StateFlow<List<ScannedPrinter>> = _scanResults.asStateFlow()

    /**
     * Holds the tag of the running exclusive action ("save", "probe" or "test"), or null when
     * idle.
     */
    private val _busy = MutableStateFlow<String?>(null)
    val busy: StateFlow<String?> = _busy.asStateFlow()

    private val _resultMessage = MutableStateFlow<String?>(null)
    val resultMessage: StateFlow<String?> = _resultMessage.asStateFlow()

    /**
     * The UI should check this before calling scan, and call notifyPermissionDenied if the user
     * refuses.
     */
    fun missingPermissions(): List<String> = printerManager.missingPermissions()

    fun notifyPermissionDenied() {
        _resultMessage.value = "未授予蓝牙权限，无法扫描打印机。请授予「附近的设备」权限后重试"
    }

    fun clearResult() {
        _resultMessage.value = null
    }

    fun scan() {
        if (_scanning.value) return
        viewModelScope.launch {
            _scanning.value = true
            // Clears earlier results first, so a failed scan leaves an empty list instead of old
            // devices.
            _scanResults.value = emptyList()
            try {
                _scanResults.value = printerManager.scanPrinters()
            } catch (error: Exception) {
                // The exception text becomes the message, with a generic scan-failure text when it
                // has none; finally resets the flag in every case.
                _resultMessage.value = error.message ?: "扫描失败"
            } finally {
                _scanning.value = false
            }
        }
    }

    fun saveDevice(printer: ScannedPrinter) {
        if (_busy.value != null) return
        viewModelScope.launch {
            _busy.value = "save"
            try {
                // Verify the device is reachable before saving it
                val probe = printerManager.probeDevice(printer.address, PrinterProtocol.PD01)
                // A non-null probe result means failure and null means the device answered.
                if (probe != null) {
                    _resultMessage.value = "设备验证失败：${probe.message ?: "无法连接"}，请确认打印机已开机且靠近手机"
                    // Leaves without saving, but finally still clears the busy marker.
                    return@launch
                }
                // Only address, name and protocol are replaced, so enabled and energyPercent keep
                // their values.
                printerManager.updateConfig { config ->
                    config.copy(
                        address = printer.address,
                        name = printer.name,
                        protocol = PrinterProtocol.PD01,
                    )
                }
                _resultMessage.value = "已添加打印机：${printer.name}"
            } finally {
                _busy.value = null
            }
        }
    }

    fun removeDevice() {
        viewModelScope.launch {
            // Releases the connection before resetting the config to defaults, so no link stays
            // open to a device that is no longer stored.
            printerManager.releaseConnection()
            printerManager.updateConfig { PrinterDeviceConfig() }
            _resultMessage.value = "已移除打印机配置"
        }
    }

    fun setAutoPrint(enabled: Boolean) {
        viewModelScope.launch {
            printerManager.updateConfig { it.copy(autoPrint = enabled) }
        }
    }

    fun setEnergyPercent(percent: Int) {
        viewModelScope.launch {
            // Clamps input, so 20 becomes 30, 150 becomes 100 and 75 stays 75.
            printerManager.updateConfig { it.copy(energyPercent = percent.coerceIn(30, 100)) }
        }
    }

    fun probePrinter() {
        if (_busy.value != null) return
        viewModelScope.launch {
            _busy.value = "probe"
            try {
                // Probes the stored device, where null means success.
                val error = printerManager.probePrinter()
                _resultMessage.value = if (error == null) "连接成功，打印机就绪" else "连接失败：${error.message ?: "无法连接"}"
            } finally {
                _busy.value = null
            }
        }
    }

    fun testPrint() {
        if (_busy.value != null) return
        viewModelScope.launch {
            _busy.value = "test"
            try {
                when (val result = printTaskManager.createTestPrint()) {
                    is CreatePrintTaskResult.Created -> {
                        _resultMessage.value = "测试打印任务已创建，正在执行"
                    }
                    is CreatePrintTaskResult.Rejected -> {
                        _resultMessage.value = result.message
                    }
                }
            } finally {
                _busy.value = null
            }
        }
    }
}
