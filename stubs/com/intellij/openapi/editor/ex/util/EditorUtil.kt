// Stand-in for the IntelliJ Platform (com.intellij.openapi.editor.ex.util.EditorUtil): the editor font, a monospaced font of the label size.
package com.intellij.openapi.editor.ex.util

import com.intellij.util.ui.JBFont
import java.awt.Font

object EditorUtil {
  private val font by lazy { Font(Font.MONOSPACED, Font.PLAIN, JBFont.label().size) }

  fun getEditorFont(): Font = font
}
