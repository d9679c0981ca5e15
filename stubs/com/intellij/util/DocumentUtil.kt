// Stand-in for the IntelliJ Platform (com.intellij.util DocumentUtil, IconUtil): document writes and empty icons.
package com.intellij.util

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object DocumentUtil {
  // There is no undo stack nor write lock here: the change is simply made.
  fun writeInRunUndoTransparentAction(runnable: Runnable) = runnable.run()
}

object IconUtil {
  // An icon painting nothing, of a regular icon's size (16) or of none.
  fun getEmptyIcon(showSize: Boolean): Icon = object : Icon {
    private val size = if (showSize) 16 else 0

    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}

    override fun getIconWidth() = size

    override fun getIconHeight() = size
  }
}
