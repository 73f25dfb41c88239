/*
 * Holds one print task's status, timestamps, device, row progress and error details as one record.
 */
package me.quanebex.rikkahub.data.print

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from encoded data and decode to null or zero.
 */
@Serializable
data class PrintTaskRecord(
    val taskId: String,
    val title: String,
    val status: PrintTaskStatus,
    val createdAt: Long,
    val updatedAt: Long,
    val deviceName: String? = null,
    val rowCount: Int = 0,
    val sentRows: Int = 0,
    val errorCode: PrintErrorCode? = null,
    val errorMessage: String? = null,
    val content: String? = null,
)
