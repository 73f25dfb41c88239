/*
 * Holds six parameterless composable lambdas, each drawing one rounded Material icon tinted from
 * the theme. Being object vals, each lambda is created once and shared by every caller.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Token
import androidx.compose.material.icons.rounded.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

// Extracted Lambdas
internal object ComposableSingletonsDiscoverPage {
    /**
     * The tint is read from MaterialTheme when the lambda runs, so it follows the enclosing theme
     * rather than a fixed colour.
     */
    val autoStoriesIcon = @Composable {
        // A null contentDescription keeps the icon out of accessibility announcements, so any
        // label must come from the surrounding content.
        Icon(
            imageVector = Icons.Rounded.AutoStories,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * This uses tertiary, like sunnyIcon. starIcon and radioIcon share primary, and only bookIcon
     * uses secondary.
     */
    val tokenIcon = @Composable {
        Icon(
            imageVector = Icons.Rounded.Token,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.tertiary
        )
    }

    val starIcon = @Composable {
        Icon(
            imageVector = Icons.Rounded.Star,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }

    val bookIcon = @Composable {
        Icon(
            imageVector = Icons.Rounded.Book,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.secondary
        )
    }

    val sunnyIcon = @Composable {
        Icon(
            imageVector = Icons.Rounded.WbSunny,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.tertiary
        )
    }

    /**
     * Only the image and colour role differ between these lambdas, so a new icon follows this same
     * shape.
     */
    val radioIcon = @Composable {
        Icon(
            imageVector = Icons.Rounded.Radio,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
