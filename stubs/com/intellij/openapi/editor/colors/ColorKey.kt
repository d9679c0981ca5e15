// Stand-in for the IntelliJ Platform (com.intellij.openapi.editor.colors.ColorKey): a named colour of the colour scheme, one key per name.
package com.intellij.openapi.editor.colors

import java.awt.Color
import java.util.concurrent.ConcurrentHashMap

class ColorKey private constructor(val externalName: String, val defaultColor: Color?) {
  override fun toString() = externalName

  companion object {
    private val keys = ConcurrentHashMap<String, ColorKey>()

    @JvmStatic
    fun createColorKey(externalName: String, defaultColor: Color? = null): ColorKey =
      keys.computeIfAbsent(externalName) { ColorKey(it, defaultColor) }
  }
}
