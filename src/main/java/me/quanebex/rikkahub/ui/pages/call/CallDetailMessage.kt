/*
 * One message of the call detail page: what happened, and the saved file's path when a recording
 * was exported.
 */
package me.quanebex.rikkahub.ui.pages.call

data class CallDetailMessage(
    val text: String,
    val path: String? = null,
)
