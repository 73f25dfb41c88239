package me.quanebex.rikkahub.ui.pages.assistant.detail

/** Default item key: returns no key for any item. */
object AgentTaskItemNoKey : (Any?) -> Any? {
    /**
     * Null for every item, so no item gets a key of its own.
     */
    override fun invoke(item: Any?): Any? = null
}
