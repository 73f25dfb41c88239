/*
 * Renders an editable user profile screen that edits a local copy of the settings and saves it
 * only when the screen goes away. The copy is taken from the view model's settings and rebuilt
 * only when `settings.value.init` changes. Every field callback replaces it with a new settings
 * object built by `copy`. History entries are grouped by field name and handed to each item, so
 * `FieldHistorySection` can list past values under that field. The birthday is stored as a
 * `yyyy-MM-dd` string and is picked through a dialog that formats and parses in UTC.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.ProfileHistoryEntity
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.pages.setting.components.FieldHistorySection
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.rikkahub.ui.pages.setting.components.groupByField
import org.koin.compose.viewmodel.koinViewModel

/**
 * Edits are not written back while the page is shown: `vm.updateSettings` runs only from the
 * `onDispose` below, with whatever the local edit state holds at that moment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingUserProfilePage() {
    val vm: SettingVM = koinViewModel()
    // Only the current value of the settings is read. It seeds the edit copy below, and the page
    // does not follow later changes unless `init` changes.
    val settings = vm.settings.collectAsState()
    // Collected with lifecycle awareness, so the history list stops updating while the page is
    // below the started state.
    val historyEntities by vm.userProfileHistory.collectAsStateWithLifecycle()
    
    // The edit copy is recreated only when `settings.value.init` changes. Other emissions of
    // `settings` leave local edits alone. A change in `init` replaces the copy with fresh settings
    // and drops unsaved edits.
    val editState = remember(settings.value.init) {
        mutableStateOf(settings.value)
    }
    
    // Both values are read fresh on each recomposition, and the callbacks below are rebuilt with
    // them. Each `copy` therefore starts from the latest edited value.
    val userProfile = editState.value.userProfile
    val displaySetting = editState.value.displaySetting
    
    // Birthday Picker Dialog
    val showDatePicker = remember { mutableStateOf(false) }

    // Regrouped only when the history list changes. Each item looks up its own key, and a field
    // with no entries falls back to an empty list.
    val historyMap = remember(historyEntities) { historyEntities.groupByField() }

    // The `onDispose` lambda is created once per `vm`, so it must read this delegate. Capturing
    // `editState.value` directly would save the settings as they were at first composition and
    // lose every edit.
    val latestSettings by rememberUpdatedState(editState.value)
    // Keyed on `vm`, so the save runs when the page leaves composition, or when a different view
    // model instance arrives.
    DisposableEffect(vm) {
        onDispose {
            vm.updateSettings(latestSettings)
        }
    }

    // Zero content insets leave system-bar handling to the `Column`, which applies IME and
    // navigation-bar padding itself before scrolling.
    Scaffold(
        topBar = {
            TopBar()
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .imePadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Header block with the avatar and a caption, centred above the profile fields.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Changing the avatar replaces only `userAvatar` in `displaySetting`. The nickname
                // is passed in as `name`, so a new nickname is reflected here on the next
                // recomposition.
                UIAvatar(
                    name = displaySetting.userNickname,
                    value = displaySetting.userAvatar,
                    modifier = Modifier.size(96.dp),
                    onUpdate = { avatar ->
                        editState.value = editState.value.copy(
                            displaySetting = displaySetting.copy(userAvatar = avatar)
                        )
                    }
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.avatar_change_avatar),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // Personal Profile Section
            Text(
                text = stringResource(R.string.user_profile_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            
            // Nickname and email are kept in `displaySetting` and get no history list. The other
            // fields are in `userProfile` and each gets its history by a fixed key.
            SettingsGroup(title = stringResource(R.string.setting_user_profile)) {
                ProfileItem(
                    label = stringResource(R.string.user_profile_nickname),
                    value = displaySetting.userNickname,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            displaySetting = displaySetting.copy(userNickname = newValue)
                        )
                    }
                )
                
                // The birthday field cannot be typed into. A tap only sets `showDatePicker`, and
                // the value changes only through the confirm button of the dialog.
                BirthdayItem(
                    label = stringResource(R.string.user_profile_birthday),
                    value = userProfile.birthday,
                    onClick = { showDatePicker.value = true },
                    history = historyMap["birthday"] ?: emptyList()
                )

                // The only field here that passes `supportingText`, so it alone shows a hint below
                // the input.
                ProfileItem(
                    label = stringResource(R.string.user_profile_email),
                    value = displaySetting.userEmail,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            displaySetting = displaySetting.copy(userEmail = newValue)
                        )
                    },
                    supportingText = stringResource(R.string.user_profile_email_hint)
                )
                
                ProfileItem(
                    label = stringResource(R.string.user_profile_appearance),
                    value = userProfile.appearance,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            userProfile = userProfile.copy(appearance = newValue)
                        )
                    },
                    history = historyMap["appearance"] ?: emptyList()
                )

                ProfileItem(
                    label = stringResource(R.string.user_profile_occupation),
                    value = userProfile.occupation,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            userProfile = userProfile.copy(occupation = newValue)
                        )
                    },
                    history = historyMap["occupation"] ?: emptyList()
                )

                ProfileItem(
                    label = stringResource(R.string.user_profile_preferences),
                    value = userProfile.preferences,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            userProfile = userProfile.copy(preferences = newValue)
                        )
                    },
                    history = historyMap["preferences"] ?: emptyList()
                )

                ProfileItem(
                    label = stringResource(R.string.user_profile_diet),
                    value = userProfile.diet,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            userProfile = userProfile.copy(diet = newValue)
                        )
                    },
                    history = historyMap["diet"] ?: emptyList()
                )

                ProfileItem(
                    label = stringResource(R.string.user_profile_health),
                    value = userProfile.health,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            userProfile = userProfile.copy(health = newValue)
                        )
                    },
                    history = historyMap["health"] ?: emptyList()
                )

                ProfileItem(
                    label = stringResource(R.string.user_profile_taboos),
                    value = userProfile.taboos,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            userProfile = userProfile.copy(taboos = newValue)
                        )
                    },
                    history = historyMap["taboos"] ?: emptyList()
                )

                // History keys are snake_case while the properties are camelCase. For example,
                // `interactionPreferences` is looked up as `"interaction_preferences"`, so a
                // mismatched key silently yields no history.
                ProfileItem(
                    label = stringResource(R.string.user_profile_interaction_preferences),
                    value = userProfile.interactionPreferences,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            userProfile = userProfile.copy(interactionPreferences = newValue)
                        )
                    },
                    history = historyMap["interaction_preferences"] ?: emptyList()
                )

                ProfileItem(
                    label = stringResource(R.string.user_profile_important_relationships),
                    value = userProfile.importantRelationships,
                    onValueChange = { newValue ->
                        editState.value = editState.value.copy(
                            userProfile = userProfile.copy(importantRelationships = newValue)
                        )
                    },
                    history = historyMap["important_relationships"] ?: emptyList()
                )
            }
            
            // Extra space at the end so the last field can scroll clear of the bottom edge.
            Spacer(Modifier.height(32.dp))
        }
    }

    // Birthday Picker Dialog
    if (showDatePicker.value) {
        // The date picker works with UTC midnight millis
        val initialMillis = try {
            // Parsing in UTC gives midnight UTC of the stored day, the same convention the picker
            // uses. For example, `"2000-01-15"` becomes the millis of 2000-01-15T00:00Z.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            formatter.parse(userProfile.birthday)?.time
        } catch (e: Exception) {
            // An empty or malformed birthday makes `parse` throw. That is turned into `null`, so
            // the picker opens on today instead.
            null
        }

        // This state lives inside the `if` block, so it is forgotten when the dialog closes. Each
        // reopening therefore starts again from the current birthday.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = initialMillis ?: System.currentTimeMillis()
        )

        // Dismissing by tapping outside or by Cancel only hides the dialog and leaves the birthday
        // unchanged.
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        datePickerState.selectedDateMillis?.let { millis ->
                            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            // Formatting must also use UTC to match the picker's millis. In a
                            // default zone of UTC-5, the millis for 2000-01-15T00:00Z would format
                            // as 2000-01-14.
                            formatter.timeZone = TimeZone.getTimeZone("UTC")
                            val dateStr = formatter.format(Date(millis))
                            // Reached only when the picker has a selection. With no date selected,
                            // Confirm just closes the dialog and keeps the old birthday.
                            editState.value = editState.value.copy(
                                userProfile = userProfile.copy(birthday = dateStr)
                            )
                        }
                        showDatePicker.value = false
                    }
                ) {
                    Text(stringResource(R.string.confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker.value = false }) {
                    Text(stringResource(R.string.cancel))
                }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

/**
 * Same label-over-field layout as `ProfileItem`, but the field is read-only and any tap is routed
 * to `onClick`.
 */
@Composable
private fun BirthdayItem(
    label: String,
    value: String,
    onClick: () -> Unit,
    history: List<ProfileHistoryEntity> = emptyList()
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(
            text = label,
            modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium
        )
        Box(modifier = Modifier.fillMaxWidth()) {
            // `onValueChange` is a no-op because the value comes only from the caller. The
            // placeholder shows when `value` is empty.
            OutlinedTextField(
                value = value,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                placeholder = { Text("未设置") },
                trailingIcon = {
                    Icon(
                        imageVector = Icons.Default.DateRange,
                        contentDescription = null,
                        modifier = Modifier.alpha(0.7f)
                    )
                },
                shape = MaterialTheme.shapes.medium
            )
            // Invisible clickable overlay to capture tap
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clickable(onClick = onClick)
            )
        }
        // With the default empty list, the history section gets nothing to show.
        FieldHistorySection(history)
    }
}

/**
 * Shared text input row: a coloured label, an outlined field that pushes every keystroke to
 * `onValueChange`, and an optional history list below.
 */
@Composable
private fun ProfileItem(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    supportingText: String? = null,
    history: List<ProfileHistoryEntity> = emptyList()
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(
            text = label,
            modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium
        )
        // The field grows from one to five lines as text is added, then scrolls inside itself. The
        // placeholder is built from the same `label` shown above.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("请输入$label") },
            supportingText = supportingText?.let {
                { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
            },
            maxLines = 5,
            minLines = 1,
            shape = MaterialTheme.shapes.medium,
        )
        // Placed after the input, so past values appear directly under the field they belong to.
        FieldHistorySection(history)
    }
}
