/*
 * Provides the fixed icons, labels and button bodies of the assistant list page as composable
 * lambdas kept in one object. Each is allocated once, and the same instance reaches its slot on
 * every recomposition. String lookups happen only when a lambda runs in composition.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material.icons.rounded.FileOpen
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

internal object AssistantPageSingletons {
    val backButton: @Composable () -> Unit = {
        BackButton()
    }
    /**
     * Passes a localized description as its second argument, so screen readers announce it in the
     * current language.
     */
    val addIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, stringResource(R.string.assistant_page_add))
    }
    /**
     * The description is a literal, so it is announced the same way in every locale.
     */
    val clearIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, "Clear")
    }
    val searchPlaceholderText: @Composable () -> Unit = {
        Text(stringResource(R.string.assistant_page_search_placeholder))
    }
    /**
     * A null description marks this icon and the drag indicator below as decorative for
     * accessibility services.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Search, null)
    }
    val dragIndicatorIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.DragIndicator, null)
    }
    /**
     * A lambda that emits nothing, for slots that need a value but should render no content.
     */
    val emptyContent: @Composable () -> Unit = {}
    val pageNameText: @Composable () -> Unit = {
        Text(stringResource(R.string.assistant_page_name))
    }
    /**
     * The icon gets 8dp of end padding instead of a separate Spacer, which gives the same gap
     * before the label. importOtherPlatformButtonContent follows the same layout.
     */
    val importCharacterButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.FileOpen,
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp)
        )
        Text(stringResource(R.string.assistant_importer_import_character))
    }
    val importOtherPlatformButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.CloudDownload,
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp)
        )
        Text(stringResource(R.string.assistant_importer_import_other_platform))
    }
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.assistant_page_cancel))
    }
    val saveButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.assistant_page_save))
    }
}
