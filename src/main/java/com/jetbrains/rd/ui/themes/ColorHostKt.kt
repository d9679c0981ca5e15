/*
 * Extension functions that turn model RGB and RGBA colors into AWT colors, with the Java class
 * name fixed as ColorHostKt.
 */
@file:JvmName("ColorHostKt")

package com.jetbrains.rd.ui.themes

import com.jetbrains.rd.ide.model.RgbColor
import com.jetbrains.rd.ide.model.RgbaColor
import java.awt.Color

fun RgbaColor.rgbaToColor(): Color {
    return Color(red, green, blue, alpha)
}

fun RgbColor.rgbToColor(): Color {
    return Color(red, green, blue)
}
