/*
 * Turns a PrintException into the text shown to the user by choosing a message for its error code
 * and appending the exception's own message.
 */
package me.quanebex.rikkahub.data.print

/**
 * 把结构化 PrintException 转成对用户可读的短中文.
 */
fun humanizePrintError(error: PrintException): String {
    // The exception message is used only when it is non-null and not blank.
    val detail = error.message?.takeIf { it.isNotBlank() }?.let { "" + it } ?: ""
    // This when has no else branch and covers every constant, so adding a PrintErrorCode requires
    // a new branch here.
    return when (error.errorCode) {
        PrintErrorCode.NOT_CONFIGURED -> "" + detail
        PrintErrorCode.BLUETOOTH_OFF -> "蓝牙未开启，请打开蓝牙后重试$detail"
        PrintErrorCode.PERMISSION_DENIED -> "" + detail
        PrintErrorCode.DEVICE_NOT_FOUND -> "未找到打印机，请确认打印机已开机且靠近手机，或重新扫描添加$detail"
        PrintErrorCode.CONNECT_TIMEOUT -> "连接打印机超时，请确认打印机已唤醒并靠近手机后重试$detail"
        PrintErrorCode.GATT_ERROR -> "" + detail
        PrintErrorCode.SERVICE_NOT_FOUND -> "打印机协议服务不可用，请确认设备为 PD01 兼容打印机$detail"
        PrintErrorCode.INIT_FAILED -> "" + detail
        PrintErrorCode.WRITE_FAILED -> "" + detail
        PrintErrorCode.DISCONNECTED -> "与打印机的连接已断开$detail"
        PrintErrorCode.EMPTY_CONTENT -> "打印内容为空$detail"
        PrintErrorCode.RENDER_FAILED -> "" + detail
        PrintErrorCode.CANCELLED_DURING_SEND -> "打印已中止，可能产生部分出纸$detail"
    }
}
