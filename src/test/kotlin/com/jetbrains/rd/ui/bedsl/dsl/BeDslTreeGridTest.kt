/*
 * Tests of the table and tree builders: lines that follow a live item list, column sizing taken
 * from column names, trees that take children added after creation, a tree rebuilt when its
 * context property changes, and a single-selection table on a toolbar that keeps its result
 * property and its line selection in step in both directions.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBackendContextMenu
import com.jetbrains.ide.model.uiautomation.BeDock
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bedsl.dsl.util.TreeConfiguration
import com.jetbrains.rd.ui.bedsl.dsl.util.TreeSettings
import com.jetbrains.rd.ui.bedsl.extensions.contentToString
import com.jetbrains.rd.ui.bedsl.extensions.subtree
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BeDslTreeGridTest {
  private val lifetime = Lifetime.Eternal.createNested().lifetime

  private data class File(val name: String, val size: String)

  /**
   * Children sit in a ViewableList so that lines added after the tree is built can be observed.
   */
  private class Node(val name: String, vararg children: Node) {
    val children = ViewableList(children.toMutableList())
  }

  /**
   * Only top-level lines are read, each flattened by contentToString, for example "a, 1".
   */
  private fun texts(grid: BeTreeGrid) = grid.fakeRoot.children.map { it.contentToString() }

  @Test
  fun `table lines follow the items`() {
    val a = File("a", "1")
    val items = ViewableList(mutableListOf(a, File("b", "2")))
    // "Name,*" is expected to give a Fill column and a bare "Size" a Fit column.
    val configuration = TreeConfiguration.columnNames(listOf("Name,*", "Size"), TreeSettings(emptyText = "Nothing"))
    val grid = table(items, lifetime, configuration) { item, _ -> listOf(label(item.name), label(item.size), BeTextBox()) }
    assertEquals(listOf("Name" to BeSizingType.Fill, "Size" to BeSizingType.Fit), grid.configuration.columnDefinitions.map { it.name to it.size.unit })
    assertTrue(grid.configuration.showAsList)
    assertEquals(listOf("a, 1", "b, 2"), texts(grid))
    // The first line is expected to start selected.
    assertTrue(grid.fakeRoot.children[0].isSelected().value)
    // Text boxes placed in cells are expected to be marked as handled by their parent.
    assertTrue((grid.fakeRoot.children[0].columnElements[2] as BeTextBox).handledByParent.value)
    assertEquals("Nothing", grid.emptyText.valueOrNull!!.text.parts.single().text)

    // Lines follow the list: [a, b] becomes [a, c, b], then [c, b].
    items.add(1, File("c", "3"))
    items.remove(a)
    assertEquals(listOf("c, 3", "b, 2"), texts(grid))

    // Lines are tracked by position, not equality: removing index 2 drops the third line even
    // though an equal "y" sits at index 1.
    val same = ViewableList(mutableListOf("x", "y", "y", "x"))
    val lines = table(same, lifetime, TreeConfiguration.columnNames(listOf("Name"))) { item, _ -> listOf(label(item)) }.fakeRoot.children
    val before = lines.toList()
    same.removeAt(2)
    assertEquals(listOf(before[0], before[1], before[3]), lines.toList())
  }

  @Test
  fun `trees nest lines as the items and keep expansion in step`() {
    val child = Node("child")
    val root = Node("root", child)
    // getChildren returns the live list, so the leaf added on the next line still gets a line.
    val grid = tree(listOf(root), lifetime, TreeConfiguration.oneColumn(), getChildren = { it.children }) { item, _, _ -> listOf(label(item.name)) }
    child.children.add(Node("leaf"))
    // subtree walks depth-first with the parent first: root, child, leaf.
    assertEquals(listOf("root", "child", "leaf"), grid.fakeRoot.children[0].subtree().map { it.contentToString() }.toList())

    val context = Property("first")
    // The root node is built from the context value, and the presenter expands it and fills its
    // children from the node.
    val contextGrid = tree(context, lifetime, { _, value -> Node(value, Node("$value-child")) }, TreeConfiguration.oneColumn().beConfiguration) { _, _, node, _, tp ->
      tp.expanded.value = true
      tp.children.addAll(node!!.children)
      listOf(label(node.name))
    }
    assertTrue(contextGrid.fakeRoot.isExpanded().value)
    // After a collapse, changing the context rebuilds the root expanded again, with the new node's
    // children.
    contextGrid.fakeRoot.isExpanded().value = false
    context.value = "second"
    assertTrue(contextGrid.fakeRoot.isExpanded().value)
    assertEquals(listOf("second-child"), texts(contextGrid))

    // A backend context menu combined with a null id is expected to fail with an AssertionError.
    assertThrows<AssertionError> {
      tree(context, lifetime, { _, value -> value }, TreeConfiguration.oneColumn(TreeSettings(backendContextMenu = BeBackendContextMenu())).beConfiguration, id = null) { _, _, _, _, _ -> emptyList() }
    }
  }

  @Test
  fun `single selection table keeps the selected item in its property`() {
    val a = File("a", "1")
    val b = File("b", "2")
    val result = Property<File?>(null)
    val items = ViewableList(mutableListOf(a, b))
    // The table is placed as the content of a toolbar that holds the action data.
    val toolbar: BeToolbar = singleSelectionTableWithToolbar(result, items, lifetime, listOf("Name")) { _, item, _ -> listOf(label(item.name)) }
    val grid = toolbar.content as BeTreeGrid
    assertEquals("BeToolBar.ActionBar", toolbar.controlId.value)
    assertEquals(BeDock.TOP, toolbar.dock)
    // The factory throws, so the test fails unless the builder has already stored the data under
    // this key.
    val data = toolbar.getOrCreateExtension<TreeGridActionData<*>>("BeUtil.ToolbarTableActionData") { throw AssertionError() }
    assertSame(grid, data.table)
    assertSame(result, data.resultProperty)
    // The first line starts selected, so the result is the first item.
    assertEquals(a, result.value)

    grid.fakeRoot.children[1].isSelected().value = true
    assertEquals(b, result.value)
    assertFalse(grid.fakeRoot.children[0].isSelected().value)

    // Setting the result selects the matching line and deselects the others.
    result.value = a
    assertTrue(grid.fakeRoot.children[0].isSelected().value)
    assertFalse(grid.fakeRoot.children[1].isSelected().value)
  }
}
