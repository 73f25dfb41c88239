/*
 * A suspending predicate: true for counts above zero, false otherwise.
 */
package me.quanebex.rikkahub.ui.components.chat

internal val isPositiveCount: suspend (Int) -> Boolean = { it > 0 }
