// Stand-in for the IntelliJ Platform (com.intellij.openapi.editor): editor, document, caret, selection and settings models over a Swing document.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.SelectionListener
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.text.AttributeSet
import javax.swing.text.DocumentFilter
import javax.swing.text.PlainDocument

interface Editor {
  val caretModel: CaretModel
  val selectionModel: SelectionModel
  val document: Document
  val settings: EditorSettings
  val contentComponent: JComponent
}

interface Document {
  val text: String
  val textLength: Int
  fun setText(text: CharSequence)
  fun addDocumentListener(listener: DocumentListener)
  fun removeDocumentListener(listener: DocumentListener)
}

interface Caret {
  val offset: Int
  val logicalPosition: LogicalPosition
  fun moveToOffset(offset: Int)
}

interface CaretModel : Caret {
  val primaryCaret: Caret
  val currentCaret: Caret
  fun addCaretListener(listener: CaretListener)
}

interface SelectionModel {
  val selectionStart: Int
  val selectionEnd: Int
  fun hasSelection(): Boolean
  fun setSelection(startOffset: Int, endOffset: Int)
  fun addSelectionListener(listener: SelectionListener)
}

interface EditorSettings {
  var isCamelWords: Boolean
}

data class LogicalPosition(val line: Int, val column: Int)

class EditorFactory private constructor() {
  fun createDocument(text: CharSequence): Document = DocumentImpl(text)

  companion object {
    private val instance = EditorFactory()

    @JvmStatic
    fun getInstance() = instance
  }
}

// Every change of the Swing document (typing, setText) goes through the filter, which tells the listeners.
internal class DocumentImpl(text: CharSequence) : Document {
  val swing = PlainDocument()
  private val listeners = CopyOnWriteArrayList<DocumentListener>()

  init {
    swing.insertString(0, text.toString(), null)
    swing.documentFilter = object : DocumentFilter() {
      override fun insertString(fb: FilterBypass, offset: Int, string: String?, attr: AttributeSet?) = replace(fb, offset, 0, string, attr)

      override fun remove(fb: FilterBypass, offset: Int, length: Int) = replace(fb, offset, length, "", null)

      override fun replace(fb: FilterBypass, offset: Int, length: Int, string: String?, attrs: AttributeSet?) {
        val inserted = string ?: ""
        if (length == 0 && inserted.isEmpty()) return
        val event = DocumentEvent(this@DocumentImpl, offset, swing.getText(offset, length), inserted)
        listeners.forEach { it.beforeDocumentChange(event) }
        fb.replace(offset, length, inserted, attrs)
        listeners.forEach { it.documentChanged(event) }
      }
    }
  }

  override val text: String get() = swing.getText(0, swing.length)
  override val textLength get() = swing.length

  /**
   * Changes the text with no write action around it, and no access is checked anywhere, unlike the
   * IntelliJ Platform, where changing a document outside a write action throws.
   */
  override fun setText(text: CharSequence) = swing.replace(0, swing.length, text.toString(), null)

  override fun addDocumentListener(listener: DocumentListener) {
    listeners += listener
  }

  override fun removeDocumentListener(listener: DocumentListener) {
    listeners -= listener
  }
}
