/*
 * Wires a small control tree and shows it in Swing. The text box and both buttons only log to
 * standard output. The combined model is handed to the view registry on the event dispatch thread.
 * The eternal lifetime means none of the subscriptions or bindings below are ever torn down.
 */
package com.jetbrains.rd.ui.example

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControlWithAction
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JFrame
import javax.swing.SwingUtilities

// The host's part: builds a text box with two actions, asks the registry for its view and shows it in a window.
fun main() {
  // Never ends, so closing the frame ends the process rather than any lifetime.
  val lifetime = Lifetime.Eternal
  val textBox = BeTextBox()
  textBox.text.value = "Type here"
  // change does not replay the current value, so the "Type here" assigned just above is never
  // printed.
  textBox.text.change.advise(lifetime) { println("text: $it") }
  val actions = listOf("Open" to "Tree.openIcon", "New" to "FileChooser.newFolderIcon").map { (text, icon) ->
    val label = label(text)
    label.icon.value = IconModel(icon)
    // The handler reads the label's text at click time, so a later rename of the label changes
    // what is logged.
    BeButton(label).also { it.action.click.advise(lifetime) { println("action: ${label.text.value}") } }
  }

  // Swing components must be created on the event dispatch thread, so building the frame is
  // deferred there.
  SwingUtilities.invokeLater {
    val frame = JFrame("rd UI client example")
    frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    // The component for the whole BeControlWithAction is built here, bound for the eternal
    // lifetime like the handlers above.
    frame.contentPane.add(ViewRegistry.getInstance().getView(BeControlWithAction(textBox, actions), lifetime))
    frame.setSize(400, 80)
    frame.isVisible = true
  }
}
