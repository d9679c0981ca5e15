/*
 * Checks the utilities that map models to Swing. It covers when a grid needs an extra focus
 * margin, how borders convert both ways, how side, alignment and dock values become Swing
 * constants, and how size modifiers set component limits. The last test shows a text box's left
 * and right actions turning into text field extensions, placed before and after the text. That
 * test also shows they follow later changes to the actions.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.intellij.openapi.project.ProjectManager
import com.intellij.ui.SideBorder
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeBoundsType
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.BeDock
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeShowBorders
import com.jetbrains.ide.model.uiautomation.BeSizeModifier
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder.margin
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bindable.views.customControls.TextBoxControlJb
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Dimension
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BeUtilKtTest {
  private val lifetime = Lifetime.Eternal.createNested().lifetime

  /**
   * A horizontal grid with default spacing that holds the given controls in order.
   */
  private fun grid(vararg controls: BeControl) =
    BeGrid(GridOrientation.Horizontal, BeMarginType.DefaultIntercellSpacing).apply { controls.forEach { addElement(it) } }

  @Test
  fun `a grid mixing focusable and non-focusable controls gets a focus margin`() {
    // A label beside a text box needs the margin; two labels do not.
    assertTrue(grid(label("name"), BeTextBox()).shouldHaveCustomFocusMargin(GridOrientation.Horizontal))
    assertFalse(grid(label("a"), label("b")).shouldHaveCustomFocusMargin(GridOrientation.Horizontal))
    // A grid that holds a nested grid needs the margin, as does one whose first cell is a text
    // box.
    assertTrue(grid(grid(label("inner"))).shouldHaveCustomFocusMargin())
    assertTrue(grid(BeTextBox(), label("only the first cell decides")).shouldHaveCustomFocusMargin())
  }

  @Test
  fun `borders and alignments convert to Swing and back`() {
    // A titled border survives the trip to Swing and back with its title, indent and insets.
    val border = BeTitledBorder("T", 5, margin(1, 2, 3, 4)).toSwingBorder()!!.toModel() as BeTitledBorder
    assertEquals(listOf("T", 5, margin(1, 2, 3, 4)), listOf(border.title, border.indent, border.insets))
    // "All but top" becomes the left, right and bottom side flags.
    assertEquals(SideBorder.LEFT or SideBorder.RIGHT or SideBorder.BOTTOM, BeShowBorders.AllButTop.toSideBorder())
    assertEquals("gapbefore push, al right", BeAlignment.Right.toAlignment())
    // Top has no horizontal alignment constant and throws.
    assertThrows(IllegalStateException::class.java) { BeAlignment.Top.toHorizontalAlignConstant() }
    assertEquals(SwingConstants.BOTTOM, BeDock.BOTTOM.toSwingConstant())
  }

  @Test
  fun `size modifiers constrain the component, an unconstrained side fills`() {
    val component = JLabel("text")
    val preferred = component.preferredSize
    // A width of 50 is kept, and the -1 height leaves the maximum unbounded at `Int.MAX_VALUE`.
    BeSizeModifier(BeBoundsType.MAX_SIZE, BeControlSizeCustom(50, -1)).setSizeConstraints(component)
    assertEquals(Dimension(50, Int.MAX_VALUE), component.maximumSize)
    BeSizeModifier(BeBoundsType.MIN_SIZE, BeControlSizeCustom(10, -1)).setSizeConstraints(component)
    // In a minimum size, the -1 height takes the component's preferred height instead.
    assertEquals(Dimension(10, preferred.height), component.minimumSize)
  }

  @Test
  fun `editable text actions become extensions before and after the text`() {
    // The view and the model are separate text boxes; `addExtensions` finds the view inside the
    // panel it is given.
    val view = TextBoxControlJb(lifetime, BeTextBox(), ProjectManager.getInstance().defaultProject)
    val model = BeTextBox()
    var clicks = 0
    val button = BeButton(label("go").apply { tooltip.value = "Go" }).apply { action.click.advise(lifetime) { clicks++ } }
    val toggle = BeToggleButton(label("toggle"))
    model.leftActions.value = listOf(toggle)
    model.rightActions.value = listOf(button)
    model.addExtensions(JPanel().apply { add(view) }, lifetime)
    // Left actions become extensions before the text, right actions after it.
    val (before, after) = view.extensions.partition { it.isIconBeforeText }
    // Running the left extension toggles the toggle button on.
    before.single().actionOnClick!!.run()
    assertTrue(toggle.isChecked.value)
    after.single().actionOnClick!!.run()
    assertEquals(1, clicks)
    // The right extension runs the button's click once and takes its tooltip from the label.
    assertEquals("Go", after.single().tooltip)

    model.rightActions.value = emptyList()
    // Clearing the right actions removes their extension and leaves the one before the text.
    assertEquals(listOf(true), view.extensions.map { it.isIconBeforeText })
  }
}
