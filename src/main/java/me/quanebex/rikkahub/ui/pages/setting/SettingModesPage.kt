/*
 * Defines reusable composable content blocks as top-level values for two settings screens, one for
 * modes and one for lorebooks, so callers can pass them straight into slot parameters. The
 * receiver type of each value (ColumnScope, LazyItemScope, RowScope or none) decides which kind of
 * slot it fits. Description and empty-state columns are built first, then wrapped by LazyItemScope
 * card lambdas that share one shape and a container color that depends on dark mode. The remaining
 * values are icons and single localized texts for labels, placeholders and buttons.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AudioFile
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.EmptyPlaceholder
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.LocalDarkMode

// region SettingModesPage
internal val modesBackButton = @Composable { BackButton() }

/**
 * The Add icon takes its contentDescription from the add string, so accessibility services
 * announce it. This differs from the drag and arrow icons further down, which pass null.
 */
internal val addModeIcon = @Composable {
    Icon(
        imageVector = Icons.Rounded.Add,
        contentDescription = stringResource(R.string.add)
    )
}

// Description card
internal val modesDescriptionCardContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The title and body share the 16dp padding and 8dp spacing of the enclosing Column. The
        // title is bold titleMedium, and the body is bodyMedium in onSurfaceVariant, which gives
        // two levels of emphasis.
        Text(
            text = stringResource(R.string.modes_page_description_title),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = stringResource(R.string.modes_page_description_text),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * This item-scoped wrapper places the modes description column inside a large card. The container
 * is surfaceContainerLow when LocalDarkMode is true and surfaceContainerHigh otherwise, so the
 * choice follows LocalDarkMode rather than the color scheme alone. The trailing 8dp spacer
 * separates the card from the next list item.
 */
internal val modesDescriptionCardItem: @Composable LazyItemScope.() -> Unit = {
    val colors = CardDefaults.cardColors(
        containerColor = if (LocalDarkMode.current) MaterialTheme.colorScheme.surfaceContainerLow
        else MaterialTheme.colorScheme.surfaceContainerHigh
    )
    Card(shape = AppShapes.cardLarge, colors = colors, content = modesDescriptionCardContent)
    Spacer(Modifier.height(8.dp))
}

// Empty state
internal val modesEmptyCardContent: @Composable ColumnScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        // The outer Box fills the width, adds 32dp of padding and centers this column. Both
        // empty-state texts therefore sit in the middle of the card, each centered horizontally.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.modes_page_empty_title),
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = stringResource(R.string.modes_page_empty_desc),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * This wrapper uses the same shape and dark-mode color switch as the description card but holds
 * the modes empty-state column. Unlike the description wrapper, it adds no trailing spacer.
 */
internal val modesEmptyCardItem: @Composable LazyItemScope.() -> Unit = {
    val colors = CardDefaults.cardColors(
        containerColor = if (LocalDarkMode.current) MaterialTheme.colorScheme.surfaceContainerLow
        else MaterialTheme.colorScheme.surfaceContainerHigh
    )
    Card(shape = AppShapes.cardLarge, colors = colors, content = modesEmptyCardContent)
}

/**
 * The drag handle and the expand arrow pass a null contentDescription, so accessibility services
 * treat them as decorative.
 */
internal val modeDragHandleIcon = @Composable { Icon(Icons.Rounded.DragIndicator, null) }
internal val modeArrowDownIcon = @Composable { Icon(Icons.Rounded.KeyboardArrowDown, null) }
/**
 * Each single-text value supplies one localized label, placeholder or caption. Values with a
 * RowScope receiver fit button-style content slots, and the receiver-less ones fit label-style
 * slots.
 */
internal val modeNameLabel = @Composable { Text(stringResource(R.string.modes_page_name)) }
internal val modeNamePlaceholder = @Composable { Text(stringResource(R.string.modes_page_name_placeholder)) }
internal val modePromptLabel = @Composable { Text(stringResource(R.string.modes_page_prompt)) }
internal val modePromptPlaceholder = @Composable { Text(stringResource(R.string.modes_page_prompt_placeholder)) }
internal val modeAttachmentsLabel = @Composable { Text(stringResource(R.string.modes_page_attachments)) }
internal val modeAddImageLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.modes_page_add_image)) }
internal val modeAddFileLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.modes_page_add_file)) }
internal val modeInjectionPositionLabel = @Composable { Text(stringResource(R.string.modes_page_injection_position)) }
internal val modeDefaultEnabledLabel = @Composable { Text(stringResource(R.string.modes_page_default_enabled)) }
internal val modeDefaultEnabledDescription = @Composable { Text(stringResource(R.string.modes_page_default_enabled_desc)) }
internal val modeCancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
internal val modeSaveLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.save)) }
/**
 * The video and audio icons sit in a Box that fills all the space its caller gives it, so each
 * icon stays centered whatever size that is.
 */
internal val modeVideoFileIcon = @Composable { Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Icon(Icons.Rounded.VideoLibrary, null) } }
internal val modeAudioFileIcon = @Composable { Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Icon(Icons.Rounded.AudioFile, null) } }
// endregion

// region Lorebooks
// Description card
internal val lorebooksDescriptionCardContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The lorebook description mirrors the modes one: a bold titleMedium title over bodyMedium
        // text in onSurfaceVariant, using the same 16dp padding and 8dp spacing.
        Text(
            text = stringResource(R.string.lorebooks_page_description_title),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = stringResource(R.string.lorebooks_page_description_text),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * This card uses the same large shape and dark-mode container color as the modes cards, followed
 * by an 8dp spacer.
 */
internal val lorebooksDescriptionCardItem: @Composable LazyItemScope.() -> Unit = {
    val colors = CardDefaults.cardColors(
        containerColor = if (LocalDarkMode.current) MaterialTheme.colorScheme.surfaceContainerLow
        else MaterialTheme.colorScheme.surfaceContainerHigh
    )
    Card(shape = AppShapes.cardLarge, colors = colors, content = lorebooksDescriptionCardContent)
    Spacer(Modifier.height(8.dp))
}

// Empty state
internal val lorebooksEmptyCardContent: @Composable ColumnScope.() -> Unit = {
    EmptyPlaceholder(
        text = stringResource(R.string.lorebooks_page_empty_title) + "\n" +
                stringResource(R.string.lorebooks_page_empty_desc),
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        icon = Icons.Rounded.Book
    )
}

/**
 * This card wraps the lorebook empty state. That state joins the empty title and description into
 * one string with a newline and hands it to EmptyPlaceholder with the Book icon. The modes empty
 * state instead renders two separately styled texts. No spacer follows this card.
 */
internal val lorebooksEmptyCardItem: @Composable LazyItemScope.() -> Unit = {
    val colors = CardDefaults.cardColors(
        containerColor = if (LocalDarkMode.current) MaterialTheme.colorScheme.surfaceContainerLow
        else MaterialTheme.colorScheme.surfaceContainerHigh
    )
    Card(shape = AppShapes.cardLarge, colors = colors, content = lorebooksEmptyCardContent)
}

/**
 * The Download icon's contentDescription is the import label, so screen readers announce the
 * import action rather than the icon's name.
 */
internal val lorebooksImportIcon = @Composable {
    Icon(
        imageVector = Icons.Rounded.Download,
        contentDescription = stringResource(R.string.import_label)
    )
}
// endregion
