/*
 * The detail page of one assistant: a home list that opens each sub-page that
 * AssistantDetailRoutes names (in a navigation host of its own, so the system back goes from a
 * sub-page to the home list first), and the export of the assistant as a bundle or a character
 * card from the home list's top bar. startRoute opens a sub-page directly; initialMemoryTab and
 * scrollToMemoryId are handed to the memory sub-page.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.IosShare
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Gets one AssistantDetailVM per assistant id and reads its assistant and settings as
 * lifecycle-aware state. Every sub-page draws from that assistant and writes changes back through
 * update callbacks built on the view model. The top bar follows the inner back stack: on the home
 * route it shows the assistant's name and the export action, and on other routes it shows the
 * sub-page title. The back arrow pops the inner stack while it has a previous entry and otherwise
 * leaves the page through the app's navigator. Voice and call history open in the app's navigator,
 * not the inner host, so they leave the detail page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantDetailPage(
    id: String,
    startRoute: String? = null,
    initialMemoryTab: Int = 0,
    scrollToMemoryId: Int? = null,
) {
    // The key includes the id, so each assistant gets its own view model from the store, and
    // parametersOf hands the id to its constructor.
    val vm: AssistantDetailVM = koinViewModel(key = "assistant_detail_$id") { parametersOf(id) }
    // The State object is kept alongside its value because the export dialog takes the State
    // itself, so an export reads the assistant as it is when the export runs.
    val assistantState = vm.assistant.collectAsStateWithLifecycle()
    val assistant = assistantState.value
    val settings by vm.settings.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    val innerNav = rememberNavController()
    // A startRoute puts that sub-page at the bottom of the inner stack with no home list below it.
    // Opening MEMORY directly and pressing back therefore pops the outer navigator and leaves the
    // detail page instead of showing the home list.
    val start = startRoute ?: AssistantDetailRoutes.HOME
    val backStack by innerNav.currentBackStackEntryAsState()
    // Before the inner host has a back stack entry, as on the first composition, the start route
    // stands in, so the title and actions already match it.
    val route = backStack?.destination?.route ?: start
    var showExport by remember { mutableStateOf(false) }
    // One callback is shared by the profile, tools, memory, lorebook and context sub-pages; the
    // model, prompt, UI and advanced sub-pages, and the import sub-page, each get their own.
    val onUpdate = sharedSubPageUpdate(vm)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (route == AssistantDetailRoutes.HOME) assistant.name else stringResource(routeTitle(route))) },
                navigationIcon = {
                    IconButton(onClick = {
                        if (innerNav.previousBackStackEntry != null) innerNav.popBackStack() else navController.popBackStack()
                    }) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back))
                    }
                },
                actions = {
                    if (route == AssistantDetailRoutes.HOME) {
                        // The export action exists only on the home route; it opens the dialog
                        // shown after the scaffold.
                        IconButton(onClick = { showExport = true }) {
                            Icon(Icons.Rounded.IosShare, stringResource(R.string.assistant_detail_export))
                        }
                    }
                },
            )
        },
    ) { innerPadding ->
        NavHost(innerNav, startDestination = start, modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Choosing a home entry pushes its route onto the inner stack.
            composable(AssistantDetailRoutes.HOME) {
                AssistantDetailHome(assistant, onNavigate = { innerNav.navigate(it) }, onOpenVoice = {
                    navController.navigate(Screen.AssistantVoice(id))
                }, onOpenHistoryCall = { navController.navigate(Screen.HistoryCall(id)) })
            }
            composable(AssistantDetailRoutes.PROFILE) { AssistantProfileSubPage(assistant, onUpdate) }
            composable(AssistantDetailRoutes.MODEL) { AssistantModelSubPage(assistant, settings, modelSubPageUpdate(vm)) }
            composable(AssistantDetailRoutes.PROMPTS) { AssistantPromptSubPage(assistant, promptSubPageUpdate(vm)) }
            composable(AssistantDetailRoutes.TOOLS) { AssistantToolsSubPage(assistant, onUpdate, vm, settings.mcpServers) }
            // Remember keyed on the view model keeps the same update object across recompositions
            // and rebuilds it only if the view model changes.
            composable(AssistantDetailRoutes.UI) { AssistantUISubPage(assistant, remember(vm) { UiSubPageUpdate(vm) }) }
            // AdvancedSubPageUpdate forwards each call to vm.updateAssistant; the sub-page also
            // gets the view model itself.
            composable(AssistantDetailRoutes.ADVANCED) { AssistantAdvancedSubPage(assistant, remember(vm) { AdvancedSubPageUpdate(vm) }, vm) }
            composable(AssistantDetailRoutes.MEMORY) {
                // The memory tab and scroll target given to the detail page are passed on every
                // time this route is composed, not only on the first visit.
                AssistantMemorySubPage(assistant, onUpdate, vm, initialMemoryTab, scrollToMemoryId)
            }
            composable(AssistantDetailRoutes.IMPORT) { AssistantImportSubPage(assistant, remember(vm) { ImportSubPageUpdate(vm) }) }
            composable(AssistantDetailRoutes.LOREBOOKS) { AssistantLorebooksSubPage(assistant, settings, onUpdate) }
            composable(AssistantDetailRoutes.CONTEXT_MANAGEMENT) {
                // The context page opens the lorebook and model sub-pages by pushing them onto the
                // inner stack, so back returns to the context page.
                AssistantContextManagementSubPage(
                    assistant = assistant,
                    onUpdate = onUpdate,
                    onNavigateToLorebooks = { innerNav.navigate(AssistantDetailRoutes.LOREBOOKS) },
                    onNavigateToModels = { innerNav.navigate(AssistantDetailRoutes.MODEL) },
                )
            }
            // This sub-page gets only the view model, with no assistant or callback.
            composable(AssistantDetailRoutes.EXTENDED_EDIT) { AssistantExtendedEditSubPage(vm) }
        }
    }

    // Cancelling the dialog, cancelling the picker and finishing a save all call onDismiss, which
    // clears this flag.
    if (showExport) {
        AssistantExportDialog(assistantState, onDismiss = { showExport = false })
    }
}

/**
 * Maps a sub-page route to its title string. HOME and any unlisted route fall back to the profile
 * title, but the top bar only asks for titles of non-home routes.
 */
private fun routeTitle(route: String): Int = when (route) {
    AssistantDetailRoutes.PROFILE -> R.string.assistant_detail_profile
    AssistantDetailRoutes.MODEL -> R.string.assistant_detail_model
    AssistantDetailRoutes.PROMPTS -> R.string.assistant_page_system_prompt
    AssistantDetailRoutes.TOOLS -> R.string.assistant_detail_tools
    AssistantDetailRoutes.UI -> R.string.assistant_detail_ui
    AssistantDetailRoutes.ADVANCED -> R.string.assistant_detail_advanced
    AssistantDetailRoutes.MEMORY -> R.string.assistant_page_manage_memory_title
    AssistantDetailRoutes.IMPORT -> R.string.assistant_detail_import
    AssistantDetailRoutes.LOREBOOKS -> R.string.assistant_lorebooks_title
    AssistantDetailRoutes.CONTEXT_MANAGEMENT -> R.string.assistant_detail_context
    AssistantDetailRoutes.EXTENDED_EDIT -> R.string.assistant_detail_extended
    else -> R.string.assistant_detail_profile
}

@Composable
private fun AssistantDetailHome(
    assistant: Assistant,
    onNavigate: (String) -> Unit,
    onOpenVoice: () -> Unit,
    onOpenHistoryCall: () -> Unit,
) {
    // The home list scrolls as a whole; its header shows the avatar and name of the assistant
    // passed in, so it reflects edits made in sub-pages.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            UIAvatar(name = assistant.name, value = assistant.avatar, modifier = Modifier.size(64.dp))
            Text(assistant.name, style = MaterialTheme.typography.headlineSmall)
        }
        // Both groups have empty titles; the first lists seven sub-pages in this order, with
        // titles from routeTitle.
        SettingsGroup(title = "") {
            listOf(
                AssistantDetailRoutes.PROFILE,
                AssistantDetailRoutes.MODEL,
                AssistantDetailRoutes.PROMPTS,
                AssistantDetailRoutes.TOOLS,
                AssistantDetailRoutes.MEMORY,
                AssistantDetailRoutes.CONTEXT_MANAGEMENT,
                AssistantDetailRoutes.LOREBOOKS,
            ).forEach { route ->
                SettingGroupItem(title = stringResource(routeTitle(route)), onClick = { onNavigate(route) })
            }
        }
        // Voice and call history use the callbacks to the app's navigator; the four routes after
        // them push onto the inner stack, as in the first group.
        SettingsGroup(title = "") {
            SettingGroupItem(title = stringResource(R.string.assistant_detail_voice), onClick = onOpenVoice)
            SettingGroupItem(
                title = stringResource(R.string.assistant_detail_history_call_title),
                description = stringResource(R.string.assistant_detail_history_call_desc),
                onClick = onOpenHistoryCall,
            )
            listOf(
                AssistantDetailRoutes.UI,
                AssistantDetailRoutes.ADVANCED,
                AssistantDetailRoutes.EXTENDED_EDIT,
                AssistantDetailRoutes.IMPORT,
            ).forEach { route ->
                SettingGroupItem(title = stringResource(routeTitle(route)), onClick = { onNavigate(route) })
            }
        }
    }
}

/**
 * Exports the assistant as the app's bundle (with or without its memory and lorebooks) or as a
 * character card in JSON or PNG; the bytes wait until the save picker returns a file.
 */
@Composable
private fun AssistantExportDialog(assistant: androidx.compose.runtime.State<Assistant>, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val toaster = LocalToaster.current
    val scope = rememberCoroutineScope()
    // While this is true, all three export buttons are disabled.
    val isExporting = remember { mutableStateOf(false) }
    // Bytes waiting for the save picker; the bundle and PNG card exports are handed this slot.
    val pendingExportBytes = remember { mutableStateOf<ByteArray?>(null) }
    // Text waiting for the save picker; the JSON card export is handed this slot, and the callback
    // below turns it into bytes.
    val pendingExportContent = remember { mutableStateOf<String?>(null) }
    // These two switches reach only the bundle export; the card exports receive neither choice.
    var includeMemories by remember { mutableStateOf(true) }
    var includeLorebooks by remember { mutableStateOf(true) }
    // One launcher serves all three formats, so it finds the data in the pending slots. Pending
    // text replaces the pending bytes with its UTF-8 encoding and is then cleared, so the JSON
    // card goes through the same writer as the PNG. A chosen file is passed to the writer, and the
    // dialog closes once the writer returns. A cancelled picker drops the bytes and closes the
    // dialog.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        pendingExportContent.value?.let { pendingExportBytes.value = it.toByteArray() }
        pendingExportContent.value = null
        if (uri != null) {
            scope.launch {
                // The writer receives the State holder itself, not its current value.
                exportPngBytes(context, uri, toaster, pendingExportBytes)
                onDismiss()
            }
        } else {
            pendingExportBytes.value = null
            onDismiss()
        }
    }
    // The bundle export declares a launcher with a non-null result; the picker's null (cancel) is
    // handled in the callback above.
    @Suppress("UNCHECKED_CAST")
    val bundleLauncher = exportLauncher as ManagedActivityResultLauncher<String, Uri>

    // There is no confirm button: each export button starts its own flow, and the cancel button or
    // an outside tap closes the dialog without exporting.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.assistant_detail_export)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.import_config_memories), Modifier.weight(1f))
                    HapticSwitch(checked = includeMemories, onCheckedChange = { includeMemories = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.import_config_lorebooks), Modifier.weight(1f))
                    HapticSwitch(checked = includeLorebooks, onCheckedChange = { includeLorebooks = it })
                }
                // The bundle export is started through the scope itself rather than inside a
                // launch here, and it takes the switch values as they are at the click.
                TextButton(enabled = !isExporting.value, onClick = {
                    scope.exportEvoliaBundle(context, includeMemories, includeLorebooks, bundleLauncher, toaster, isExporting, assistant, pendingExportBytes)
                }) { Text(stringResource(R.string.assistant_detail_export_bundle)) }
                TextButton(enabled = !isExporting.value, onClick = {
                    scope.launch { exportCardV2(context, exportLauncher, toaster, isExporting, assistant, pendingExportContent) }
                }) { Text(stringResource(R.string.assistant_detail_export_card_json)) }
                TextButton(enabled = !isExporting.value, onClick = {
                    scope.launch { exportCardPng(context, exportLauncher, toaster, isExporting, assistant, pendingExportBytes) }
                }) { Text(stringResource(R.string.assistant_detail_export_card_png)) }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss, content = firstDialogCancelText) },
    )
}
