package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bedsl.dsl.util.TreeConfiguration
import com.jetbrains.rd.ui.bedsl.dsl.util.TreeSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList

// What a line's presenter may set: the line's id, its selection, and a signal fired when the line is activated.
class ListNodeProperties {
  val id = Property<String?>(null)
  val selected = Property(false)
  val signal = Signal<Boolean>()
}

open class TreeNodeProperties(expanded: Boolean) {
  val expanded = Property(expanded)
}

class TreeNodePropertiesWithChildren<T : Any> : TreeNodeProperties(false) {
  val children = ViewableList<T>()
}

class BeToolbarBuilder(val toolbar: BeToolbar)

// Kept on a toolbar so that its actions reach the table, its items and its selection.
class TreeGridActionData<T : Any>(val resultProperty: IProperty<T?>, val items: ViewableList<T>, val lifetime: Lifetime, val table: BeTreeGrid)

fun <T : Any> singleSelectionTable(
  resultProperty: IProperty<T?>,
  initialList: ViewableList<T>,
  lifetime: Lifetime,
  columnsAndSizes: List<String> = emptyList(),
  id: String = "",
  hasHeader: Boolean = true,
  presentLine: (Lifetime, T, ListNodeProperties) -> List<BeControl>
): BeTreeGrid =
  singleSelectionTable(resultProperty, initialList, lifetime, id, TreeConfiguration.columnNames(columnsAndSizes, TreeSettings(hasHeader = hasHeader)), presentLine)

// A table whose selected line's item is kept in resultProperty, both ways (null when nothing is selected).
fun <T : Any> singleSelectionTable(
  resultProperty: IProperty<T?>,
  initialList: ViewableList<T>,
  lifetime: Lifetime,
  id: String,
  configuration: TreeConfiguration,
  presentLine: (Lifetime, T, ListNodeProperties) -> List<BeControl>
): BeTreeGrid = table(initialList, lifetime, configuration, id) { item, lineProperties ->
  resultProperty.advise(this) { lineProperties.selected.value = it == item }
  lineProperties.selected.advise(this) { selected ->
    if (selected) resultProperty.value = item
    else if (resultProperty.value == item) resultProperty.value = null
  }
  presentLine(this, item, lineProperties)
}
