// Stand-in for the IntelliJ Platform (com.intellij.ui.scale.JBUIScale): the user scale, from the label font size in quarter steps.
package com.intellij.ui.scale

import javax.swing.UIManager

object JBUIScale {
  private val userScale by lazy { maxOf(1f, Math.round((UIManager.getFont("Label.font")?.size2D ?: 12f) / 12f * 4f) / 4f) }

  fun scale(f: Float): Float = f * userScale
}
