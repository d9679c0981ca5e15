// Stand-in for the IntelliJ Platform (com.intellij.util.ui.ColumnInfo): a named table column computing its value from a row item.
package com.intellij.util.ui

abstract class ColumnInfo<Item, Aspect>(val name: String) {
  abstract fun valueOf(item: Item): Aspect?

  open fun getColumnClass(): Class<*> = String::class.java

  override fun toString() = name
}
