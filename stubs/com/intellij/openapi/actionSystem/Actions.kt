// Stand-in for the IntelliJ Platform (com.intellij.openapi.actionSystem): actions and the event they are performed with.
package com.intellij.openapi.actionSystem

import java.awt.Component
import java.awt.Dimension
import java.awt.event.InputEvent

enum class ActionUpdateThread { EDT, BGT }

// The stand-in's data context: the component an action is performed in.
class DataContext(val component: Component?)

object ActionPlaces {
  const val UNKNOWN = "unknown"
}

class Presentation

// The stand-in's event: the data context it is performed in, and the input event (if any) that triggered the action.
open class AnActionEvent(val dataContext: DataContext, val inputEvent: InputEvent? = null) {
  companion object {
    /**
     * This stub ignores place and presentation; the platform's event keeps both.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun createFromDataContext(place: String, presentation: Presentation?, dataContext: DataContext) = AnActionEvent(dataContext)
  }
}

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
