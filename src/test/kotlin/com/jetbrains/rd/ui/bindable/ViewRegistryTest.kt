/*
 * Checks how the view registry turns model controls into Swing components. Each test builds models
 * and asks the shared registry for a view under a lifetime. It then inspects the component tree
 * and the `clicks` log, which the buttons' click subscriptions fill. Other tests check the
 * extension and converter storages keyed by a model's data id, lookup failures, and the run
 * dashboard wrapper. That wrapper either reuses the dashboard's own component or falls back to the
 * control it carries.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.execution.dashboard.RunDashboardComponentWrapper
import com.intellij.execution.dashboard.RunDashboardManager
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.ui.content.ContentFactory
import com.intellij.util.getApplication
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithAction
import com.jetbrains.ide.model.uiautomation.BeRunDashboardComponentWrapper
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ide.model.ProjectId
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bindable.views.customControls.TextBoxControlJb
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.MouseEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.text.JTextComponent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/**
 * Open so that `ChildModel` can extend it; of the two, only this class has a binder in this file.
 */
open class ParentModel : BeControl()

/**
 * Has no binder here, so a view for it must be found through its superclass `ParentModel`.
 */
class ChildModel : ParentModel()

/**
 * Returns a label with the fixed text "parent", so a test can tell from the view which binder was
 * chosen.
 */
class ParentModelView : ViewBinder<ParentModel> {
  override fun bind(viewModel: ParentModel, lifetime: Lifetime): JComponent = JLabel("parent")
}

class ViewRegistryTest {
  /**
   * Nested under the eternal lifetime and never terminated here, so subscriptions made with it
   * last for the whole test instance.
   */
  private val lifetime = Lifetime.Eternal.createNested().lifetime
  private val registry = ViewRegistry.getInstance()
  /**
   * Button texts in the order their clicks fired; every button in one test appends here, so the
   * expected lists are cumulative.
   */
  private val clicks = mutableListOf<String>()

  /**
   * Builds a button whose click appends its own text to `clicks`, so any later assertion can name
   * which action ran.
   */
  private fun button(text: String) = BeButton(label(text)).also { it.action.click.advise(lifetime) { clicks += text } }

  @Test
  fun `a text box with actions becomes a text field with clickable extensions`() {
    val textBox = BeTextBox()
    // A text box paired with two action buttons; the expected view is the text field control with
    // the actions as extensions.
    val view = registry.getView(BeControlWithAction(textBox, listOf(button("A"), button("B"))), lifetime)
    assertInstanceOf(TextBoxControlJb::class.java, view)
    val icons = UIUtil.findComponentsOfType(view, JLabel::class.java)
    // Each action shows up as a label icon whose tooltip is the button text, in the order the
    // actions were given.
    assertEquals(listOf("A", "B"), icons.map { it.toolTipText })
    // A single-click mouse event on the first icon must run only button A's click.
    icons[0].dispatchEvent(MouseEvent(icons[0], MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false))
    assertEquals(listOf("A"), clicks)
    (UIUtil.findComponentOfType(view, JTextComponent::class.java) as JTextComponent).text = "typed"
    assertEquals("typed", textBox.text.value)

    // When the content is a button rather than a text box, the result is searched for real
    // `JButton`s; clicking all of them adds "content" and then "C" after the earlier "A".
    val panel = registry.getView(BeControlWithAction(button("content"), listOf(button("C"))), lifetime)
    UIUtil.findComponentsOfType(panel, JButton::class.java).forEach { it.doClick() }
    assertEquals(listOf("A", "content", "C"), clicks)
  }

  @Test
  fun `binders are looked up by the model class, then its superclass`() {
    // The data id "data" is the key the extension storage and the converter storage use for this
    // model.
    val first = ChildModel().apply { dataId.set("data") }
    // A separate nested lifetime for the view, so it can be ended without ending the test-wide
    // `lifetime`.
    val definition = lifetime.createNested()
    val extended = mutableListOf<JComponent>()
    val session = ClientSessionsUtil.getCurrentSession(getApplication())
    // This extension collects every component built for a model with data id "data".
    ExtensionStorage.getInstance(session).registerViewExtension("data", lifetime) { _, component -> extended += component }
    val view = registry.getView(first, definition.lifetime)
    assertEquals("parent", (view as JLabel).text)
    assertEquals(listOf<JComponent>(view), extended)
    assertEquals(listOf(first), view.getClientProperty("BE_CONTROL_MODELS"))
    // While the view's lifetime is alive, the converter storage maps the data id to this exact
    // component.
    assertSame(view, ConverterStorage.getInstance(session).tryGetComponent("data"))
    definition.terminate()
    // Ending the view's lifetime removes that entry again.
    assertNull(ConverterStorage.getInstance(session).tryGetComponent("data"))

    val second = ParentModel()
    @Suppress("DEPRECATION")
    registry.getView(second.wrap())
    // The second model's id is exactly one more than the first's, so no other control took an id
    // in between.
    assertEquals(first.uniqueId.value + 1, second.uniqueId.value)

    // An anonymous `BeControl` subclass matches no registered binder, by class or by superclass,
    // so the lookup fails with this message.
    val error = assertThrows<IllegalArgumentException> { registry.getView(object : BeControl() {}, lifetime) }
    assertTrue(error.message!!.startsWith("There's no registered view for"))

    val clicked = button("D")
    // The platform action from `getAction` fires the model's click, so "D" is appended.
    clicked.getAction(lifetime)!!.actionPerformed(AnActionEvent(DataContext(null)))
    assertEquals(listOf("D"), clicks)
    assertNull(clicked.getRenderer())
  }

  @Test
  fun `a run dashboard wrapper shows the dashboard content with its id`() {
    val project = ProjectManager.getInstance().openProject("dashboard")
    val contentManager = RunDashboardManager.getInstance(project).dashboardContentManager
    val handler = object : ProcessHandler() {}
    handler.putUserData(RunDashboardComponentWrapper.CONTENT_ID_KEY, 7)
    val run = ContentFactory.getInstance().createContent(JLabel("run"), "Run", false)
    run.putUserData(RunContentDescriptor.DESCRIPTOR_KEY, RunContentDescriptor(handler, run.component, "Run"))
    // Another content is added first, so the run content is not the only entry and has to be found
    // by its id.
    contentManager.addContent(ContentFactory.getInstance().createContent(JLabel("other"), "Other", false))
    contentManager.addContent(run)
    val id = ProjectId(project.locationHash)

    // Id 7 matches the content id on the run's process handler, so the dashboard's own component
    // is returned and that content becomes selected.
    assertSame(contentManager.component, registry.getView(BeRunDashboardComponentWrapper(7, id, button("fallback")), lifetime))
    assertSame(run, contentManager.selectedContent)
    // Id 8 matches no content, so the wrapper's own fallback button is shown instead.
    val fallback = registry.getView(BeRunDashboardComponentWrapper(8, id, button("fallback")), lifetime)
    assertEquals("fallback", UIUtil.findComponentOfType(fallback, JButton::class.java)!!.text)
    ProjectManager.getInstance().closeProject(project)
    // Once the project is closed, a lookup by its `ProjectId` throws `IllegalStateException`.
    assertThrows<IllegalStateException> { registry.getView(BeRunDashboardComponentWrapper(7, id, button("fallback")), lifetime) }
  }
}
