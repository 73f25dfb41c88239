/*
 * Shows a full-screen camera overlay for one capture request. It binds a CameraX preview and an
 * ImageCapture use case to the current lifecycle, counts down three seconds, saves a photo into
 * app storage, shrinks it to WebP, and reports success or failure to CameraCaptureHub. The phase
 * state drives the flow: the bind listener, the countdown effect, the capture callback and the
 * cancel button each set it. Reaching Done or Failed triggers dismissal after 800 ms. The
 * ImageCapture passes from the bind listener to the countdown through a remembered holder, so a
 * capture needs binding to finish before the countdown ends.
 */
package me.quanebex.rikkahub.ui.components.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.delay
import me.quanebex.rikkahub.data.ai.tools.CameraCaptureHub

/**
 * Log tag shared by the overlay's bind errors and by the capture and compression logs below.
 */
private const val TAG = "CameraCaptureOverlay"

/**
 * Live camera viewfinder overlay shown while AI is triggering a `camera_capture` tool call.
 *
 * Shows a live CameraX preview of the requested camera, a 3-2-1 countdown, then takes the
 * photo via [ImageCapture.OnImageSavedCallback] and delivers the result back through
 * [CameraCaptureHub].
 */
@Composable
fun CameraCaptureOverlay(
    request: CameraCaptureHub.CaptureRequest,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    var countdown by remember { mutableIntStateOf(3) }
    // Starts in Countdown; only Done and Failed are terminal, and both lead to auto-dismiss.
    var phase by remember { mutableStateOf(CapturePhase.Countdown) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Stays null until the bind listener succeeds. The countdown reads it once at zero and fails
    // the request if it is still null.
    val imageCaptureRef = remember { mutableStateOf<ImageCapture?>(null) }

    // CameraX PreviewView held for the overlay (reused across composition)
    val previewView = remember { PreviewView(context) }

    // Start the camera as soon as the overlay appears
    DisposableEffect(request.facing) {
        // Keyed on the facing, so a facing change unbinds in onDispose and binds again. The
        // provider future resolves asynchronously, and its listener runs on the main executor,
        // where CameraX binding is done.
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({
            try {
                val provider = providerFuture.get()
                // Any facing value other than exactly "front" selects the back camera.
                val selector = if (request.facing == "front") CameraSelector.DEFAULT_FRONT_CAMERA
                else CameraSelector.DEFAULT_BACK_CAMERA

                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }

                val imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()
                imageCaptureRef.value = imageCapture

                // Unbinding first lets this bind replace whatever use cases were bound before,
                // such as those of the other facing.
                provider.unbindAll()
                provider.bindToLifecycle(lifecycleOwner, selector, preview, imageCapture)
            } catch (e: Exception) {
                Log.e(TAG, "CameraX bind failed", e)
                // The failure goes straight to the hub, and setting Failed starts the auto-dismiss
                // effect below.
                errorMessage = "无法启动摄像头：${e.message ?: "未知错误"}"
                phase = CapturePhase.Failed
                CameraCaptureHub.deliverResult(
                    CameraCaptureHub.CaptureResult(
                        requestId = request.requestId,
                        success = false,
                        error = errorMessage,
                    )
                )
            }
        }, ContextCompat.getMainExecutor(context))
        // Runs when the overlay leaves composition or the facing changes. get() blocks until the
        // provider is ready, and any error is swallowed.
        onDispose {
            try {
                ProcessCameraProvider.getInstance(context).get().unbindAll()
            } catch (e: Exception) {
                // Best-effort release of the camera
            }
        }
    }

    // Countdown then capture
    LaunchedEffect(request.requestId) {
        // Resets state per request id, so a new request restarts from 3.
        phase = CapturePhase.Countdown
        countdown = 3
        // Each pass waits one second, so starting from 3 the capture begins after about three
        // seconds. A phase change, such as cancel setting Failed, ends the loop early and the
        // check below skips the capture.
        while (countdown > 0 && phase == CapturePhase.Countdown) {
            delay(1000)
            countdown -= 1
        }
        if (phase == CapturePhase.Countdown) {
            phase = CapturePhase.Capturing
            // Read only now, so a bind that finishes during the countdown is still picked up.
            val ic = imageCaptureRef.value
            if (ic == null) {
                errorMessage = "摄像头未就绪"
                phase = CapturePhase.Failed
                CameraCaptureHub.deliverResult(
                    CameraCaptureHub.CaptureResult(
                        requestId = request.requestId,
                        success = false,
                        error = "摄像头未就绪",
                    )
                )
                return@LaunchedEffect
            }
            // The callback runs on the main executor once the file is saved or fails. It forwards
            // the result to the hub and sets Done or Failed for the dismiss effect.
            captureAndDeliver(ic, context, request) { result ->
                CameraCaptureHub.deliverResult(result)
                if (result.success) {
                    phase = CapturePhase.Done
                } else {
                    errorMessage = result.error
                    phase = CapturePhase.Failed
                }
            }
        }
    }

    // After done/failed, auto-dismiss after a short delay
    LaunchedEffect(phase) {
        // Restarts on every phase change. Only the terminal phases start the 800 ms wait before
        // onDismiss.
        if (phase == CapturePhase.Done || phase == CapturePhase.Failed) {
            delay(800)
            onDismiss()
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Live preview
            AndroidView(
                factory = { previewView },
                modifier = Modifier.fillMaxSize(),
            )

            // Top label
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = 48.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Uses the same exact-match rule as the camera selector, so the label matches the
                // bound camera.
                val facingLabel = if (request.facing == "front") "前置" else "后置"
                Text(
                    text = "AI 正在用${facingLabel}摄像头拍照",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            // Cancel button
            TextButton(
                onClick = {
                    phase = CapturePhase.Failed
                    CameraCaptureHub.deliverResult(
                        CameraCaptureHub.CaptureResult(
                            requestId = request.requestId,
                            success = false,
                            error = "用户取消了拍照",
                        )
                    )
                    onDismiss()
                },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 16.dp, top = 24.dp),
            ) {
                Text("取消", color = Color.White)
            }

            // Center countdown / status — fade transitions
            AnimatedVisibility(
                visible = phase == CapturePhase.Countdown,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(200)),
            ) {
                Box(
                    modifier = Modifier
                        .size(160.dp)
                        .background(Color(0x66000000), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The "start" text only shows when countdown reaches 0 while this box is
                    // fading out after phase leaves Countdown.
                    Text(
                        text = if (countdown > 0) countdown.toString() else "开始",
                        color = Color.White,
                        fontSize = 72.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // Shown under the opposite condition to the block above, so the two status boxes
            // cross-fade over 200 ms.
            AnimatedVisibility(
                visible = phase != CapturePhase.Countdown,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(200)),
            ) {
                Box(
                    modifier = Modifier
                        .size(160.dp)
                        .background(Color(0x66000000), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    val statusText = when (phase) {
                        CapturePhase.Capturing -> "正在拍摄…"
                        CapturePhase.Done -> "拍摄完成"
                        CapturePhase.Failed -> errorMessage ?: "拍照失败"
                        // Never displayed while this box is visible, but needed for an exhaustive
                        // when.
                        CapturePhase.Countdown -> ""
                    }
                    Text(
                        text = statusText,
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(16.dp),
                    )
                }
            }
        }
    }
}

/**
 * Saves one JPEG under filesDir/images/camera_captures, converts it to WebP and reports a
 * CaptureResult through onResult. Exceptions thrown synchronously by setup or takePicture also
 * become a failed result.
 */
private fun captureAndDeliver(
    imageCapture: ImageCapture,
    context: Context,
    request: CameraCaptureHub.CaptureRequest,
    onResult: (CameraCaptureHub.CaptureResult) -> Unit,
) {
    try {
        // mkdirs creates the directory on first use and does nothing if it already exists.
        val cacheDir = File(context.filesDir, "images/camera_captures").apply { mkdirs() }
        // A random UUID name keeps successive captures from overwriting each other.
        val file = File(cacheDir, "capture_${UUID.randomUUID()}.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(file).build()

        imageCapture.takePicture(
            options,
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                // Runs on the main executor, so decoding, scaling and the WebP write all happen on
                // the main thread.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Compress to webp (max 1280px long edge, quality 80)
                    val webp = compressToWebp(file, maxLongEdge = 1280, quality = 80)
                    Log.i(TAG, "camera_capture: saved ${webp.absolutePath} (${webp.length()} bytes)")
                    onResult(
                        CameraCaptureHub.CaptureResult(
                            requestId = request.requestId,
                            success = true,
                            imagePath = webp.absolutePath,
                        )
                    )
                }

                // Asynchronous capture failures arrive here rather than in the catch below.
                override fun onError(exception: ImageCaptureException) {
                    Log.e(TAG, "camera_capture: takePicture failed", exception)
                    onResult(
                        CameraCaptureHub.CaptureResult(
                            requestId = request.requestId,
                            success = false,
                            error = "拍照失败：${exception.message ?: "未知错误"}",
                        )
                    )
                }
            }
        )
    } catch (e: Exception) {
        Log.e(TAG, "camera_capture: takePicture exception", e)
        onResult(
            CameraCaptureHub.CaptureResult(
                requestId = request.requestId,
                success = false,
                error = "拍照失败：${e.message ?: "未知错误"}",
            )
        )
    }
}

/**
 * Compress a JPEG file to WebP. Scales the long edge to [maxLongEdge] (not crop) if needed,
 * then writes a new `.webp` file in the same directory. The original jpg is deleted on success.
 * Returns the original [sourceFile] if the input cannot be decoded or compression fails.
 */
private fun compressToWebp(sourceFile: File, maxLongEdge: Int, quality: Int): File {
    // Reads the whole JPEG into memory. If decoding yields null, the JPEG is returned unchanged
    // and becomes the delivered path.
    val bytes = sourceFile.readBytes()
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        ?: return sourceFile

    // Scale to target long edge
    val srcLong = maxOf(bitmap.width, bitmap.height)
    // Only ever shrinks. A 4000x3000 photo gives scale 1280/4000 = 0.32, producing 1280x960. A
    // 1024x768 photo keeps scale 1 and is used as is.
    val scale = if (srcLong > maxLongEdge) maxLongEdge.toFloat() / srcLong else 1f
    val scaled = if (scale < 1f) {
        // coerceAtLeast(1) keeps a very thin image from rounding a side down to 0.
        val nw = (bitmap.width * scale).toInt().coerceAtLeast(1)
        val nh = (bitmap.height * scale).toInt().coerceAtLeast(1)
        val s = Bitmap.createScaledBitmap(bitmap, nw, nh, true)
        // The full-size bitmap is freed once the scaled copy exists. In the unscaled case the same
        // bitmap is freed later as scaled.
        bitmap.recycle()
        s
    } else bitmap

    // Keeps the JPEG's base name and directory and swaps the extension, so the UUID name carries
    // over.
    val webpFile = File(sourceFile.parentFile, sourceFile.nameWithoutExtension + ".webp")
    // From API 30 (R) the explicit WEBP_LOSSY format is used, and older versions fall back to
    // WEBP. Both take quality 80 as a lossy quality.
    FileOutputStream(webpFile).use { fos ->
        scaled.compress(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP,
            quality,
            fos,
        )
    }
    scaled.recycle()
    // Remove the intermediate jpg
    if (webpFile.exists() && webpFile.length() > 0) {
        // The JPEG is deleted only when a non-empty WebP was written.
        sourceFile.delete()
        return webpFile
    }
    // Otherwise the JPEG path is returned, and any empty WebP file is left in place.
    return sourceFile
}
