/*
 * Declares a closed set of four pill position values, with no behavior of their own.
 */
package me.quanebex.rikkahub.ui.components.chat

enum class PillPosition { SINGLE, FIRST, MIDDLE, LAST }
