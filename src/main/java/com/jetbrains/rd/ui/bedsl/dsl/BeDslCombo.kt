/*
 * Builds combo box controls for a UI DSL and keeps them in sync with a reactive value list and a
 * reactive property. createCombobox makes a blank box. addControls mirrors add and remove events
 * of a ViewableList into the box's item controls and shifts selectedIndex so the same item stays
 * selected. bindToProperty, or bindToPropertyForEdit for editable boxes, then links selectedIndex,
 * and for editable boxes also text, to the property in both directions. The public overloads wrap
 * plain lists and callbacks into a Property and a ViewableList and pass them to the two core
 * builders, which call addControls before binding.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.intellij.ide.IdeBundle
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.util.BeLocalCookie
import com.jetbrains.rd.ui.bedsl.extensions.bind
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.ViewableList

/**
 * Starts with empty text, selectedIndex 0 even before any item exists, no validation icon, a
 * border validation style and default font settings. Only editable boxes pass a non-default
 * updateSourceTrigger.
 */
private fun createCombobox(
    isEditable: Boolean = false,
    id: String? = "",
    updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged
): BeComboBox =
    BeComboBox(BeTextBoxSettings(updateSourceTrigger)).apply {
        this.beInit(id)
        this.isEditable.value = isEditable
        this.text.value = ""
        selectedIndex.value = 0

        validationResult.set(ValidationResult().apply { icon.value = null })
        validationStyle.set(ValidationStyle.Border)

        this.settings.textSettings.fontStyle.set(BeFontStyle.DEFAULT)
        this.settings.textSettings.fontSize.set(BeFontSize.DEFAULT)

        settings.readonly.value = false
        settings.useCamelHumps.value = false
    }

/**
 * A given presenter's control is used as is. Otherwise the value's toString becomes a label and
 * also the control id, and an empty string yields the localized "name.invalid" label instead.
 */
private fun <T> getControlFromValue(value: T, present: ((T) -> BeControl)? = null): BeControl {
    val invalidValue = label(IdeBundle.message("name.invalid"))
    val text: BeControl
    if (present != null) {
        text = present(value)
    } else {
        val description = value.toString()
        if (description.isEmpty()) return invalidValue
        text = label(description)
        text.controlId.value = value.toString()
    }
    return text
}

/**
 * A presentation that returns null means the value gets no item control at all. Without a
 * presentation, getControlFromValue builds the item.
 */
private fun <T> buildItem(value: T, presentation: ((T) -> BeControl?)?): BeControl? {
    val control = if (presentation != null) {
        presentation(value) ?: return null
    } else {
        getControlFromValue(value)
    }
    return control
}

private fun <T : Any> BeComboBox.addControls(
    lifetime: Lifetime,
    comboValues: ViewableList<T>,
    presentation: ((T) -> BeControl?)?
) {
    // currentSelectedIndex is read before the item list changes, so the shifts below compare
    // against the old position.
    comboValues.adviseAddRemove(lifetime) { h, idx, value ->
        val items = values
        val currentSelectedIndex = selectedIndex.value

        if (h == AddRemove.Add) {
            val item = buildItem(value, presentation)
            if (item == null) return@adviseAddRemove

            items.add(idx, item)
            // When an item is inserted at or before the selection, the selection moves up by one.
            // Example: selected 2, insert at 1, selection becomes 3 and still points at the same
            // item. Insert at 3 and it stays 2.
            if (currentSelectedIndex >= 0 && items.size != 1) {
                if (currentSelectedIndex >= idx) {
                    ++this.selectedIndex.value
                }
            }
            else if (!this.isEditable.value) {
                // forcibly reset the selected index so that its handlers run again
                this.selectedIndex.value = -1
                this.selectedIndex.value = 0
            }
        }
        else {
            // An index past the item list is ignored, for example when the earlier add was skipped
            // because presentation returned null.
            if (items.size <= idx) return@adviseAddRemove
            items.removeAt(idx)
            // Once the lifetime has ended, the item is still removed but the selection is left
            // alone.
            if (!lifetime.isAlive) return@adviseAddRemove

            val newCnt = items.size
            // Removing an item after the selected one doesn't move the selection.
            if (currentSelectedIndex < idx || newCnt < 0) {
                return@adviseAddRemove
            }

            // Going through -1 makes the value change even when the new index equals the old one.
            // Example: 3 items, selected 2 is removed, newCnt is 2, so index 1 is chosen. If
            // selected 1 is removed instead, index 1 now holds the next item.
            if (currentSelectedIndex == idx) {
                this.selectedIndex.value = -1
                // step back when the removed item was the last one
                val newSelInd = idx + if (idx == newCnt) -1 else 0
                this.selectedIndex.value = newSelInd
            }
            else {
                // Here the selection lies after the removed item, so it drops by one. Example:
                // selected 3, remove 1, result 2.
                this.selectedIndex.value += if (currentSelectedIndex == 0) 1 else -1
            }
        }
    }
}

private fun <T : Any> bindToProperty(
    property: IProperty<T>,
    lifetime: Lifetime,
    comboBox: BeComboBox,
    valueList: IMutableViewableList<T>
) {
    val value = property.value
    // A value that isn't in the list starts the box on item 0.
    comboBox.selectedIndex.value = if (value in valueList) valueList.indexOf(value) else 0
    // Set while one side writes the other, so the echoed callback returns early instead of
    // looping.
    var localCookie = false
    comboBox.selectedIndex.advise(lifetime) {
        // An index outside the list, such as the -1 used for forced resets, reassigns the property
        // its own value rather than indexing the list.
        val outsideValues = valueList.size <= it || it < 0
        if (localCookie) return@advise
        localCookie = true
        property.value = if (outsideValues) property.value else valueList[it]
        localCookie = false
    }
    property.adviseWithPrev(lifetime) { prev, newValue ->
        if (localCookie || !prev.hasValue) return@adviseWithPrev
        localCookie = true
        // A value that isn't in the list clears the selection in editable boxes and falls back to
        // item 0 otherwise.
        comboBox.selectedIndex.value = if (valueList.contains(newValue)) valueList.indexOf(newValue) else if (comboBox.isEditable.value) -1 else 0
        localCookie = false
    }
}

fun combobox(
    lifetime: Lifetime,
    values: List<String>,
    selectedValue: String = "",
    id: String? = "",
    handleSelected: (String) -> Unit
): BeComboBox {
    // An empty selectedValue falls back to values.first(), which throws when values is empty.
    val property = Property(if (selectedValue.isNotEmpty()) selectedValue else values.first())
    property.advise(lifetime, handleSelected)

    // Every item is shown as a plain label of its string.
    return combobox(property, lifetime, values, id) { element -> label(element) }
}

fun <T : Any> combobox(
    lifetime: Lifetime,
    values: List<T>,
    selectedValue: T? = null,
    id: String? = "",
    handleSelected: (T) -> Unit,
    presentation: ((T) -> BeControl)? = null
): BeComboBox {
    // A null selectedValue falls back to values.first(), so values must be non-empty in that case.
    val property = Property(selectedValue ?: values.first())
    property.advise(lifetime, handleSelected)

    return combobox(property, lifetime, values, id, presentation)
}

fun <T : Any> combobox(
    property: IProperty<T>,
    lifetime: Lifetime,
    values: ViewableList<T>,
    id: String? = "",
    presentation: ((T) -> BeControl)? = null
): BeComboBox = createCombobox(id = id).apply {
    // Items are populated before the binding sets the initial selection.
    addControls(lifetime, values, presentation)
    bindToProperty(property, lifetime, this, values)
}

/**
 * Copies values once into a new ViewableList, so later changes to the source list don't reach the
 * box.
 */
fun <T : Any> combobox(
    property: IProperty<T>,
    lifetime: Lifetime,
    values: List<T>,
    id: String? = "",
    presentation: ((T) -> BeControl)? = null
): BeComboBox = combobox(property, lifetime, ViewableList<T>().apply { for (element in values) add(element) }, id, presentation)

/**
 * Offers every enum constant in declaration order, labelled by getText.
 */
inline fun <reified T : Enum<T>> comboboxFromEnum(
    lifetime: Lifetime,
    id: String = "",
    selectedValue: T? = null,
    noinline handleSelected: (T) -> Unit,
    noinline getText: (T) -> String = { it.toString() }
): BeControl = combobox<T>(lifetime, enumValues<T>().toList(), selectedValue, id, handleSelected) { label(getText(it)) }

inline fun <reified T : Enum<T>> comboboxFromEnum(
    property: IProperty<T>,
    lifetime: Lifetime,
    id: String = "",
    noinline getText: (T) -> String = { it.toString() }
): BeControl = combobox(property, lifetime, enumValues<T>().toList(), id) { label(getText(it)) }

fun editableCombobox(
    lifetime: Lifetime,
    values: List<String>,
    initialValue: String? = null,
    id: String? = "",
    updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged,
    handleSelected: (String) -> Unit
): BeComboBox {
    // Falls back to the first value, then to an empty string, so an empty values list is allowed
    // here.
    val property = Property(initialValue ?: values.firstOrNull() ?: "")
    property.advise(lifetime, handleSelected)

    return editableCombobox(property, lifetime, values, id, updateSourceTrigger,
        presentation = { str -> label(str) },
        getElementFromString = { x -> x })
}

/**
 * Strings map to themselves both for item labels and for matching typed text.
 */
fun editableCombobox(
    property: IProperty<String>,
    lifetime: Lifetime,
    values: List<String>,
    id: String? = "",
    updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged
): BeComboBox = editableCombobox(property, lifetime, values, id, updateSourceTrigger,
    presentation = { str -> label(str) },
    getElementFromString = { x -> x })

fun editableCombobox(
    property: IProperty<String>,
    lifetime: Lifetime,
    values: ViewableList<String>,
    id: String? = "",
    updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged
): BeComboBox = editableCombobox(property, lifetime, values, id, updateSourceTrigger,
    presentation = { str -> label(str) },
    getElementFromString = { x -> x })

/**
 * Snapshot copy, so later edits to values aren't seen.
 */
fun <T : Any> editableCombobox(
    property: IProperty<String>,
    lifetime: Lifetime,
    values: List<T>,
    id: String? = "",
    updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged,
    presentation: (T) -> BeControl,
    getElementFromString: (String) -> T
): BeComboBox = editableCombobox(property, lifetime, ViewableList(values.toMutableList()), id, updateSourceTrigger, presentation, getElementFromString)

fun <T : Any> editableCombobox(
    property: IProperty<String>,
    lifetime: Lifetime,
    values: ViewableList<T>,
    id: String? = "",
    updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged,
    presentation: (T) -> BeControl,
    getElementFromString: (String) -> T
): BeComboBox = createCombobox(true, id, updateSourceTrigger).apply {
    addControls(lifetime, values, presentation)
    bindToPropertyForEdit(property, lifetime, this, values, getElementFromString)
}

/**
 * The property holds the box text rather than an element. The selection is derived by parsing that
 * text with elementFromString and finding the result in valueList.
 */
fun <T : Any> bindToPropertyForEdit(
    property: IProperty<String>,
    lifetime: Lifetime,
    comboBox: BeComboBox,
    valueList: ViewableList<T>,
    elementFromString: (String) -> T?
) {
    val value = property.value
    val valueFromString = elementFromString(value)
    // Text that matches no element leaves nothing selected, but the text is still shown.
    comboBox.selectedIndex.value = if (valueFromString in valueList) valueList.indexOf(valueFromString) else -1
    comboBox.text.value = value

    // Shared by the text and selection handlers below, which both run through its Execute.
    val localCookie = BeLocalCookie()
    // bind each other to have these updates be for sure everywhere
    property.bind(lifetime, comboBox.text)

    comboBox.text.change.advise(lifetime) { text ->
        localCookie.Execute {
            val argsFromString = elementFromString(text)
            // Recomputes the selection on every text change. The branch that selects item 0 is
            // reached only when the box isn't editable.
            comboBox.selectedIndex.value = if (argsFromString in valueList) valueList.indexOf(argsFromString) else if (comboBox.isEditable.value) -1 else 0
        }
    }
    comboBox.selectedIndex.change.advise(lifetime) {
        localCookie.Execute {
            val curText = property.value
            // Selecting an item copies that item control's text into the box. A -1 or out-of-range
            // index, or an item with no text, keeps the current property value.
            comboBox.text.value = if (it >= 0 && it < comboBox.values.size) comboBox.values[it].getText() ?: curText else curText
        }
    }
}
