package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 内容体
 */
@Serializable
data class DoubaoContent(
    val text: String? = null,                    // 对话的文字形式
    @SerialName("tts_content") val ttsContent: String? = null     // 对话的语音形式
)
