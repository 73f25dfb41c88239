/*
 * Writes each bitmap to storage via DiaryImageUtil and returns one DiaryImage per bitmap, in input
 * order.
 */
package me.quanebex.rikkahub.ui.pages.discover

import android.graphics.Bitmap
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.core.data.db.entity.DiaryImage
import me.quanebex.rikkahub.utils.DiaryImageUtil

internal suspend fun DiaryVM.saveDiaryImages(
    imageBitmaps: List<Bitmap>,
    diaryId: String
): List<DiaryImage> {
    val savedImages = mutableListOf<DiaryImage>()
    for (bitmap in imageBitmaps) {
        // A fresh random id for each bitmap keeps images saved under the same diaryId apart. Empty
        // input returns an empty list.
        val imageId = Uuid.random().toString()
        val imagePath = DiaryImageUtil.saveDiaryImage(app, diaryId, imageId, bitmap)
        savedImages.add(DiaryImage(imageId, imagePath))
    }
    return savedImages
}
