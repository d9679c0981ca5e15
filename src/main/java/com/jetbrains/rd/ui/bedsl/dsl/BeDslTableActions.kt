/*
 * Builds toolbars that wrap a content control and fills them through a BeToolbarBuilder block. It
 * also pairs a single-selection table with such a toolbar. Both table helpers build the table from
 * the selection property and item list, then wrap it in a toolbar with no items. They then attach
 * a TreeGridActionData holding the same property, list, lifetime and table under the key
 * "BeUtil.ToolbarTableActionData".
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDock
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.rd.ui.bedsl.dsl.util.TreeConfiguration
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ViewableList

fun toolbar(dock: BeDock = BeDock.TOP, toolbarID: String = "", content: BeControl, init: (BeToolbarBuilder).() -> Unit) : BeToolbar  {
    val toolbar = BeToolbar(content, dock)
    BeToolbarBuilder(toolbar).init()

    // An empty toolbarID, the default, becomes "BeToolBar.ActionBar". The id is set after init
    // runs, so any id set inside init is overwritten.
    toolbar.controlId.value = if (toolbarID.isEmpty()) "BeToolBar.ActionBar" else toolbarID
    return toolbar
}

/**
 * Runs a builder block on an existing toolbar and returns that same instance.
 */
fun BeToolbar.init(init: (BeToolbarBuilder).() -> Unit) : BeToolbar {
    BeToolbarBuilder(this).init()
    return this
}

fun <T : Any> singleSelectionTableWithToolbar(
    resultProperty: IProperty<T?>,
    initialList: ViewableList<T>,
    lifetime: Lifetime,
    columnsAndSizes: List<String> = emptyList(),
    hasHeader: Boolean = true,
    dock: BeDock = BeDock.TOP,
    toolbarID: String = "",
    tableID: String = "",
    presentLine: (Lifetime, T, ListNodeProperties) -> List<BeControl>
) : BeToolbar {
    val list = singleSelectionTable(resultProperty, initialList, lifetime, columnsAndSizes, tableID, hasHeader, presentLine = presentLine)
    val toolbarTableActionData = TreeGridActionData(resultProperty, initialList, lifetime, list)

    // The empty block leaves the toolbar with no items; the table is its content.
    val toolbar = toolbar(dock, toolbarID, list) { }
    toolbar.getOrCreateExtension<TreeGridActionData<*>>("BeUtil.ToolbarTableActionData") {toolbarTableActionData}
    return toolbar
}

fun <T : Any> singleSelectionTableWithToolbar(
    resultProperty: IProperty<T?>,
    initialList: ViewableList<T>,
    lifetime: Lifetime,
    treeConfiguration: TreeConfiguration,
    toolbarID: String = "",
    tableID: String = "",
    dock: BeDock = BeDock.TOP,
    presentLine: (Lifetime, T, ListNodeProperties) -> List<BeControl>
) : BeToolbar {

    // Column and header setup come from treeConfiguration instead of separate parameters.
    val list = singleSelectionTable(resultProperty, initialList, lifetime, tableID, treeConfiguration, presentLine)
    val toolbarTableActionData = TreeGridActionData(resultProperty, initialList, lifetime, list)

    val toolbar = toolbar(dock, toolbarID, list) { }
    toolbar.getOrCreateExtension<TreeGridActionData<*>>("BeUtil.ToolbarTableActionData") {toolbarTableActionData}
    return toolbar
}
