// Stand-in for the IntelliJ Platform (com.intellij.openapi.util Comparing, ColoredItem): null-safe string comparison; an item with a colour.
package com.intellij.openapi.util

import java.awt.Color

object Comparing {
  // null and "" are equal.
  @JvmStatic
  fun strEqual(s1: String?, s2: String?): Boolean = s1.orEmpty() == s2.orEmpty()
}

interface ColoredItem {
  fun getColor(): Color?
}
