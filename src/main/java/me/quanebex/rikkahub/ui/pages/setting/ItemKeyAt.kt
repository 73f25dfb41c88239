/*
 * Adapts a per-item key function to the index-based key lookup that lazy lists take.
 */
package me.quanebex.rikkahub.ui.pages.setting

// Resolves the lazy list key for the item at a given index.
class ItemKeyAt(
	private val key: (Any?) -> Any,
	private val items: List<Any?>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		return key(items[index])
	}
}
