/*
 * The icons of the discover entries, as plain placeholder shapes: one solid shape each, in a
 * colour of the theme.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Fills a fixed 28 dp box with color inside shape. Every icon below goes through it, so they all
 * share one size and differ only in shape and theme colour.
 */
@Composable
private fun PlaceholderShape(shape: Shape, color: Color) {
    Box(Modifier.size(28.dp).background(color, shape))
}

@Composable
fun DiaryIcon() = PlaceholderShape(RoundedCornerShape(6.dp), MaterialTheme.colorScheme.primary)

@Composable
fun RadioIcon() = PlaceholderShape(CircleShape, MaterialTheme.colorScheme.primary)

@Composable
fun ReadingIcon() = PlaceholderShape(RoundedCornerShape(2.dp), MaterialTheme.colorScheme.secondary)

@Composable
fun TokenUsageIcon() = PlaceholderShape(CutCornerShape(8.dp), MaterialTheme.colorScheme.tertiary)

/**
 * The Int overload of CutCornerShape takes a percentage. Cutting 50 percent off every corner of
 * the square meets at the side midpoints and leaves a diamond, while the 8.dp above trims a fixed
 * 8 dp.
 */
@Composable
fun FavoritesIcon() = PlaceholderShape(CutCornerShape(50), MaterialTheme.colorScheme.primary)

/**
 * This has the same CircleShape as RadioIcon, so the two are told apart only by colour: tertiary
 * here, primary there.
 */
@Composable
fun HourLightIcon() = PlaceholderShape(CircleShape, MaterialTheme.colorScheme.tertiary)
