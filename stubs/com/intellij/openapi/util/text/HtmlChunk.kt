// Stand-in for the IntelliJ Platform (com.intellij.openapi.util.text.HtmlChunk): a piece of HTML.
package com.intellij.openapi.util.text

class HtmlChunk private constructor(private val html: String) {
  override fun toString() = html

  companion object {
    @JvmStatic
    fun raw(html: String) = HtmlChunk(html)
  }
}
