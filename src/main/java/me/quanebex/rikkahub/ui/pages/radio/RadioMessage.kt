/*
 * Text message for the radio screens, flagged when it reports an error.
 */
package me.quanebex.rikkahub.ui.pages.radio

data class RadioMessage(
    val text: String,
    val isError: Boolean = false,
)
