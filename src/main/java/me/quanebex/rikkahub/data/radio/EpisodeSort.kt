/*
 * Lists the sort orders an EpisodeQuery can request; it defaults to CREATED_DESC.
 */
package me.quanebex.rikkahub.data.radio

enum class EpisodeSort {
    CREATED_DESC,
    CREATED_ASC,
    PUBLISHED_DESC,
    TITLE_ASC,
}
