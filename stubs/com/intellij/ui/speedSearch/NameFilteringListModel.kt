// Stand-in for the IntelliJ Platform (com.intellij.ui.speedSearch.NameFilteringListModel): a list model whose items can be replaced.
package com.intellij.ui.speedSearch

import javax.swing.AbstractListModel

class NameFilteringListModel<T>(initial: List<T> = emptyList()) : AbstractListModel<T>() {
  private val items = ArrayList(initial)

  override fun getSize() = items.size

  override fun getElementAt(index: Int): T = items[index]

  fun replaceAll(elements: List<T>) {
    val removed = items.size
    items.clear()
    if (removed > 0) fireIntervalRemoved(this, 0, removed - 1)
    items.addAll(elements)
    if (items.isNotEmpty()) fireIntervalAdded(this, 0, items.size - 1)
  }
}
