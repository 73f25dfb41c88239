/*
 * Stateless singleton, so every use shares one instance.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

// Default per-item selector for lazy lists: always yields no value.
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
