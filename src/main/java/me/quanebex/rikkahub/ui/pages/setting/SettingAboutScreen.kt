/*
 * The about page: the app's version, and a check for a newer release through UpdateChecker. A
 * newer release opens a dialog with its changelog and a link to download it.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.BuildConfig
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.rikkahub.utils.UpdateChecker
import me.quanebex.rikkahub.utils.UpdateInfo
import org.koin.compose.koinInject

private val aboutSingletons = `ComposableSingletons$SettingAboutPageKt`

@Composable
fun SettingAboutPage() {
    val updateChecker = koinInject<UpdateChecker>()
    val toaster = LocalToaster.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var checking by remember { mutableStateOf(false) }
    var update by remember { mutableStateOf<UpdateInfo?>(null) }
    val isLatest = stringResource(R.string.update_is_latest)

    Scaffold(topBar = aboutSingletons.topBar) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = innerPadding) {
            item {
                SettingsGroup(title = "") {
                    SettingGroupItem(
                        title = stringResource(R.string.about_page_version),
                        trailing = {
                            Surface(
                                color = MaterialTheme.colorScheme.tertiaryContainer,
                                shape = MaterialTheme.shapes.small,
                                content = aboutSingletons.versionBadge,
                            )
                        },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_display_check_for_updates_title),
                        description = if (checking) stringResource(R.string.update_checking)
                        else stringResource(R.string.setting_display_check_for_updates_desc),
                        onClick = {
                            if (checking) return@SettingGroupItem
                            checking = true
                            scope.launch {
                                runCatching { updateChecker.checkUpdate() }
                                    .onSuccess { found -> if (found == null) toaster.show(isLatest, ToastType.Success) else update = found }
                                    .onFailure {
                                        if (it is CancellationException) throw it
                                        toaster.show(it.message ?: it.javaClass.simpleName, ToastType.Error)
                                    }
                                checking = false
                            }
                        },
                    )
                    SettingGroupItem(title = stringResource(R.string.about_page_system), description = "Android ${android.os.Build.VERSION.RELEASE} · ${BuildConfig.VERSION_NAME}")
                }
            }
        }
    }

    update?.let { info ->
        AlertDialog(
            onDismissRequest = { update = null },
            title = { Text(stringResource(R.string.update_dialog_title) + " " + info.version) },
            text = { Text(info.changelog.ifBlank { stringResource(R.string.update_dialog_no_changelog) }) },
            confirmButton = {
                TextButton(onClick = {
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl ?: info.pageUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    update = null
                }) { Text(stringResource(R.string.update_dialog_download)) }
            },
            dismissButton = { TextButton(onClick = { update = null }) { Text(stringResource(R.string.update_dialog_later)) } },
        )
    }
}
