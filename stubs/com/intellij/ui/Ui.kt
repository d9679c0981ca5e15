// Stand-in for the IntelliJ Platform (com.intellij.ui): colours, side borders, coloured text, screen fitting and lightweight hints on Swing.
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.util.EventListener
import java.util.EventObject
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JLayeredPane
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.border.LineBorder

// The dark variant is used while the look and feel has a dark panel background.
open class JBColor(regular: Color, private val dark: Color) : Color(regular.rgb, true) {
  override fun getRGB(): Int = if (isDark()) dark.rgb else super.getRGB()

  companion object {
    @JvmField
    val black = JBColor(Color.BLACK, Color(0xBBBBBB))

    @JvmField
    val BLACK = black

    @JvmField
    val gray = JBColor(Color.GRAY, Color(0x808080))

    private fun isDark() = UIManager.getColor("Panel.background")?.let { it.red * 299 + it.green * 587 + it.blue * 114 < 128_000 } ?: false

    // Returns fixed colours, unlike the IntelliJ Platform, which takes the border colour from the
    // current theme.
    @JvmStatic
    fun border(): Color = JBColor(Color(0xD1D1D1), Color(0x323232))
  }
}

class Gray private constructor(level: Int) : Color(level, level, level) {
  companion object {
    @JvmField
    val x00 = Gray(0x00)

    @JvmField
    val xFF = Gray(0xFF)
  }
}

// A line border on the sides in the mask only.
open class SideBorder(color: Color, private val mask: Int, thickness: Int = 1) : LineBorder(color, thickness) {
  private fun side(side: Int) = if (mask and side != 0) thickness else 0

  override fun getBorderInsets(c: Component?, insets: Insets): Insets = insets.apply { set(side(TOP), side(LEFT), side(BOTTOM), side(RIGHT)) }

  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    g.color = lineColor
    if (mask and TOP != 0) g.fillRect(x, y, width, thickness)
    if (mask and LEFT != 0) g.fillRect(x, y, thickness, height)
    if (mask and BOTTOM != 0) g.fillRect(x, y + height - thickness, width, thickness)
    if (mask and RIGHT != 0) g.fillRect(x + width - thickness, y, thickness, height)
  }

  companion object {
    const val NONE = 0
    const val LEFT = 1
    const val TOP = 2
    const val RIGHT = 4
    const val BOTTOM = 8
    const val ALL = 15
  }
}

class SimpleTextAttributes(val bgColor: Color?, val fgColor: Color?, val waveColor: Color?, val style: Int) {
  // -1 keeps the style, null keeps a colour.
  fun derive(style: Int, fg: Color?, bg: Color?, wave: Color?) =
    SimpleTextAttributes(bg ?: bgColor, fg ?: fgColor, wave ?: waveColor, if (style == -1) this.style else style)

  companion object {
    const val STYLE_PLAIN = 0
    const val STYLE_BOLD = 1
    const val STYLE_ITALIC = 2
    const val STYLE_SMALLER = 128
  }
}

// Paints its text fragments one after the other, each in its own style and colours.
open class SimpleColoredComponent : JComponent() {
  private val fragments = mutableListOf<Pair<String, SimpleTextAttributes>>()

  fun clear() {
    fragments.clear()
    revalidate()
    repaint()
  }

  fun append(text: String, attributes: SimpleTextAttributes) {
    fragments += text to attributes
    revalidate()
    repaint()
  }

  private fun baseFont(): Font = font ?: UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 12)

  /**
   * Only bold, italic and smaller change the font, and the wave colour is never drawn, unlike the
   * IntelliJ Platform, which also paints underlined, struck-out and waved text.
   */
  private fun fontOf(a: SimpleTextAttributes): Font {
    val styled = baseFont().deriveFont(a.style and (SimpleTextAttributes.STYLE_BOLD or SimpleTextAttributes.STYLE_ITALIC))
    return if (a.style and SimpleTextAttributes.STYLE_SMALLER != 0) styled.deriveFont(styled.size2D - 2f) else styled
  }

  override fun getPreferredSize(): Dimension = if (isPreferredSizeSet) super.getPreferredSize() else insets.let { i ->
    val metrics = fragments.map { getFontMetrics(fontOf(it.second)) to it.first }
    val height = (metrics.map { it.first.height } + getFontMetrics(baseFont()).height).max()
    Dimension(metrics.sumOf { (m, text) -> m.stringWidth(text) } + i.left + i.right, height + i.top + i.bottom)
  }

  override fun paintComponent(g: Graphics) {
    if (isOpaque) {
      g.color = background
      g.fillRect(0, 0, width, height)
    }
    var x = insets.left
    for ((text, a) in fragments) {
      val metrics = g.getFontMetrics(fontOf(a))
      val w = metrics.stringWidth(text)
      a.bgColor?.let { g.color = it; g.fillRect(x, 0, w, height) }
      g.color = a.fgColor ?: foreground ?: Color.BLACK
      g.font = metrics.font
      g.drawString(text, x, insets.top + metrics.ascent)
      x += w
    }
  }

  protected fun formatToLabel(label: JLabel): JLabel {
    fun hex(c: Color) = String.format("#%06x", c.rgb and 0xFFFFFF)
    val body = fragments.joinToString("") { (text, a) ->
      var html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
      if (a.style and SimpleTextAttributes.STYLE_BOLD != 0) html = "<b>$html</b>"
      if (a.style and SimpleTextAttributes.STYLE_ITALIC != 0) html = "<i>$html</i>"
      if (a.style and SimpleTextAttributes.STYLE_SMALLER != 0) html = "<small>$html</small>"
      val css = listOfNotNull(a.fgColor?.let { "color:${hex(it)}" }, a.bgColor?.let { "background-color:${hex(it)}" })
      if (css.isEmpty()) html else "<span style=\"${css.joinToString(";")}\">$html</span>"
    }
    label.text = "<html><body style=\"white-space:nowrap\">$body</body></html>"
    label.font = baseFont()
    return label
  }
}

object ScreenUtil {
  // Moves and shrinks the rectangle into the screen's usable area.
  fun fitToScreen(r: Rectangle) {
    if (GraphicsEnvironment.isHeadless()) return
    val screen = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
    r.width = minOf(r.width, screen.width)
    r.height = minOf(r.height, screen.height)
    r.x = r.x.coerceIn(screen.x, screen.x + screen.width - r.width)
    r.y = r.y.coerceIn(screen.y, screen.y + screen.height - r.height)
  }
}

interface HintListener : EventListener {
  fun hintHidden(event: EventObject)
}

class HintHint(val originalComponent: Component, val originalPoint: Point) {
  var immediate = false
    private set
  var textBackground: Color? = null
    private set
  var borderLineColor: Color? = null
    private set

  fun setShowImmediately(showImmediately: Boolean) = apply { immediate = showImmediately }

  fun setTextBg(bg: Color?) = apply { textBackground = bg }

  fun setBorderColor(color: Color?) = apply { borderLineColor = color }
}

// Shown in the window's layered pane (popup layer) inside a panel painted with the hint's colours.
open class LightweightHint(val component: JComponent) {
  private val listeners = CopyOnWriteArrayList<HintListener>()
  private var holder: JPanel? = null

  val isVisible get() = holder?.parent != null

  fun addHintListener(listener: HintListener) {
    listeners += listener
  }

  fun removeHintListener(listener: HintListener) {
    listeners -= listener
  }

  /**
   * focusBackComponent and the show-immediately flag are ignored, and without a root pane nothing
   * is shown; the hint is always clamped inside the layered pane, unlike the IntelliJ Platform,
   * which shows a heavyweight popup when the hint does not fit the window.
   */
  @Suppress("UNUSED_PARAMETER")
  fun show(parentComponent: JComponent, x: Int, y: Int, focusBackComponent: JComponent?, hintHint: HintHint) {
    val layered = parentComponent.rootPane?.layeredPane ?: return
    holder?.let { it.parent?.remove(it) }
    val panel = JPanel(BorderLayout())
    panel.add(component)
    hintHint.textBackground?.let { panel.background = it }
    hintHint.borderLineColor?.let { panel.border = LineBorder(it) }
    val size = panel.preferredSize
    val at = SwingUtilities.convertPoint(parentComponent, x, y, layered)
    panel.setBounds(at.x.coerceIn(0, maxOf(0, layered.width - size.width)), at.y.coerceIn(0, maxOf(0, layered.height - size.height)), size.width, size.height)
    layered.add(panel, JLayeredPane.POPUP_LAYER as Any)
    panel.validate()
    layered.repaint()
    holder = panel
  }

  // Removes the hint; listeners hear of it once.
  fun hide() {
    val panel = holder ?: return
    holder = null
    panel.parent?.let { it.remove(panel); it.repaint() }
    listeners.forEach { it.hintHidden(EventObject(this)) }
  }
}
