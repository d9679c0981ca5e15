// Stand-in for the IntelliJ Platform (com.intellij.ui.border.IdeaTitledBorder): a titled separator line with outside insets and an indent.
package com.intellij.ui.border

import com.intellij.ui.JBColor
import java.awt.Component
import java.awt.Graphics
import java.awt.Insets
import javax.swing.border.MatteBorder
import javax.swing.border.TitledBorder

class IdeaTitledBorder(title: String, indent: Int, insets: Insets) : TitledBorder(MatteBorder(1, 0, 0, 0, JBColor.border()), title) {
  val insideInsets = Insets(0, indent, 0, 0)
  val outsideInsets = insets.clone() as Insets

  override fun getBorderInsets(c: Component?, insets: Insets): Insets = super.getBorderInsets(c, insets).apply {
    top += outsideInsets.top + insideInsets.top
    left += outsideInsets.left + insideInsets.left
    bottom += outsideInsets.bottom + insideInsets.bottom
    right += outsideInsets.right + insideInsets.right
  }

  override fun paintBorder(c: Component?, g: Graphics?, x: Int, y: Int, width: Int, height: Int) {
    val o = outsideInsets
    super.paintBorder(c, g, x + o.left, y + o.top, width - o.left - o.right, height - o.top - o.bottom)
  }
}
