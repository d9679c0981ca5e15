/*
 * Tests of the getters over model controls: lookup by id through wrappers and containers, text
 * flattening, index lookup in a tree, custom child sequences for unknown controls, live traversal
 * that follows added and removed lines until its lifetime ends, and merging of queued signal
 * fires.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.intellij.util.ui.update.MergingUpdateQueue
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlContainer
import com.jetbrains.ide.model.uiautomation.BeDock
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeMigLayout
import com.jetbrains.ide.model.uiautomation.BeScrollablePanel
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeSplitControl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ui.bedsl.dsl.getUnitSize
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.util.TreeConfiguration
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.ide.model.uiautomation.BeRichText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BeGetterExtensionsTest {
  /**
   * One label per column, one column for each text given.
   */
  private fun line(vararg texts: String) = BeTreeGridLine(texts.map { label(it) })

  @Test
  fun `controls are found by id through wrappers and containers`() {
    val name = label("first").apply { controlId.value = "name" }
    val grid = BeGrid(GridOrientation.Horizontal, BeMarginType.DefaultIntercellSpacing)
    // The margin wraps the label, and the lookup on the next lines has to see through that
    // wrapper.
    grid.addElement(name.withMargin(1, 1, 1, 1))
    grid.addElement(BeButton(label("second")))
    grid.addElement(BeRichText(RichTextModel(listOf(RichStringModel("a"), RichStringModel("b")))))
    assertSame(name, grid.getBeControlById<BeLabel>("name"))
    assertNull(grid.tryGetBeControlById<BeLabel>("none"))
    // A failed required lookup throws an AssertionError whose message names the missing id.
    assertTrue(assertThrows<AssertionError> { grid.getBeControlById<BeLabel>("none") }.message!!.contains("none"))
    // Controls are joined with ", " and rich text parts with the separator given, giving "first,
    // second, a; b".
    assertEquals("first, second, a; b", grid.contentToString(richTextPartsSeparator = "; "))

    val toolbar = BeToolbar(label("content"), BeDock.TOP)
    toolbar.leftItems.add(label("left"))
    toolbar.primaryLeftItems.set(listOf(label("primary")))
    toolbar.rightItems.add(label("right"))
    // contentToString reads a toolbar as left items, primary left items, right items, then its
    // content.
    assertEquals("left, primary, right, content", toolbar.contentToString())

    val root = BeTreeGridLine(emptyList())
    val tree = BeTreeGrid(root, TreeConfiguration.oneColumn().beConfiguration)
    root.children.addAll(listOf(line("a"), line("c")))
    root.children[0].children.add(line("b"))
    // Indexes count lines depth-first with the parent first: a is 0, its child b is 1 and c is 2,
    // so index 3 is out of range and yields null.
    assertEquals("b", tree.tryGetElementByIndex(1)!!.contentToString())
    assertNull(tree.tryGetElementByIndex(3))

    val custom = object : BeControl() {}
    val wrapped = BeScrollablePanel(BeSplitControl(BeControlContainer(custom), label("other")))
    // The lambda gives extra children for controls the traversal does not know; "extra" comes from
    // the custom control inside the container, before the split's second pane.
    val found = wrapped.descendants { if (it === custom) sequenceOf(label("extra")) else emptySequence() }
    assertEquals(listOf("extra", "other"), found.filterIsInstance<BeLabel>().map { it.text.value }.toList())
  }

  @Test
  fun `live descendants follow added and removed lines while the lifetime lives`() {
    val root = BeTreeGridLine(emptyList())
    val tree = BeTreeGrid(root, TreeConfiguration.oneColumn().beConfiguration)
    root.children.add(line("a"))
    val seen = mutableListOf<String>()
    val definition = Lifetime.Eternal.createNested()
    // Labels already present are visited at once; later ones are visited as their lines are added,
    // nested lines included.
    tree.applyToLiveDescendantsOfType(BeLabel::class.java, definition.lifetime) { seen += text.value }
    assertEquals(listOf("a"), seen)

    val added = line("b")
    root.children.add(added)
    added.children.add(line("c"))
    assertEquals(listOf("a", "b", "c"), seen)

    // Once a line is removed its later children go unseen, and after termination new lines go
    // unseen too, so only a, b and c remain.
    root.children.remove(added)
    added.children.add(line("gone"))
    definition.terminate()
    root.children.add(line("late"))
    assertEquals(listOf("a", "b", "c"), seen)

    val toolbar = BeToolbar(label("content"), BeDock.TOP)
    toolbar.rightItems.add(label("right"))
    toolbar.primaryLeftItems.set(listOf(label("primary left")))
    toolbar.primaryRightItems.set(listOf(label("primary right")))
    val mig = BeMigLayout().apply { items.set(listOf(BeGridElement(toolbar, getUnitSize(BeSizingType.Fit, 1)))) }
    val live = mutableListOf<String>()
    // Live traversal reaches the labels through the container, the tool window, the layout element
    // and the toolbar, in an order different from contentToString: primary left, right, primary
    // right, then content.
    BeControlContainer(BeToolWindow(mig)).applyToLiveDescendantsOfType(BeLabel::class.java, Lifetime.Eternal) { live += text.value }
    assertEquals(listOf("primary left", "right", "primary right", "content"), live)
  }

  @Test
  fun `groupped fire merges the fires queued before the update runs`() {
    val signal = Signal<Unit>()
    var fired = 0
    signal.advise(Lifetime.Eternal) { fired++ }
    // An active queue with a 1000 ms merge span, so the fires are still pending when flush runs
    // them.
    val queue = MergingUpdateQueue("test", 1000, true, null)
    repeat(3) { signal.grouppedFire(queue) }
    // flush runs the pending updates now; the three queued fires have merged into one.
    queue.flush()
    assertEquals(1, fired)
  }
}
