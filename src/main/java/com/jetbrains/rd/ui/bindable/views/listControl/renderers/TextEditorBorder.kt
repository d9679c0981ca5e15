/*
 * Paints a border around a component inside a TextBoxControl. If that control carries an outline
 * client property, the four edges are filled in the outline's colour, which depends on whether the
 * control has focus. Otherwise the default SideBorder drawing is used.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.ide.ui.laf.darcula.DarculaUIUtil.Outline
import com.intellij.ui.JBColor
import com.intellij.ui.SideBorder
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ui.bindable.views.customControls.TextBoxControl

import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D

import javax.swing.JComponent

class TextEditorBorder : SideBorder(JBColor.border(), SideBorder.ALL, 1) {
    override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height : Int) {
        // Components that are not JComponent get no border at all, not even the default SideBorder
        // one.
        if (c !is JComponent) return

        val parent = UIUtil.getParentOfType(TextBoxControl::class.java, c)
        // The outline comes from the enclosing TextBoxControl, and its string form is mapped to an
        // Outline constant; it is null when there is no such parent or the property is unset.
        val outline = parent?.getClientProperty("JComponent.outline")?.let { Outline.valueOf(it.toString()) }
        // Focus is read from the parent's focus target rather than from the painted component
        // itself, and counts as false when there is no parent.
        val hasFocus = parent?.focusTarget?.hasFocus() ?: false

        // The colour must be set before the fills below so that all four edges use the outline
        // colour.
        outline?.setGraphicsColor(g as Graphics2D, hasFocus)


        if (outline != null) {
            // Left, top, right and bottom strips, each thickness pixels wide, overlap at the
            // corners so the frame is closed.
            g.fillRect(x, y, thickness, height)
            g.fillRect(x, y, width, thickness)
            g.fillRect(x + width - thickness, y, thickness, height)
            g.fillRect(x, y + height - thickness, width, thickness)
        }
        else
            super.paintBorder(c, g, x, y, width, height)
    }
}
