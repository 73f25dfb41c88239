/*
 * Shows a full-screen, immersive image loaded from a file path carried in an intent extra. The
 * opaque background color shows through when the path is blank, the file is missing or decoding
 * yields no bitmap. createIntent builds the launching intent, and onNewIntent rebuilds the view
 * when a running instance receives a new path. Back presses go to the home screen and close this
 * screen.
 */
package me.quanebex.rikkahub.applock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import java.io.File

class AppLockOverlayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // These decor flags also hide the navigation bar, and STICKY lets bars swiped into view
        // hide again on their own.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        val root = ImageView(this).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setBackgroundColor(0xFFB5C9B0.toInt())
        }

        val path = intent.getStringExtra(EXTRA_IMAGE_PATH)
        if (!path.isNullOrBlank()) {
            val file = File(path)
            if (file.exists()) {
                // decodeFile returns null when the file can't be decoded, which leaves only the
                // background color visible.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                root.setImageBitmap(bitmap)
            }
        }

        setContentView(root)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the newest path.
        setIntent(intent)
        // 更新遮罩图
        val path = intent.getStringExtra(EXTRA_IMAGE_PATH)
        val root = ImageView(this).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setBackgroundColor(0xFFB5C9B0.toInt())
        }
        if (!path.isNullOrBlank()) {
            val file = File(path)
            if (file.exists()) {
                root.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
            }
        }
        setContentView(root)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // 退回桌面
        goHome()
    }

    private fun goHome() {
        val home = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(home)
        // Finishing after launching home keeps this screen from reappearing through the back
        // stack.
        finish()
    }

    companion object {
        const val EXTRA_IMAGE_PATH = "image_path"

        fun createIntent(context: Context, imagePath: String?): Intent {
            return Intent(context, AppLockOverlayActivity::class.java).apply {
                // NEW_TASK is required when the context is not an activity, such as a service or
                // application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_IMAGE_PATH, imagePath)
            }
        }
    }
}
