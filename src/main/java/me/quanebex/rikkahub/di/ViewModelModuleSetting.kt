/*
 * The view models of the setting pages.
 */
package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.ui.pages.setting.McpToolDescVM
import me.quanebex.rikkahub.ui.pages.setting.PrinterVM
import me.quanebex.rikkahub.ui.pages.setting.SettingVM
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/**
 * viewModelOf fills every constructor argument from Koin, so none of these three takes a
 * navigation parameter.
 */
val viewModelModuleSetting = module {
    viewModelOf(::SettingVM)
    viewModelOf(::McpToolDescVM)
    viewModelOf(::PrinterVM)
}
