/*
 * Serializable set of supported printer protocols, each with a label for display.
 */
package me.quanebex.rikkahub.data.print

import kotlinx.serialization.Serializable

@Serializable
enum class PrinterProtocol(
    val displayName: String,
) {
    PD01("PD01 热敏打印机"),
}
