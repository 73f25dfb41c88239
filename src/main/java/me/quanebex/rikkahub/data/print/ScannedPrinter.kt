package me.quanebex.rikkahub.data.print

/** 扫描到的打印机。 */
data class ScannedPrinter(
    val address: String,
    val name: String,
    val rssi: Int,       // 信号强度
    val isLikelyPrinter: Boolean,
)
