/*
 * Paints list cells from control models. One JLabel is reused for every cell, so each call
 * overwrites the text, icon, alignment, colours and border before returning itself. Values that
 * are not controls still render as plain text.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.ui.bedsl.extensions.contentToString
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bindable.views.utils.toInsets
import com.jetbrains.rd.ui.icons.fromModel
import java.awt.Component
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.UIManager
import javax.swing.border.EmptyBorder

// Renders a control model as a list cell: its text, the icon of its first BeIcon, its margin, the alignment and the selection colours.
class RdCellRenderer(val project: Project?, private val paintFocusBorder: Boolean, private val alignments: List<BeAlignment>) :
  JLabel(), ListCellRenderer<Any?> {

  override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    // A value that is not a control renders as its toString, or as an empty string for null.
    val control = value as? BeControl
    text = control?.contentToString() ?: value?.toString().orEmpty()
    // Takes the first BeIcon with a set icon; when there is none, the icon becomes null, which
    // clears the previous cell's icon.
    icon = control?.descendantsOfType<BeIcon>()?.firstNotNullOfOrNull { it.icon.value }?.fromModel()
    // Only the first alignment is used: Right and Center map to the Swing constants, while any
    // other value or an empty list gives LEFT.
    horizontalAlignment = when (alignments.firstOrNull()) {
      BeAlignment.Right -> RIGHT
      BeAlignment.Center -> CENTER
      else -> LEFT
    }
    // Opaque so that the background chosen below is actually painted.
    isOpaque = true
    // Falls back to the look-and-feel list colours when no list is passed.
    background = if (isSelected) list?.selectionBackground ?: UIManager.getColor("List.selectionBackground")
                 else list?.background ?: UIManager.getColor("List.background")
    foreground = if (isSelected) list?.selectionForeground ?: UIManager.getColor("List.selectionForeground")
                 else list?.foreground ?: UIManager.getColor("List.foreground")
    // Uses the margin of the first style control that has one, converted to Insets; when there is
    // none, the insets are all zero.
    val margin = control?.descendantsOfType<BeStyleControl>()?.firstNotNullOfOrNull { it.margin.value?.margin }?.toInsets() ?: Insets(0, 0, 0, 0)
    val empty = EmptyBorder(margin)
    // The focus border sits outside the margin and is used only when focus painting is enabled and
    // this cell has focus.
    border = if (paintFocusBorder && cellHasFocus) BorderFactory.createCompoundBorder(UIManager.getBorder("List.focusCellHighlightBorder"), empty) else empty
    return this
  }
}
