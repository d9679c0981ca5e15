// Stand-in for the IntelliJ Platform (com.intellij.openapi.ui.popup.util.PopupUtil): finds the open popup holding a component.
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.WindowPopup
import java.awt.Component
import java.awt.Window
import javax.swing.SwingUtilities

object PopupUtil {
  fun getPopupContainerFor(component: Component?): JBPopup? {
    val window = component as? Window ?: component?.let { SwingUtilities.getWindowAncestor(it) } ?: return null
    return WindowPopup.open.firstOrNull { it.window === window }
  }
}
