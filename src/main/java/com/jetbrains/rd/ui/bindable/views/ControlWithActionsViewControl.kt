/*
 * Builds the Swing component for a control-with-actions view model. Text-box content becomes one
 * TextBoxControlJb with each action button embedded inside the field as a clickable extension. Any
 * other content is laid out in a single row, followed by the views of the action buttons. Every
 * child view is bound to the caller's lifetime.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.layout.panel
import com.intellij.util.IconUtil
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControlWithAction
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.customControls.TextBoxControlJb
import com.jetbrains.rd.ui.bindable.views.utils.buttonActionText
import com.jetbrains.rd.ui.bindable.views.utils.tryGetPredefinedIcon
import com.jetbrains.rd.util.lifetime.Lifetime

import javax.swing.JComponent

class ControlWithActionsViewControl(private val project: Project) : ViewBinder<BeControlWithAction> {
  override fun bind(viewModel: BeControlWithAction, lifetime: Lifetime): JComponent {
    val content = viewModel.content
    // Only BeTextBox content takes the inline-extension path; every other content type falls
    // through to the row layout.
    if (content is BeTextBox) {
      val control = TextBoxControlJb(lifetime, content, project)
      // Extensions are added in reverse so they appear in the original action order
      viewModel.actions.reversed().forEach {
        control.addExtension(getExtension(it))
      }
      return control
    }

    return panel {
      row {
        component(viewModel.content.getView(lifetime, project))
        viewModel.actions.forEach { component(it.getView(lifetime, project)) }
      }
    }
  }

  private fun getExtension(button: BeButton): ExtendableTextComponent.Extension {
    // Buttons without a predefined icon get an empty icon, so Extension.create always receives a
    // non-null icon.
    val icon = button.tryGetPredefinedIcon(project) ?: IconUtil.getEmptyIcon(true)
    // Clicking the extension fires the button model's click signal with Unit, so the action runs
    // through the model.
    return ExtendableTextComponent.Extension.create(icon, button.buttonActionText, Runnable { button.action.click.fire(Unit) })
  }
}
