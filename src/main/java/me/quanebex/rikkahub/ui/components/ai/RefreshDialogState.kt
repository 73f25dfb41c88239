package me.quanebex.rikkahub.ui.components.ai

/** The steps of the context refresh dialog: asked, running, done, failed. */
enum class RefreshDialogState { CONFIRM, LOADING, SUCCESS, ERROR }
