/*
 * Builds margins and sums two of them edge by edge.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin

object BeMarginsBuilder {
    fun margin(left: Int, top: Int, right: Int, bottom: Int): BeMargin = BeMargin(left, top, right, bottom)
}

/**
 * E.g. (1,2,3,4) plus (10,10,0,0) gives (11,12,3,4).
 */
fun BeMargin.add(other: BeMargin): BeMargin =
    BeMargin(left + other.left, top + other.top, right + other.right, bottom + other.bottom)
