/*
 * Groups constant string keys, one for each assistant detail sub-page; as compile-time constants,
 * their values are inlined wherever they are used.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

object AssistantDetailRoutes {
    const val HOME = "home"
    const val PROFILE = "profile"
    const val MODEL = "model"
    const val PROMPTS = "prompts"
    const val TOOLS = "tools"
    const val UI = "ui"
    const val ADVANCED = "advanced"
    const val MEMORY = "memory"
    const val IMPORT = "import"
    const val LOREBOOKS = "lorebooks"
    const val CONTEXT_MANAGEMENT = "context_management"
    const val EXTENDED_EDIT = "extended_edit"
}
