package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl

// The default text of an enum constant in a combobox.
object BeDslComboComboboxFromEnumClosure : (Enum<*>) -> String {
  override fun invoke(value: Enum<*>): String = value.toString()
}

val BeDslComboComboboxFromEnumClosure3 = BeDslComboComboboxFromEnumClosure

// Shows an enum constant as a label with the text given for it.
class BeDslComboComboboxFromEnumClosure2<T>(private val getText: (T) -> String) : (T) -> BeControl {
  override fun invoke(value: T): BeControl = label(getText(value))
}

typealias BeDslComboComboboxFromEnumClosure4<T> = BeDslComboComboboxFromEnumClosure2<T>
