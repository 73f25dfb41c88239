/*
 * Bundles episode filters, sort order and paging as plain data; filters default to null, paging to
 * page 0 of size 20.
 */
package me.quanebex.rikkahub.data.radio

data class EpisodeQuery(
    val channelId: String? = null,
    val creatorAgentIds: List<String>? = null,
    val status: String? = null,
    val titleQuery: String? = null,
    val sortBy: EpisodeSort = EpisodeSort.CREATED_DESC,
    val page: Int = 0,
    val pageSize: Int = 20,
)
