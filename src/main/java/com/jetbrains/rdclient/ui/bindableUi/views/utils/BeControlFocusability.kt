package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.intellij.openapi.ui.ComponentValidator
import java.util.function.Consumer

enum class BeControlFocusability {
    FOCUSABLE,
    NON_FOCUSABLE,
    UNDEFINED
}

object BeUtilInstallValidationClosure2x1 : Consumer<ComponentValidator> {
    override fun accept(validator: ComponentValidator) = validator.revalidate()
}
