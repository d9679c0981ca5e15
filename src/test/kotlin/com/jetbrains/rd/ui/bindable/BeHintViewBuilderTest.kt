/*
 * Tests of showing a hint over an editor in a real frame: where its view is placed next to the
 * caret, and what hides it. Each test builds a visible frame with an editor field on the Swing
 * event thread, shows hints through BeHintViewBuilder under one lifetime that tearDown ends, and
 * counts the hidden callbacks in a shared counter.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.project.ProjectManager
import com.intellij.ui.EditorTextField
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControlWithAction
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.GridBagLayout
import java.awt.event.KeyEvent
import java.util.EnumSet
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JTextField
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BeHintViewBuilderTest {
  /**
   * One definition for the whole test instance; tearDown terminates it, ending the lifetime of
   * each hint shown.
   */
  private val lifetime = Lifetime.Eternal.createNested()
  private val project = ProjectManager.getInstance().defaultProject
  /**
   * Incremented by each hidden callback; the tests check exact totals.
   */
  private val hidden = AtomicInteger()
  private lateinit var frame: JFrame
  private lateinit var editor: Editor

  /**
   * Runs the block on the Swing event thread and waits for it; an exception from the block reaches
   * the caller wrapped by FutureTask.get.
   */
  private fun <T> onEdt(block: () -> T): T = FutureTask(block).also(SwingUtilities::invokeLater).get()

  @BeforeEach
  fun setUp() = onEdt {
    // The frame is made visible so that the editor has a place on screen for the hint to attach
    // to.
    val field = EditorTextField(EditorFactory.getInstance().createDocument("hello"), project, FileTypes.PLAIN_TEXT)
    frame = JFrame().apply { layout = GridBagLayout(); add(field); setSize(400, 300); isVisible = true }
    editor = field.editor!!
  }

  @AfterEach
  fun tearDown() = onEdt { lifetime.terminate(); frame.dispose() }

  /**
   * The hint content is a text box with an "ok" button as its action.
   */
  private fun hint(context: BeHintContext) = BeHint(BeControlWithAction(BeTextBox(), listOf(BeButton(BeLabel("ok")))), context)

  /**
   * A component context below the caret that hides on Escape or any key, with the timeout given in
   * milliseconds.
   */
  private fun hint(timeout: Long) =
    hint(BeHintComponentContext(BePosition.BOTTOM, EnumSet.of(BeHintDisplayFlags.HideByEscape, BeHintDisplayFlags.HideByAnyKey), timeout))

  // Shows the hint and returns the view it put on screen.
  private fun show(hint: BeHint): JComponent = onEdt {
    // The callback counts each time the hint is hidden; the view is the first child of the one
    // layered-pane component other than the content pane.
    BeHintViewBuilder(hint, lifetime.lifetime, editor, project).setOnHintHiddenCallback { hidden.incrementAndGet() }.show()
    (frame.layeredPane.components.single { it !== frame.contentPane } as JComponent).getComponent(0) as JComponent
  }

  /**
   * The bounds of offset 0 in the editor's content component.
   */
  private fun caret() = (editor.contentComponent as JTextField).modelToView2D(0).bounds

  /**
   * The y of the view parent's origin, in the content component's coordinates.
   */
  private fun top(view: JComponent) = SwingUtilities.convertPoint(view.parent, 0, 0, editor.contentComponent).y

  /**
   * Sends a KEY_PRESSED event for "a" straight to the content component.
   */
  private fun pressKey() = editor.contentComponent.let { it.dispatchEvent(KeyEvent(it, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a')) }

  @Test
  fun `hint shows the content below the caret until onHidden fires`() {
    // A timeout of 0 is expected not to hide the hint during the test; only onHidden does.
    val hint = hint(0)
    val view = show(hint)
    onEdt {
      assertTrue(view.isShowing)
      assertTrue((view.getClientProperty("BE_CONTROL_MODELS") as List<*>).contains(hint.content))
      // The view's top is expected to sit on the caret's bottom edge.
      assertEquals(caret().y + caret().height, top(view))
      hint.onHidden.fire(Unit)
      assertFalse(view.isShowing)
      // A second onHidden fire is expected not to run the callback again, so the count stays 1.
      hint.onHidden.fire(Unit)
    }
    assertEquals(1, hidden.get())
  }

  @Test
  fun `a key press or the timeout hide the hint`() {
    val byKey = show(hint(0))
    onEdt { pressKey(); assertFalse(byKey.isShowing) }
    // The test polls every 20 ms and fails if the 200 ms timeout has not hidden the hint within 5
    // seconds.
    val byTime = show(hint(200))
    val deadline = System.currentTimeMillis() + 5000
    while (onEdt { byTime.isShowing }) {
      assertTrue(System.currentTimeMillis() < deadline, "not hidden by the timeout")
      Thread.sleep(20)
    }
    assertEquals(2, hidden.get())
  }

  @Test
  fun `another hint context shows the hint above the caret, not hidden by keys`() {
    // Any context other than the component context is expected to place the hint above the caret
    // and not to close on key presses.
    val view = show(hint(object : BeHintContext() {}))
    onEdt {
      pressKey()
      assertTrue(view.isShowing)
      assertTrue(top(view) < caret().y)
    }
  }
}
