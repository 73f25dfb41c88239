/*
 * Serializable image record holding a file path plus OCR state; a new image starts PENDING, with
 * no result or error.
 */
package me.quanebex.rikkahub.core.data.db.entity

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

@Serializable
data class DiaryImage(
  val id: String = Uuid.random().toString(),
  val imagePath: String,
  val ocrStatus: OcrStatus = OcrStatus.PENDING,
  val ocrResult: String? = null,
  val ocrError: String? = null,
)
