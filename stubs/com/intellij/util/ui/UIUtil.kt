// Stand-in for the IntelliJ Platform (com.intellij.util.ui UIUtil, JBUI, JBFont, JBEmptyBorder): look-and-feel colours, fonts, borders and component search.
package com.intellij.util.ui

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Font
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import javax.swing.border.MatteBorder
import javax.swing.plaf.FontUIResource

object UIUtil {
  enum class FontSize { NORMAL, SMALL, MINI }

  // The component and all its descendants, depth first.
  class Traverser(private val root: Component) {
    private fun all(c: Component): Sequence<Component> =
      sequenceOf(c) + ((c as? Container)?.components?.asSequence()?.flatMap { all(it) } ?: emptySequence())

    fun <T> filter(cls: Class<T>): List<T> = all(root).filter { cls.isInstance(it) }.map { cls.cast(it) }.toList()
  }

  fun uiTraverser(component: Component) = Traverser(component)

  fun <T> findComponentOfType(parent: JComponent?, cls: Class<T>): T? = parent?.let { uiTraverser(it).filter(cls).firstOrNull() }

  fun <T> findComponentsOfType(parent: JComponent?, cls: Class<T>): List<T> = parent?.let { uiTraverser(it).filter(cls) } ?: emptyList()

  fun <T> getParentOfType(cls: Class<T>, c: Component?): T? = generateSequence(c) { it.parent }.firstOrNull { cls.isInstance(it) }?.let { cls.cast(it) }

  private fun color(key: String, default: Color): Color = UIManager.getColor(key) ?: default

  fun getLabelForeground() = color("Label.foreground", Color.BLACK)

  fun getLabelDisabledForeground() = color("Label.disabledForeground", Color.GRAY)

  fun getLabelBackground() = color("Label.background", color("Panel.background", Color.WHITE))

  fun getListBackground() = color("List.background", Color.WHITE)

  fun getFontSize(size: FontSize): Float {
    val normal = JBFont.label().size2D
    return when (size) {
      FontSize.NORMAL -> normal
      FontSize.SMALL -> maxOf(normal - 2f, 11f)
      FontSize.MINI -> maxOf(normal - 4f, 9f)
    }
  }
}

class JBFont private constructor(font: Font) : FontUIResource(font) {
  companion object {
    fun label() = JBFont(UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 12))
  }
}

/**
 * The insets are used as given, while the platform JBEmptyBorder scales them by the current UI
 * scale.
 */
open class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right) {
  constructor(insets: Insets) : this(insets.top, insets.left, insets.bottom, insets.right)
}

object JBUI {
  object Borders {
    fun customLine(color: Color): Border = customLine(color, 1, 1, 1, 1)

    fun customLine(color: Color, top: Int, left: Int, bottom: Int, right: Int): Border = MatteBorder(top, left, bottom, right, color)

    fun empty() = JBEmptyBorder(0, 0, 0, 0)

    fun empty(insets: Insets) = JBEmptyBorder(insets)
  }

  object Panels {
    fun simplePanel() = JPanel(BorderLayout())
  }
}
