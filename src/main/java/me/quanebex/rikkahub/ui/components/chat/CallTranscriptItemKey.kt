/*
 * Adapts a per-entry key function to the index-based key lambda that a lazy list expects.
 */
package me.quanebex.rikkahub.ui.components.chat

internal class CallTranscriptItemKey(
    private val key: (CallTranscriptEntry) -> Any,
    private val items: List<CallTranscriptEntry>,
) : (Int) -> Any {
    /**
     * This indexes straight into items, so index must be below items.size or the call throws.
     */
    override fun invoke(index: Int): Any {
        return key(
            items[index]
        )
    }
}
