package me.quanebex.rikkahub.data.ai.tools

import kotlin.uuid.Uuid
import me.quanebex.rikkahub.service.media.MediaPlaybackController

/**
 * 电台底层工具执行上下文。
 *
 * 它除了助手基础信息外，还携带媒体播放控制器、来源回合与对话标识。
 */
data class RadioToolContext(
    val assistantId: Uuid,
    val assistantProviderId: Uuid?,
    val assistantVoiceSettingJson: String?,
    val mediaPlaybackController: MediaPlaybackController? = null,
    val conversationId: Uuid? = null,
    val sourceTurnId: String? = null,
)
