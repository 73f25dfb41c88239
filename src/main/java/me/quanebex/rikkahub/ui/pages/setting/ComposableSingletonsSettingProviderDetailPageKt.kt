/*
 * Holds ready-made composable lambdas for the provider detail settings screen: labels, icons,
 * button contents, a tutorial entry row, a sheet header with a drag handle, and an empty model
 * list message. Each value is a property of a single object, built once and handed to a composable
 * slot by reference, so the page passes the same instance on every recomposition. None of them
 * captures page state; they read only the current MaterialTheme and string resources, so no call
 * order is needed and any of them can be used from any composable context. The receiver type of
 * each lambda limits which slot can accept it.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.HelpOutline
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.NetworkCheck
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Widgets
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

// Shared stateless composable lambdas used by the provider detail page.
object `ComposableSingletons$SettingProviderDetailPageKt` {
    /**
     * Takes no parameters, so the same back button instance can serve any top bar navigation slot.
     */
    internal val backButton: @Composable () -> Unit = {
        BackButton()
    }

    /**
     * A null content description makes the icon decorative, so accessibility services do not
     * announce it.
     */
    internal val shareIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Share, null)
    }

    /**
     * Tutorial entry row for a ColumnScope slot. The 16dp padding is applied to the Row, so it
     * sits inside whatever container draws the background.
     */
    internal val tutorialRow: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Leading help icon, tinted with the secondary color to match the trailing icon.
            Icon(
                imageVector = Icons.Rounded.HelpOutline,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.secondary
            )
            // weight(1.0f) gives the text all width left after both icons and the two 12dp gaps,
            // which pushes the trailing icon to the row's end. For example, in a 360dp row minus
            // 32dp padding, 24dp and 18dp icons and 24dp of gaps, the text gets 262dp.
            Text(
                stringResource(R.string.setting_provider_tutorial_button),
                modifier = Modifier.weight(1.0f),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
            // Drawn at 18dp, smaller than the leading icon's default size, so it reads as an
            // accent.
            Icon(
                imageVector = Icons.Rounded.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.secondary
            )
        }
    }

    /**
     * Has the same layout as the earlier tutorial row. Changes to one are not carried over to the
     * other, so edit both to keep them matching.
     */
    internal val secondTutorialRow: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Rounded.HelpOutline,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.secondary
            )
            Text(
                stringResource(R.string.setting_provider_tutorial_button),
                modifier = Modifier.weight(1.0f),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
            Icon(
                imageVector = Icons.Rounded.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.secondary
            )
        }
    }

    /**
     * Reuses the tags string from the assistant page strings, so renaming that resource changes
     * this label too.
     */
    internal val tagsLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.assistant_page_tags))
    }

    /**
     * Sheet header: a centered column with a drag handle above a title. Top arrangement keeps the
     * handle at the top edge.
     */
    internal val tutorialSheetHeader: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Leaves 8dp above the handle so it does not touch the sheet's top edge.
            Spacer(Modifier.height(8.dp))
            // A 40x4dp box clipped to CircleShape becomes a pill with fully rounded ends. clip
            // runs before background, so the fill is cut to that shape.
            Box(
                modifier = Modifier
                    .size(40.dp, 4.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.outlineVariant)
            )
            // The 16dp vertical padding separates the title from the handle above and from the
            // sheet content below.
            Text(
                stringResource(R.string.setting_provider_tutorial_title),
                modifier = Modifier.padding(vertical = 16.dp),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }

    /**
     * RowScope receiver suits slots such as Material 3 button content. Primary color and bold
     * weight set the register hint apart from body text.
     */
    internal val siliconFlowRegisterHint: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.setting_provider_siliconflow_register_hint),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Has the same layout as the earlier sheet header, with handle and title. Keep the two in step
     * when editing.
     */
    internal val secondTutorialSheetHeader: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .size(40.dp, 4.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.outlineVariant)
            )
            Text(
                stringResource(R.string.setting_provider_tutorial_title),
                modifier = Modifier.padding(vertical = 16.dp),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }

    /**
     * Same styling as the other register hint; only the string resource differs.
     */
    internal val zhipuRegisterHint: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.setting_provider_zhipu_register_hint),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Label for the proxy host field; the port, username and password labels below follow the same
     * pattern.
     */
    internal val proxyHostLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_proxy_host))
    }

    internal val proxyPortLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_proxy_port))
    }

    internal val proxyUsernameLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_proxy_username))
    }

    internal val proxyPasswordLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_proxy_password))
    }

    /**
     * Save button content. stringResource reads the current configuration, so the label follows
     * the app locale whenever it recomposes.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.setting_provider_page_save))
    }

    /**
     * Decorative network check icon; it has no content description.
     */
    internal val networkCheckIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.NetworkCheck, null)
    }

    internal val testLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.setting_provider_page_test))
    }

    /**
     * Cancel label, one of several identical copies in this object. Each copy is a separate
     * instance, so the copies do not share identity across slots.
     */
    internal val testConnectionCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val testConnectionTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_test_connection))
    }

    /**
     * Drag indicator icon, marked decorative by its null description.
     */
    internal val dragIndicatorIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.DragIndicator, null)
    }

    /**
     * Empty state for a lazy list item. fillParentMaxHeight(0.8f) sizes the column to 80 percent
     * of the list viewport; a 1000px viewport gives 800px, inside which Center arrangement places
     * the two texts vertically.
     */
    internal val noModelsPlaceholder: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillParentMaxHeight(0.8f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Primary message drawn in onSurfaceVariant so it reads as secondary to normal
            // content.
            Text(
                text = stringResource(R.string.setting_provider_page_no_models),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
            // 8dp gap between the message and its hint.
            Spacer(Modifier.height(8.dp))
            // The hint is dimmed to 70 percent alpha of the same color. It is inset 32dp on each
            // side and centered so wrapped lines stay balanced.
            Text(
                text = stringResource(R.string.setting_provider_page_add_models_hint),
                modifier = Modifier.padding(horizontal = 32.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * Section label for basic settings; the advanced and built-in tools labels below are plain
     * text in the same way.
     */
    internal val basicSettingsLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_basic_settings))
    }

    internal val advancedSettingsLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_advanced_settings))
    }

    internal val builtInToolsLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_page_built_in_tools))
    }

    internal val modelIdLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_model_id))
    }

    /**
     * The AnimatedVisibilityScope receiver means this content is shown through an
     * AnimatedVisibility block and enters and leaves with its animation.
     */
    internal val addNewModelLabel: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(Modifier.size(8.dp))
        Text(
            text = stringResource(R.string.setting_provider_page_add_new_model),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * Downward arrow icon with no description, so it is decorative only.
     */
    internal val addModelArrowIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.KeyboardArrowDown, null)
    }

    internal val addModelCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val addModelAddLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.setting_provider_page_add))
    }

    /**
     * Unlike most icons here, this one passes a localized description, so screen readers announce
     * the add-from-list action.
     */
    internal val addFromListIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Widgets,
            stringResource(R.string.setting_provider_page_add_from_list)
        )
    }

    /**
     * Deselect-all and select-all labels come in pairs for the selection controls. Another pair
     * appears further down.
     */
    internal val addModelDeselectAllLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.deselect_all))
    }

    internal val addModelSelectAllLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.select_all))
    }

    /**
     * Placeholder and example texts for the model filter field; a second identical pair follows
     * later.
     */
    internal val addModelFilterPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_filter_placeholder))
    }

    internal val addModelFilterExample: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_filter_example))
    }

    /**
     * The add icon carries a localized description because it stands alone without visible text.
     */
    internal val addModelIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Add,
            stringResource(R.string.setting_provider_page_add_model)
        )
    }

    /**
     * Same arrow icon as the earlier one, kept as a separate instance.
     */
    internal val secondAddModelArrowIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.KeyboardArrowDown, null)
    }

    internal val secondAddModelCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val secondAddModelAddLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.setting_provider_page_add))
    }

    internal val secondAddModelDeselectAllLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.deselect_all))
    }

    internal val secondAddModelSelectAllLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.select_all))
    }

    internal val secondAddModelFilterPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_filter_placeholder))
    }

    internal val secondAddModelFilterExample: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_provider_page_filter_example))
    }

    /**
     * Decorative widgets icon. The earlier widgets icon carries a description and this one does
     * not.
     */
    internal val widgetsIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Widgets, null)
    }

    /**
     * Decorative close icon with a null description.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, null)
    }

    internal val confirmDialogCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Confirm label, paired with the cancel label just above.
     */
    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm))
    }

    /**
     * Edit and remove override icons pass fixed literal descriptions rather than string resources,
     * so they are not localized.
     */
    internal val editOverrideIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Edit, "Edit override")
    }

    internal val removeOverrideIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, "Remove override")
    }

    /**
     * Renders nothing, for a slot that needs a composable but should show no content.
     */
    internal val emptyContent: @Composable () -> Unit = { }

    /**
     * Add override button content: icon, an 8dp spacer, then the label, laid out left to right by
     * the RowScope receiver.
     */
    internal val addOverrideButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, null)
        Spacer(Modifier.size(8.dp))
        Text(stringResource(R.string.setting_provider_page_add_provider_override))
    }

    internal val overrideCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Save label for the override dialog, paired with the cancel label above.
     */
    internal val overrideSaveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.setting_provider_page_save))
    }
}
