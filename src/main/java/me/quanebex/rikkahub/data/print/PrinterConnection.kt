/*
 * Manages one BLE link to a printer. It scans for devices, connects and finds the AE30 service
 * with its AE01 write characteristic and optional AE02 notify characteristic, then streams byte
 * data in chunks sized from the MTU. connect runs four stages under gattMutex: connect, service
 * discovery, MTU request and notify enable. Each stage waits on a CompletableDeferred gate that
 * the single BluetoothGattCallback completes from the Bluetooth callback thread. The gatt and
 * characteristic fields and the state flow are shared by the connecting coroutine, the callback
 * and the blocking writer, so writeChunkedBlocking depends on connect having reached CONNECTED.
 * disconnect disposes the instance for good.
 */
package me.quanebex.rikkahub.data.print

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Build
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * After disconnect, every later connect call throws, because disposed is never reset.
 */
class PrinterConnection(private val appContext: Context) {

    /** 连接生命周期 */
    enum class State { IDLE, CONNECTING, CONNECTED, DISCONNECTED }

    /**
     * Serializes connect attempts so only one set of gates is live at a time; the blocking writer
     * never takes this lock.
     */
    private val gattMutex = Mutex()
    private var gatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Starts at the 23-byte BLE default and rises only through a successful onMtuChanged; the
     * writer derives its chunk size as mtuSize - 3.
     */
    private var mtuSize: Int = DEFAULT_MTU
    /**
     * Set once by disconnect and never cleared; connect checks it first, and the disconnect
     * callback checks it to stay silent after an intentional release.
     */
    private val disposed = AtomicBoolean(false)

    private val _state = MutableStateFlow(State.IDLE)
    val state: StateFlow<State> = _state

    // 各阶段 GATT 回调需要异步结果；每个阶段在 gattMutex 持锁期间串行执行，互不覆盖
    private var connectGate: CompletableDeferred<Boolean>? = null
    private var servicesGate: CompletableDeferred<Boolean>? = null
    /**
     * Carries the resulting MTU rather than a flag; the disconnect path completes it with -1 only
     * to end the wait, since the MTU stage ignores the value.
     */
    private var mtuGate: CompletableDeferred<Int>? = null
    private var descriptorGate: CompletableDeferred<Boolean>? = null

    // 最近一次异步写错误（onCharacteristicWrite status 非 0），由发送循环读取
    @Volatile
    private var lastWriteError: Int? = null

    /**
     * The spare buffer lets tryEmit from the callback thread succeed without suspending; once 16
     * items are waiting for a slow collector, tryEmit returns false and that notification is lost.
     */
    private val _notifications = MutableSharedFlow<Pd01Notification>(extraBufferCapacity = 16)
    val notifications: SharedFlow<Pd01Notification> = _notifications

    /** 扫描附近的 BLE 设备 */
    fun scan(): Flow<ScanResult> = callbackFlow {
        // Null when the system service is not a BluetoothManager or the device has no adapter.
        val adapter = bluetoothAdapter()
        val scanner = adapter?.bluetoothLeScanner
        if (adapter == null || !adapter.isEnabled || scanner == null) {
            // The flow must be closed before returning, because callbackFlow fails if the block
            // ends without awaitClose while the channel is still open.
            close(PrintException(PrintErrorCode.BLUETOOTH_OFF, "蓝牙不可用或未开启"))
            return@callbackFlow
        }
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // trySend never blocks the scan callback; if collectors fall behind and the buffer
                // is full, results are dropped. The same device can arrive many times.
                trySend(result)
            }

            override fun onScanFailed(errorCode: Int) {
                // Ends the flow with the platform error code in the message; awaitClose then still
                // runs stopScan.
                close(PrintException(PrintErrorCode.GATT_ERROR, "BLE 扫描失败（errorCode=$errorCode）"))
            }
        }
        try {
            scanner.startScan(callback)
        } catch (e: SecurityException) {
            close(PrintException(PrintErrorCode.PERMISSION_DENIED, "缺少蓝牙扫描权限", e))
            return@callbackFlow
        }
        // Runs when the collector cancels or the channel is closed, so the scan never outlives its
        // collector.
        awaitClose {
            try {
                scanner.stopScan(callback)
            } catch (_: SecurityException) {
                // 已无权限，忽略
            }
        }
    }

    val isConnected: Boolean get() = _state.value == State.CONNECTED
    val negotiatedMtu: Int get() = mtuSize

    /**
     * 连接设备并定位 AE30 写入特征。成功后状态变为 CONNECTED。
     * 连接过程在 gattMutex 内串行执行；失败时关闭 GATT 并置为 DISCONNECTED。
     */
    suspend fun connect(device: BluetoothDevice, timeoutMs: Long = CONNECT_TIMEOUT_MS) {
        // Checked before the lock so a disposed instance fails at once instead of waiting behind
        // another attempt.
        if (disposed.get()) {
            throw PrintException(PrintErrorCode.GATT_ERROR, "连接已释放")
        }
        val adapter = bluetoothAdapter()
        if (adapter == null || !adapter.isEnabled) {
            throw PrintException(PrintErrorCode.BLUETOOTH_OFF, "蓝牙未开启")
        }
        // The lock covers the whole handshake, which can take up to the connect timeout plus 10 s
        // + 5 s + 5 s (35 s with the default timeout).
        gattMutex.withLock {
            _state.value = State.CONNECTING
            try {
                connectInternal(device, timeoutMs)
                // A link lost during the MTU or notify stage leaves the state DISCONNECTED.
                if (_state.value == State.DISCONNECTED) {
                    throw PrintException(PrintErrorCode.DISCONNECTED, "与打印机的连接已断开")
                }
            } catch (e: Exception) {
                // Clears gatt and both characteristics, so a failed attempt leaves nothing the
                // writer could use.
                closeGattQuietly()
                _state.value = State.DISCONNECTED
                throw e
            }
            // Reached only when every stage returns; the MTU and notify stages never throw, so
            // their failure still yields CONNECTED.
            _state.value = State.CONNECTED
        }
    }

    // 仅在持有 gattMutex 时调用
    private suspend fun connectInternal(device: BluetoothDevice, timeoutMs: Long) {
        // Each attempt builds a new callback, which reads the gate fields when each event arrives
        // and so completes whichever gate the current stage installed; complete on an already
        // completed deferred does nothing.
        val callback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                when (newState) {
                    // A connected event with a non-success status resolves false, which
                    // connectInternal turns into GATT_ERROR.
                    BluetoothProfile.STATE_CONNECTED -> connectGate?.complete(status == BluetoothGatt.GATT_SUCCESS)
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // 意外断开不重连：发出失败信号即可，由用户显式重试
                        connectGate?.complete(false)
                        // Completing every gate wakes whichever stage is waiting, so it fails at
                        // once instead of running out its timeout.
                        servicesGate?.complete(false)
                        mtuGate?.complete(-1)
                        descriptorGate?.complete(false)
                        // 连接存活期间意外断开：通知上层
                        if (!disposed.get() &&
                            (_state.value == State.CONNECTED || _state.value == State.CONNECTING)
                        ) {
                            // Fires only while the link was live or being built, and never after
                            // disconnect() has set disposed.
                            _state.value = State.DISCONNECTED
                            onUnexpectedDisconnect?.invoke()
                        }
                    }
                    else -> Unit
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                servicesGate?.complete(status == BluetoothGatt.GATT_SUCCESS)
            }

            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                // 失败时保留当前 MTU
                if (status == BluetoothGatt.GATT_SUCCESS && mtu > 0) {
                    // Stored before the gate completes, so the stage that resumes already sees the
                    // new size.
                    mtuSize = mtu
                }
                // Completes with the current size either way; for example, if the device grants
                // 185, mtuSize becomes 185 and chunks become min(123, 182) = 123 bytes.
                mtuGate?.complete(mtuSize)
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                descriptorGate?.complete(status == BluetoothGatt.GATT_SUCCESS)
            }

            override fun onCharacteristicWrite(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int,
            ) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // Only failures are recorded; a newer failure overwrites an unread older one,
                    // and the writer clears it when it throws.
                    lastWriteError = status
                }
            }

            override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                value: ByteArray,
            ) {
                // Payloads that Pd01Notification.parse rejects with null are dropped.
                Pd01Notification.parse(value)?.let { _notifications.tryEmit(it) }
            }

            @Deprecated("Deprecated in Java")
            override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
            ) {
                // API < 33 的旧回调；API 33+ 走上面的 value 参数版本
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // The version guard keeps this legacy path to API < 33, so each notification
                    // goes through exactly one of the two overrides.
                    characteristic.value?.let { Pd01Notification.parse(it) }?.let { _notifications.tryEmit(it) }
                }
            }
        }

        // 阶段 1：连接（连接阶段也要受总超时约束）
        val connected = CompletableDeferred<Boolean>().also { connectGate = it }
        // autoConnect is false, so this is a direct attempt bounded by timeoutMs, and TRANSPORT_LE
        // forces an LE link.
        val newGatt = try {
            device.connectGatt(appContext, false, callback, BluetoothDevice.TRANSPORT_LE)
        } catch (e: SecurityException) {
            throw PrintException(PrintErrorCode.PERMISSION_DENIED, "缺少蓝牙连接权限", e)
        } catch (e: IllegalArgumentException) {
            throw PrintException(PrintErrorCode.DEVICE_NOT_FOUND, "设备地址无效", e)
        } ?: throw PrintException(PrintErrorCode.GATT_ERROR, "系统无法创建 GATT 连接")
        // Stored before waiting, so a timeout or failure that reaches the catch in connect can
        // still close this GATT.
        gatt = newGatt
        // A null result means the timeout expired and becomes CONNECT_TIMEOUT; false comes from
        // the callback and becomes GATT_ERROR.
        val connectOk = withTimeoutOrNull(timeoutMs) { connected.await() }
            ?: throw PrintException(PrintErrorCode.CONNECT_TIMEOUT, "连接打印机超时")
        if (!connectOk) {
            throw PrintException(PrintErrorCode.GATT_ERROR, "GATT 连接失败")
        }

        // 阶段 2：服务发现（onServicesDiscovered 与 onMtuChanged 是两次独立回调，不能同时挂起同一 deferred）
        val discovered = CompletableDeferred<Boolean>().also { servicesGate = it }
        // The gate is installed before discoverServices is called, so even an immediate callback
        // finds it.
        val discoveryOk = withTimeoutOrNull(SERVICE_DISCOVERY_TIMEOUT_MS) {
            gatt?.discoverServices()
            discovered.await()
        } ?: throw PrintException(PrintErrorCode.CONNECT_TIMEOUT, "服务发现超时")
        if (!discoveryOk) {
            throw PrintException(PrintErrorCode.SERVICE_NOT_FOUND, "服务发现失败")
        }
        // Looking up characteristics is only valid after discovery succeeded above.
        val service = gatt?.getService(UUID.fromString("0000ae30-0000-1000-8000-00805f9b34fb"))
            ?: throw PrintException(PrintErrorCode.SERVICE_NOT_FOUND, "未找到打印服务（AE30），请确认设备为 PD01 兼容打印机")
        // Either write property is accepted; on API 33+ writes always use WRITE_TYPE_NO_RESPONSE.
        val writeChar = service.getCharacteristic(UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb"))
            ?.takeIf { it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0 }
            ?: throw PrintException(PrintErrorCode.SERVICE_NOT_FOUND, "打印写入特征（AE01）不可用")
        writeCharacteristic = writeChar
        // Optional: a missing or non-notifying AE02 leaves this null, and stage 4 then does
        // nothing.
        notifyCharacteristic = service.getCharacteristic(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"))
            ?.takeIf { it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 }

        // 阶段 3：MTU 协商（失败安全：超时或失败保留当前 MTU）
        val mtuDone = CompletableDeferred<Int>().also { mtuGate = it }
        // The result is ignored; after a timeout or failure the connection continues with the
        // previous mtuSize.
        withTimeoutOrNull(MTU_TIMEOUT_MS) {
            gatt?.requestMtu(REQUEST_MTU)
            mtuDone.await()
        }

        // 阶段 4：启用 AE02 Notify（向 CCC 写入 ENABLE_NOTIFICATION_VALUE）
        enableNotifications(notifyCharacteristic)
    }

    private suspend fun enableNotifications(notify: BluetoothGattCharacteristic?) {
        // Each missing piece returns silently, so printing works without status notifications.
        val g = gatt ?: return
        notify ?: return
        val cccd = notify.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG)) ?: return
        val done = CompletableDeferred<Boolean>().also { descriptorGate = it }
        // The timeout result is ignored; a failed or missing onDescriptorWrite never fails the
        // connection.
        withTimeoutOrNull(DESCRIPTOR_TIMEOUT_MS) {
            try {
                g.setCharacteristicNotification(notify, true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // API 33+ passes the value in the call; older APIs need it set on the
                    // descriptor before writeDescriptor.
                    g.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                } else {
                    @Suppress("DEPRECATION")
                    cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    g.writeDescriptor(cccd)
                }
                // onDescriptorWrite 为异步回调；等待结果以保证 notify 已启用后再发送
                done.await()
            } catch (_: SecurityException) {
                // 启用 notify 失败不阻断打印，仅丢失状态反馈
            }
        }
    }

    /**
     * 内置字节级限流写入。按协商 MTU 分片，每片写入后按 [intervalMs] 休眠。
     *
     * - 每片写入前检查：[shouldAbort] 返回 true 则停止发送；存在异步写错误则抛 WRITE_FAILED；连接断开则抛 DISCONNECTED。
     * - 写入忙时退避重试；持续失败超过 [BUSY_TOTAL_TIMEOUT_MS] 则抛错，以免无限重试。
     *
     * @param shouldAbort 每片写入前调用；返回 true 则停止
     * @param onProgress 每片写入成功后回调当前已发送字节索引（用于进度上报）
     * @return 已发送的字节边界——[onProgress] 收到的最大值
     */
    @SuppressLint("MissingPermission")
    fun writeChunkedBlocking(
        data: ByteArray,
        chunkSizeLimit: Int = MAX_CHUNK_SIZE,
        intervalMs: Long = CHUNK_INTERVAL_MS,
        shouldAbort: () -> Boolean = { false },
        onProgress: (bytesSent: Int) -> Unit = {},
    ): Int {
        // Examples: MTU 23 gives min(123, 20) = 20; MTU 247 gives min(123, 244) = 123; a caller
        // limit of 10 is raised to the 20-byte floor.
        val chunkSize = (kotlin.math.min(chunkSizeLimit, mtuSize - 3)).coerceAtLeast(MIN_CHUNK_SIZE)
        var offset = 0
        while (offset < data.size) {
            // Abort leaves the loop without throwing, and the return value is then the boundary
            // sent so far.
            if (shouldAbort()) break
            // 每片前检查异步写错误，提前失败避免长时间无意义写入
            lastWriteError?.let { status ->
                lastWriteError = null
                throw PrintException(PrintErrorCode.WRITE_FAILED, "蓝牙写入失败（status=$status）")
            }
            // 写前检测：连接已断开则立即终止
            if (!isConnected) {
                throw PrintException(PrintErrorCode.DISCONNECTED, "与打印机的连接已断开")
            }
            val end = kotlin.math.min(offset + chunkSize, data.size)
            // A fresh copy per chunk, because the legacy path stores the array on the shared
            // characteristic.
            val chunk = data.copyOfRange(offset, end)
            writeOnce(chunk, shouldAbort)
            // Reports the cumulative end offset, not the chunk length.
            onProgress(end)
            // There is no pause after the final chunk.
            if (end < data.size) {
                try {
                    Thread.sleep(intervalMs)
                } catch (e: InterruptedException) {
                    // 休眠中断——改为应用层异常并恢复中断标志
                    Thread.currentThread().interrupt()
                    throw PrintException(
                        PrintErrorCode.CANCELLED_DURING_SEND,
                        "发送已中止，可能产生部分打印", e,
                    )
                }
            }
            offset = end
        }
        // 末片之后再检查一次异步写错误，避免遗留到下一次发送
        lastWriteError?.let { status ->
            lastWriteError = null
            throw PrintException(PrintErrorCode.WRITE_FAILED, "蓝牙写入失败（status=$status）")
        }
        // Equals data.size when all data was sent; empty data returns 0 without touching the GATT.
        return offset
    }

    @SuppressLint("MissingPermission")
    private fun writeOnce(chunk: ByteArray, shouldAbort: () -> Boolean) {
        // gatt is null after disconnect or a failed connect.
        val g = gatt ?: throw PrintException(PrintErrorCode.DISCONNECTED, "连接已断开")
        val ch = writeCharacteristic ?: throw PrintException(PrintErrorCode.SERVICE_NOT_FOUND, "写入特征不可用")
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                writeOnceModern(g, ch, chunk, shouldAbort)
            } else {
                writeOnceLegacy(g, ch, chunk, shouldAbort)
            }
        } catch (e: SecurityException) {
            throw PrintException(PrintErrorCode.PERMISSION_DENIED, "缺少蓝牙连接权限", e)
        }
    }

    @SuppressLint("MissingPermission")
    private fun writeOnceModern(
        g: BluetoothGatt,
        ch: BluetoothGattCharacteristic,
        chunk: ByteArray,
        shouldAbort: () -> Boolean,
    ) {
        var backoffMs = BUSY_BACKOFF_INITIAL_MS
        var waitedMs = 0L
        while (true) {
            // SUCCESS only means the write was queued; delivery failures arrive later through
            // onCharacteristicWrite as lastWriteError.
            val status = g.writeCharacteristic(ch, chunk, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
            when (status) {
                BluetoothStatusCodes.SUCCESS -> return
                // Sleeps run 15, 30, 60, then 120 ms each, so the 15 s limit is passed after 128
                // sleeps (about 15.1 s waited), and the next check throws.
                BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY -> {
                    ensureBusyRetryAllowed(waitedMs, shouldAbort)
                    sleepBackoff(backoffMs)
                    waitedMs += backoffMs
                    backoffMs = (backoffMs * 2).coerceAtMost(BUSY_BACKOFF_MAX_MS)
                }
                else -> throw PrintException(PrintErrorCode.WRITE_FAILED, "蓝牙写入失败（status=$status）")
            }
        }
    }

    // API < 33：旧写入路径
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun writeOnceLegacy(
        g: BluetoothGatt,
        ch: BluetoothGattCharacteristic,
        chunk: ByteArray,
        shouldAbort: () -> Boolean,
    ) {
        var backoffMs = BUSY_BACKOFF_INITIAL_MS
        var waitedMs = 0L
        while (true) {
            // A false result is treated like busy and retried with the same backoff, because this
            // API gives no status code.
            ch.value = chunk
            val ok = g.writeCharacteristic(ch)
            if (ok) return
            ensureBusyRetryAllowed(waitedMs, shouldAbort)
            sleepBackoff(backoffMs)
            waitedMs += backoffMs
            backoffMs = (backoffMs * 2).coerceAtMost(BUSY_BACKOFF_MAX_MS)
        }
    }

    // BUSY 重试守卫：在宽松等待窗口内不抛错，但持续失败超过 BUSY_TOTAL_TIMEOUT_MS 则抛错
    private fun ensureBusyRetryAllowed(waitedMs: Long, shouldAbort: () -> Boolean) {
        // Abort is checked before connection and timeout, so a user cancel is reported as a cancel
        // even when the link has also dropped.
        if (shouldAbort()) {
            throw PrintException(PrintErrorCode.CANCELLED_DURING_SEND, "发送已中止，可能产生部分打印")
        }
        if (!isConnected) {
            throw PrintException(PrintErrorCode.DISCONNECTED, "与打印机的连接已断开")
        }
        if (waitedMs >= BUSY_TOTAL_TIMEOUT_MS) {
            throw PrintException(
                PrintErrorCode.WRITE_FAILED,
                "打印机长时间未接收数据（可能缺纸、卡纸或过热保护），请检查打印机后重试",
            )
        }
    }

    /**
     * Shared by both write paths; converting the interrupt keeps callers on PrintException while
     * leaving the thread's interrupt flag set.
     */
    private fun sleepBackoff(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (e: InterruptedException) {
            // 退避中断改为应用层异常，并恢复中断标志
            Thread.currentThread().interrupt()
            throw PrintException(
                PrintErrorCode.CANCELLED_DURING_SEND,
                "发送已中止，可能产生部分打印", e,
            )
        }
    }

    /** 释放连接。之后不再触发 [onUnexpectedDisconnect]。 */
    fun disconnect() {
        // Set before closing, so a disconnect callback raised by the close does not invoke
        // onUnexpectedDisconnect.
        disposed.set(true)
        closeGattQuietly()
        _state.value = State.DISCONNECTED
    }

    /**
     * GATT 连接意外丢失（连接存活期间）的回调。
     * disposed=true 后不再触发。
     */
    var onUnexpectedDisconnect: (() -> Unit)? = null

    @SuppressLint("MissingPermission")
    private fun closeGattQuietly() {
        try {
            // Exceptions are swallowed so the fields below are always cleared, even when the
            // permission is missing or the GATT is already closed.
            gatt?.disconnect()
            gatt?.close()
        } catch (_: SecurityException) {
        } catch (_: IllegalStateException) {
        }
        gatt = null
        writeCharacteristic = null
        notifyCharacteristic = null
    }

    /**
     * Returns null when Bluetooth is absent; connect and scan turn that into BLUETOOTH_OFF.
     */
    private fun bluetoothAdapter(): BluetoothAdapter? =
        (appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    companion object {
        /**
         * Bounds only stage 1; the later stages have their own timeouts below.
         */
        private const val CONNECT_TIMEOUT_MS = 15_000L
        private const val SERVICE_DISCOVERY_TIMEOUT_MS = 10_000L
        private const val MTU_TIMEOUT_MS = 5_000L
        private const val DESCRIPTOR_TIMEOUT_MS = 5_000L
        /**
         * The largest ATT MTU commonly allowed; after the 3-byte ATT header it would allow
         * 244-byte chunks, but MAX_CHUNK_SIZE caps them at 123.
         */
        private const val REQUEST_MTU = 247
        private const val DEFAULT_MTU = 23
        private const val CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb"

        /** 内部缓冲耗尽退避：起始值与上限 */
        private const val BUSY_BACKOFF_INITIAL_MS = 15L
        /**
         * With the initial value of 15, doubling reaches this cap after three busy retries.
         */
        private const val BUSY_BACKOFF_MAX_MS = 120L

        /**
         * 持续耗尽缓冲（缺纸/卡纸/过热等 BUSY）的总等待上限。
         *
         * 超过后才抛错——避免无限重试被用户误判为应用卡死。
         */
        private const val BUSY_TOTAL_TIMEOUT_MS = 15_000L

        /** 单片最大字节数 */
        const val MAX_CHUNK_SIZE = 123

        /** 最小切片（兜底，避免 mtu - 3 过小） */
        const val MIN_CHUNK_SIZE = 20

        /** 切片间基础间隔 10ms */
        const val CHUNK_INTERVAL_MS = 10L
    }
}
