/*
 * Checks that `TableCellSizeAdjuster` sizes a `TreeTable`. The first column fits its widest cell
 * and header, the two fill columns share what is left of the width, and rows grow for tall cells.
 * When the table's model is replaced, the adjuster follows the new one. Each `edt {}` call waits
 * on the EDT, so an empty one lets events queued by the previous block run first. The second test
 * covers `TreeGridUserObject`: its text, colour, log form and equality by line.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeColumnDefinition
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.withColor
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Color
import javax.swing.JLabel
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.math.roundToInt
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TableCellSizeAdjusterTest {
  private val longName = "a much longer name"
  /**
   * Three-line HTML, so a row holding it must be taller than a single text line.
   */
  private val tall = "<html>1<br>2<br>3</html>"

  private fun line(vararg texts: String) = BeTreeGridLine(texts.map { label(it) })

  /**
   * Each node gets its own lifetime and wraps the line in a `TreeGridUserObject`.
   */
  private fun node(line: BeTreeGridLine) = DefaultMutableTreeNode(TreeGridUserObject(Lifetime.Eternal.createNested(), line))

  private fun model(vararg names: String): ListTreeTableModelOnColumns {
    // One Fit column followed by two Fill columns, the second created with 2; the assertions
    // expect the fill columns to split the rest in a 1:2 ratio.
    val columns = listOf(BeUnitSize(BeSizingType.Fit), BeUnitSize(BeSizingType.Fill), BeUnitSize(BeSizingType.Fill, 2))
      .zip(listOf("Name", "Description", "Notes"))
      .mapIndexed { i, (size, name) -> TreeGridListColumn(BeColumnDefinition(name, size, BeAlignment.Left, i == 0), i) }
    val root = DefaultMutableTreeNode().apply { names.forEach { add(node(line(it, "d", "n"))) } }
    return ListTreeTableModelOnColumns(root, columns.toTypedArray())
  }

  private fun addLine(table: TreeTable, vararg texts: String) {
    val model = table.tableModel as ListTreeTableModelOnColumns
    val root = model.root as DefaultMutableTreeNode
    model.insertNodeInto(node(line(*texts)), root, root.childCount)
  }

  private fun width(table: TreeTable, column: Int) = table.columnModel.getColumn(column).width

  private fun textWidth(table: TreeTable, text: String) = table.getFontMetrics(table.font).stringWidth(text)

  private fun edt(action: () -> Unit) = SwingUtilities.invokeAndWait(action)

  @Test
  fun `columns fit and fill the width, rows grow, and a replaced model is followed`() {
    lateinit var table: TreeTable
    edt {
      table = TreeTable(model("a"))
      TableCellSizeAdjuster(table, { 600 }, 0)
      // Added after the adjuster is attached, so the taller row can only come from the adjuster
      // reacting to the model change.
      addLine(table, "b", tall, "n")
    }
    edt {}
    edt {
      assertTrue(table.rowHeight >= JLabel(tall).preferredSize.height, "row height ${table.rowHeight}")
      // Swaps in a new model; the widths checked next must come from it, so the adjuster has to
      // follow the replacement.
      table.setModel(model("a", longName))
      val name = width(table, 0)
      val header = table.tableHeader.defaultRenderer.getTableCellRendererComponent(table, "Name", false, false, -1, 0)
      // The Fit column is at least as wide as both its longest cell text and its header.
      assertTrue(name >= textWidth(table, longName) && name >= header.preferredSize.width, "name width $name")
      val rest = 600 - name
      val description = (rest / 3.0).roundToInt()
      // For example, a name width of 150 leaves 450, which splits into 150 and 300; rounding goes
      // to the first fill column and the second takes the remainder.
      assertEquals(listOf(description, rest - description), listOf(width(table, 1), width(table, 2)))
      addLine(table, "$longName and then some more", "d", "n")
    }
    edt {}
    edt {
      // A later, longer cell widens the Fit column again.
      assertTrue(width(table, 0) >= textWidth(table, "$longName and then some more"))
    }
  }

  @Test
  fun `user object shows the line's text and colour and is equal by line`() {
    val line = BeTreeGridLine(listOf(label("a").withColor(Color(1, 2, 3)), label("b")))
    val userObject = TreeGridUserObject(Lifetime.Eternal.createNested(), line)
    // The text is the labels' texts joined by a space.
    assertEquals("a b", userObject.toString())
    assertEquals(Color(1, 2, 3), userObject.getColor())
    assertEquals("a b (id=, selected=false, expanded=false, enabled=true, children=0)", userObject.toLog())
    val same = TreeGridUserObject(Lifetime.Eternal.createNested(), line)
    // Two objects with different lifetimes but the same line are equal and share a hash code.
    assertEquals(userObject, same)
    assertEquals(userObject.hashCode(), same.hashCode())
    val plain = TreeGridUserObject(Lifetime.Eternal.createNested(), line("a", "b"))
    assertNull(plain.getColor())
    // Same texts without the colour is a different line, so the objects are not equal.
    assertNotEquals(userObject, plain)
  }
}
