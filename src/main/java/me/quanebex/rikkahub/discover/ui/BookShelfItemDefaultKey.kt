package me.quanebex.rikkahub.discover.ui

// Default key selector: always yields null for every item.
object BookShelfItemDefaultKey : (Any?) -> Void? {
    /**
     * A null key makes the lazy grid key each item by position.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
