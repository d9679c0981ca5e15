/*
 * The three focus states a control can declare, including undefined.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.utils

enum class BeControlFocusability {
    FOCUSABLE,
    NON_FOCUSABLE,
    UNDEFINED
}
