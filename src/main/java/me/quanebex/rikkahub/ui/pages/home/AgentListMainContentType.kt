package me.quanebex.rikkahub.ui.pages.home

import me.quanebex.rikkahub.core.data.model.Assistant

class AgentListMainContentType(
    private val filteredAgents: List<Assistant>
) : (Int) -> Any? {
    /**
     * An index outside filteredAgents throws here, as in key lookup.
     */
    override fun invoke(index: Int): Any? {
        // No content type; the item is only looked up.
        filteredAgents[index]
        return null
    }
}
