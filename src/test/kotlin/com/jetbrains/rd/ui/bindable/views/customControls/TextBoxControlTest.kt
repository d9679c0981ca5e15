/*
 * Checks that `TextBoxControl` keeps a `BeTextBox` model and its Swing text field in step: text,
 * caret, selection, enabled state, validation and completion. Every test goes through `show`,
 * which builds the control on the EDT under a fresh lifetime and runs the block. `show` then ends
 * that lifetime and disposes the frame, even on failure. Key and focus events are sent straight to
 * the field and its listeners, so results do not depend on which window really has focus.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.ide.ui.laf.darcula.DarculaUIUtil.Outline
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.ui.JBColor
import com.intellij.util.IconUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeCompletionItem
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationTrigger.ValueChanged
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.TextEditorBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Window
import java.awt.event.FocusEvent
import java.awt.event.KeyEvent
import java.awt.image.BufferedImage
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JTextField
import javax.swing.JWindow
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TextBoxControlTest {
  /**
   * A `var`, because `show` replaces it on each call; in the loop test, each trigger's
   * subscriptions end when its own lifetime is terminated.
   */
  private var lt = Lifetime.Eternal.createNested()

  // Runs the block on the EDT with the control shown in a frame that never takes real focus (no focus races).
  private fun show(model: BeTextBox, block: (BeTextBox, TextBoxControl, JTextField) -> Unit) = SwingUtilities.invokeAndWait {
    lt = Lifetime.Eternal.createNested()
    val box = TextBoxControl(lt, model, ProjectManager.getInstance().defaultProject)
    // A model that starts disabled is enabled again before the box is shown (it has no editor yet).
    model.enabled.value = true
    val frame = JFrame().apply { focusableWindowState = false; add(box); pack(); isVisible = true }
    try {
      block(model, box, box.focusTarget as JTextField)
    } finally {
      lt.terminate()
      frame.dispose()
    }
  }

  /**
   * Sends a key event straight to the field; a typed key needs a character and key code 0, while
   * pressed keys use the undefined character by default.
   */
  private fun key(tf: JTextField, code: Int, mods: Int = 0, id: Int = KeyEvent.KEY_PRESSED, char: Char = '\uFFFF') =
    tf.dispatchEvent(KeyEvent(tf, id, 0, mods, code, char))

  /**
   * Calls the field's focus listeners directly instead of moving focus, since the frame cannot
   * take focus.
   */
  private fun focus(tf: JTextField, gained: Boolean) = tf.focusListeners.forEach {
    if (gained) it.focusGained(FocusEvent(tf, FocusEvent.FOCUS_GAINED)) else it.focusLost(FocusEvent(tf, FocusEvent.FOCUS_LOST))
  }

  /**
   * The list inside the first showing `JWindow`, which is where the completion popup appears, or
   * null when no such popup is open.
   */
  private fun popupList() = Window.getWindows().filter { it is JWindow && it.isShowing }
    .firstNotNullOfOrNull { UIUtil.findComponentOfType((it as JWindow).rootPane, JList::class.java) } as JList<Any?>?

  @Test
  fun `text follows the model and goes back on each update trigger`() {
    for (trigger in UpdateSourceTrigger.values()) show(BeTextBox(BeTextBoxSettings(trigger)).apply { text.value = "abc" }) { model, _, tf ->
      val log = mutableListOf<Any>()
      // Text changes and revalidate signals go into one log, so their relative order is checked
      // too.
      model.text.change.advise(lt) { log += it }
      model.revalidate.advise(lt) { log += it }
      assertEquals("abc", tf.text)
      tf.caretPosition = 3
      // Types 'd' at the end of "abc".
      key(tf, 0, id = KeyEvent.KEY_TYPED, char = 'd')
      // Only `TextChanged` pushes the text to the model on each keystroke; every other trigger
      // leaves the model at "abc" here.
      assertEquals(if (trigger == UpdateSourceTrigger.TextChanged) "abcd" else "abc", model.text.value)
      if (trigger == UpdateSourceTrigger.EnterOrTab) key(tf, KeyEvent.VK_ENTER)
      if (trigger == UpdateSourceTrigger.LostFocus) focus(tf, false)
      // Setting the model must overwrite the field, whatever the trigger.
      model.text.value = "xyz"
      assertEquals("xyz", tf.text)
      // Every trigger must end with one change to "abcd", one `ValueChanged` revalidation, then
      // "xyz"; the message names the failing trigger.
      assertEquals(listOf("abcd", ValueChanged, "xyz"), log, "$trigger")
    }
  }

  @Test
  fun `completion popup shows the items and choosing one sets the text`() = show(BeTextBox()) { model, _, tf ->
    focus(tf, true)
    // Setting completion items while the field is focused opens the popup.
    model.completionItems.value = listOf("alpha", "beta").map { BeCompletionItem(BeLabel(it), it) }
    val list = popupList()!!
    val rows = (0 until list.model.size).map {
      (list.cellRenderer.getListCellRendererComponent(list, list.model.getElementAt(it), it, false, false) as JLabel).run { text to insets.left }
    }
    // Each row is indented on the left by the width of an empty icon.
    val margin = IconUtil.getEmptyIcon(true).iconWidth
    assertEquals(listOf("alpha" to margin, "beta" to margin), rows)
    key(tf, KeyEvent.VK_ESCAPE)
    assertNull(popupList())
    // Ctrl+Space reopens the popup; two Down presses land on "beta" and Enter accepts it.
    key(tf, KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK)
    key(tf, KeyEvent.VK_DOWN)
    key(tf, KeyEvent.VK_DOWN)
    key(tf, KeyEvent.VK_ENTER)
    assertNull(popupList())
    // The choice reaches both the field and the model, and the caret ends after the 4 characters
    // of "beta".
    assertEquals(listOf("beta", "beta", 4), listOf(tf.text, model.text.value, tf.caretPosition))
  }

  @Test
  fun `BackSpace deletes before the caret or the selection, and keys act once after enabling again`() = show(BeTextBox(BeTextBoxSettings(UpdateSourceTrigger.EnterOrTab)).apply { text.value = "abc"; enabled.value = false }) { model, box, tf ->
    val log = mutableListOf<Any>()
    model.revalidate.advise(lt) { log += it }
    tf.caretPosition = 3
    // With the caret at 3, Backspace removes 'c'.
    key(tf, KeyEvent.VK_BACK_SPACE)
    key(tf, KeyEvent.VK_ENTER)
    // Under `EnterOrTab`, Enter commits "ab" and fires exactly one `ValueChanged`.
    assertEquals(listOf("ab", ValueChanged), listOf(model.text.value) + log)
    key(tf, KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK)
    // With all text selected, Backspace removes the whole selection rather than one character.
    key(tf, KeyEvent.VK_BACK_SPACE)
    assertEquals("", tf.text)

    model.text.value = "abcdef"
    // Turns the box off and on again while it is shown; the field is then read afresh from
    // `focusTarget`.
    model.enabled.value = false
    model.enabled.value = true
    val field = box.focusTarget as JTextField
    field.caretPosition = 6
    key(field, KeyEvent.VK_BACK_SPACE)
    // Drops events logged by the text set and the enable toggle, so only Enter's effect is
    // checked.
    log.clear()
    key(field, KeyEvent.VK_ENTER)
    // One Backspace removed exactly one character and Enter logged one `ValueChanged`, so the keys
    // did not act twice after re-enabling.
    assertEquals(listOf("abcde", ValueChanged), listOf(model.text.value) + log)
  }

  @Test
  fun `caret, selection, enabled state and validation are bound`() = show(BeTextBox().apply { text.value = "abc" }) { model, box, tf ->
    tf.caretPosition = 1
    assertEquals(1, model.settings.caret.value)
    model.settings.caret.value = 2
    assertEquals(2, tf.caretPosition)
    tf.select(1, 3)
    // `select(1, 3)` covers two characters, and the model reports this as -2.
    assertEquals(-2, model.settings.selectionLength.value)
    val log = mutableListOf<Any>()
    model.revalidate.advise(lt) { log += it }
    model.enabled.value = false
    // Disabling the model disables the field and also fires a `ValueChanged` revalidation.
    assertEquals(listOf(false, ValueChanged), listOf(tf.isEnabled) + log)
    val validator = ComponentValidator.getInstance(box).get()
    // Only used to read the colour that `Outline.error` sets.
    val g = BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
    // Paints the text editor border on a 3×3 image and returns its top-left pixel, so the border
    // colour can be compared.
    fun border(): Int = BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB).apply {
      TextEditorBorder().paintBorder(tf, createGraphics(), 0, 0, 3, 3)
    }.getRGB(0, 0)
    model.validationResult.set(ValidationResult(ValidationStates.validationWarning, "bad"))
    assertEquals(true, validator.validationInfo?.warning)
    model.validationResult.set(ValidationResult(ValidationStates.validationError, "bad"))
    // An error result keeps its message and is not flagged as a warning.
    assertEquals("bad false", validator.validationInfo?.run { "$message $warning" })
    Outline.error.setGraphicsColor(g, false)
    // While in error, the border is painted in the error outline colour.
    assertEquals(g.color.rgb, border())
    model.validationResult.set(ValidationResult(ValidationStates.validationPassed, "ok"))
    // A passed result clears the validation info, and the border goes back to the plain border
    // colour.
    assertNull(validator.validationInfo)
    assertEquals(JBColor.border().rgb, border())
  }
}
