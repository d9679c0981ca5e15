// Stand-in for the IntelliJ Platform (com.intellij.openapi.editor.markup.TextAttributes): colours and font style of editor text.
package com.intellij.openapi.editor.markup

import java.awt.Color
import java.awt.Font

data class TextAttributes(
  var foregroundColor: Color? = null,
  var backgroundColor: Color? = null,
  var fontType: Int = Font.PLAIN,
)
