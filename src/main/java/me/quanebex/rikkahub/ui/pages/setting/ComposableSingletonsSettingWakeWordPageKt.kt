/*
 * Defines fixed pieces of UI for the wake-word settings screen as top-level composable lambdas.
 * Because they are created once, they can be passed into slot parameters without being rebuilt.
 * None of them reads or captures state, so they always draw the same thing apart from localized
 * strings and theme colors. The RowScope blocks are button contents: an icon, an 8dp gap, then a
 * label. The only link between them is that lambda-15 places lambda-14 inside a tinted Surface to
 * form the help card.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

/**
 * Content for a navigation-icon slot; it holds only the shared back button.
 */
internal val `lambda-1`: @Composable () -> Unit = @Composable {
    BackButton()
}

/**
 * Leading icons here are 20dp. A null contentDescription marks them as decorative, so
 * accessibility services skip them.
 */
internal val `lambda-2`: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.Mic,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val `lambda-3`: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.Person,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

/**
 * Drawn at 16dp, smaller than the 20dp leading icons, so it can sit next to text as a dropdown
 * marker.
 */
internal val `lambda-4`: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.ArrowDropDown,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
}

internal val `lambda-5`: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.GraphicEq,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

/**
 * The RowScope receiver means this block can only be passed where row content is expected, such as
 * a button's content slot.
 */
internal val `lambda-6`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.CloudDownload,
        contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = stringResource(R.string.setting_wake_word_download))
}

internal val `lambda-7`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.AutoAwesome,
        contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = stringResource(R.string.setting_wake_word_prepare_builtin))
}

internal val `lambda-8`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.DeleteOutline,
        contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = stringResource(R.string.setting_wake_word_delete_model))
}

/**
 * Draws the same icon as lambda-5, but as a separate value.
 */
internal val `lambda-9`: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.GraphicEq,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val `lambda-10`: @Composable () -> Unit = @Composable {
    // This literal does not come from string resources, so it stays the same in every locale.
    Text(text = "n i h a o a i f u @ 你好艾芙")
}

/**
 * Reset and apply labels have no icon, unlike the download and delete button contents above.
 */
internal val `lambda-11`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.setting_wake_word_reset))
}

internal val `lambda-12`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.setting_wake_word_apply))
}

internal val `lambda-13`: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.Bolt,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val `lambda-14`: @Composable () -> Unit = @Composable {
    // Top alignment keeps the icon level with the title when the help text wraps onto several
    // lines.
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.HelpOutline,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
        // A 12dp gap separates the icon from the text column.
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(
                text = stringResource(R.string.setting_wake_word_help_title),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.setting_wake_word_help_content),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * The LazyItemScope receiver limits this block to use as a lazy-list item. Its 16dp padding adds
 * to the 16dp inside lambda-14, so the text sits 32dp from the item edge.
 */
internal val `lambda-15`: @Composable LazyItemScope.() -> Unit = @Composable {
    Column(modifier = Modifier.padding(16.dp)) {
        // The surfaceVariant color at half alpha lets the background show through the card.
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
            content = `lambda-14`
        )
    }
}
