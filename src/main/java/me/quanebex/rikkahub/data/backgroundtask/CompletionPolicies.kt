/*
 * Defines the fixed set of completion-policy strings and a validator that accepts null or a member
 * of that set.
 */
package me.quanebex.rikkahub.data.backgroundtask

/**
 * Canonical completion policy values, so callers and validation share one vocabulary
 * instead of scattering string literals.
 */
object CompletionPolicies {
    /** Notify the user. */
    const val NOTIFY_USER = "notify_user"

    /** Notify the producing agent. */
    const val NOTIFY_AGENT = "notify_agent"

    /** Continue the producing workflow. */
    const val CONTINUE_WORKFLOW = "continue_workflow"

    /**
     * The membership test is exact and case-sensitive, so "Notify_User" is rejected.
     */
    val ALL: Set<String> = setOf(NOTIFY_USER, NOTIFY_AGENT, CONTINUE_WORKFLOW)

    /** Accept non-null values only if they are a known policy; null is always accepted. */
    fun isValid(value: String?): Boolean = value == null || value in ALL
}
