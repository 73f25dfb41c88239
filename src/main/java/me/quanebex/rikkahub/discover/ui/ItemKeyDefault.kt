package me.quanebex.rikkahub.discover.ui

// Default per-item lookup for the ranking list: always yields null.
object ItemKeyDefault : Function1<Any?, Nothing?> {
    /**
     * Ignores the item entirely; every input, null included, maps to null.
     */
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
