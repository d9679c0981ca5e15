/*
 * Wraps a tree-grid line and a lifetime definition as a colored item, taking its text from the
 * line's space-joined content and its color from the first style control inside the line.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.util.ColoredItem
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bedsl.extensions.contentToString
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Color

class TreeGridUserObject(val lifetimeDef: LifetimeDefinition, val line: BeTreeGridLine) : ColoredItem {
    override fun toString() = line.contentToString(" ", "")

    /**
     * Yields null when the line has no style control descendant or when any step of the background
     * color chain is null.
     */
    override fun getColor(): Color? =
        line.descendantsOfType(BeStyleControl::class.java).firstOrNull()?.backgroundColor?.value?.fallbackColor?.toColor()

    fun toLog() = "${this} (${line.propsToLog()})"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TreeGridUserObject

        // Only the line is compared, never the lifetime definition, which keeps equality
        // consistent with hashCode.
        if (line != other.line) return false

        return true
    }

    override fun hashCode(): Int {
        return line.hashCode()
    }
}
