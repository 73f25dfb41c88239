/*
 * Contract for one printer protocol: check a connection, then print markdown while reporting row
 * progress.
 */
package me.quanebex.rikkahub.data.print

interface PrinterAdapter {
    val protocol: PrinterProtocol

    fun verify(connection: PrinterConnection)

    /**
     * By default shouldAbort never requests a stop and progress reports are dropped.
     */
    fun print(
        connection: PrinterConnection,
        markdown: String,
        shouldAbort: () -> Boolean = { false },
        onRowsSent: (sentRows: Int, totalRows: Int) -> Unit = { _, _ -> },
    ): PrintOutcome
}
