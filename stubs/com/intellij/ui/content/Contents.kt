// Stand-in for the IntelliJ Platform (com.intellij.ui.content): contents and a manager showing the selected one.
package com.intellij.ui.content

import com.intellij.openapi.util.UserDataHolderBase
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

class Content internal constructor(val component: JComponent?, var displayName: String, val isLockable: Boolean) : UserDataHolderBase() {
  override fun toString() = displayName
}

class ContentFactory private constructor() {
  fun createContent(component: JComponent?, displayName: String, isLockable: Boolean) = Content(component, displayName, isLockable)

  companion object {
    private val instance = ContentFactory()

    @JvmStatic
    fun getInstance() = instance
  }
}

class ContentManager {
  private val list = CopyOnWriteArrayList<Content>()
  private var selected: Content? = null

  // Shows the selected content's component.
  val component: JComponent = JPanel(BorderLayout())
  val contents: Array<Content> get() = list.toTypedArray()
  val selectedContent: Content? get() = selected

  // The first content added becomes the selected one.
  fun addContent(content: Content) {
    list.add(content)
    if (selected == null) setSelectedContent(content)
  }

  /**
   * Unlike the platform's removeContent, this takes no dispose flag and disposes nothing.
   */
  fun removeContent(content: Content) {
    list.remove(content)
    if (selected == content) {
      selected = null
      show(list.firstOrNull())
    }
  }

  fun setSelectedContent(content: Content) {
    require(content in list) { "$content is not in this manager" }
    show(content)
  }

  private fun show(content: Content?) {
    selected = content
    component.removeAll()
    content?.component?.let { component.add(it, BorderLayout.CENTER) }
    component.revalidate()
    component.repaint()
  }
}
