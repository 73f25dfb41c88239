/*
 * Renders the extensions settings screen from SettingVM's settings state. It derives a one-line
 * status for the search, email and printer services and shows each as a row in one group under a
 * collapsing top bar. Tapping a row opens that service's own settings screen. Each status falls
 * back to the shared not-configured string, and every settings change recomposes the rows.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mail
import com.composables.icons.lucide.Printer
import com.composables.icons.lucide.Search
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import me.quanebex.search.SearchServiceOptions
import org.koin.androidx.compose.koinViewModel

@Composable
fun SettingExtensionPage(vm: SettingVM = koinViewModel()) {
    // The same behavior goes to the top bar and the Scaffold's nested scroll modifier. Without
    // that connection, scrolling the list would not collapse or expand the bar.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    val navController = LocalNavController.current
    // Collection pauses while the screen is below the started state, and each new settings value
    // recomposes the summaries below.
    val settings by vm.settings.collectAsStateWithLifecycle()

    // getOrNull turns an out-of-range selected index, such as 0 with an empty list, into null
    // instead of an exception. A service whose class has no entry in TYPES also gives null. Both
    // cases show the not-configured text.
    val searchSummary = settings.searchServices.getOrNull(settings.searchServiceSelected)?.let { service ->
        SearchServiceOptions.TYPES[service::class]?.let { serviceName ->
            stringResource(R.string.setting_extensions_search_status_fmt, serviceName)
        }
    } ?: stringResource(R.string.setting_extensions_not_configured)

    // An account of only spaces counts as blank, so the row reads not configured just as it would
    // for an empty account.
    val emailAccount = settings.emailConfig.account.takeIf { it.isNotBlank() }
    val emailSummary = emailAccount?.let {
        stringResource(R.string.setting_extensions_email_configured_fmt, it)
    } ?: stringResource(R.string.setting_extensions_not_configured)

    // The printer name is shown only when isConfigured holds; otherwise the same fallback string
    // is used.
    val printerSummary = settings.printerConfig.takeIf { it.isConfigured }?.let { printer ->
        stringResource(R.string.setting_extensions_printer_configured_fmt, printer.name)
    } ?: stringResource(R.string.setting_extensions_not_configured)

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.setting_extensions_title),
                scrollBehavior = scrollBehavior,
                navigationIcon = {
                    BackButton()
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = innerPadding,
        ) {
            // All three rows sit in one item, so the group scrolls as a single unit.
            item {
                SettingsGroup(
                    title = stringResource(R.string.setting_extensions_group),
                ) {
                    // Each row pairs its summary with a navigation target. The icon has a null
                    // content description, so the title text labels the row.
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_search_service),
                        description = searchSummary,
                        icon = {
                            Icon(Lucide.Search, null)
                        },
                        onClick = {
                            navController.navigate(Screen.SettingSearch)
                        },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_email_service),
                        description = emailSummary,
                        icon = {
                            Icon(Lucide.Mail, null)
                        },
                        onClick = {
                            navController.navigate(Screen.SettingEmail)
                        },
                    )
                    // Opens the printer settings screen, with printerSummary from above as its
                    // subtitle.
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_printer_service),
                        description = printerSummary,
                        icon = {
                            Icon(Lucide.Printer, null)
                        },
                        onClick = {
                            navController.navigate(Screen.SettingPrinter)
                        },
                    )
                }
            }
        }
    }
}
