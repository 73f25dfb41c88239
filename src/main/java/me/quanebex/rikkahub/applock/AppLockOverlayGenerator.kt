/*
 * Renders a 1080x1920 image with a green background, an optional emoji and a centered,
 * word-wrapped message, then saves it as WebP in internal storage and returns its absolute path.
 * The typeface is loaded once and cached for later calls. Any exception while drawing or writing
 * is logged and yields null. Files are named after the sanitized package name, so generating again
 * for the same package overwrites the earlier image.
 */
package me.quanebex.rikkahub.applock

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import java.io.File
import java.io.FileOutputStream

object AppLockOverlayGenerator {
    private const val BASE_WIDTH = 1080
    private const val BASE_HEIGHT = 1920
    @Volatile
    private var cachedTypeface: Typeface? = null

    private fun loadTypeface(context: Context): Typeface {
        // Falls back to the default typeface when the asset can't be loaded, and caches either
        // result, so a failed load is not retried.
        cachedTypeface?.let { return it }
        val loaded = runCatching {
            Typeface.createFromAsset(context.assets, "fonts/GWMSansUI-Regular.ttf")
        }.getOrNull() ?: Typeface.DEFAULT
        cachedTypeface = loaded
        return loaded
    }

    fun generate(
        context: Context,
        packageName: String,
        promptMessage: String,
        emoji: String?
    ): String? {
        return runCatching {
            val bitmap = Bitmap.createBitmap(BASE_WIDTH, BASE_HEIGHT, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // 背景：绿色
            val bgColor = Color.HSVToColor(floatArrayOf(140f, 0.25f, 0.38f))
            canvas.drawColor(bgColor)

            val typeface = loadTypeface(context)

            // Emoji
            var contentOffset = (BASE_HEIGHT * 0.3f)
            if (!emoji.isNullOrBlank()) {
                val emojiPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.WHITE
                    textSize = 220f
                    textAlign = Paint.Align.CENTER
                    this.typeface = typeface
                }
                // drawText places text on a baseline, so adding the text size puts the emoji's
                // baseline at 576 + 220 = 796. The offset then moves to 916, leaving a 120-pixel
                // gap before the message.
                canvas.drawText(emoji, (BASE_WIDTH / 2f), contentOffset + emojiPaint.textSize, emojiPaint)
                contentOffset += emojiPaint.textSize + 120f
            }

            // 文本（自动换行）
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                textSize = 56f
                textAlign = Paint.Align.LEFT
                isSubpixelText = true
                this.typeface = typeface
            }
            // 80% of 1080 gives an 864-pixel column. The translate below centers it by shifting it
            // (1080 − 864) / 2 = 108 pixels to the right.
            val maxTextWidth = (BASE_WIDTH * 0.8f).toInt()
            val staticLayout = StaticLayout.Builder
                .obtain(promptMessage, 0, promptMessage.length, textPaint, maxTextWidth)
                .apply {
                    setAlignment(Layout.Alignment.ALIGN_CENTER)
                    setLineSpacing(0f, 1.3f)
                    setIncludePad(false)
                }
                .build()

            // save and restore keep the translation from affecting anything drawn later on this
            // canvas.
            canvas.save()
            canvas.translate((BASE_WIDTH - maxTextWidth) / 2f, contentOffset)
            staticLayout.draw(canvas)
            canvas.restore()

            // 输出到内部存储
            val dir = File(context.filesDir, "app_locks").apply { mkdirs() }
            val safeName = sanitize(packageName)
            val output = File(dir, "$safeName.webp")

            // WEBP_LOSSY exists only from API 30, so older versions use the plain WEBP format.
            val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bitmap.CompressFormat.WEBP_LOSSY
            } else {
                Bitmap.CompressFormat.WEBP
            }
            FileOutputStream(output).use { stream ->
                bitmap.compress(format, 80, stream)
            }
            bitmap.recycle()
            output.absolutePath
        }.onFailure {
            Log.e("AppLockOverlay", "生成遮罩图片失败", it)
        }.getOrNull()
    }

    private fun sanitize(name: String): String {
        // Every character other than letters, digits, dot, underscore and hyphen becomes an
        // underscore. For example, "a b/c" becomes "a_b_c", which keeps slashes out of the file
        // name.
        return name.replace(Regex("[^a-zA-Z0-9._-]"), "_")
    }
}
