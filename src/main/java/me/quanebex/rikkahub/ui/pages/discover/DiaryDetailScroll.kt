package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.core.data.db.entity.DiaryCommentEntity

/**
 * Scrolls to item 1 when there is a reply target or at least one comment.
 * Scroll failures are swallowed.
 */
internal suspend fun CoroutineScope.scrollToLatestComment(
    replyingToState: State<DiaryCommentEntity?>,
    commentsState: State<List<DiaryCommentEntity>>,
    listState: LazyListState,
) {
    // Each state is read once, so the check uses a single snapshot.
    val replyingTo = replyingToState.value
    val comments = commentsState.value

    // With no reply target and no comments, there is nothing to scroll to.
    if (replyingTo == null && comments.isEmpty()) return
    runCatching { listState.animateScrollToItem(1) }
}
