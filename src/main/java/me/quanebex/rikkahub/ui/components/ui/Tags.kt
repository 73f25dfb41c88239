/*
 * A small rounded label beside a title, tinted by its type (for example INFO for a neutral note
 * such as "customised").
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * Each type maps to exactly one container and on-container colour pair in Tag.
 */
enum class TagType {
    INFO,
    SUCCESS,
    WARNING,
    ERROR,
}

/**
 * content runs in a RowScope, so several children, such as an icon and a text, line up 4dp apart.
 * The caller supplies all of them.
 */
@Composable
fun Tag(
    type: TagType,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // The when is exhaustive, so a new TagType needs its own branch. SUCCESS and WARNING borrow
    // the tertiary and secondary palettes.
    val (container, onContainer) = when (type) {
        TagType.INFO -> colors.primaryContainer to colors.onPrimaryContainer
        TagType.SUCCESS -> colors.tertiaryContainer to colors.onTertiaryContainer
        TagType.WARNING -> colors.secondaryContainer to colors.onSecondaryContainer
        TagType.ERROR -> colors.errorContainer to colors.onErrorContainer
    }
    // Setting contentColor makes inner Text and Icon default to the on-container colour.
    Surface(
        modifier = modifier,
        shape = AppShapes.buttonPill,
        color = container,
        contentColor = onContainer,
    ) {
        // Text inside that sets no style of its own gets labelSmall.
        ProvideTextStyle(MaterialTheme.typography.labelSmall) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                content = content,
            )
        }
    }
}
