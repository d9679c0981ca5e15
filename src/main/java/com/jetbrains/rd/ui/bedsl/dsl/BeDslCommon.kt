/*
 * Helpers for building controls and setting their ids, and lookups that work only on text
 * controls.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ui.bindable.views.utils.getSimpleText
import org.jetbrains.annotations.Nls

fun label(@Nls text: String): BeLabel = BeLabel(text).apply { beInit("") }

/**
 * A null id is stored as "", so controlId never holds null.
 */
fun BeControl.beInit(id: String?) {
  controlId.value = id ?: ""
}

// Initialises a wrapper from the control it wraps; the id stays on the wrapped control.
fun BeControl.beInit(control: BeControl) {
  // Copies enabled and visible as current values only; later changes to the wrapped control are
  // not followed.
  beInit("")
  enabled.value = control.enabled.value
  visible.value = control.visible.value
}

/**
 * Returns null for any control that is not a BeAbstractText.
 */
fun BeControl.getText(): String? = (this as? BeAbstractText)?.getSimpleText()

fun BeControl.tryGetSettings(): BeTextSettings? = (this as? BeAbstractText)?.settings

fun getUnitSize(type: BeSizingType, multiplier: Int): BeUnitSize = BeUnitSize(type, multiplier)
