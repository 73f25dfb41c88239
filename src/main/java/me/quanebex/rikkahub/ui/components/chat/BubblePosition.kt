/*
 * Enum of four bubble positions: SINGLE alone, otherwise FIRST, MIDDLE or LAST in a sequence.
 */
package me.quanebex.rikkahub.ui.components.chat

enum class BubblePosition {
    SINGLE, FIRST, MIDDLE, LAST
}
