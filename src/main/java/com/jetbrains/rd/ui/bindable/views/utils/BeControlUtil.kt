/*
 * Reads a button model's content for its icon, tooltip and action text, binds a keystroke on a
 * Swing component to an IDE action for as long as a lifetime lives, and turns model sizes and
 * margins into their AWT forms. The shortcut binding uses the button text from buttonActionText as
 * the name of its Swing action.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.rd.ui.bedsl.extensions.contentToString
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Dimension
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.KeyStroke

// The icon shown by the button: the first icon of its content.
@Suppress("UNUSED_PARAMETER")
fun BeAbstractButton.tryGetPredefinedIcon(project: Project? = null): Icon? =
  content.descendants().firstNotNullOfOrNull { (it as? BeIcon)?.icon?.value ?: (it as? BeAbstractText)?.icon?.value }?.fromModel()

/**
 * The first non-null tooltip among the text descendants of the content, in the order
 * descendantsOfType yields them; null when no text carries one.
 */
fun BeAbstractButton.tryGetTooltip(): String? = content.descendantsOfType<BeAbstractText>().firstNotNullOfOrNull { it.tooltip.value }

/**
 * The whole content flattened to text by contentToString, which joins the texts of several
 * controls with ", ".
 */
val BeButton.buttonActionText: String get() = content.contentToString()

// Performs the action on the shortcut while the focus is inside the component and the lifetime lives.
fun BeButton.tryAddCustomShortCut(action: AnAction, shortcut: KeyStroke?, component: JComponent, lifetime: Lifetime) {
  // A null keystroke registers nothing, and then no termination handler is added either.
  shortcut ?: return
  // The key comes from the keystroke's string form, so binding the same keystroke on the same
  // component again maps to the same key and the later action replaces the earlier one.
  val key = "BeButton.customShortcut.$shortcut"
  // This input map fires while the component itself or any of its descendants has the focus.
  val inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
  inputMap.put(shortcut, key)
  component.actionMap.put(key, object : AbstractAction(buttonActionText) {
    // The data context is taken from the component when the key is pressed, not when the binding
    // is made; the place is UNKNOWN and no presentation is passed.
    override fun actionPerformed(e: ActionEvent) = action.actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, DataManager.getInstance().getDataContext(component)))
  })
  // Both entries are removed together so that no key is left pointing at a missing action.
  lifetime.onTermination {
    inputMap.remove(shortcut)
    component.actionMap.remove(key)
  }
}

// A custom size as given (-1 for an unconstrained side); a predefined size fits the content.
fun BeControlSize.getSize(preferred: Dimension): Dimension = when (this) {
  is BeControlSizeCustom -> Dimension(width, height)
  else -> preferred
}

/**
 * Insets takes its sides in the order top, left, bottom, right, so each margin side maps straight
 * to the same side.
 */
fun BeMargin.toInsets(): Insets = Insets(top, left, bottom, right)
