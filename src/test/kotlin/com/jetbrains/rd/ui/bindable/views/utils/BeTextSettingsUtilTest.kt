/*
 * Checks the text helpers for labels, rich text and fonts. They turn label text into plain or HTML
 * display strings and shortcut characters, and map text settings to fonts and back. They also bind
 * a label model to Swing buttons and labels, so that later changes to the model reach the views.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichAttributedText
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JButton
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BeTextSettingsUtilTest {
  private val lifetime = Lifetime.Eternal.createNested().lifetime

  private fun richText(vararg parts: String) = BeRichText(RichTextModel(parts.map { RichStringModel(it) }))

  @Test
  fun `multi-line labels become HTML, disabled ones in the disabled colour`() {
    val label = BeLabel("one\ntwo")
    // A newline becomes `<br/>` inside an HTML body with normal white-space.
    assertEquals("<html><body style=\"white-space:normal\"> one<br/>two </body></html>", label.getLabelText())
    label.enabled.value = false
    val disabled = UIUtil.getLabelDisabledForeground()
    // A disabled label is wrapped in a font tag with the label's disabled colour.
    assertTrue(label.getLabelText().startsWith("<html><font color='rgb(${disabled.red}, ${disabled.green}, ${disabled.blue})'>"))
    assertEquals("ab", richText("a", "b").getSimpleText())
    assertEquals('O', BeLabel("Open").apply { shortcutIndex.value = 0 }.getLabelShortcut())
    // The shortcut index counts characters of the text, so index 1 of "Open\nit" is 'p'.
    assertEquals('p', BeLabel("Open\nit").apply { shortcutIndex.value = 1 }.getLabelShortcut())
    assertEquals("ab", BeRichAttributedText(RichTextModel(listOf(RichStringModel("a"), RichStringModel("b")))).getSimpleText())
    val smaller = richText("a").apply { settings.fontSize.set(BeFontSize.SMALLER) }
    // The SMALLER size wraps the rich text in `<small>`.
    assertTrue(smaller.getHtmlLabelFromBeRichText().contains("<small>a</small>"))
  }

  @Test
  fun `fonts follow the style and size settings and map back`() {
    val font = BeTextSettings().apply { fontStyle.set(BeFontStyle.BOLD); fontSize.set(BeFontSize.BIGGER) }.getFont()
    // BIGGER adds 2 points to the label font size, e.g. 13 becomes 15, and the style reads back as
    // BOLD.
    assertEquals(JBFont.label().size2D + 2f, font!!.size2D)
    assertEquals(BeFontStyle.BOLD, font.toBeFontStyle())
    val editorFont = BeTextSettings().apply { fontStyle.set(BeFontStyle.MONOSPACE) }.getFont()
    // MONOSPACE gives the editor font itself, and that font maps back to MONOSPACE.
    assertEquals(EditorUtil.getEditorFont(), editorFont)
    assertEquals(BeFontStyle.MONOSPACE, editorFont.toBeFontStyle())
  }

  @Test
  fun `views follow their text model`() {
    val model = BeLabel("Open").apply { shortcutIndex.value = 0; tooltip.value = "tip" }
    val button = JButton()
    button.initFromText(lifetime, model, widthFromText = true)
    // The shortcut index 0 of "Open" becomes the button's mnemonic 'O'.
    assertEquals('O'.code, button.mnemonic)
    // With `widthFromText`, the button is at least 20 pixels wider than its text.
    assertTrue(button.preferredSize.width >= button.getFontMetrics(button.font).stringWidth("Open") + 20)
    val label = model.getLabelForAbstractText(lifetime)
    // All of these model changes come after binding, so they must reach both the button and the
    // label.
    model.text.value = "Close"
    model.enabled.value = false
    model.visible.value = ControlVisibility.Hidden
    model.icon.value = IconModel("Tree.openIcon")
    assertEquals(listOf("Close", "Close"), listOf(button.text, label.text))
    // Hidden visibility makes the label invisible, and disabling reaches both views.
    assertEquals(listOf(false, false, false), listOf(button.isEnabled, label.isEnabled, label.isVisible))
    assertNotNull(label.icon)
    assertEquals("tip", label.toolTipText)
  }
}
