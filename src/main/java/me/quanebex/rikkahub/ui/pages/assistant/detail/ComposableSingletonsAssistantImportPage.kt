/*
 * Holds fixed-text composable lambdas that serve as labels: three top-level import actions, plus a
 * choose-file label, a cancel label, a title and an export-template label for each of the memory
 * archive, core memory and conversation history dialogs. Each lambda is created once and stored in
 * an object, so callers reuse the same instance on every recomposition. No state is shared, and
 * call order does not matter.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$AssistantImportPageKt` {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so these labels can be
     * passed straight in as a button's content.
     */
    internal val importMemoryArchiveLabel: @Composable RowScope.() -> Unit = {
        Text("\u5bfc\u5165\u8bb0\u5fc6\u6863\u6848")
    }

    internal val importCoreMemoryEntriesLabel: @Composable RowScope.() -> Unit = {
        Text("\u5bfc\u5165\u6838\u5fc3\u8bb0\u5fc6\u6761\u76ee")
    }

    internal val importConversationHistoryLabel: @Composable RowScope.() -> Unit = {
        Text("\u5bfc\u5165\u4f1a\u8bdd\u5386\u53f2")
    }

    internal val memoryArchiveChooseFileLabel: @Composable RowScope.() -> Unit = {
        Text("\u9009\u62e9\u6587\u4ef6\u5e76\u5bfc\u5165")
    }

    internal val memoryArchiveCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    /**
     * Titles have no RowScope receiver, which fits a dialog title slot rather than button content.
     */
    internal val memoryArchiveDialogTitle: @Composable () -> Unit = {
        Text("\u5bfc\u5165\u8bb0\u5fc6\u6863\u6848")
    }

    internal val memoryArchiveExportTemplateLabel: @Composable RowScope.() -> Unit = {
        Text("\u5bfc\u51fa Excel \u6a21\u677f")
    }

    internal val coreMemoryChooseFileLabel: @Composable RowScope.() -> Unit = {
        Text("\u9009\u62e9\u6587\u4ef6\u5e76\u5bfc\u5165")
    }

    internal val coreMemoryCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val coreMemoryDialogTitle: @Composable () -> Unit = {
        Text("\u5bfc\u5165\u6838\u5fc3\u8bb0\u5fc6")
    }

    internal val coreMemoryExportTemplateLabel: @Composable RowScope.() -> Unit = {
        Text("\u5bfc\u51fa Excel \u6a21\u677f")
    }

    /**
     * Several labels render identical literals but stay separate values, so editing one dialog's
     * text leaves the others unchanged.
     */
    internal val conversationHistoryChooseFileLabel: @Composable RowScope.() -> Unit = {
        Text("\u9009\u62e9\u6587\u4ef6\u5e76\u5bfc\u5165")
    }

    internal val conversationHistoryCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val conversationHistoryDialogTitle: @Composable () -> Unit = {
        Text("\u5bfc\u5165\u4f1a\u8bdd\u5386\u53f2")
    }

    internal val conversationHistoryExportTemplateLabel: @Composable RowScope.() -> Unit = {
        Text("\u5bfc\u51fa Excel \u6a21\u677f")
    }
}
