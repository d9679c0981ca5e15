/*
 * Turns a button model into either a Swing button or an IDE action. Both paths fire the model's
 * click signal. The Swing path mirrors the model's enabled state for the lifetime and takes its
 * text from the content.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.utils.initFromText
import com.jetbrains.rd.ui.bindable.views.utils.tryGetPredefinedIcon
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JButton
import javax.swing.JComponent

class ButtonViewControl : ViewBinder<BeButton>, IActionOwner {
  override fun bind(viewModel: BeButton, lifetime: Lifetime): JComponent {
    // The icon comes from the model's predefined icon lookup.
    val button = JButton(viewModel.tryGetPredefinedIcon())
    button.addActionListener { viewModel.action.click.fire() }
    // advise pushes the current value at once and then follows later changes until the lifetime
    // ends.
    viewModel.enabled.advise(lifetime) { button.isEnabled = it }
    // When the content holds no text control, the button is returned with only its icon.
    val text = viewModel.content.descendantsOfType<BeAbstractText>().firstOrNull() ?: return button
    return button.initFromText(lifetime, text, false)
  }

  override fun <T : BeControl> getAction(lifetime: Lifetime, viewModel: T): AnAction? {
    // Returns null for any model that is not a BeButton.
    val button = viewModel as? BeButton ?: return null
    return object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {
        // Invocations after the lifetime has ended are ignored instead of firing.
        if (lifetime.isAlive) button.action.click.fire()
      }
    }
  }
}
