// Stand-in for the IntelliJ Platform (com.intellij.openapi.ui.popup): popups as undecorated Swing windows, the chooser builder and list popups.
package com.intellij.openapi.ui.popup

import com.intellij.ui.components.JBList
import com.intellij.ui.speedSearch.NameFilteringListModel
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JWindow
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.SwingUtilities

interface JBPopup {
  val content: JComponent
  val isDisposed: Boolean
  val isVisible: Boolean
  fun addListener(listener: JBPopupListener)
  fun showUnderneathOf(component: Component)
  fun showInCenterOf(component: Component)
  fun showInFocusCenter()
  fun pack(width: Boolean, height: Boolean)
  fun cancel()
}

interface ListPopup : JBPopup {
  val list: JList<*>
}

interface JBPopupListener {
  fun beforeShown(event: LightweightWindowEvent) {}
  fun onClosed(event: LightweightWindowEvent) {}
}

class LightweightWindowEvent(val popup: JBPopup)

open class BaseListPopupStep<T>(val title: String?, val values: List<T>)

class JBPopupFactory private constructor() {
  fun <T> createPopupChooserBuilder(list: List<T>) = PopupChooserBuilder(list)

  fun <T> createListPopup(step: BaseListPopupStep<T>): ListPopup = ListPopupImpl(step)

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance() = instance
  }
}

// The list of items to choose from; Enter or a click chooses the selected item, Up/Down move the selection.
class PopupChooserBuilder<T>(items: List<T>) {
  private val list = JBList(NameFilteringListModel(items))
  private val pane = JScrollPane(list)
  private var focusable = true
  private var minSize: Dimension? = null
  private var autoSelectIfEmpty = true
  private var autoselectOnMouseMove = true
  private var callback: Consumer<in T>? = null

  val chooserComponent: JComponent get() = list
  val scrollPane: JScrollPane? get() = pane

  init {
    list.selectionMode = ListSelectionModel.SINGLE_SELECTION
  }

  // An undecorated window is neither moved, resized nor modal.
  @Suppress("UNUSED_PARAMETER")
  fun setMovable(movable: Boolean) = this

  @Suppress("UNUSED_PARAMETER")
  fun setResizable(resizable: Boolean) = this

  @Suppress("UNUSED_PARAMETER")
  fun setModalContext(modal: Boolean) = this

  fun setRequestFocus(requestFocus: Boolean) = apply { focusable = requestFocus }

  fun setVisibleRowCount(count: Int) = apply { list.visibleRowCount = count }

  fun setRenderer(renderer: ListCellRenderer<in T>) = apply { list.cellRenderer = renderer }

  fun setAutoselectOnMouseMove(autoselect: Boolean) = apply { autoselectOnMouseMove = autoselect }

  // When nothing is selected, the first item is.
  fun setAutoSelectIfEmpty(autoselect: Boolean) = apply { autoSelectIfEmpty = autoselect }

  fun setMinSize(size: Dimension) = apply { minSize = size }

  fun setItemChosenCallback(callback: Consumer<in T>) = apply { this.callback = callback }

  /**
   * The popup closes only through cancel or a chosen item, unlike the IntelliJ Platform, where a
   * click outside the popup also cancels it by default.
   */
  fun createPopup(): JBPopup {
    val popup = WindowPopup(JPanel(BorderLayout()).apply { add(pane) }, focusable, minSize)
    if (autoSelectIfEmpty && list.selectedIndex < 0 && list.model.size > 0) list.selectedIndex = 0
    fun choose() {
      list.selectedValue?.let { callback?.accept(it) }
      popup.cancel()
    }
    fun select(index: Int) {
      list.selectedIndex = index
      list.ensureIndexIsVisible(index)
    }
    // Escape is not handled here, so it leaves the popup open, unlike the IntelliJ Platform, where
    // Escape cancels a popup.
    list.addKeyListener(object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) {
        val last = list.model.size - 1
        val index = list.selectedIndex
        when {
          e.keyCode == KeyEvent.VK_ENTER -> choose()
          e.keyCode == KeyEvent.VK_DOWN && last >= 0 -> select(if (index < 0) 0 else minOf(index + 1, last))
          e.keyCode == KeyEvent.VK_UP && last >= 0 -> select(maxOf(index - 1, 0))
          else -> return
        }
        e.consume()
      }
    })
    val mouse = object : MouseAdapter() {
      private fun indexAt(e: MouseEvent) = list.locationToIndex(e.point).takeIf { it >= 0 && list.getCellBounds(it, it).contains(e.point) }

      override fun mouseClicked(e: MouseEvent) {
        indexAt(e)?.let { select(it); choose() }
      }

      override fun mouseMoved(e: MouseEvent) {
        if (autoselectOnMouseMove) indexAt(e)?.let { select(it) }
      }
    }
    list.addMouseListener(mouse)
    list.addMouseMotionListener(mouse)
    return popup
  }
}

// A popup in its own undecorated window; PopupUtil finds the open ones.
internal open class WindowPopup(override val content: JComponent, private val focusable: Boolean, private val minSize: Dimension? = null) : JBPopup {
  private val listeners = CopyOnWriteArrayList<JBPopupListener>()
  var window: JWindow? = null
    private set

  final override var isDisposed = false
    private set
  override val isVisible get() = window?.isVisible == true

  override fun addListener(listener: JBPopupListener) {
    listeners += listener
  }

  override fun showUnderneathOf(component: Component) = show(component) {
    val at = if (component.isShowing) component.locationOnScreen else Point()
    Point(at.x, at.y + component.height)
  }

  override fun showInCenterOf(component: Component) = show(component) {
    val bounds = if (component.isShowing) Rectangle(component.locationOnScreen, component.size) else screen()
    Point(bounds.x + (bounds.width - it.width) / 2, bounds.y + (bounds.height - it.height) / 2)
  }

  override fun showInFocusCenter() {
    val focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusedWindow
    if (focused != null) showInCenterOf(focused)
    else show(null) { Point(screen().width / 2 - it.width / 2, screen().height / 2 - it.height / 2) }
  }

  private fun screen() = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds

  private fun show(owner: Component?, location: (Window) -> Point) {
    check(!isDisposed && window == null) { "The popup was already shown" }
    val w = JWindow(owner as? Window ?: owner?.let { SwingUtilities.getWindowAncestor(it) })
    w.focusableWindowState = focusable
    w.contentPane.add(content)
    window = w
    pack(true, true)
    w.location = location(w)
    listeners.forEach { it.beforeShown(LightweightWindowEvent(this)) }
    open += this
    w.isVisible = true
    if (focusable) afterShown()
  }

  protected open fun afterShown() {}

  override fun pack(width: Boolean, height: Boolean) {
    val w = window ?: return
    val size = w.preferredSize
    minSize?.let { size.width = maxOf(size.width, it.width); size.height = maxOf(size.height, it.height) }
    w.setSize(if (width) size.width else w.width, if (height) size.height else w.height)
    w.validate()
  }

  override fun cancel() {
    if (isDisposed) return
    isDisposed = true
    open -= this
    val w = window ?: return
    w.dispose()
    listeners.forEach { it.onClosed(LightweightWindowEvent(this)) }
  }

  companion object {
    val open = CopyOnWriteArrayList<WindowPopup>()
  }
}

// A focusable popup with an optional title over the step's values; the first value is selected.
private class ListPopupImpl<T>(step: BaseListPopupStep<T>, panel: JPanel = JPanel(BorderLayout())) : WindowPopup(panel, true), ListPopup {
  /**
   * Enter and clicks choose nothing in this list, unlike the IntelliJ Platform, where choosing a
   * value passes it to the step's onChosen; the step here has only a title and values.
   */
  override val list = JBList(NameFilteringListModel(step.values))

  init {
    list.selectionMode = ListSelectionModel.SINGLE_SELECTION
    step.title?.let { panel.add(JLabel(it), BorderLayout.NORTH) }
    panel.add(JScrollPane(list))
    if (step.values.isNotEmpty()) list.selectedIndex = 0
  }

  override fun afterShown() {
    list.requestFocusInWindow()
  }
}
