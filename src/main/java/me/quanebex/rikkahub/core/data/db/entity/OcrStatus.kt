package me.quanebex.rikkahub.core.data.db.entity

import kotlinx.serialization.Serializable

/**
 * Where the text recognition of a diary image stands.
 */
@Serializable
enum class OcrStatus {
    PENDING,
    COMPLETED,
    FAILED,
}
