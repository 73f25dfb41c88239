/*
 * The device permissions and system settings the app works best with (PermissionType), each with
 * whether it is granted where the system can tell, and a tap that opens the system page for it.
 * The check button reads them all again, as the user comes back from the system pages.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup

/**
 * Takes no view model; every state shown is read straight from the system through the local
 * Context.
 */
@Composable
fun SettingPermissionCheckPage() {
    val context = LocalContext.current
    // The counter's value means nothing by itself. It only serves as the remember key below, so
    // incrementing it makes every row read its state again.
    var checks by remember { mutableIntStateOf(0) }
    SettingScaffold(
        title = stringResource(R.string.permission_check_title),
        navigationIcon = { me.quanebex.rikkahub.ui.components.nav.BackButton() },
    ) {
        item {
            SettingsGroup(title = "") {
                // Rows follow the enum's declaration order. Every when over PermissionType in this
                // file is an expression without else, so a new entry fails to compile until it has
                // a title, description, check and intent.
                PermissionType.entries.forEach { type ->
                    // Re-read on every check.
                    val granted = remember(checks) { isGranted(context, type) }
                    SettingGroupItem(
                        title = stringResource(type.titleRes()),
                        description = stringResource(type.descRes()),
                        trailing = {
                            when (granted) {
                                true -> Text("✓", color = MaterialTheme.colorScheme.primary)
                                false -> Text("✗", color = MaterialTheme.colorScheme.error)
                                null -> Text(stringResource(R.string.permission_go_to_settings), color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        },
                        onClick = { runCatching { context.startActivity(settingsIntent(context, type)) } },
                    )
                }
            }
        }
        item {
            // Incrementing checks changes the remember key in every row, so all states are read
            // again on the next composition, for example after the user returns from a system
            // page.
            Button(onClick = { checks++ }, modifier = Modifier.padding(16.dp), content = permissionCheckButtonText)
        }
    }
}

private fun PermissionType.titleRes(): Int = when (this) {
    PermissionType.BATTERY_OPTIMIZATION -> R.string.permission_check_battery_optimization
    PermissionType.LOCATION -> R.string.permission_check_location
    PermissionType.CAMERA -> R.string.permission_check_camera
    PermissionType.NOTIFICATION -> R.string.permission_check_notification
    PermissionType.AUTO_START -> R.string.permission_check_auto_start
    PermissionType.USAGE_STATS -> R.string.permission_check_usage_stats
    PermissionType.ACCESSIBILITY -> R.string.permission_check_accessibility
    PermissionType.OVERLAY -> R.string.permission_check_overlay
}

private fun PermissionType.descRes(): Int = when (this) {
    PermissionType.BATTERY_OPTIMIZATION -> R.string.permission_check_battery_optimization_desc
    PermissionType.LOCATION -> R.string.permission_check_location_desc
    PermissionType.CAMERA -> R.string.permission_check_camera_desc
    PermissionType.NOTIFICATION -> R.string.permission_check_notification_desc
    PermissionType.AUTO_START -> R.string.permission_check_auto_start_desc
    PermissionType.USAGE_STATS -> R.string.permission_check_usage_stats_desc
    PermissionType.ACCESSIBILITY -> R.string.permission_check_accessibility_desc
    PermissionType.OVERLAY -> R.string.permission_check_overlay_desc
}

/** Whether [type] is granted; null where the system gives an app no way to tell (auto start). */
private fun isGranted(context: Context, type: PermissionType): Boolean? = when (type) {
    // isIgnoringBatteryOptimizations returns true when the app is exempt, which is shown as
    // granted. A missing PowerManager yields null, which the row shows as the settings hint.
    PermissionType.BATTERY_OPTIMIZATION ->
        context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName)
    // Only fine location counts, so a grant of coarse location alone shows as not granted.
    PermissionType.LOCATION -> hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    PermissionType.CAMERA -> hasPermission(context, Manifest.permission.CAMERA)
    // Reflects whether notifications are enabled for the app, rather than a runtime permission
    // check.
    PermissionType.NOTIFICATION -> NotificationManagerCompat.from(context).areNotificationsEnabled()
    PermissionType.AUTO_START -> null
    // Only MODE_ALLOWED counts as granted; any other mode, including the default one, shows a
    // cross. A missing AppOpsManager gives null.
    PermissionType.USAGE_STATS -> context.getSystemService(AppOpsManager::class.java)?.let {
        it.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }
    // The secure setting lists the enabled accessibility services. A null setting becomes empty
    // and so false; otherwise the package name appearing anywhere in the string counts as granted.
    PermissionType.ACCESSIBILITY ->
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            .orEmpty().contains(context.packageName)
    PermissionType.OVERLAY -> Settings.canDrawOverlays(context)
}

/**
 * Checks this app's own runtime grant for the given permission.
 */
private fun hasPermission(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/**
 * packageUri, in the package:<name> form, points the app-specific system pages at this app.
 */
private fun settingsIntent(context: Context, type: PermissionType): Intent {
    val packageUri = Uri.parse("package:${context.packageName}")
    val intent = when (type) {
        // This action asks for the exemption in a system dialog for this app, rather than opening
        // the full list of apps.
        PermissionType.BATTERY_OPTIMIZATION -> Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri)
        // The app notification page takes the package as an extra, not as the intent's data.
        PermissionType.NOTIFICATION -> Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        // Usage access and accessibility open system-wide lists, so these intents carry no
        // package.
        PermissionType.USAGE_STATS -> Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        PermissionType.ACCESSIBILITY -> Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        PermissionType.OVERLAY -> Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri)
        // Types without a page of their own open this app's details page in system settings.
        PermissionType.LOCATION, PermissionType.CAMERA, PermissionType.AUTO_START ->
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
    }
    // NEW_TASK lets startActivity work from a Context that is not an Activity, where it is
    // required.
    return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
