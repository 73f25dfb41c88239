/*
 * A key function that returns null for every item it receives.
 */
package me.quanebex.rikkahub.discover.ui

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
