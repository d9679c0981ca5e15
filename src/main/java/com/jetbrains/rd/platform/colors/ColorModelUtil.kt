/*
 * Converts AWT colours and editor colour keys into models, and colour models back into AWT
 * colours. toColor dispatches on the model's subtype; any AbstractColor other than the three
 * handled throws IllegalArgumentException.
 */
package com.jetbrains.rd.platform.colors

import com.intellij.openapi.editor.colors.ColorKey
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorKeyModel
import com.jetbrains.rd.ide.model.RgbColor
import com.jetbrains.rd.ide.model.RgbaColor
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.ui.themes.ColorHost
import com.jetbrains.rd.ui.themes.rgbToColor
import com.jetbrains.rd.ui.themes.rgbaToColor
import java.awt.Color

/**
 * Always yields an RgbaColor, so alpha is kept even for opaque colours.
 */
fun Color.toModel(): RgbaColor = RgbaColor(red, green, blue, alpha)

/**
 * Only the key's external name is kept.
 */
fun ColorKey.toModel(): ColorKeyModel = ColorKeyModel(externalName)

fun AbstractColor.toColor(): Color = when (this) {
  is RgbaColor -> rgbaToColor()
  is RgbColor -> rgbToColor()
  is ThemeColorId -> ColorHost.getInstance().getColor(this)
  else -> throw IllegalArgumentException("Unsupported color model: $this")
}
