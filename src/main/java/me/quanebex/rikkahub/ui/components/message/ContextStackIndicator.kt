/*
 * Draws a small clickable stack of overlapping tiles that sums up the modes, memories and lorebook
 * entries used as context. ContextStackIndicator merges the three lists into ContextStackItem
 * values and sorts them by priority. It shows at most three of them as overlapping covers and adds
 * a "+N" badge for the rest. Each tile comes from one of three private cover composables, which
 * share the same clip, border and drawn-over tint. Tiles further back in the stack get a stronger
 * tint. A lorebook cover is decoded from its JSON string into an Avatar with the file-level json
 * instance.
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Memory
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import coil3.compose.AsyncImage

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import me.quanebex.ai.ui.UsedLorebookEntry
import me.quanebex.ai.ui.UsedMemory
import me.quanebex.ai.ui.UsedMode
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.MemoryType
import me.quanebex.rikkahub.core.data.model.Avatar
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.LocalDarkMode

/**
 * Shared decoder for lorebook cover strings. Because ignoreUnknownKeys is set, extra fields in a
 * stored cover do not make decoding fail.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Draws nothing when all three lists are empty. onClick fires for a tap anywhere on the stack,
 * including the badge.
 */
@Composable
fun ContextStackIndicator(
    modes: List<UsedMode> = emptyList(),
    memories: List<UsedMemory> = emptyList(),
    entries: List<UsedLorebookEntry> = emptyList(),
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isDark = LocalDarkMode.current

    // Keyed on the three lists, so the merge and sort run again only when one of them changes. The
    // sort is by priority with the highest first, which decides which three tiles are visible and
    // which one sits in front.
    val items = remember(modes, memories, entries) {
        buildList<ContextStackItem> {
            modes.forEach { add(ContextStackItem.Mode(it)) }
            memories.forEach { add(ContextStackItem.Memory(it)) }
            entries.forEach { add(ContextStackItem.Lorebook(it)) }
        }.sortedByDescending { it.priority }
    }

    // Returns before any layout happens, so an empty context takes up no space at all.
    if (items.isEmpty()) return

    val maxVisible = 3
    val visibleItems = items.take(maxVisible)
    // Goes negative when fewer than three items exist, for example 2 - 3 = -1. Every later use
    // only checks whether it is greater than zero.
    val remainingCount = items.size - maxVisible

    val coverWidth = 24.dp
    val coverHeight = 32.dp
    val horizontalOffset = 14.dp
    val itemCount = visibleItems.size
    // The width runs from the first cover's left edge to the last cover's right edge, plus 10dp
    // when a badge is shown. For example, five items give 24 + 14*2 + 10 = 62dp, and two items
    // give 24 + 14 = 38dp.
    val totalWidth = if (itemCount > 0) {
        coverWidth + horizontalOffset * (itemCount - 1) + if (remainingCount > 0) 10.dp else 0.dp
    } else 0.dp

    // In the dark theme the tint is the lowest surface container color, and otherwise it is plain
    // white. Either way, covers further back blend toward the background.
    val darkOverlayColor = if (isDark) {
        MaterialTheme.colorScheme.surfaceContainerLowest
    } else {
        Color.White
    }

    // The container is clipped to the indicator shape and sized to totalWidth, so any cover or
    // badge drawn past that width is cut off.
    Box(
        modifier = modifier
            .width(totalWidth)
            .height(coverHeight)
            .clip(AppShapes.indicator)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.CenterStart
    ) {
        // The tint alpha steps from 0 to 0.3 to 0.55, so the front tile is untinted and the rear
        // ones fade more and more.
        visibleItems.forEachIndexed { index, item ->
            val darkOverlayAlpha = when (index) {
                0 -> 0f
                1 -> 0.3f
                else -> 0.55f
            }
            val xOffset = horizontalOffset * index
            // Earlier items get the higher z-index, so the highest-priority tile is drawn on top.
            // With three tiles the values are 3, 2 and 1.
            val zIdx = (itemCount - index).toFloat()
            val modifierArg = Modifier
                .offset(x = xOffset, y = 0.dp)
                .zIndex(zIdx)
                .width(coverWidth)
                .height(coverHeight)

            when (item) {
                is ContextStackItem.Mode -> ModeCover(
                    mode = item.mode,
                    overlayColor = darkOverlayColor,
                    overlayAlpha = darkOverlayAlpha,
                    modifier = modifierArg,
                )
                is ContextStackItem.Memory -> MemoryCover(
                    memory = item.memory,
                    overlayColor = darkOverlayColor,
                    overlayAlpha = darkOverlayAlpha,
                    modifier = modifierArg,
                )
                is ContextStackItem.Lorebook -> {
                    // Decoding runs again only when the cover string changes. A missing string or
                    // any decode exception gives null, and LorebookCover then falls back to the
                    // first letter of the name.
                    val avatar = remember(item.entry.lorebookCover) {
                        item.entry.lorebookCover?.let {
                            try {
                                json.decodeFromString<Avatar>(it)
                            } catch (e: Exception) {
                                null
                            }
                        }
                    }
                    LorebookCover(
                        lorebookName = item.entry.lorebookName,
                        avatar = avatar,
                        entryIndex = item.entry.entryIndex,
                        overlayColor = darkOverlayColor,
                        overlayAlpha = darkOverlayAlpha,
                        modifier = modifierArg,
                    )
                }
            }
        }

        // A badge appears only when more than three items exist. It then shows the count of hidden
        // items, for example "+2" for five items.
        if (remainingCount > 0) {
            // Places the 20dp badge so that its right edge meets totalWidth. With three covers
            // that is 24 + 28 - 10 = 42dp, and 42 + 20 = 62dp.
            val badgeOffset = coverWidth + horizontalOffset * (itemCount - 1) - 10.dp
            // A z-index of 10 is above every cover, since the covers use at most 3.
            Box(
                modifier = Modifier
                    .offset(x = badgeOffset, y = 0.dp)
                    .size(20.dp)
                    .border(1.dp, MaterialTheme.colorScheme.surface, CircleShape)
                    .background(MaterialTheme.colorScheme.primary, CircleShape)
                    .zIndex(10f),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "+$remainingCount",
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                )
            }
        }
    }
}

@Composable
private fun ModeCover(
    mode: UsedMode,
    overlayColor: Color,
    overlayAlpha: Float,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .clip(AppShapes.indicator)
            .background(MaterialTheme.colorScheme.tertiaryContainer)
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), AppShapes.indicator)
            .drawWithContent {
                // The tint is painted after the children, so it also covers the letter and not
                // just the background.
                drawContent()
                if (overlayAlpha > 0f) {
                    drawRect(overlayColor.copy(alpha = overlayAlpha))
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Shows the first character of the mode name in upper case. An empty name gives empty
        // text.
        Text(
            text = mode.modeName.take(1).uppercase(),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.labelMedium.copy(fontSize = 12.sp),
        )
    }
}

@Composable
private fun MemoryCover(
    memory: UsedMemory,
    overlayColor: Color,
    overlayAlpha: Float,
    modifier: Modifier = Modifier,
) {
    // A memoryType of 0 picks the primary container colors and the core memory icon. Any other
    // value uses the secondary colors.
    val isCore = memory.memoryType == MemoryType.CORE
    val bgColor = if (isCore) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.secondaryContainer
    }
    val contentColor = if (isCore) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSecondaryContainer
    }
    Box(
        modifier = modifier
            .clip(AppShapes.indicator)
            .background(bgColor)
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), AppShapes.indicator)
            .drawWithContent {
                drawContent()
                if (overlayAlpha > 0f) {
                    drawRect(overlayColor.copy(alpha = overlayAlpha))
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        if (isCore) {
            Icon(
                imageVector = Icons.Rounded.Memory,
                contentDescription = stringResource(R.string.context_sources_core_memory),
                modifier = Modifier.size(16.dp),
                tint = contentColor,
            )
        } else {
            // For non-core memories, a negative memoryId picks the history icon with the recent
            // chat description. Otherwise the episodic memory drawable is shown, tinted to the
            // content color.
            if (memory.memoryId < 0) {
                Icon(
                    imageVector = Icons.Rounded.History,
                    contentDescription = stringResource(R.string.context_sources_recent_chat),
                    modifier = Modifier.size(16.dp),
                    tint = contentColor,
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.search_activity_24),
                    contentDescription = stringResource(R.string.context_sources_episodic_memory),
                    modifier = Modifier.size(16.dp),
                    colorFilter = ColorFilter.tint(contentColor),
                )
            }
        }
    }
}

@Composable
private fun LorebookCover(
    lorebookName: String,
    avatar: Avatar?,
    entryIndex: Int,
    overlayColor: Color,
    overlayAlpha: Float,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .clip(AppShapes.indicator)
            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), AppShapes.indicator)
            .drawWithContent {
                drawContent()
                if (overlayAlpha > 0f) {
                    drawRect(overlayColor.copy(alpha = overlayAlpha))
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Both image and resource avatars are loaded by Coil and cropped to fill the tile. A null
        // avatar, or any other kind, falls back to the name's first letter.
        when (avatar) {
            is Avatar.Image -> AsyncImage(
                model = avatar.url,
                contentDescription = lorebookName,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            is Avatar.Emoji -> Text(
                text = avatar.content,
                fontSize = 14.sp,
            )

            is Avatar.Resource -> AsyncImage(
                model = avatar.id,
                contentDescription = lorebookName,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            else -> Text(
                text = lorebookName.take(1).uppercase(),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium.copy(fontSize = 12.sp),
            )
        }

        // A dark gradient strip along the bottom keeps the white entry number readable over any
        // cover image.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(18.dp)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                .padding(bottom = 1.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // entryIndex is shown counting from one, so an index of 0 reads as "#1".
            Text(
                text = "#${entryIndex + 1}",
                color = Color.White,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 8.sp),
            )
        }
    }
}
