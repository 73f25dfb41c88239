/*
 * Saved printer settings; the defaults describe an unconfigured PD01 device with auto print turned
 * off.
 */
package me.quanebex.rikkahub.data.print

import kotlinx.serialization.Serializable

@Serializable
data class PrinterDeviceConfig(
    val address: String = "",
    val name: String = "",
    val protocol: PrinterProtocol = PrinterProtocol.PD01,
    val autoPrint: Boolean = false,
    val energyPercent: Int = 55,
) {
    /**
     * Only a nonblank address counts as configured.
     */
    val isConfigured: Boolean get() = address.isNotBlank()
}
