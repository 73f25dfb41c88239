/*
 * Holds fixed composable slot contents (icons, labels and a typing indicator) as top-level lambda
 * values for the diary detail screen. Each lambda takes no parameters and reads only string
 * resources and theme colors when it is composed. Because of that, each one follows the current
 * locale and theme rather than values captured at creation.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.chat.TypingIndicator
import me.quanebex.rikkahub.ui.components.nav.BackButton

internal val backButtonLambda: @Composable () -> Unit = {
    BackButton()
}

internal val editIconLambda: @Composable () -> Unit = {
    Icon(Icons.Rounded.Edit, contentDescription = null)
}

internal val copyTextLambda: @Composable () -> Unit = {
    Text(stringResource(R.string.copy))
}

/**
 * Sized to 18dp like deleteIconLambda, so the copy and delete icons keep the same size next to
 * their labels.
 */
internal val copyIconLambda: @Composable () -> Unit = {
    Icon(Icons.Rounded.ContentCopy, contentDescription = null, modifier = Modifier.size(18.dp))
}

/**
 * The error color matches the tint of deleteIconLambda, so the label and icon of the delete action
 * read as one destructive pair.
 */
internal val deleteTextLambda: @Composable () -> Unit = {
    Text(
        stringResource(R.string.delete),
        color = MaterialTheme.colorScheme.error
    )
}

internal val deleteIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.Delete,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.error
    )
}

/**
 * The padding gives the dots space, so the indicator takes up some of the area of a message while
 * it shows.
 */
internal val typingIndicatorLambda: @Composable () -> Unit = {
    TypingIndicator(
        Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        dotSize = 7.dp,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Uses 16dp, which is smaller than the 18dp action icons, and has the same muted tint as the
 * typing indicator.
 */
internal val closeIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.Close,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val arrowDropDownIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.ArrowDropDown,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
}

internal val commentHintTextLambda: @Composable () -> Unit = {
    Text(stringResource(R.string.diary_comment_hint))
}

internal val sendIconLambda: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = null)
}

/**
 * Renders the same diary_comment_hint text as commentHintTextLambda, so editing that string
 * changes both hints.
 */
internal val commentHintTextLambda2: @Composable () -> Unit = {
    Text(stringResource(R.string.diary_comment_hint))
}

/**
 * Identical to sendIconLambda. Change both to keep the two send buttons the same.
 */
internal val sendIconLambda2: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = null)
}
