/*
 * Answers every attribute id, which it ignores, with a new empty TextAttributes, never null.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.editor.markup.TextAttributes

class DefaultTextAttributesProvider: TextAttributesProvider {
  override fun getTextAttributes(attributeId: String): TextAttributes? {
    return TextAttributes()
  }
}
