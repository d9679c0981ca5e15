// Stand-in for the IntelliJ Platform (com.intellij.openapi.actionSystem): actions and the event they are performed with.
package com.intellij.openapi.actionSystem

import java.awt.Dimension
import java.awt.event.InputEvent

enum class ActionUpdateThread { EDT, BGT }

// The stand-in's event: only the input event (if any) that triggered the action.
open class AnActionEvent(val inputEvent: InputEvent? = null)

abstract class AnAction {
  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}

abstract class ToggleAction : AnAction() {
  abstract fun isSelected(e: AnActionEvent): Boolean

  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}

interface ActionToolbar {
  companion object {
    val DEFAULT_MINIMUM_BUTTON_SIZE = Dimension(22, 22)
  }
}
