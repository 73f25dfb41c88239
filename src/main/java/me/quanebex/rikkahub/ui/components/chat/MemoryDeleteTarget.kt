/*
 * Identifies a memory picked for deletion. Its content may be null and its type is optional.
 */
package me.quanebex.rikkahub.ui.components.chat

internal data class MemoryDeleteTarget(
    val id: Int,
    val content: String?,
    val memoryType: Int? = null,
)
