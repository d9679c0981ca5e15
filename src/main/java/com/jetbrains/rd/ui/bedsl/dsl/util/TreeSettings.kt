/*
 * Groups the display and behaviour options for a tree control into one data value, so callers set
 * only the options they need through named arguments or copy().
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeBackendContextMenu
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeShowBorders
import com.jetbrains.ide.model.uiautomation.BeTreeSelection
import com.jetbrains.ide.model.uiautomation.ChildOffsetSize

/**
 * Every property has a default, so TreeSettings() is a complete configuration; showAsList is the
 * only var and can be changed in place, while the other fields change only through copy().
 */
data class TreeSettings(
    val hasHeader: Boolean = true,
    val childOffsetSize: ChildOffsetSize = ChildOffsetSize.DEFAULT,
    val autoScrollToEnd: BeScrollSettings = BeScrollSettings.DO_NOT_AUTOSCROLL,
    var showAsList: Boolean = false,
    val showBorders: BeShowBorders = BeShowBorders.All,
    val selection: BeTreeSelection = BeTreeSelection.Single,
    val autoStartEditing: Boolean = false,
    val backendContextMenu: BeBackendContextMenu? = null,
    val selectOnMouseOver: Boolean = false,
    val visibleRowCount: Int = -1,
    val emptyText: String? = null
)
