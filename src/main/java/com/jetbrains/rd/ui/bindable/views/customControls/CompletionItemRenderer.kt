/*
 * Renders each completion list cell by building a horizontal grid from a BeCompletionItem, with an
 * optional icon followed by its left text. The text takes the owning text box's font style and
 * size, and the finished grid goes to the shared RdCellRenderer, which produces the Swing
 * component. Any other value gets this renderer back unchanged.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.util.IconUtil
import com.jetbrains.ide.model.uiautomation.BeCompletionItem
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.ui.bedsl.dsl.tryGetSettings
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.util.reactive.valueOrDefault

import java.awt.Component

import javax.swing.DefaultListCellRenderer
import javax.swing.JList

class CompletionItemRenderer internal constructor(private val defaultControlRenderer: RdCellRenderer, private val textBoxControl: TextBoxControl) : DefaultListCellRenderer() {
    override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
        // Anything other than a BeCompletionItem returns this DefaultListCellRenderer as is,
        // without setting its text.
        val completionItem = value as? BeCompletionItem ?: return this

        val localGrid = BeGrid(GridOrientation.Horizontal, BeMarginType.DefaultIntercellSpacing)
        // localGrid holds the icon and text side by side, and result wraps it as the single
        // element passed on.
        val result = BeGrid(GridOrientation.Horizontal, BeMarginType.DefaultIntercellSpacing)

        val leftIcon = completionItem.leftIcon
        var content: BeControl = completionItem.leftText

        if (leftIcon != null) {
            BeIcon().apply {
                icon.set(leftIcon)
            }.also {
                localGrid.addElement(it)
            }
        } else {
            // No icon: the text gets a margin instead
            content = content.withMargin(left = IconUtil.getEmptyIcon(true).iconWidth)
        }

        // Settings come from the original leftText, not the margin-wrapped content; if none are
        // found, the text keeps its own font.
        val settings = completionItem.leftText.tryGetSettings()

        if (settings != null) {
            // Unset text box values fall back to BeFontStyle.DEFAULT and BeFontSize.DEFAULT.
            settings.fontStyle.set(textBoxControl.myModel.settings.textSettings.fontStyle.valueOrDefault(BeFontStyle.DEFAULT))
            settings.fontSize.set(textBoxControl.myModel.settings.textSettings.fontSize.valueOrDefault(BeFontSize.DEFAULT))
        }

        // Fill sizing gives the text the width left after the icon.
        localGrid.addElement(content, BeSizingType.Fill)
        result.addElement(localGrid)

        // The list is passed as null, so the shared renderer builds the cell only from the grid
        // and the selection and focus flags.
        return defaultControlRenderer.getListCellRendererComponent(null,
                                                                   result,
                                                                   index,
                                                                   isSelected,
                                                                   cellHasFocus)
    }
}
