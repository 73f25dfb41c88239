/*
 * Sealed, so a when over it can cover all four image-context cases without an else branch.
 */
package me.quanebex.rikkahub.ui.pages.discover

sealed class CommentImageContext {

    data class SendImages(
        val imagePaths: List<String>,
    ) : CommentImageContext()

    data object UseOcrText : CommentImageContext()

    data object NoImages : CommentImageContext()

    /**
     * Holds only a count, not the paths.
     */
    data class Blocked(
        val unparsedCount: Int,
    ) : CommentImageContext()
}
