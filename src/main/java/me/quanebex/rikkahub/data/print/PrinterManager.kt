/*
 * Finds, configures and connects to a Bluetooth printer. Printer settings are read from and
 * written to SettingsStore. Permission and adapter checks run before any scan or connect. A single
 * shared PrinterConnection is guarded by connectionMutex, and its progress is published through
 * connectionState. ensureConnected reuses or opens the connection and releaseConnection tears it
 * down. probePrinter and probeDevice both connect, run the protocol verify step, then always
 * disconnect and return the failure instead of throwing it.
 */
package me.quanebex.rikkahub.data.print

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.quanebex.rikkahub.data.datastore.SettingsStore

class PrinterManager(
    private val context: Context,
    private val settingsStore: SettingsStore,
) {
    /**
     * Holds at most one live connection; it is reassigned only inside connectionMutex blocks.
     */
    private var currentConnection: PrinterConnection? = null
    private val connectionMutex = Mutex()
    /**
     * An unexpected disconnect sets DISCONNECTED but leaves currentConnection in place, which is
     * why ensureConnected checks isConnected() before reusing it.
     */
    private val _connectionState = MutableStateFlow(PrinterConnection.State.IDLE)
    val connectionState: StateFlow<PrinterConnection.State> = _connectionState.asStateFlow()

    /**
     * Reads the current settings snapshot synchronously, so a concurrent updateConfig may not be
     * visible yet.
     */
    fun printerConfig(): PrinterDeviceConfig = settingsStore.settingsFlow.value.printerConfig

    suspend fun updateConfig(configTransform: (PrinterDeviceConfig) -> PrinterDeviceConfig) {
        settingsStore.update { settings ->
            settings.copy(printerConfig = configTransform(settings.printerConfig))
        }
    }

    /**
     * From Android 12 (S), runtime CONNECT and SCAN permissions are required; earlier versions
     * need fine location to scan. Only ungranted permissions are returned, so an empty list means
     * ready.
     */
    fun missingPermissions(): List<String> {
        val needed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        return needed.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
    }

    fun isBluetoothEnabled(): Boolean {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // A missing manager or adapter (no Bluetooth hardware) counts as disabled.
        return manager?.adapter?.isEnabled == true
    }

    /**
     * Permissions are checked first, so PERMISSION_DENIED wins even when Bluetooth is also off.
     */
    fun preflightError(): PrintErrorCode? = when {
        missingPermissions().isNotEmpty() -> PrintErrorCode.PERMISSION_DENIED
        !isBluetoothEnabled() -> PrintErrorCode.BLUETOOTH_OFF
        else -> null
    }

    suspend fun scanPrinters(durationMs: Long = SCAN_DURATION_MS): List<ScannedPrinter> {
        preflightError()?.let { throw PrintException(it, "无法开始扫描") }
        return withContext(Dispatchers.IO) {
            val connection = PrinterConnection(context)
            val found = linkedMapOf<String, ScannedPrinter>()
            // The timeout cancels collection and yields null instead of throwing, so whatever was
            // gathered before durationMs is still returned.
            withTimeoutOrNull(durationMs) {
                connection.scan().collect { result ->
                    val name = result.scanRecord?.deviceName ?: result.device?.name.orEmpty()
                    // Results without a device address are skipped, because the address is the map
                    // key.
                    val address = result.device?.address ?: return@collect
                    // Matched by name, advertised service UUID or manufacturer id
                    val isLikely = name.contains("PD01", ignoreCase = true) ||
                        name.contains("print", ignoreCase = true) ||
                        result.scanRecord?.serviceUuids?.any { it.toString() == "0000ae30-0000-1000-8000-00805f9b34fb" } == true ||
                        result.scanRecord?.manufacturerSpecificData?.let { sparse ->
                            (0 until sparse.size()).any { sparse.keyAt(it) == PD01_MANUFACTURER_ID }
                        } == true
                    val item = ScannedPrinter(
                        address = address,
                        name = name.ifBlank { "未知设备" },
                        rssi = result.rssi,
                        isLikelyPrinter = isLikely,
                    )
                    val existing = found[address]
                    // Repeated advertisements collapse to the strongest reading: -70 then -55
                    // keeps -55, and a later -60 does not replace it.
                    if (existing == null || item.rssi > existing.rssi) found[address] = item
                }
            }
            // Likely printers come first, then each group is ordered by descending signal
            // strength.
            found.values.sortedWith(compareByDescending<ScannedPrinter> { it.isLikelyPrinter }.thenByDescending { it.rssi })
        }
    }

    suspend fun ensureConnected(): PrinterConnection {
        // The lock makes concurrent callers wait, so the second one reuses the connection the
        // first opened rather than opening another.
        connectionMutex.withLock {
            val existing = currentConnection
            if (existing != null && existing.isConnected) return existing
            val cfg = printerConfig()
            if (!cfg.isConfigured) throw PrintException(PrintErrorCode.NOT_CONFIGURED, "尚未配置打印机")
            preflightError()?.let { throw PrintException(it, "打印机连接前置检查未通过") }
            val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            val adapter = manager?.adapter
                ?: throw PrintException(PrintErrorCode.BLUETOOTH_OFF, "设备不支持蓝牙")
            val device = try {
                // getRemoteDevice rejects a malformed address with IllegalArgumentException, which
                // is mapped to DEVICE_NOT_FOUND.
                adapter.getRemoteDevice(cfg.address)
            } catch (error: IllegalArgumentException) {
                throw PrintException(PrintErrorCode.DEVICE_NOT_FOUND, "已保存的打印机地址无效，请重新扫描添加", error)
            }
            _connectionState.value = PrinterConnection.State.CONNECTING
            try {
                val connection = PrinterConnection(context)
                connection.onUnexpectedDisconnect = {
                    _connectionState.value = PrinterConnection.State.DISCONNECTED
                }
                connection.connect(device)
                currentConnection = connection
                _connectionState.value = PrinterConnection.State.CONNECTED
                return connection
            } catch (error: Exception) {
                _connectionState.value = PrinterConnection.State.DISCONNECTED
                throw error
            }
        }
    }

    suspend fun releaseConnection() {
        connectionMutex.withLock {
            currentConnection?.let { c ->
                runCatching { c.disconnect() }
            }
            currentConnection = null
            _connectionState.value = PrinterConnection.State.DISCONNECTED
        }
    }

    /**
     * Only PrintException is turned into a return value; other exceptions propagate. The
     * connection is released even after a successful verify, so the next print reconnects.
     */
    suspend fun probePrinter(): PrintException? {
        try {
            val connection = ensureConnected()
            try {
                val cfg = printerConfig()
                val adapter = PrinterAdapterFactory.create(cfg.protocol, cfg.energyPercent)
                adapter.verify(connection)
            } finally {
                releaseConnection()
            }
            return null
        } catch (e: PrintException) {
            return e
        }
    }

    /**
     * 连接指定地址的打印机并做协议层验证。
     * 成功返回 null；失败返回携带原因的 PrintException。
     * 不修改已保存的打印机配置；探测结束后会断开连接。
     */
    suspend fun probeDevice(address: String, protocol: PrinterProtocol): PrintException? {
        // The preflight failure is returned rather than thrown, matching the probe's
        // error-as-value contract.
        preflightError()?.let { return PrintException(it, "无法连接设备") }
        return connectionMutex.withLock {
            // Any existing connection is dropped first, because the probe reuses the single shared
            // slot.
            currentConnection?.let { c ->
                runCatching { c.disconnect() }
            }
            currentConnection = null
            val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            val adapter = manager?.adapter
                ?: return@withLock PrintException(PrintErrorCode.BLUETOOTH_OFF, "设备不支持蓝牙")
            val device = try {
                adapter.getRemoteDevice(address)
            } catch (e: IllegalArgumentException) {
                return@withLock PrintException(PrintErrorCode.DEVICE_NOT_FOUND, "设备地址无效", e)
            }
            _connectionState.value = PrinterConnection.State.CONNECTING
            var error: PrintException? = null
            try {
                val connection = PrinterConnection(context)
                connection.onUnexpectedDisconnect = {
                    _connectionState.value = PrinterConnection.State.DISCONNECTED
                }
                connection.connect(device)
                currentConnection = connection
                _connectionState.value = PrinterConnection.State.CONNECTED
                // Here the adapter is created from the protocol alone, without the configured
                // energy level.
                PrinterAdapterFactory.create(protocol).verify(connection)
            } catch (e: PrintException) {
                error = e
            } catch (e: Exception) {
                // Non-print exceptions are wrapped as GATT_ERROR, using their message or a
                // fallback text.
                error = PrintException(PrintErrorCode.GATT_ERROR, e.message ?: "连接失败", e)
            } finally {
                // This runs on success and failure alike, so a probe never leaves a connection
                // open.
                currentConnection?.let { c ->
                    runCatching { c.disconnect() }
                }
                currentConnection = null
                _connectionState.value = PrinterConnection.State.DISCONNECTED
            }
            error
        }
    }

    companion object {
        /**
         * Matched against the keys of an advertisement's manufacturer-specific data during
         * scanning.
         */
        private const val PD01_MANUFACTURER_ID = 2257
        /**
         * Default scan length of ten seconds.
         */
        private const val SCAN_DURATION_MS = 10_000L
    }
}
