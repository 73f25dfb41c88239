/*
 * Serializable enum naming where a message came from.
 */
package me.quanebex.ai.ui

import kotlinx.serialization.Serializable

/**
 * 消息来源标识.
 *
 * - [NORMAL]: 普通消息
 * - [DIARY_COMMENT]: 日记评论产生的消息
 * - [AGENT_TASK]: agent 任务产生的消息
 */
@Serializable
enum class MessageSource {
    NORMAL,
    DIARY_COMMENT,
    AGENT_TASK,
    /**
     * Constants encode by name, so renaming one breaks decoding of earlier encoded values.
     */
    CALL,
    CALL_STATE,
    CALL_REQUEST,
}
