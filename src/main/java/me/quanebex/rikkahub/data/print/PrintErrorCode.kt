/*
 * Lists the failure kinds a PrintException carries; humanizePrintError maps each constant to
 * user-facing text.
 */
package me.quanebex.rikkahub.data.print

/**
 * 打印相关错误的明确分类.
 */
enum class PrintErrorCode {
    NOT_CONFIGURED,
    BLUETOOTH_OFF,
    PERMISSION_DENIED,
    DEVICE_NOT_FOUND,
    CONNECT_TIMEOUT,
    GATT_ERROR,
    SERVICE_NOT_FOUND,
    INIT_FAILED,
    WRITE_FAILED,
    DISCONNECTED,
    EMPTY_CONTENT,
    RENDER_FAILED,
    CANCELLED_DURING_SEND,
}
