/*
 * Renders the wake-word settings screen, reading app settings from SettingVM as lifecycle-aware
 * state and writing every change back through vm.updateSettings with a copy of the current
 * settings. Model preparation goes through WakeWordModelManager: its downloadState flow drives the
 * status text and spinner, while a local modelReady flag is re-read after each ensureReady call,
 * deletion or download-state change, and that flag gates the wake options group. WakeWordService
 * is started only once microphone permission is held and the model reports ready. It is stopped
 * when the setting is turned off or the model is deleted, and restarted when new wake words are
 * saved. A test button starts a voice call through VoiceCallManager with the chosen or current
 * assistant.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.Memory
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.InlineSpinner
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.voice.VoiceCallManager
import me.quanebex.rikkahub.service.voice.WakeWordModelManager
import me.quanebex.rikkahub.service.voice.WakeWordService
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.rikkahub.ui.theme.AppShapes
import org.koin.compose.currentKoinScope
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SettingWakeWordPage(vm: SettingVM = koinViewModel()) {
    // Every settings.copy below copies the snapshot read in the latest composition, so each update
    // is built from the values that were on screen when the user acted.
    val settings by vm.settings.collectAsStateWithLifecycle()
    val scope = currentKoinScope()
    // Dependencies are looked up in the current Koin scope once and remembered per scope, so
    // recomposition does not resolve them again.
    val wakeWordManager = remember(scope) { scope.get<WakeWordModelManager>() }
    val chatService = remember(scope) { scope.get<ChatService>() }
    val voiceCallManager = remember(scope) { scope.get<VoiceCallManager>() }
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val toaster = LocalToaster.current
    // The OneUI bar collapses as the list scrolls up; its nestedScrollConnection is attached to
    // the Scaffold below so list scrolling reaches it.
    val topBarBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    // Each emission redraws the status row and the spinner, and re-triggers the LaunchedEffect
    // that refreshes modelReady.
    val downloadState by wakeWordManager.downloadState.collectAsState()
    // Seeded once on first composition. isModelReady is a plain call and not an observable value,
    // so the flag is refreshed by hand after ensureReady, after deletion and on every
    // downloadState change.
    var modelReady by remember { mutableStateOf(wakeWordManager.isModelReady()) }
    // Local editing copy of the wake words. Keying remember on the stored value resets the field
    // whenever the stored text changes, as when the preset is applied, while unsaved typing stays
    // local until Save.
    var customWakeWords by remember(settings.customWakeWords) { mutableStateOf(settings.customWakeWords) }
    // Slider drags change only this local value; it is persisted on drag end. Keying on the stored
    // value resets it if the stored sensitivity changes.
    var sensitivity by remember(settings.wakeWordSensitivity) { mutableFloatStateOf(settings.wakeWordSensitivity) }
    // Checked once when the page first composes; after that it changes only through the permission
    // launcher's result below.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }

    // The callback only records the grant or denial; enabling does not continue by itself, so
    // after granting, the user flips the switch again to run enableWakeWithModel past its
    // permission check.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
    }

    // Evaluated once for the page's lifetime in composition and used to choose status text and the
    // prepare button label.
    val hasBundledAssets = remember { wakeWordManager.hasBundledAssets() }

    // Busy only in the three in-progress states. Error and any other state count as idle, so after
    // a failure the prepare button is shown again and the spinner is hidden.
    val isDownloading = downloadState is WakeWordModelManager.DownloadState.CopyingFromAssets ||
        downloadState is WakeWordModelManager.DownloadState.DownloadingArchive ||
        downloadState is WakeWordModelManager.DownloadState.ExtractingArchive

    // Asks for the microphone permission first; otherwise turns the setting on,
    // prepares the model and starts the service once it is ready.
    fun enableWakeWithModel() {
        // Without permission nothing is persisted; the switch reflects settings.enableWakeWord, so
        // it stays off while the system dialog is shown.
        if (!hasPermission) {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }

        // The setting is stored as enabled before the model is prepared. If preparation fails, the
        // setting stays on but the service is not started.
        vm.updateSettings(settings.copy(enableWakeWord = true))
        // rememberCoroutineScope is cancelled when this page leaves composition, so this launch
        // does not outlive the page.
        coroutineScope.launch {
            val result = wakeWordManager.ensureReady()
            modelReady = wakeWordManager.isModelReady()
            // Both checks must pass: ensureReady reporting success and the manager confirming the
            // model is ready. Only then is the service started.
            if (result.isSuccess && modelReady) {
                WakeWordService.start(context)
            }
        }
    }

    // Keyed on downloadState, so modelReady follows the manager whichever control started
    // preparation: the switch, the prepare buttons, or anything else that drives the flow.
    LaunchedEffect(downloadState) {
        modelReady = wakeWordManager.isModelReady()
    }

    // The page is a single scrolling list of settings groups under a collapsing top bar; Scaffold
    // padding is passed as content padding so the first item starts below the bar.
    Scaffold(
        modifier = Modifier.nestedScroll(topBarBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.setting_wake_word_page_title),
                scrollBehavior = topBarBehavior,
                navigationIcon = { BackButton() },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = padding,
        ) {
            // Basic group: the enable switch and the assistant picker used when the wake word
            // fires.
            item {
                SettingsGroup(title = stringResource(R.string.setting_wake_word_group_basic)) {
                    SettingGroupItem(
                        title = stringResource(R.string.setting_wake_word_enable),
                        description = if (settings.enableWakeWord) {
                            stringResource(R.string.setting_wake_word_enable_on)
                        } else {
                            stringResource(R.string.setting_wake_word_enable_off)
                        },
                        icon = {
                            Icon(imageVector = Icons.Rounded.Mic, contentDescription = null)
                        },
                        trailing = {
                            HapticSwitch(
                                checked = settings.enableWakeWord,
                                onCheckedChange = { checked ->
                                    if (checked) {
                                        // Turning on goes through the permission and model checks
                                        // in enableWakeWithModel rather than writing the setting
                                        // directly.
                                        enableWakeWithModel()
                                    } else {
                                        // Turning off persists the setting first, then stops the
                                        // service whether or not it was running.
                                        vm.updateSettings(settings.copy(enableWakeWord = false))
                                        WakeWordService.stop(context)
                                    }
                                },
                            )
                        },
                    )

                    // Resolves the stored id against the current assistant list. A null id, or an
                    // id that no longer matches any assistant, gives null, and the UI then shows
                    // the follow-current-assistant label.
                    val selectedAssistant = settings.wakeWordAssistantId?.let { assistantId ->
                        settings.assistants.firstOrNull { it.id == assistantId }
                    }
                    // Open state of the dropdown; local to this group and not persisted.
                    var assistantMenuExpanded by remember { mutableStateOf(false) }
                    // The fallback used wherever no specific assistant is selected.
                    val currentAssistant = settings.getCurrentAssistant()
                    // This row only shows the effective choice as its subtitle; the actual picker
                    // is the chip below it.
                    SettingGroupItem(
                        title = stringResource(R.string.setting_wake_word_assistant),
                        description = selectedAssistant?.name
                            ?: stringResource(R.string.setting_wake_word_assistant_fallback, currentAssistant.name),
                        icon = {
                            Icon(imageVector = Icons.Rounded.SmartToy, contentDescription = null)
                        },
                    )
                    // Holds the picker chip, its menu and a hint line, indented to line up with
                    // the group rows.
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    ) {
                        // Label and avatar both fall back to the current assistant, so the chip
                        // always shows whichever assistant a wake would use.
                        AssistChip(
                            onClick = { assistantMenuExpanded = true },
                            label = {
                                Text(
                                    text = selectedAssistant?.name
                                        ?: stringResource(
                                            R.string.setting_wake_word_assistant_follow,
                                            currentAssistant.name,
                                        ),
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            },
                            leadingIcon = {
                                val shownAssistant = selectedAssistant ?: currentAssistant
                                UIAvatar(
                                    name = shownAssistant.name,
                                    value = shownAssistant.avatar,
                                    modifier = Modifier.size(20.dp),
                                )
                            },
                            trailingIcon = {
                                Icon(imageVector = Icons.Rounded.ArrowDropDown, contentDescription = null)
                            },
                        )
                        // Anchored to the chip; dismissing it without a choice only closes it and
                        // leaves the settings unchanged.
                        DropdownMenu(
                            expanded = assistantMenuExpanded,
                            onDismissRequest = { assistantMenuExpanded = false },
                            shape = AppShapes.buttonSquared,
                            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                        ) {
                            // The first entry clears wakeWordAssistantId, so the wake word uses
                            // whichever assistant is current at the time, not a fixed one.
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = stringResource(
                                            R.string.setting_wake_word_assistant_follow,
                                            currentAssistant.name,
                                        ),
                                    )
                                },
                                onClick = {
                                    coroutineScope.launch {
                                        // The menu closes and the toast shows right away; neither
                                        // waits for this launched update.
                                        vm.updateSettings(
                                            settings.copy(
                                                wakeWordAssistantId = null,
                                            ),
                                        )
                                    }
                                    assistantMenuExpanded = false
                                    toaster.show(
                                        context.getString(
                                            R.string.setting_wake_word_assistant_updated,
                                            currentAssistant.name,
                                        ),
                                        type = ToastType.Success,
                                    )
                                },
                                leadingIcon = {
                                    UIAvatar(
                                        name = currentAssistant.name,
                                        value = currentAssistant.avatar,
                                        modifier = Modifier.size(24.dp),
                                    )
                                },
                            )
                            // One entry per assistant; picking the one already selected writes the
                            // same id again.
                            settings.assistants.forEach { assistant ->
                                DropdownMenuItem(
                                    text = { Text(text = assistant.name) },
                                    onClick = {
                                        coroutineScope.launch {
                                            vm.updateSettings(
                                                settings.copy(
                                                    wakeWordAssistantId = assistant.id,
                                                ),
                                            )
                                        }
                                        assistantMenuExpanded = false
                                        toaster.show(
                                            context.getString(
                                                R.string.setting_wake_word_assistant_updated,
                                                assistant.name,
                                            ),
                                            type = ToastType.Success,
                                        )
                                    },
                                    leadingIcon = {
                                        UIAvatar(
                                            name = assistant.name,
                                            value = assistant.avatar,
                                            modifier = Modifier.size(24.dp),
                                        )
                                    },
                                )
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = stringResource(R.string.setting_wake_word_assistant_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            // Model group: shows the model's status and offers prepare or delete depending on
            // modelReady.
            item {
                SettingsGroup(title = stringResource(R.string.setting_wake_word_group_model)) {
                    SettingGroupItem(
                        title = stringResource(R.string.setting_wake_word_model_status),
                        description = when {
                            // Branch order matters: readiness is checked before any download
                            // state, so if a progress state is still held after the model became
                            // ready, the ready text wins. For example, modelReady true with
                            // DownloadingArchive shows the ready or built-in text, not a
                            // percentage.
                            modelReady && hasBundledAssets -> stringResource(R.string.setting_wake_word_model_builtin)
                            modelReady -> stringResource(R.string.setting_wake_word_model_ready)
                            downloadState is WakeWordModelManager.DownloadState.CopyingFromAssets -> {
                                // The explicit cast is needed because downloadState is a delegated
                                // property, which Kotlin cannot smart cast.
                                val state = downloadState as WakeWordModelManager.DownloadState.CopyingFromAssets
                                stringResource(
                                    R.string.setting_wake_word_model_copying,
                                    state.fileIndex,
                                    state.totalFiles,
                                    state.fileName,
                                )
                            }
                            downloadState is WakeWordModelManager.DownloadState.DownloadingArchive -> {
                                val state = downloadState as WakeWordModelManager.DownloadState.DownloadingArchive
                                // Progress is read as a fraction: 0.423 becomes 42.3, then 42
                                // percent. Out-of-range values are clamped, so 1.07 shows 100 and
                                // a negative value shows 0.
                                stringResource(
                                    R.string.setting_wake_word_model_downloading_archive,
                                    (state.progress * 100).toInt().coerceIn(0, 100),
                                )
                            }
                            // Extraction shows a fixed message with no progress figure.
                            downloadState is WakeWordModelManager.DownloadState.ExtractingArchive -> {
                                stringResource(R.string.setting_wake_word_model_extracting)
                            }
                            // Reached only when the model is not ready; the error branch comes
                            // after all the progress states.
                            downloadState is WakeWordModelManager.DownloadState.Error -> {
                                stringResource(R.string.setting_wake_word_model_error)
                            }
                            // Idle and not ready, but bundled assets exist, so the text says the
                            // model can be prepared from them rather than downloaded.
                            hasBundledAssets -> stringResource(R.string.setting_wake_word_model_bundled_not_ready)
                            else -> stringResource(R.string.setting_wake_word_model_not_downloaded)
                        },
                        icon = {
                            Icon(imageVector = Icons.Rounded.Memory, contentDescription = null)
                        },
                        trailing = {
                            if (isDownloading) {
                                // While the manager is busy, a spinner replaces the status icon.
                                InlineSpinner(size = 20.dp, strokeWidth = 2.dp)
                            } else {
                                // When idle, the icon and its tint show readiness: primary colour
                                // when ready, muted when not.
                                Icon(
                                    imageVector = if (modelReady) {
                                        Icons.Rounded.AutoAwesome
                                    } else {
                                        Icons.Rounded.CloudDownload
                                    },
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = if (modelReady) {
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                )
                            }
                        },
                    )

                    // Shown only when the model is missing and nothing is in progress, so these
                    // buttons cannot start a second preparation while one is running.
                    if (!modelReady && !isDownloading) {
                        Column(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        ) {
                            // Both branches call ensureReady; only the button label differs,
                            // chosen by hasBundledAssets.
                            if (hasBundledAssets) {
                                Button(
                                    onClick = {
                                        coroutineScope.launch {
                                            // The result is not checked here; the status text
                                            // follows downloadState, and the flag is re-read from
                                            // the manager afterwards.
                                            wakeWordManager.ensureReady()
                                            modelReady = wakeWordManager.isModelReady()
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Text(text = stringResource(R.string.setting_wake_word_model_copy))
                                }
                            } else {
                                Button(
                                    onClick = {
                                        coroutineScope.launch {
                                            wakeWordManager.ensureReady()
                                            modelReady = wakeWordManager.isModelReady()
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Text(text = stringResource(R.string.setting_wake_word_model_download))
                                }
                            }
                        }
                    }

                    // Once the model is ready, the prepare buttons give way to a delete action.
                    if (modelReady) {
                        Column(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        ) {
                            // Deletes the model and clears the local flag at once. If wake is
                            // enabled, the service is stopped and the setting is turned off, so
                            // the stored setting does not stay on without a model.
                            OutlinedButton(
                                onClick = {
                                    wakeWordManager.deleteModel()
                                    modelReady = false
                                    if (settings.enableWakeWord) {
                                        // The service is stopped before the setting is written, so
                                        // it is already stopping when the setting changes.
                                        WakeWordService.stop(context)
                                        vm.updateSettings(settings.copy(enableWakeWord = false))
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = MaterialTheme.colorScheme.error,
                                ),
                            ) {
                                // The button uses the theme's error colour to mark the action as
                                // destructive.
                                Text(text = stringResource(R.string.setting_wake_word_model_delete))
                            }
                        }
                    }
                }
            }

            item {
                // The sensitivity and custom word options exist only while the model is ready,
                // fading in and out as modelReady changes.
                AnimatedVisibility(
                    visible = modelReady,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The group holds the sensitivity slider and the custom wake word editor.
                    SettingsGroup(title = stringResource(R.string.setting_wake_word_group_wake)) {
                        SettingGroupItem(
                            title = stringResource(R.string.setting_wake_word_sensitivity),
                            description = stringResource(R.string.setting_wake_word_sensitivity_desc),
                            icon = {
                                Icon(imageVector = Icons.Rounded.Tune, contentDescription = null)
                            },
                        )
                        Column(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        ) {
                            // Range 0 to 1. onValueChange updates only the local value on every
                            // move, and the setting is written once when the drag ends; dragging
                            // from 0.5 to 0.8 stores a single update with 0.8.
                            Slider(
                                value = sensitivity,
                                onValueChange = { sensitivity = it },
                                valueRange = 0f..1f,
                                onValueChangeFinished = {
                                    vm.updateSettings(settings.copy(wakeWordSensitivity = sensitivity))
                                },
                            )
                            // Low and high labels sit at the two ends of the slider's track.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text(
                                    text = stringResource(R.string.setting_wake_word_sensitivity_low),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Text(
                                    text = stringResource(R.string.setting_wake_word_sensitivity_high),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }

                        // Editor for custom wake words: a title, a description, a text field and
                        // the preset and save buttons.
                        Column(
                            modifier = Modifier.padding(16.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.setting_wake_word_custom),
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = stringResource(R.string.setting_wake_word_custom_desc),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            Spacer(Modifier.height(12.dp))
                            // Free text, shown at two to five lines. Edits stay in customWakeWords
                            // until Save writes them.
                            OutlinedTextField(
                                value = customWakeWords,
                                onValueChange = { customWakeWords = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = {
                                    Text(stringResource(R.string.setting_wake_word_custom_placeholder))
                                },
                                maxLines = 5,
                                minLines = 2,
                            )
                            // Spacing that separates the text field from its buttons.
                            Spacer(Modifier.height(8.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.End,
                            ) {
                                // Writes a fixed preset string to both the local field and the
                                // stored settings in one step, so Save is not needed for it.
                                OutlinedButton(
                                    onClick = {
                                        customWakeWords = "n i h a o a i f u @ \u4f60\u597d\u827e\u8299"
                                        vm.updateSettings(
                                            settings.copy(customWakeWords = "n i h a o a i f u @ \u4f60\u597d\u827e\u8299"),
                                        )
                                    },
                                ) {
                                    Text(stringResource(R.string.setting_wake_word_custom_apply))
                                }
                                Spacer(Modifier.width(8.dp))
                                // Persists the field's text. If wake was enabled in the current
                                // snapshot, the service is stopped and started again after the new
                                // words are stored.
                                Button(
                                    onClick = {
                                        vm.updateSettings(settings.copy(customWakeWords = customWakeWords))
                                        if (settings.enableWakeWord) {
                                            WakeWordService.stop(context)
                                            WakeWordService.start(context)
                                        }
                                    },
                                ) {
                                    Text(stringResource(R.string.setting_wake_word_custom_save))
                                }
                            }
                        }
                    }
                }
            }

            // Test group: lets the user start a voice call directly, as the wake word would.
            item {
                SettingsGroup(title = stringResource(R.string.setting_wake_word_group_test)) {
                    // Set while a call is starting. It disables the button and makes extra taps
                    // return early, so one tap starts at most one call.
                    var testStarting by remember { mutableStateOf(false) }
                    SettingGroupItem(
                        title = stringResource(R.string.setting_wake_word_test_title),
                        description = stringResource(R.string.setting_wake_word_test_desc),
                        icon = {
                            Icon(imageVector = Icons.Rounded.RecordVoiceOver, contentDescription = null)
                        },
                    )
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    ) {
                        // Resolves the assistant the same way as the picker: the stored id if it
                        // still matches an assistant, otherwise the current assistant.
                        FilledTonalButton(
                            onClick = {
                                if (testStarting) return@FilledTonalButton
                                val assistant = settings.wakeWordAssistantId?.let { assistantId ->
                                    settings.assistants.firstOrNull { it.id == assistantId }
                                } ?: settings.getCurrentAssistant()
                                testStarting = true
                                coroutineScope.launch {
                                    // startCall is awaited inside the page's coroutine scope. Any
                                    // exception is shown as an error toast using its message, or
                                    // its toString when the message is null.
                                    try {
                                        voiceCallManager.startCall(
                                            assistant = assistant,
                                            chatService = chatService,
                                            context = context,
                                        )
                                    } catch (e: Exception) {
                                        toaster.show(e.message ?: e.toString(), type = ToastType.Error)
                                    } finally {
                                        // Runs on every path, success or failure, so the button
                                        // always becomes usable again.
                                        testStarting = false
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !testStarting,
                        ) {
                            // While starting, the button shows a spinner and a launching label in
                            // place of the play icon and trigger text.
                            if (testStarting) {
                                InlineSpinner(size = 18.dp, strokeWidth = 2.dp)
                                Spacer(Modifier.width(8.dp))
                                Text(stringResource(R.string.setting_wake_word_test_launching))
                            } else {
                                Icon(
                                    imageVector = Icons.Rounded.PlayArrow,
                                    contentDescription = null,
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(stringResource(R.string.setting_wake_word_test_trigger))
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // Hint text under the test button, in the smaller muted style used for
                        // hints on this page.
                        Text(
                            text = stringResource(R.string.setting_wake_word_test_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            // Trailing space so the last group is not flush against the bottom edge of the list.
            item {
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}
