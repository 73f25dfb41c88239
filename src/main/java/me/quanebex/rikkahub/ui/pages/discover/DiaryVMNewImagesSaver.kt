/*
 * Saves each new bitmap as an image file for the given diary and returns one DiaryImage record per
 * bitmap, in the same order as the input.
 */
package me.quanebex.rikkahub.ui.pages.discover

import android.graphics.Bitmap
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.core.data.db.entity.DiaryImage
import me.quanebex.rikkahub.utils.DiaryImageUtil

internal class DiaryVMNewImagesSaver(
    private val newImageBitmaps: List<Bitmap>,
    private val vm: DiaryVM,
    private val diaryId: String,
) {
    @OptIn(ExperimentalUuidApi::class)
    suspend operator fun invoke(scope: CoroutineScope): List<DiaryImage> =
        newImageBitmaps.map { bitmap ->
            val imgId = Uuid.random().toString()
            // Each bitmap gets a fresh random UUID, so two identical bitmaps still produce
            // separate files and records.
            val filename = DiaryImageUtil.saveDiaryImage(vm.app, diaryId, imgId, bitmap)
            DiaryImage(imgId, filename)
        }
}
