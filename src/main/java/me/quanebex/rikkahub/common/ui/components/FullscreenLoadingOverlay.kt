/*
 * Covers the whole page with a dimmed scrim and a card holding an icon, a spinner and a text while
 * a long job runs. The scrim takes all touches, so the page under it cannot be used meanwhile.
 */
package me.quanebex.rikkahub.common.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * Callers keep the overlay composed and toggle visible. When visible is false the overlay leaves
 * the composition after fading, so from then on nothing intercepts touches.
 */
@Composable
fun FullscreenLoadingOverlay(
    visible: Boolean,
    icon: ImageVector,
    text: String,
) {
    // While fading out the content stays composed, so the scrim keeps blocking taps for those
    // frames after visible turns false.
    AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
        // fillMaxSize covers only the bounds its parent gives, so the overlay must sit in a
        // full-size container to dim and block the whole page.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                // Swallows taps so nothing under the scrim reacts while the job runs.
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The card uses the large card shape and a raised surface colour, so it stands out
            // against the 40% black scrim.
            Surface(
                shape = AppShapes.cardLarge,
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The icon has no content description because the text below carries the
                    // meaning for screen readers.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    // The spinner is 28dp with a 3dp stroke, slightly smaller and heavier than the
                    // default InlineSpinner, which is 24dp with a 2dp stroke.
                    InlineSpinner(size = 28.dp, strokeWidth = 3.dp)
                    Text(
                        text = text,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
        }
    }
}
