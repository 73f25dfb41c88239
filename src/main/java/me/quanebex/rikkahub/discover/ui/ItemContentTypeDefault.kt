package me.quanebex.rikkahub.discover.ui

// Default per-item lookup for the history list: always yields null.
object ItemContentTypeDefault : Function1<Any?, Nothing?> {
    /**
     * Ignores the item entirely; every input, null included, maps to null.
     */
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
