// Stand-in for the IntelliJ Platform (com.intellij.openapi.editor.event): caret, selection and document listeners and events.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange

interface CaretListener {
  fun caretPositionChanged(e: CaretEvent) {}
}

/**
 * Carries no old or new logical position, unlike the IntelliJ Platform's CaretEvent.
 */
class CaretEvent(val editor: Editor, val caret: Caret?)

interface SelectionListener {
  fun selectionChanged(e: SelectionEvent)
}

class SelectionEvent(val editor: Editor, val oldRange: TextRange, val newRange: TextRange)

interface DocumentListener {
  fun beforeDocumentChange(event: DocumentEvent) {}
  fun documentChanged(event: DocumentEvent) {}
}

class DocumentEvent(val document: Document, val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence)
