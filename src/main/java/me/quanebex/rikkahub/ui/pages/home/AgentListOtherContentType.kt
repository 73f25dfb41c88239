package me.quanebex.rikkahub.ui.pages.home

import me.quanebex.rikkahub.core.data.model.Assistant

class AgentListOtherContentType(
    private val otherAgents: List<Assistant>
) : (Int) -> Any? {
    /**
     * An index outside otherAgents throws here, as in key lookup.
     */
    override fun invoke(index: Int): Any? {
        // No content type; the item is only looked up.
        otherAgents[index]
        return null
    }
}
