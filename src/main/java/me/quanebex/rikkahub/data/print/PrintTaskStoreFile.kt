/*
 * Serializable wrapper that holds the list of stored print task records.
 */
package me.quanebex.rikkahub.data.print

import kotlinx.serialization.Serializable

@Serializable
data class PrintTaskStoreFile(
    val tasks: List<PrintTaskRecord>,
)
