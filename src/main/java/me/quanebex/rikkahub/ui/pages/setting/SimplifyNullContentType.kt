/*
 * Always returns null, so every batch result row shares one type.
 */
package me.quanebex.rikkahub.ui.pages.setting

// Default content type for the batch result list: no item declares one.
object SimplifyNullContentType : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
