/*
 * Shows an alert dialog with a fixed shape and surface colours, a title, optional body text, a
 * confirm button and an optional dismiss button. The confirm button only calls onConfirm, so the
 * caller must hide the dialog itself there.
 */
package me.quanebex.rikkahub.common.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * 通用确认/提示对话框封装
 *
 * 用法：
 * ```
 * ConfirmDialog(
 *     onDismissRequest = { show = false },
 *     onConfirm = { ...; show = false },
 *     title = "删除该对话？",
 *     text = "删除后无法恢复",
 *     confirmText = "删除",
 *     dangerous = true,
 * )
 * ```
 *
 * - dangerous=true 时确认按钮用 error 色高亮
 * - dismissText=null 时仅显示单按钮（alert 风格）
 */
@Composable
fun ConfirmDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    title: String,
    confirmText: String,
    text: String? = null,
    dismissText: String? = null,
    dangerous: Boolean = false,
) {
    // The nullable text and dismissText are mapped with let, so a null value passes null to
    // AlertDialog and leaves that slot out instead of drawing it empty.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        shape = AppShapes.dialog,
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        textContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        title = { Text(title) },
        text = text?.let { t -> { Text(t) } },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = if (dangerous) {
                        // For example, dangerous = true paints the confirm label in the theme's
                        // error colour, while the default false uses primary.
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.primary
                    },
                ),
            ) {
                Text(confirmText)
            }
        },
        dismissButton = dismissText?.let { t ->
            {
                // The dismiss button reuses onDismissRequest, so tapping it and tapping outside
                // the dialog take the same path.
                TextButton(
                    onClick = onDismissRequest,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                ) {
                    // The label text is the dismissText captured by let, so it is never null here.
                    Text(t)
                }
            }
        },
    )
}
