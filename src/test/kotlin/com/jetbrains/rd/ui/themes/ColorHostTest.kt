/*
 * Checks that theme colour ids resolve through the registered colour services. Also covers the
 * RGBA helper and the default text attributes provider.
 */
package com.jetbrains.rd.ui.themes

import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.RgbaColor
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bindable.DefaultTextAttributesProvider
import com.jetbrains.rd.ui.bindable.TextAttributesProvider
import java.awt.Color
import javax.swing.UIManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ColorHostTest {
  @Test
  fun `theme colours and text attributes come from the registered services`() {
    // `ListBackground` maps to the "List.background" key of the Swing defaults.
    assertEquals(UIManager.getColor("List.background"), ColorHost.getInstance().getColor(ThemeColorId(ColorId.ListBackground)))
    assertEquals(Color.BLACK.rgb, ThemeColorId(ColorId.LabelForegroundBrighter).toColor().rgb)
    // Components go in red, green, blue, alpha order.
    assertEquals(Color(1, 2, 3, 4), RgbaColor(1, 2, 3, 4).rgbaToColor())
    assertTrue(TextAttributesProvider.instance is DefaultTextAttributesProvider)
    // The default provider returns attributes even for a key it is not known to define.
    assertNotNull(TextAttributesProvider.instance.getTextAttributes("any"))
  }
}
