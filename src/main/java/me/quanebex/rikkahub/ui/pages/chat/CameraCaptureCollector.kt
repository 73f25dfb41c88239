/*
 * Collects camera capture requests from a flow and keeps each one in shared Compose state. If the
 * camera permission is not yet granted, it also opens the permission request.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.ai.tools.CameraCaptureHub

internal class CameraCaptureCollector(
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingCapture: MutableState<CameraCaptureHub.CaptureRequest?>,
) : FlowCollector<CameraCaptureHub.CaptureRequest> {
    override suspend fun emit(value: CameraCaptureHub.CaptureRequest) {
        val hasPermission = ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            pendingCapture.value = value
        } else {
            // The request is stored before the permission dialog opens, so it stays pending
            // whatever the user answers. Each new request replaces any earlier one.
            pendingCapture.value = value
            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }
}
