/*
 * Converts between the Be* UI model values and Swing or IntelliJ platform values: alignment and
 * dock constants, borders, cursors and rectangles. It also decides whether a grid needs a custom
 * focus margin by scanning its items, and it keeps a text field's inline icon actions in sync with
 * the model's left and right action lists for a lifetime. Further helpers install validation,
 * resize popups and apply size modifiers. Every function is stateless; all state lives in the
 * components and reactive properties passed in, and each listener or disposable is tied to the
 * given lifetime.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.intellij.ide.DataManager
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.ui.JBColor
import com.intellij.ui.ScreenUtil
import com.intellij.ui.SideBorder
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextComponent.Extension
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractBorder
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeBoundsType
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlSizePredefined
import com.jetbrains.ide.model.uiautomation.BeControlSizeType
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeDock
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeJBEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeLineBorder
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeRadioButton
import com.jetbrains.ide.model.uiautomation.BeSearchBox
import com.jetbrains.ide.model.uiautomation.BeShowBorders
import com.jetbrains.ide.model.uiautomation.BeSizeModifier
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSpinner
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bindable.views.utils.getSize
import com.jetbrains.rd.ui.bindable.views.utils.toInsets
import com.jetbrains.rd.ui.bindable.views.utils.tryAddCustomShortCut
import com.jetbrains.rd.ui.bindable.views.utils.tryGetPredefinedIcon
import com.jetbrains.rd.ui.bindable.views.utils.tryGetTooltip
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Insets
import java.awt.Rectangle
import java.awt.Window
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

/**
 * Bottom becomes "south" and Center "center". Stretch and any unlisted value share "west, push,
 * grow", while Default and JustifiedDefault both give plain "west".
 */
fun BeAlignment.toDock(): String {
    return when (this) {
        BeAlignment.Bottom -> "south"
        BeAlignment.Center -> "center"
        BeAlignment.Stretch -> "west, push, grow"
        BeAlignment.Default -> "west"
        BeAlignment.JustifiedDefault -> "west"
        else -> "west, push, grow"
    }
}

/**
 * Stretch and Default give the same "grow, push" string. Right prepends "gapbefore push" so free
 * space goes before the component, and any unlisted value also adds "west".
 */
fun BeAlignment.toAlignment(): String {
    return when (this) {
        BeAlignment.Bottom -> "al bottom"
        BeAlignment.Center -> "al center"
        BeAlignment.Stretch -> "grow, push"
        BeAlignment.Default -> "grow, push"
        BeAlignment.JustifiedDefault -> "al left"
        BeAlignment.Left -> "push, al left"
        BeAlignment.Right -> "gapbefore push, al right"
        BeAlignment.Top -> "al top"
        else -> "grow, push, west"
    }
}

/**
 * Returns null for any position other than the five listed, so callers must handle a missing
 * tooltip alignment.
 */
fun BePosition.toHelpTooltipAlignment(): HelpTooltip.Alignment? {
    return when (this) {
        BePosition.BOTTOM -> HelpTooltip.Alignment.BOTTOM
        BePosition.LEFT -> HelpTooltip.Alignment.LEFT
        BePosition.RIGHT -> HelpTooltip.Alignment.RIGHT
        BePosition.CURSOR -> HelpTooltip.Alignment.CURSOR
        BePosition.DEFAULT -> HelpTooltip.Alignment.HELP_BUTTON
        else -> null
    }
}

/**
 * Top and Bottom have no horizontal meaning and throw IllegalStateException. Default and
 * JustifiedDefault both fill. Because the when is used as an expression with no else, a new
 * BeAlignment value must be added here or compilation fails.
 */
fun BeAlignment.toHorizontalAlignConstant(): HorizontalAlign {
    return when (this) {
        BeAlignment.Bottom,
        BeAlignment.Top -> throw IllegalStateException("Wrong conversion of grid constrains")
        BeAlignment.Center -> HorizontalAlign.CENTER
        BeAlignment.Stretch -> HorizontalAlign.FILL
        BeAlignment.Default -> HorizontalAlign.FILL
        BeAlignment.JustifiedDefault -> HorizontalAlign.FILL
        BeAlignment.Left -> HorizontalAlign.LEFT
        BeAlignment.Right -> HorizontalAlign.RIGHT
    }
}

/**
 * Vertical counterpart of the horizontal conversion: the horizontal-only values JustifiedDefault,
 * Left and Right throw instead of mapping.
 */
fun BeAlignment.toVerticalAlignConstant(): VerticalAlign {
    return when (this) {
        BeAlignment.Bottom -> VerticalAlign.BOTTOM
        BeAlignment.Center -> VerticalAlign.CENTER
        BeAlignment.Stretch -> VerticalAlign.FILL
        BeAlignment.Default -> VerticalAlign.FILL
        BeAlignment.JustifiedDefault,
        BeAlignment.Left,
        BeAlignment.Right -> throw IllegalStateException("Wrong conversion of grid constrains")
        BeAlignment.Top -> VerticalAlign.TOP
    }
}

/**
 * PARENT_DEPENDENT and DEFAULT_IDE_POSITION fall back to NORTH, the same as TOP.
 */
fun BeDock.toSwingConstant(): Int {
    return when (this) {
        BeDock.PARENT_DEPENDENT -> SwingConstants.NORTH
        BeDock.DEFAULT_IDE_POSITION -> SwingConstants.NORTH
        BeDock.LEFT -> SwingConstants.LEFT
        BeDock.RIGHT -> SwingConstants.RIGHT
        BeDock.TOP -> SwingConstants.NORTH
        BeDock.BOTTOM -> SwingConstants.BOTTOM
    }
}

/**
 * The four numbers are line thicknesses in top, left, bottom, right order. For example, AllButTop
 * (0, 1, 1, 1) draws every side except the top. The one-argument form draws all four sides.
 */
fun BeShowBorders.toSwingBorder(): Border = when (this) {
    BeShowBorders.All -> JBUI.Borders.customLine(JBColor.border())
    BeShowBorders.OnlyTop -> JBUI.Borders.customLine(JBColor.border(), 1, 0, 0, 0)
    BeShowBorders.OnlyBottom -> JBUI.Borders.customLine(JBColor.border(), 0, 0, 1, 0)
    BeShowBorders.TopAndBottom -> JBUI.Borders.customLine(JBColor.border(), 1, 0, 1, 0)
    BeShowBorders.AllButTop -> JBUI.Borders.customLine(JBColor.border(), 0, 1, 1, 1)
    BeShowBorders.None -> JBUI.Borders.empty()
}

/**
 * JBEmptyBorder is tested before EmptyBorder because it is a subclass; a plain EmptyBorder becomes
 * BeEmptyBorder and loses its insets. Any other border, line borders included, yields null.
 */
fun Border.toModel(): BeAbstractBorder? {
    return when (this) {
        is IdeaTitledBorder -> BeTitledBorder(this.title, this.insideInsets.left, this.outsideInsets.toBeMargin())
        is JBEmptyBorder -> BeJBEmptyBorder(this.borderInsets.toBeMargin())
        is EmptyBorder -> BeEmptyBorder()
        else -> null
    }
}

/**
 * Insets stores top, left, bottom, right, but the builder is called here with left, top, right,
 * bottom.
 */
fun Insets.toBeMargin(): BeMargin {
    return BeMarginsBuilder.margin(left, top, right, bottom)
}

/**
 * Inverse of Border.toModel. BeEmptyBorder becomes a zero-inset border, BeLineBorder goes through
 * the BeShowBorders mapping, and an unknown subtype yields null.
 */
fun BeAbstractBorder.toSwingBorder(): Border? {
    return when (this) {
        is BeEmptyBorder -> JBUI.Borders.empty()
        is BeJBEmptyBorder -> JBUI.Borders.empty(insets.toInsets())
        is BeLineBorder -> this.showBorders.toSwingBorder()
        is BeTitledBorder -> IdeaTitledBorder(this.title, this.indent, this.insets.toInsets())
        else -> null
    }
}

/**
 * Combined sides are built by OR-ing the SideBorder bit flags, e.g. TopAndBottom is TOP or BOTTOM.
 */
fun BeShowBorders.toSideBorder(): Int = when (this) {
    BeShowBorders.All -> SideBorder.ALL
    BeShowBorders.OnlyTop -> SideBorder.TOP
    BeShowBorders.OnlyBottom -> SideBorder.BOTTOM
    BeShowBorders.TopAndBottom -> SideBorder.TOP or SideBorder.BOTTOM
    BeShowBorders.AllButTop -> SideBorder.LEFT or SideBorder.RIGHT or SideBorder.BOTTOM
    BeShowBorders.None -> SideBorder.NONE
}

/**
 * Only BeGrid and BeSpanGrid can answer true; any other control answers false.
 */
fun BeControl.shouldHaveCustomFocusMargin(parentOrientation: GridOrientation? = null): Boolean {
    return when (this) {
        is BeGrid -> checkGrid(this, parentOrientation)
        is BeSpanGrid -> checkSpanGrid(this)
        else -> false
    }
}

/**
 * Scans items in order and stops early with true once both a focusable and a non-focusable item
 * have been seen, or as soon as a nested grid is found. A null or empty item list gives false.
 */
private fun checkGrid(grid: BeGrid, parentOrientation: GridOrientation? = null): Boolean {
    var hasFocusable = false
    var hasNonFocusable = false
    grid.items.valueOrNull?.withIndex()?.forEach { (idx, el) ->
        if (hasFocusable && hasNonFocusable) {
            return true
        }

        // When the grid's orientation differs from the parent's (a null parent always differs),
        // only the first item counts. For example, [label, text field] under a null parent: item 0
        // marks non-focusable, then at index 1 the function returns hasFocusable, which is false.
        if (parentOrientation != grid.orientation && idx == 1) {
            return hasFocusable
        }

        when (getFocusability(el.content)) {
            BeControlFocusability.FOCUSABLE -> hasFocusable = true
            BeControlFocusability.NON_FOCUSABLE -> hasNonFocusable = true
            BeControlFocusability.UNDEFINED -> return true
        }
    }

    return hasFocusable && hasNonFocusable
}

private fun checkSpanGrid(spanGrid: BeSpanGrid): Boolean {
    var hasFocusable = false
    var hasNonFocusable = false
    // only the first column element of each row is taken into account
    val firstRowElements = spanGrid.items.valueOrNull?.mapNotNull {
        it.content.valueOrNull?.firstOrNull()
    }

    // Rows with null or empty content were dropped by mapNotNull. Unlike checkGrid, there is no
    // orientation shortcut, so every row's first cell is checked.
    firstRowElements?.forEach { el ->
        if (hasFocusable && hasNonFocusable) {
            return true
        }

        // Each row element wraps its control one level deeper, hence content.content.
        when (getFocusability(el.content.content)) {
            BeControlFocusability.FOCUSABLE -> hasFocusable = true
            BeControlFocusability.NON_FOCUSABLE -> hasNonFocusable = true
            BeControlFocusability.UNDEFINED -> return true
        }
    }

    return hasFocusable && hasNonFocusable
}

/**
 * Nested grids cannot be classified without descending into them, so they count as UNDEFINED and
 * make both checks answer true. Text counts as non-focusable and every other control as focusable.
 */
private fun getFocusability(control: BeControl): BeControlFocusability {
    return when (control) {
        is BeGrid,
        is BeSpanGrid -> BeControlFocusability.UNDEFINED
        is BeAbstractText -> BeControlFocusability.NON_FOCUSABLE
        else -> BeControlFocusability.FOCUSABLE
    }
}


/**
 * Style and border wrappers recurse into the control they wrap. BeSearchBox is matched before
 * BeControlWithEditableText, so if a search box is also one of the later types, it still answers
 * false.
 */
fun BeControl.contentHasFocusBorder(): Boolean {
    return when (this) {
        is BeStyleControl -> this.content.contentHasFocusBorder()
        is BeBorder -> this.content.contentHasFocusBorder()
        is BeSearchBox -> false
        is BeControlWithEditableText -> true
        is BeSpinner -> true
        is BeAbstractButton -> true
        is BeRadioButton -> true
        is BeCheckbox -> true
        else -> false
    }
}

/**
 * Without an ExtendableTextComponent anywhere in the view's component tree this does nothing. Each
 * new value of either action list rebuilds only that side's extensions, for as long as the
 * lifetime lasts.
 */
fun BeControlWithEditableText.addExtensions(view: JComponent, lifetime: Lifetime) {
    val extendableTextBox = UIUtil.uiTraverser(view).filter(ExtendableTextComponent::class.java).firstOrNull() ?: return
    this.leftActions.advise(lifetime) { actions ->
        addExtension(extendableTextBox, actions, view, lifetime, true)
    }
    this.rightActions.advise(lifetime) { actions ->
        addExtension(extendableTextBox, actions, view, lifetime, false)
    }
}

private fun addExtension(
    extendableTextBox: ExtendableTextComponent,
    list: List<BeAbstractButton>,
    view: JComponent,
    lifetime: Lifetime,
    isBeforeText: Boolean
) {
    // Clears only the extensions on the side being rebuilt, so left and right lists can change
    // independently.
    extendableTextBox.extensions.forEach {
        if (it.isIconBeforeText == isBeforeText) {
            extendableTextBox.removeExtension(it)
        }
    }

    // Extensions are added from the last action to the first.
    list.reversed().forEach { action ->
        val extension = getExtension(action, isBeforeText, view, lifetime)
        // Actions other than BeButton and BeToggleButton give null and are skipped.
        if (extension != null) {
            extendableTextBox.addExtension(extension)
        }
    }
    view.repaint()
}

private fun getExtension(
    button: BeAbstractButton,
    isBeforeText: Boolean,
    textComponent: JComponent,
    lifetime: Lifetime
): Extension? {
    when (button) {
        is BeButton -> {
            // A button without a predefined icon still gets an extension, drawn with an empty
            // icon.
            val icon = button.tryGetPredefinedIcon() ?: IconUtil.getEmptyIcon(true)
            // This action is used only to register the button's shortcut on the text component for
            // the lifetime; clicking the icon fires the same model click directly.
            object : DumbAwareAction() {
                override fun actionPerformed(e: AnActionEvent) {
                    button.action.click.fire()
                }
            }.let { action ->
                button.tryAddCustomShortCut(action, null, textComponent, lifetime)
            }
            return object : Extension {
                override fun getIcon(hovered: Boolean): Icon {
                    return icon
                }

                override fun getTooltip(): String? {
                    return button.tryGetTooltip()
                }

                override fun isIconBeforeText(): Boolean {
                    return isBeforeText
                }

                override fun getActionOnClick(): Runnable {
                    return Runnable {
                        button.action.click.fire()
                    }
                }
            }
        }

        is BeToggleButton -> {
            val icon = button.tryGetPredefinedIcon() ?: IconUtil.getEmptyIcon(true)
            val toggle = object : DumbAwareToggleAction() {
                override fun getActionUpdateThread(): ActionUpdateThread {
                    return ActionUpdateThread.EDT
                }

                override fun isSelected(e: AnActionEvent): Boolean = button.isChecked.value
                override fun setSelected(e: AnActionEvent, state: Boolean) {
                    // Ignores the requested state and flips the current model value.
                    button.isChecked.value = !button.isChecked.value
                }
            }
            return object : Extension {
                override fun getIcon(hovered: Boolean): Icon {
                    return icon
                }

                override fun getTooltip(): String? {
                    return button.tryGetTooltip()
                }

                override fun isIconBeforeText(): Boolean {
                    return isBeforeText
                }

                override fun getActionOnClick(): Runnable {
                    return Runnable {
                        // The click builds an event from the text component's data context and
                        // runs the toggle action, which in turn calls setSelected, so each click
                        // flips isChecked once.
                        toggle.actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, DataManager.getInstance().getDataContext(textComponent)))
                    }
                }
            }
        }

        else -> return null
    }
}

/**
 * Any value other than HAND gives the default cursor.
 */
fun BeCursor.toCursor(): Cursor = when (this) {
    BeCursor.HAND -> Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    BeCursor.ARROW -> Cursor.getDefaultCursor()
    else -> Cursor.getDefaultCursor()
}

/**
 * The when compares against the shared predefined cursor objects, so a custom cursor, or any other
 * predefined type, maps to null.
 */
fun Cursor.toModel(): BeCursor? = when (this) {
    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) -> BeCursor.HAND
    Cursor.getDefaultCursor() -> BeCursor.ARROW
    else -> null
}

/**
 * Does nothing if the component is not inside a popup or the popup is already disposed.
 */
fun JComponent.resizeParentPopup(width: Boolean = true, height: Boolean = true) {
    val container = PopupUtil.getPopupContainerFor(this)
    if (container != null && !container.isDisposed) {
        container.resizePopup(width, height)
    }
}

fun JBPopup.resizePopup(width: Boolean = true, height: Boolean = true) {
    // The resize is deferred, so the popup can be closed before it runs; hence the disposed check
    // inside the callback.
    ApplicationManager.getApplication().invokeLater {
        if (isDisposed) return@invokeLater
        pack(width, height)
        val window: Window? = SwingUtilities.windowForComponent(content)
        // After packing, the window bounds are fitted to the screen so a popup that has grown does
        // not extend past the screen edge.
        window?.bounds?.let { screenRect ->
            ScreenUtil.fitToScreen(screenRect)
            window.bounds = screenRect
        }
    }
}

fun JComponent.installValidation(lifetime: Lifetime, viewModel: BeControlWithValidation) {
    // The validator's disposable ends with the lifetime, which removes the validator together with
    // the view.
    val disposable: Disposable = lifetime.createNestedDisposable()
    ComponentValidator(disposable).withValidator {
        // Errors and warnings become messages attached to this component; a passed state, any
        // other state or a missing result shows nothing.
        viewModel.validationResult.valueOrNull?.let {
            when (it.state) {
                ValidationStates.validationError -> ValidationInfo(it.resultMessage)
                ValidationStates.validationWarning -> ValidationInfo(it.resultMessage).asWarning()
                ValidationStates.validationPassed -> null
                else -> null
            }?.forComponent(this)
        }
    }.installOn(this)
    // Each change of the result triggers revalidate, which runs the validator again with the new
    // value.
    viewModel.validationResult.view(lifetime) { _, _ ->
        ComponentValidator.getInstance(this).ifPresent(ComponentValidator::revalidate)
    }
}

/**
 * Sets the look-and-feel outline to error or warning; a passed result clears it. The tooltip is
 * always replaced with the result message, including when validation passed.
 */
fun JComponent.applyValidationResult(result: ValidationResult) {
    when (result.state) {
        ValidationStates.validationError -> this.putClientProperty("JComponent.outline", "error")
        ValidationStates.validationWarning -> this.putClientProperty("JComponent.outline", "warning")
        ValidationStates.validationPassed -> this.putClientProperty("JComponent.outline", null)
    }
    this.toolTipText = result.resultMessage
    this.repaint()
}

/**
 * Plain field-by-field copies in both directions.
 */
fun Rectangle.toModel(): RectangleModel = RectangleModel(x, y, width, height)
fun RectangleModel.fromModel(): Rectangle = Rectangle(x, y, width, height)

/**
 * The requested size is resolved against the current preferred size. A dimension is filled when it
 * is FIT_TO_CONTENT or resolves to a negative number. Example: preferred 120x30 and a resolved
 * size of 200x-1 give a maximum of 200 x Int.MAX_VALUE for MAX_SIZE, or a preferred size of 200x30
 * for PREFERRED_SIZE.
 */
fun BeSizeModifier.setSizeConstraints(content: JComponent) {
    val boundsType = type
    val boundsSize = size
    // Throws if the component reports no preferred size.
    val prefSize = content.preferredSize!!
    val headlessSize = boundsSize.getSize(prefSize)

    val fillHeight = (boundsSize is BeControlSizePredefined &&
            boundsSize.height.type == BeControlSizeType.FIT_TO_CONTENT) || headlessSize.height < 0
    val fillWidth = (boundsSize is BeControlSizePredefined &&
            boundsSize.width.type == BeControlSizeType.FIT_TO_CONTENT) || headlessSize.width < 0

    when (boundsType) {
        // For a maximum, a filled dimension is unbounded; for minimum and preferred sizes it keeps
        // the current preferred value.
        BeBoundsType.MAX_SIZE -> {
            content.maximumSize = Dimension(
                if (fillWidth) Int.MAX_VALUE else headlessSize.width,
                if (fillHeight) Int.MAX_VALUE else headlessSize.height
            )
        }
        BeBoundsType.MIN_SIZE -> {
            content.minimumSize = Dimension(
                if (fillWidth) prefSize.width else headlessSize.width,
                if (fillHeight) prefSize.height else headlessSize.height
            )
        }
        BeBoundsType.PREFERRED_SIZE -> {
            content.preferredSize = Dimension(
                if (fillWidth) prefSize.width else headlessSize.width,
                if (fillHeight) prefSize.height else headlessSize.height
            )
        }
        // FIXED_SIZE sets only the preferred size, exactly like PREFERRED_SIZE.
        BeBoundsType.FIXED_SIZE -> {
            content.preferredSize = Dimension(
                if (fillWidth) prefSize.width else headlessSize.width,
                if (fillHeight) prefSize.height else headlessSize.height
            )
        }
    }

    // Revalidation makes the parent layout pick up the new constraints, and the repaint then
    // redraws the component.
    content.revalidate()
    content.repaint()
}
