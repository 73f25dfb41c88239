/*
 * Keeps one shared composable lambda, created once in this object, that draws white label text
 * inside a row scope.
 */
package me.quanebex.rikkahub.ui.components.camera

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletons {

    /** Label of the cancel text button. */
    val cancelButtonLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "取消", color = Color.White)
        }
}
