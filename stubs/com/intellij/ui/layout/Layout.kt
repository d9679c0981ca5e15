// Stand-in for the IntelliJ Platform (com.intellij.ui.layout, UI DSL v1): rows stacked vertically, each row's components left to right.
package com.intellij.ui.layout

import com.intellij.openapi.ui.DialogPanel
import java.awt.Component
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

class Row internal constructor(internal val panel: JPanel) {
  /**
   * Gives back the component, not the platform's cell builder.
   */
  fun <T : JComponent> component(component: T): T = component.also { panel.add(it) }
}

class LayoutBuilder internal constructor(private val panel: DialogPanel) {
  fun row(init: Row.() -> Unit): Row {
    val rowPanel = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      isOpaque = false
      alignmentX = Component.LEFT_ALIGNMENT
    }
    panel.add(rowPanel)
    return Row(rowPanel).apply(init)
  }
}

fun panel(init: LayoutBuilder.() -> Unit): DialogPanel = DialogPanel().apply {
  layout = BoxLayout(this, BoxLayout.Y_AXIS)
  LayoutBuilder(this).init()
}
