/*
 * Builds the adapter for a protocol and converts the energy percentage into the PD01 energy value.
 */
package me.quanebex.rikkahub.data.print

object PrinterAdapterFactory {
    fun create(
        protocol: PrinterProtocol,
        energyPercent: Int = 55,
    ): PrinterAdapter {
        // This when is exhaustive, so adding a protocol value fails compilation until it is mapped
        // here.
        return when (protocol) {
            PrinterProtocol.PD01 -> Pd01PrinterAdapter(
                energy = Pd01Protocol.energyFromPercent(energyPercent),
            )
        }
    }
}
