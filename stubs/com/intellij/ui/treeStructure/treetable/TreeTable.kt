// Stand-in for the IntelliJ Platform (com.intellij.ui.treeStructure.treetable): a JTable over a tree model whose columns are ColumnInfos.
package com.intellij.ui.treeStructure.treetable

import com.intellij.util.ui.ColumnInfo
import javax.swing.JTable
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.table.AbstractTableModel
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeModel
import javax.swing.tree.TreeNode

interface TreeTableModel : TreeModel {
  fun getColumnCount(): Int
  fun getColumnName(column: Int): String
  fun getColumnClass(column: Int): Class<*>
  fun getValueAt(node: Any?, column: Int): Any?
}

open class ListTreeTableModelOnColumns(root: TreeNode, columns: Array<ColumnInfo<*, *>>) : DefaultTreeModel(root), TreeTableModel {
  val columnInfos: Array<ColumnInfo<*, *>> = columns

  override fun getColumnCount() = columnInfos.size
  override fun getColumnName(column: Int) = columnInfos[column].name
  override fun getColumnClass(column: Int) = columnInfos[column].getColumnClass()

  @Suppress("UNCHECKED_CAST")
  override fun getValueAt(node: Any?, column: Int): Any? = (columnInfos[column] as ColumnInfo<Any?, *>).valueOf(node)
}

// Rows: every node below the hidden root, depth first; re-read (with a table data change) on every tree-model event.
open class TreeTable(model: ListTreeTableModelOnColumns) : JTable(Adapter(model)) {
  private class Adapter(val tree: ListTreeTableModelOnColumns) : AbstractTableModel(), TreeModelListener {
    private var rows = read()

    init {
      tree.addTreeModelListener(this)
    }

    /**
     * Unlike the platform TreeTable, whose rows follow the expanded nodes of its inner tree, this
     * stub lists every node whatever its expansion state.
     */
    private fun read(): List<Any> {
      val result = ArrayList<Any>()
      fun walk(node: Any) {
        for (i in 0 until tree.getChildCount(node)) tree.getChild(node, i).also { result.add(it); walk(it) }
      }
      tree.root?.let { walk(it) }
      return result
    }

    fun detach() = tree.removeTreeModelListener(this)

    private fun refresh() {
      rows = read()
      fireTableDataChanged()
    }

    override fun getRowCount() = rows.size
    override fun getColumnCount() = tree.getColumnCount()
    override fun getColumnName(column: Int) = tree.getColumnName(column)
    override fun getColumnClass(column: Int) = tree.getColumnClass(column)
    override fun getValueAt(row: Int, column: Int) = tree.getValueAt(rows[row], column)
    override fun treeNodesChanged(e: TreeModelEvent) = refresh()
    override fun treeNodesInserted(e: TreeModelEvent) = refresh()
    override fun treeNodesRemoved(e: TreeModelEvent) = refresh()
    override fun treeStructureChanged(e: TreeModelEvent) = refresh()
  }

  val tableModel: TreeTableModel get() = (model as Adapter).tree

  // Swaps in a new table adapter through JTable.setModel (a "model" property change with old and new TableModel).
  fun setModel(treeTableModel: ListTreeTableModelOnColumns) {
    (model as? Adapter)?.detach()
    model = Adapter(treeTableModel)
  }
}

/**
 * In this stub it is a plain text renderer with no arguments, while the platform class is built
 * from a TreeTable and its tree and paints the tree column.
 */
open class TreeTableCellRenderer : DefaultTableCellRenderer()
