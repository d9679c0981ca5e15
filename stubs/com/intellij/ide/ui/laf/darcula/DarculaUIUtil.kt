// Stand-in for the IntelliJ Platform (com.intellij.ide.ui.laf.darcula.DarculaUIUtil): the outline colours of validated components.
package com.intellij.ide.ui.laf.darcula

import java.awt.Color
import java.awt.Graphics2D

object DarculaUIUtil {
  @Suppress("EnumEntryName")
  enum class Outline(private val focusedColor: Color, private val unfocusedColor: Color) {
    error(Color(0xE53E4D), Color(0xEBBCBC)),
    warning(Color(0xE2A53A), Color(0xFFD385));

    fun setGraphicsColor(g: Graphics2D, focused: Boolean) {
      g.color = if (focused) focusedColor else unfocusedColor
    }
  }
}
