// Stand-in for the IntelliJ Platform (com.intellij.ui.components ActionLink, BrowserLink): link-styled buttons.
package com.intellij.ui.components

import com.intellij.ide.BrowserUtil
import java.awt.Color
import java.awt.Cursor
import javax.swing.JButton

// Clicking (or doClick) runs the action.
open class ActionLink(text: String = "", action: Runnable? = null) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    foreground = Color(0x2675BF)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    if (action != null) addActionListener { action.run() }
  }
}

// Clicking opens the URL through BrowserUtil.open.
class BrowserLink(text: String, val url: String) : ActionLink(text, Runnable { BrowserUtil.open(url) })
