// Stand-in for the IntelliJ Platform (com.intellij.openapi.actionSystem.impl.ActionButton): a toolbar button performing its action when clicked.
package com.intellij.openapi.actionSystem.impl

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

open class ActionButton(val action: AnAction) : JComponent() {
  init {
    preferredSize = ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // Performs the action at once, with no update first, unlike the platform's button, which
        // updates the presentation before performing.
        if (isEnabled) action.actionPerformed(AnActionEvent(DataManager.getInstance().getDataContext(this@ActionButton), e))
      }
    })
  }

  fun click() {
    if (isEnabled) action.actionPerformed(AnActionEvent(DataManager.getInstance().getDataContext(this)))
  }
}
