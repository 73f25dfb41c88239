package me.quanebex.rikkahub.ui.pages.assistant.detail

import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

/** Maps an item index to the key computed by [key] for the `AgentTaskEntity` at that index. */
class AgentTaskItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<AgentTaskEntity>,
) : Function1<Int, Any?> {
    /**
     * [key] receives the entity, not the index; an index outside items throws.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
