// Stand-in for the IntelliJ Platform (com.intellij.ui.EditorTextField): a Swing text field with editor, document, caret and selection models.
package com.intellij.ui

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.SelectionEvent
import com.intellij.openapi.editor.event.SelectionListener
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import java.awt.BorderLayout
import java.awt.Font
import java.awt.event.KeyEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.KeyStroke

// The text field (CENTER) edits the document's own Swing document; the editor exists while the field is displayable.
// As in the host, each new editor (on being shown, and on being enabled again) has a new content component.
open class EditorTextField(
  val document: Document,
  val project: Project?,
  val fileType: FileType,
  isViewer: Boolean = false,
  oneLineMode: Boolean = true
) : JPanel(BorderLayout()) {
  private lateinit var textField: JTextField

  var editor: Editor? = null
    private set

  init {
    textField = ContentField((document as DocumentImpl).swing)
    textField.isEditable = !isViewer
    add(textField, BorderLayout.CENTER)
    setOneLineMode(oneLineMode)
  }

  var text: String
    get() = document.text
    set(value) = document.setText(value)

  var caretPosition: Int
    get() = textField.caretPosition
    set(value) {
      textField.caretPosition = value.coerceIn(0, document.textLength)
    }

  // The editor's content component, and the field itself while there is no editor.
  val focusTarget: JComponent get() = editor?.contentComponent ?: this

  fun setOneLineMode(oneLineMode: Boolean) = textField.document.putProperty("filterNewlines", oneLineMode)

  // Swing computes the field's preferred size from its text at any time, editor or not.
  fun ensureWillComputePreferredSize() {}

  fun addDocumentListener(listener: DocumentListener) = document.addDocumentListener(listener)

  fun removeDocumentListener(listener: DocumentListener) = document.removeDocumentListener(listener)

  protected open fun onEditorAdded(editor: Editor) {}

  override fun addNotify() {
    super.addNotify()
    if (editor == null) FieldEditor(textField, document).also { editor = it; onEditorAdded(it) }
  }

  override fun removeNotify() {
    super.removeNotify()
    releaseEditor()
  }

  // Listeners added to the released editor's content component go away with it; the new one takes its state.
  private fun releaseEditor() {
    (editor as? FieldEditor)?.release()
    editor = null
    val old = textField
    textField = ContentField(old.document).apply {
      isEditable = old.isEditable
      isEnabled = old.isEnabled
      font = old.font
      caretPosition = old.caretPosition
    }
    remove(old)
    add(textField, BorderLayout.CENTER)
  }

  override fun setFont(font: Font?) {
    super.setFont(font)
    if (::textField.isInitialized) textField.font = font
  }

  // Enabled again, a shown field gets a new editor without onEditorAdded.
  override fun setEnabled(enabled: Boolean) {
    val again = enabled && !isEnabled && editor != null
    super.setEnabled(enabled)
    if (!::textField.isInitialized) return
    textField.isEnabled = enabled
    if (again) {
      releaseEditor()
      editor = FieldEditor(textField, document)
      revalidate()
    }
  }

  override fun requestFocus() = textField.requestFocus()

  override fun requestFocusInWindow() = textField.requestFocusInWindow()
}

// The host's keyboard dispatch runs the editor's BackSpace and Delete actions before the component's key listeners.
private class ContentField(document: javax.swing.text.Document) : JTextField(document, null, 0) {
  override fun processKeyEvent(e: KeyEvent) {
    val delete = e.id == KeyEvent.KEY_PRESSED && (e.keyCode == KeyEvent.VK_BACK_SPACE || e.keyCode == KeyEvent.VK_DELETE)
    if (delete && processKeyBinding(KeyStroke.getKeyStrokeForEvent(e), e, WHEN_FOCUSED, true)) e.consume() else super.processKeyEvent(e)
  }
}

private class FieldEditor(private val tf: JTextField, override val document: Document) :
  Editor, CaretModel, SelectionModel, EditorSettings, javax.swing.event.CaretListener {
  private val caretListeners = CopyOnWriteArrayList<CaretListener>()
  private val selectionListeners = CopyOnWriteArrayList<SelectionListener>()
  private var dot = tf.caretPosition
  private var range = selection()

  init {
    tf.addCaretListener(this)
  }

  fun release() = tf.removeCaretListener(this)

  override var isCamelWords = false
  override val caretModel get() = this
  override val selectionModel get() = this
  override val settings get() = this
  override val contentComponent: JComponent get() = tf
  override val primaryCaret: Caret get() = this
  override val currentCaret: Caret get() = this
  override val offset: Int get() = tf.caretPosition
  override val selectionStart: Int get() = tf.selectionStart
  override val selectionEnd: Int get() = tf.selectionEnd

  override val logicalPosition: LogicalPosition
    get() {
      val before = document.text.take(offset)
      return LogicalPosition(before.count { it == '\n' }, before.length - before.lastIndexOf('\n') - 1)
    }

  override fun moveToOffset(offset: Int) {
    tf.caretPosition = offset.coerceIn(0, document.textLength)
  }

  override fun hasSelection() = selectionStart != selectionEnd

  override fun setSelection(startOffset: Int, endOffset: Int) = tf.select(minOf(startOffset, endOffset), maxOf(startOffset, endOffset))

  override fun addCaretListener(listener: CaretListener) {
    caretListeners += listener
  }

  override fun addSelectionListener(listener: SelectionListener) {
    selectionListeners += listener
  }

  private fun selection() = TextRange(tf.selectionStart, tf.selectionEnd)

  override fun caretUpdate(e: javax.swing.event.CaretEvent) {
    if (e.dot != dot) {
      dot = e.dot
      caretListeners.forEach { it.caretPositionChanged(CaretEvent(this, this)) }
    }
    val old = range
    range = selection()
    if (range != old && !(range.isEmpty && old.isEmpty)) selectionListeners.forEach { it.selectionChanged(SelectionEvent(this, old, range)) }
  }
}
