package com.jetbrains.rd.ui

import com.jetbrains.rd.ide.model.RichTextModel
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

fun RichTextModel.toSimpleText(): String = parts.joinToString("") { it.text }

// Lets a wrapping component take the whole width of its parent.
fun JComponent.fillWidthWithWrapping(opaque: Boolean): JComponent = JPanel(BorderLayout()).also {
  it.isOpaque = opaque
  it.add(this, BorderLayout.CENTER)
}
