// Stand-in for the IntelliJ Platform (com.intellij.openapi.util.TextRange): a range of offsets in a text.
package com.intellij.openapi.util

data class TextRange(val startOffset: Int, val endOffset: Int) {
  val length get() = endOffset - startOffset
  val isEmpty get() = length == 0
}
