/*
 * Tests of the style modifiers and of help tooltips. Each modifier is expected to add to one
 * BeStyleControl wrapper around the control, and help tooltips are converted from model to
 * platform form and back, keeping their link clicks working.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.intellij.ide.BrowserUtil
import com.intellij.ide.HelpTooltip
import com.jetbrains.ide.model.uiautomation.BeBoundsType
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeSizeModifier
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.RgbaColor
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.ui.bedsl.extensions.getBeControlById
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import java.awt.Color
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BeDslStyleTest {
  private val lifetime = Lifetime.Eternal.createNested().lifetime

  @Test
  fun `modifiers accumulate on one wrapper that keeps the id on the wrapped control`() {
    // beInit gives the label the id "name", which is then looked up through the wrapper.
    val label = label("x").apply { beInit("name") }
    // Margins add up side by side: 1+10=11, 2+10=12, 3+10=13 and 4+10=14, and the cursor and
    // opacity land on the same wrapper.
    val styled = label.withMargin(1, 2, 3, 4).withMargin(10, 10, 10, 10).withCursor(BeCursor.HAND).withOpacity(0.5f) as BeStyleControl
    assertSame(label, styled.content)
    assertEquals(BeMargin(11, 12, 13, 14), styled.margin.value!!.margin)
    assertSame(label, styled.getBeControlById<BeLabel>("name"))
    assertEquals(BeCursor.HAND, styled.cursor.value!!.cursor)
    assertEquals(0.5f, styled.opacity.value!!.opacity)

    // An AWT color becomes an RgbaColor with alpha 255; withMinSize(10) yields a custom size of
    // width 10 and height -1, where -1 leaves that side unconstrained.
    styled.withColor(Color(255, 0, 0)).withMinSize(10)
    assertEquals(RgbaColor(255, 0, 0, 255), styled.backgroundColor.value!!.fallbackColor)
    assertEquals(BeSizeModifier(BeBoundsType.MIN_SIZE, BeControlSizeCustom(10, -1)), styled.sizes.single())
    // A theme color id replaces the earlier RGBA fallback color.
    styled.withColor(ColorId.Gray)
    assertEquals(ThemeColorId(ColorId.Gray), styled.backgroundColor.value!!.fallbackColor)
  }

  @Test
  fun `help tooltip goes to the platform and back with its link`() {
    var clicked = false
    val styled = label("x").withHelpTooltip("desc", "title", link = link("more", lifetime) { clicked = true }) as BeStyleControl
    // fromModel builds the platform HelpTooltip from the model stored on the wrapper.
    val tooltip = styled.customTooltip.value!!.fromModel()
    assertEquals("title", tooltip.title?.get())
    assertEquals("desc", tooltip.description)
    assertEquals("more", tooltip.link!!.text)
    // With no timeout given, the hide delay is expected to be 150.
    assertEquals(150, tooltip.hideDelay)
    // Clicking the Swing link has to run the action that link() advised for the lifetime.
    tooltip.link!!.doClick()
    assertTrue(clicked)
    // A hide timeout of -1 is expected to mean the tooltip never hides on a timer.
    val neverHiding = (label("y").withHelpTooltip("d", hideTimeout = -1) as BeStyleControl).customTooltip.value!!.fromModel()
    assertTrue(neverHiding.isNeverHideOnTimeout)

    val url = "https://www.jetbrains.com/help/"
    // toModel turns a platform tooltip into a model; its browser link becomes a model link whose
    // click opens the address.
    val model = HelpTooltip().setTitle("T").setDescription("D").setBrowserLink("docs", url).toModel(lifetime)
    assertEquals("T", model.title)
    assertEquals("D", model.text)
    assertEquals("docs", model.link!!.content)
    assertEquals(BePosition.CURSOR, model.position)
    model.link!!.action.click.fire()
    // The test reads the last address the browser utility recorded as opened.
    assertEquals(url, BrowserUtil.openedUrls.last())
  }
}
