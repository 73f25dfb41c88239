/*
 * Adapts a per-entry content-type function to the index-based lambda that a lazy list expects.
 */
package me.quanebex.rikkahub.ui.components.chat

internal class CallTranscriptItemContentType(
    private val contentType: (CallTranscriptEntry) -> Any?,
    private val items: List<CallTranscriptEntry>,
) : (Int) -> Any? {
    /**
     * Unlike the key adapter, this result may be null.
     */
    override fun invoke(index: Int): Any? {
        return contentType(
            items[index]
        )
    }
}
