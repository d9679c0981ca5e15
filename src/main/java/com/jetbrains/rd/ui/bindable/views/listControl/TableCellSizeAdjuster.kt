/*
 * Keeps a TreeTable's column widths and row height in step with its content. The adjuster listens
 * to the current table model and, through a property listener, moves itself to any new model and
 * resizes at once. Model change events instead schedule a resize through
 * SwingUtilities.invokeLater. The companion's adjustCells measures every header and cell through
 * the table's renderers and grows the row height to the tallest cell. It then gives Fit columns
 * their widest content and splits the width that is left among Fill columns by multiplier. Only
 * tables whose model is a ListTreeTableModelOnColumns are resized.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.ui.treeStructure.treetable.TreeTableCellRenderer
import com.jetbrains.ide.model.uiautomation.BeSizingType
import java.awt.Dimension
import java.util.Collections
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener
import javax.swing.table.TableModel
import kotlin.math.max
import kotlin.math.roundToInt

class TableCellSizeAdjuster(
  private val table: TreeTable,
  private val getAvailableWidth: () -> Int,
  private val headerExtraWidth: Int)
  : TableModelListener {

  private val logger = Logger.getInstance(TableCellSizeAdjuster::class.java)

  init {
    // On a model swap the listener leaves the old model, joins the new one and resizes without
    // waiting.
    table.addPropertyChangeListener {
      if ("model" == it.propertyName) {
        (it.oldValue as TableModel).removeTableModelListener(this)
        (it.newValue as TableModel).addTableModelListener(this)
        adjustCells()
      }
    }
    table.model.addTableModelListener(this)
  }

  /**
   * Every event schedules its own pass, so a burst of events leads to several full passes.
   */
  override fun tableChanged(e: TableModelEvent) {
      if (logger.isTraceEnabled) {
        logger.trace("tableChanged ${e.toLog()}")
      }
      adjustCellsLater()
  }

  /**
   * Reads the available width at call time, not when the adjuster was created.
   */
  fun adjustCells() {
    adjustCells(table, getAvailableWidth(), headerExtraWidth)
  }

  private fun adjustCellsLater() {
    SwingUtilities.invokeLater {
      adjustCells()
    }
  }

  companion object {
    /**
     * minWidth starts as the header width and grows only for Fit columns, from their cell widths.
     */
    private data class ColumnData(val type: BeSizingType, val multiplier: Int?, val minWidth: Int)

    fun adjustCells(treeTable: TreeTable, maxWidth: Int, headerExtraWidth: Int) {
      val tableModel = treeTable.tableModel
      /**
       * Other model types are left as they are.
       */
      if (tableModel !is ListTreeTableModelOnColumns) return
      val columnInfos = tableModel.columnInfos
      val tableColumns = Collections.list(treeTable.columnModel.columns)

      var fillMultiplierSum = 0
      val columnsData = mutableListOf<ColumnData>()
      /**
       * Stays 0 when there are no Fill columns, which is harmless because only Fill columns read
       * it.
       */
      var lastFillColumnIndex = 0
      for (columnIndex in 0 until tableColumns.size) {
        // Assumes every column info is a TreeGridListColumn and that there is at least one info
        // per table column; otherwise the cast or index fails.
        val columnInfo = columnInfos[columnIndex] as TreeGridListColumn
        val type = columnInfo.columnDefinition.size.unit
        val multiplier = columnInfo.columnDefinition.size.multiplier

        if (type == BeSizingType.Fill) {
          fillMultiplierSum += multiplier
          lastFillColumnIndex = columnIndex
        }

        // Header need is the rendered header width, plus the sort icon if the column is sortable,
        // plus the caller's extra.
        val headerWidth = getColumnHeaderWidth(treeTable, columnIndex) + optionalSortIconWidth(columnInfo) + headerExtraWidth
        columnsData.add(ColumnData(type, multiplier, headerWidth))
      }

      var preferredRowHeight = 0
      val rowCount = treeTable.rowCount
      for (rowIndex in 0 until rowCount) {
        for (columnIndex in 0 until tableColumns.size) {
          val columnData = columnsData[columnIndex]

          // Each cell is rendered once, so the cost grows with rows times columns.
          val cellDataSize = getCellDataSize(treeTable, rowIndex, columnIndex)
          preferredRowHeight = max(cellDataSize.height, preferredRowHeight)
          if (columnData.type == BeSizingType.Fit) {
            val newMinWidth = max(cellDataSize.width, columnData.minWidth)
            if (newMinWidth > columnData.minWidth) {
              columnsData[columnIndex] = ColumnData(columnData.type, columnData.multiplier, newMinWidth)
            }
          }
        }
      }

      /**
       * The row height only grows here and is never reduced.
       */
      if (preferredRowHeight > treeTable.rowHeight)
        treeTable.rowHeight = preferredRowHeight

      val fitColumns = columnsData.filter { it.type == BeSizingType.Fit }
      var fixedWidth = 0
      for (columnData in fitColumns) {
        fixedWidth += columnData.minWidth
      }

      /**
       * The result is negative when Fit columns together exceed maxWidth.
       */
      val widthToFill = maxWidth - fixedWidth

      var remainingWidthToFill = widthToFill

      for (columnIndex in columnsData.indices) {
        val tableColumn = treeTable.columnModel.getColumn(columnIndex)
        val columnData = columnsData[columnIndex]
        if (columnData.type == BeSizingType.Fit) {
          tableColumn.minWidth = columnData.minWidth
          tableColumn.width = columnData.minWidth
          tableColumn.preferredWidth = columnData.minWidth
        }
        else if (columnData.type == BeSizingType.Fill) {
          // require throws IllegalArgumentException when a Fill column has no multiplier or the
          // multipliers sum to 0.
          require(fillMultiplierSum > 0 && columnData.multiplier != null)
          // the last fill column takes whatever is left to avoid rounding gaps
          val fillWidth = if (lastFillColumnIndex == columnIndex) {
            remainingWidthToFill
          }
          else {
            (widthToFill.toDouble() / fillMultiplierSum * columnData.multiplier).roundToInt()
          }

          // A column held up by its minimum uses up its minimum. If the minimum is 120 and the
          // share is 100, 120 is subtracted, so the last column gets 180 of 300.
          remainingWidthToFill -= max(fillWidth, columnData.minWidth)

          tableColumn.minWidth = columnData.minWidth
          tableColumn.width = fillWidth
          tableColumn.preferredWidth = fillWidth
        }
      }

      /**
       * Clearing the header's resizing column means the next layout does not treat any single
       * column as being dragged.
       */
      treeTable.tableHeader?.resizingColumn = null
      treeTable.repaint()
    }

    /**
     * Row -1 asks the renderer for the header. It falls back to the header's default renderer, and
     * returns 0 if there is none.
     */
    private fun getColumnHeaderWidth(treeTable: TreeTable, column: Int): Int {
      val tableColumn = treeTable.columnModel.getColumn(column)
      val value = tableColumn.headerValue
      var renderer = tableColumn.headerRenderer
      if (renderer == null) {
        renderer = treeTable.tableHeader?.defaultRenderer
      }
      if (renderer == null) {
        return 0
      }
      val c = renderer.getTableCellRendererComponent(treeTable, value, false, false, -1, column)
      return c.preferredSize.width
    }

    private fun optionalSortIconWidth(columnInfo: TreeGridListColumn): Int {
      return if (columnInfo.canBeSorted) {
        // Reserves the width of the look and feel's ascending sort icon.
        UIManager.getIcon("Table.ascendingSortIcon").iconWidth
      }
      else 0
    }

    /**
     * Adds intercell spacing to both sizes. The tree column reports height 0, so it never drives
     * the row height.
     */
    private fun getCellDataSize(treeTable: TreeTable, row: Int, column: Int): Dimension {
      val cellRenderer = treeTable.getCellRenderer(row, column)
      val component = treeTable.prepareRenderer(cellRenderer, row, column)
      var preferredHeight = component.preferredSize.height + treeTable.intercellSpacing.height
      if (cellRenderer is TreeTableCellRenderer)
        preferredHeight = 0
      return Dimension(component.preferredSize.width + treeTable.intercellSpacing.width, preferredHeight)
    }
  }
}
