/*
 * Describes one tree column by header name, unit size and alignment, plus an optional comparer
 * that can be set later.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ui.bedsl.dsl.getUnitSize

data class ColumnDefinition(val name: String, val size: BeUnitSize, val alignment: BeAlignment, var comparer: Any? = null) {

    companion object {
        // Parses "name,size"; a size of "*" fills the remaining space, anything else fits the content.
        fun parse(sizeAndName: String): ColumnDefinition {
            val headerAndSize = sizeAndName.split(',')
            // Any part count other than two falls back to "auto", so "Name" and "a,b,c" both get
            // Fit, the latter named "a".
            val size = if (headerAndSize.size == 2) headerAndSize[1] else "auto"
            val beSizingType = if (size.trim(' ') == "*") BeSizingType.Fill else BeSizingType.Fit

            // The name keeps its spaces.
            return ColumnDefinition(headerAndSize[0], getUnitSize(beSizingType, 1), BeAlignment.Stretch)
        }
    }
}
