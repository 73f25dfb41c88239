package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

/** Maps an item index to the content type computed by [contentType] for the `AgentTaskEntity` at that index. */
class AgentTaskItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<AgentTaskEntity>,
) : Function1<Int, Any?> {
    /**
     * [contentType] receives the entity itself, never the index; an index outside items throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
