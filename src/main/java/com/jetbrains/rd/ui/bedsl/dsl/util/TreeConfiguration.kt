/*
 * Wraps tree settings and an optional column list, and turns them into a BeTreeConfiguration. The
 * private constructor leaves the companion factories as the only way to build one. Each read of
 * beConfiguration builds a new BeTreeConfiguration, turning each comparer into a boolean flag and
 * copying scroll and hover settings.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeColumnDefinition
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.rd.ui.bedsl.dsl.getUnitSize

data class TreeConfiguration private constructor(
    val settings: TreeSettings = TreeSettings(),
    val columnElements: List<ColumnDefinition>?,
    private val initialComparer: Any? = null
) {
    companion object {
        fun columnNames(columnNamesAndSizes: List<String>?, treeSettings: TreeSettings = TreeSettings()): TreeConfiguration {
            // A null list stays null, which beConfiguration turns into the single default column.
            val customizationList = columnNamesAndSizes?.map { ColumnDefinition.parse(it) }
            return TreeConfiguration(treeSettings, customizationList)
        }

        /**
         * No column list is kept, so this comparer only sets the default column's flag.
         */
        fun oneColumn(treeSettings: TreeSettings = TreeSettings(), comparer: Any? = null): TreeConfiguration =
            TreeConfiguration(treeSettings, null, comparer)

        fun columnDefinitions(columnDefinitions: List<ColumnDefinition>?, treeSettings: TreeSettings = TreeSettings()): TreeConfiguration =
            TreeConfiguration(treeSettings, columnDefinitions)
    }

    val beConfiguration: BeTreeConfiguration get() {
        val hasContextMenu = settings.backendContextMenu != null

        // Null and empty lists both give one fill-sized column with a blank header, e.g.
        // columnNames(emptyList()).
        val columnDefinitions: List<BeColumnDefinition> = if (columnElements == null || columnElements.isEmpty()) {
            mutableListOf(BeColumnDefinition(" ", getUnitSize(BeSizingType.Fill, 1), BeAlignment.Stretch, initialComparer != null))
        } else {
            columnElements.map {
                // Only whether a comparer is set reaches the result, as a boolean.
                BeColumnDefinition(it.name, it.size, it.alignment, it.comparer != null)
            }
        }

        // Scrolling enters the constructor only as a boolean that is true for AUTOSCROLL_TO_END;
        // its full value is set on autoScroll afterwards.
        val configuration = BeTreeConfiguration(
            columnDefinitions,
            settings.selection,
            settings.hasHeader,
            settings.childOffsetSize,
            settings.showAsList,
            settings.autoScrollToEnd == BeScrollSettings.AUTOSCROLL_TO_END,
            settings.showBorders,
            settings.autoStartEditing,
            settings.backendContextMenu,
            visibleRowCount = settings.visibleRowCount
        )
        // Both values are set after construction through set calls, not constructor arguments.
        configuration.autoScroll.set(settings.autoScrollToEnd)
        configuration.selectOnMouseOver.set(settings.selectOnMouseOver)

        return configuration
    }
}
