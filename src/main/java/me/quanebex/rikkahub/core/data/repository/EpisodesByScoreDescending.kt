/*
 * Orders episode-score pairs by score from highest to lowest; equal scores compare as 0, so a
 * stable sort keeps their order.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatEpisodeEntity

class EpisodesByScoreDescending<T> : Comparator<Pair<ChatEpisodeEntity, Float>> {
    override fun compare(
        a: Pair<ChatEpisodeEntity, Float>,
        b: Pair<ChatEpisodeEntity, Float>,
    ): Int = compareValues(b.second, a.second)
}
