package me.quanebex.rikkahub.discover.ui

// Maps a history list index to the key of the item at that index.
class ItemKeyLookup2(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override operator fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
