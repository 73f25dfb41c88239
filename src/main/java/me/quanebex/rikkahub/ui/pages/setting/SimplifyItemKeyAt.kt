/*
 * Turns a per-item key function into the index lookup the batch list takes.
 */
package me.quanebex.rikkahub.ui.pages.setting

// Resolves the lazy list key for the batch result at a given index.
class SimplifyItemKeyAt(
	private val key: (Any?) -> Any,
	private val items: List<Any?>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		return key(items[index])
	}
}
