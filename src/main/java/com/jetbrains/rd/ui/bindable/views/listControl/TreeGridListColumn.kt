/*
 * Adapts tree-grid column definitions to the IDE tree-table column API. Each column reads a node's
 * line through treeGridUserObject and shows the text of the control at its index. Two formatters
 * render table events and line state for logging.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.util.ui.ColumnInfo
import com.jetbrains.ide.model.uiautomation.BeColumnDefinition
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bedsl.extensions.contentToString
import javax.swing.event.TableModelEvent
import javax.swing.tree.DefaultMutableTreeNode

// A tree-table column showing the text of the line's column control at the given index.
class TreeGridListColumn(val columnDefinition: BeColumnDefinition, private val index: Int) :
  ColumnInfo<DefaultMutableTreeNode, String>(columnDefinition.name) {

  val canBeSorted: Boolean get() = columnDefinition.canBeSorted

  /**
   * Null when the line has fewer controls than the index, e.g. index 2 on a line of two.
   */
  override fun valueOf(item: DefaultMutableTreeNode): String? =
    item.treeGridUserObject().line.columnElements.getOrNull(index)?.contentToString()
}

/**
 * Rows are printed as an inclusive first..last range.
 */
fun TableModelEvent.toLog(): String = "TableModelEvent(type=$type, column=$column, rows=$firstRow..$lastRow)"

fun BeTreeGridLine.propsToLog(): String =
  "id=${controlId.value}, selected=${isSelected().value}, expanded=${isExpanded().value}, enabled=${enabled.value}, children=${children.size}"
