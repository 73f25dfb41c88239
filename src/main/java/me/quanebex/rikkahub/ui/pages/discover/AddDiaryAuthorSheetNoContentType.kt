/*
 * A content-type function that returns null for every item, whatever its value.
 */
package me.quanebex.rikkahub.ui.pages.discover

class AddDiaryAuthorSheetNoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
