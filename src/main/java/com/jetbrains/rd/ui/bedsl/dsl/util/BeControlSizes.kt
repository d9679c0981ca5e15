/*
 * Builds custom sizes as the abstract BeControlSize, so callers need not name the concrete class.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom

object BeControlSizes {
    // -1 leaves that direction unconstrained.
    fun getCustomSize(width: Int, height: Int): BeControlSize = BeControlSizeCustom(width, height)
}
