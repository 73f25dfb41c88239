/*
 * Gives every transcript row the same null content type, so Compose can reuse any row's layout for
 * any other row.
 */
package me.quanebex.rikkahub.ui.components.chat

// Default content type for transcript items: always null.
internal object CallTranscriptNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
