// Stand-in for the IntelliJ Platform (com.intellij.openapi.editor.ex.util.EditorUtil): the editor font, a monospaced font of the label size.
package com.intellij.openapi.editor.ex.util

import java.awt.Font
import javax.swing.UIManager

object EditorUtil {
  private val font by lazy { Font(Font.MONOSPACED, Font.PLAIN, UIManager.getFont("Label.font")?.size ?: 12) }

  fun getEditorFont(): Font = font
}
