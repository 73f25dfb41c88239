package me.quanebex.rikkahub.data.print

/**
 * 打印流水线错误, 携带 errorCode 供界面决定文案.
 */
class PrintException(
    val errorCode: PrintErrorCode,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
