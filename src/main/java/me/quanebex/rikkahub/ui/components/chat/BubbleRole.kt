/*
 * Enum of three bubble roles: USER, ASSISTANT and ACTIVITY, with no other fields or behavior.
 */
package me.quanebex.rikkahub.ui.components.chat

enum class BubbleRole { USER, ASSISTANT, ACTIVITY }
