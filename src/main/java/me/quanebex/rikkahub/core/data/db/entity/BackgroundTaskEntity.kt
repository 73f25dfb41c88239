/*
 * Holds one background task as a serializable record: what to run (type, reference key, JSON
 * payload), its status, result or error, callback bookkeeping, timestamps with a deadline, retry
 * count, and an execution lease with optional progress JSON.
 */
package me.quanebex.rikkahub.core.data.db.entity

import kotlinx.serialization.Serializable

/**
 * Only id, taskType, refKey, payloadJson, createdAt and deadlineAt must be supplied; any other
 * field left out starts as QUEUED status, NONE callback state, notify_agent policy, zero counts
 * and null.
 */
@Serializable
data class BackgroundTaskEntity(
    val id: String,
    val taskType: String,
    val refKey: String,
    val status: String = "QUEUED",
    val payloadJson: String,
    val resultJson: String? = null,
    val errorMessage: String? = null,
    val agentId: String? = null,
    val conversationId: String? = null,
    val sourceTurnId: String? = null,
    val completionPolicy: String = "notify_agent",
    val callbackState: String = "NONE",
    val callbackClaimedAt: Long? = null,
    val callbackAttemptCount: Int = 0,
    val callbackLastError: String? = null,
    val createdAt: Long,
    val startedAt: Long? = null,
    val completedAt: Long? = null,
    val deadlineAt: Long,
    val retryCount: Int = 0,
    val executionId: String? = null,
    val leaseExpiresAt: Long? = null,
    val progressJson: String? = null,
)
