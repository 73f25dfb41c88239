/*
 * Identifies a memory being edited. Its content is never null and its type is optional.
 */
package me.quanebex.rikkahub.ui.components.chat

internal data class MemoryEditTarget(
    val id: Int,
    val content: String,
    val memoryType: Int? = null,
)
