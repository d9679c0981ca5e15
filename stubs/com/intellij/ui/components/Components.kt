// Stand-in for the IntelliJ Platform (com.intellij.ui.components JBList, JBLabel): the plain Swing list and label.
package com.intellij.ui.components

import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListModel

open class JBList<E> : JList<E> {
  constructor() : super()
  constructor(model: ListModel<E>) : super(model)
}

open class JBLabel(text: String = "") : JLabel(text)
