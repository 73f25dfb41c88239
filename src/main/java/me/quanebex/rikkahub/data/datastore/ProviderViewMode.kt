/*
 * Serializable enum with two values, LIST and GRID, selecting a layout.
 */
package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

@Serializable
enum class ProviderViewMode {
    LIST,
    GRID,
}
