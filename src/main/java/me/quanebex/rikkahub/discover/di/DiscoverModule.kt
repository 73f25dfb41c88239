/*
 * Registers the discover page's schedule repositories as singletons and its view models with Koin,
 * which resolves each constructor argument by type from the loaded modules.
 */
package me.quanebex.rikkahub.discover.di

import me.quanebex.rikkahub.core.data.db.DbTransactionRunner
import me.quanebex.rikkahub.core.data.db.dao.ScheduleDAO
import me.quanebex.rikkahub.core.data.db.dao.ScheduleEventDAO
import me.quanebex.rikkahub.discover.repo.ScheduleEventRepository
import me.quanebex.rikkahub.discover.repo.ScheduleRepository
import me.quanebex.rikkahub.discover.ui.SchedulePlannerViewModel
import me.quanebex.rikkahub.discover.ui.ScheduleViewModel
import me.quanebex.rikkahub.discover.ui.TokenReportVM

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** "发现"页依赖注入模块。 */
val discoverModule = module {

    // ── schedule feature ───────────────────────────
    single { ScheduleRepository(get<ScheduleDAO>()) }
    // Shares the same ScheduleDAO with ScheduleRepository. The DAO and DbTransactionRunner types
    // are not declared here, so resolution fails when this is first requested unless a loaded
    // module provides them.
    single { ScheduleEventRepository(get<ScheduleDAO>(), get<ScheduleEventDAO>(), get<DbTransactionRunner>()) }

    // Each bare get() is matched by parameter type, and viewModel ties each instance to its
    // owner's lifecycle instead of sharing one like single.
    viewModel { ScheduleViewModel(get(), get()) }
    viewModel { SchedulePlannerViewModel(get(), get()) }

    // ── token report feature ─────────────────
    viewModel { TokenReportVM(get(), get()) }
}
