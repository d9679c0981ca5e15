/*
 * Adds the IDE's extendable text component contract to the text box control. Extensions are kept
 * in a list, and every add or remove rebuilds two icon panels placed at the west and east of the
 * control's border layout. Each icon label shows the extension's icon and tooltip and runs its
 * click action.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextComponent.Extension
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.JPanel

// A text box control that shows its extensions as clickable icons before or after the text.
class TextBoxControlJb(lifetime: Lifetime, viewModel: BeTextBox, project: Project) :
    TextBoxControl(lifetime, viewModel, project), ExtendableTextComponent {
    /**
     * Kept in insertion order; an extension added twice shows twice, and remove drops only its
     * first occurrence.
     */
    private val myExtensions = mutableListOf<Extension>()
    /**
     * 2-pixel horizontal gap between icons and no vertical gap.
     */
    private val myIconsBefore = JPanel(FlowLayout(FlowLayout.LEFT, 2, 0))
    private val myIconsAfter = JPanel(FlowLayout(FlowLayout.RIGHT, 2, 0))

    init {
        // Transparent so the text box's own background shows behind the icons.
        myIconsBefore.isOpaque = false
        myIconsAfter.isOpaque = false
        add(myIconsBefore, BorderLayout.WEST)
        add(myIconsAfter, BorderLayout.EAST)
    }

    /**
     * Returns a copy, so callers cannot change the list that updateIcons reads.
     */
    override fun getExtensions(): List<Extension> = myExtensions.toList()

    override fun addExtension(extension: Extension) {
        myExtensions.add(extension)
        updateIcons()
    }

    override fun removeExtension(extension: Extension) {
        myExtensions.remove(extension)
        updateIcons()
    }

    // Extensions after the text are laid out from the field's edge inwards, in the order they were added.
    private fun updateIcons() {
        // Both panels are emptied and refilled from the whole list, so each change rebuilds every
        // icon.
        myIconsBefore.removeAll()
        myIconsAfter.removeAll()
        for (extension in myExtensions) {
            // Uses the icon for the non-hovered state.
            val icon = JLabel(extension.getIcon(false))
            icon.toolTipText = extension.tooltip
            icon.addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    // actionOnClick may be null, in which case a click does nothing.
                    extension.actionOnClick?.run()
                }
            })
            // Inserting at index 0 puts each later extension in front. With A then B added after
            // the text, the right-aligned panel shows B, A, with A at the edge.
            if (extension.isIconBeforeText) myIconsBefore.add(icon) else myIconsAfter.add(icon, 0)
        }
        // Needed because children changed on a container that may already be showing.
        revalidate()
        repaint()
    }
}
