package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable
import me.quanebex.rikkahub.core.data.model.Avatar

/**
 * How the app shows things, and who the user is in chats. Settings holds the global one; each
 * assistant's uiSettings may change the chat look for that assistant.
 */
@Serializable
data class DisplaySetting(
    val userNickname: String = "",
    val userAvatar: Avatar = Avatar.Dummy,
    val userEmail: String = "",
    val enableUIHaptics: Boolean = true,
    /** Chat as in a messenger: short replies sent as separate bubbles, after a pause. */
    val wechatMode: Boolean = false,
    /** Scale of the chat text against the theme's size. */
    val fontSizeRatio: Float = 1f,
    /** Colours for marked-up text in role-play replies. */
    val rpStyleRules: List<RpStyleRule> = emptyList(),
)
