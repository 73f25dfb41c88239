/*
 * Saves each new bitmap under the given diary id and returns one DiaryImage per bitmap, in input
 * order; empty input gives an empty list.
 */
package me.quanebex.rikkahub.ui.pages.discover

import android.graphics.Bitmap

import kotlin.uuid.Uuid

import me.quanebex.rikkahub.core.data.db.entity.DiaryImage
import me.quanebex.rikkahub.utils.DiaryImageUtil

internal class DiaryVMNewImagesLambda(
    private val newImageBitmaps: List<Bitmap>,
    private val vm: DiaryVM,
    private val diaryId: String,
) {
    suspend fun invoke(): List<DiaryImage> {
        val newImages = ArrayList<DiaryImage>(newImageBitmaps.size)
        for (bitmap in newImageBitmaps) {
            // A fresh random UUID per image keeps ids distinct even when the same bitmap appears
            // twice.
            val id = Uuid.random().toString()
            val localPath = DiaryImageUtil.saveDiaryImage(vm.app, diaryId, id, bitmap)
            newImages.add(DiaryImage(id, localPath))
        }
        return newImages
    }
}
