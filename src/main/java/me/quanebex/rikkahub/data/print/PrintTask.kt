/*
 * Holds one print task's record, its optional preview file and whether cancellation was requested.
 */
package me.quanebex.rikkahub.data.print

import java.io.File

data class PrintTask(
    val record: PrintTaskRecord,
    val previewFile: File? = null,
    val cancelRequested: Boolean = false,
)
