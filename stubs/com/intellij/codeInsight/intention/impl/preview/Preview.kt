// Stand-in for the IntelliJ Platform (com.intellij.codeInsight.intention.impl.preview): diff previews and the handler showing a list popup's preview beside it.
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.ListPopup
import java.util.function.Function
import javax.swing.JEditorPane
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JWindow
import javax.swing.SwingUtilities

data class IntentionPreviewDiffResult(val diffs: List<DiffInfo>, val newText: String) : IntentionPreviewInfo {
  data class DiffInfo(val fileType: FileType, val fileText: String, val startLine: Int, val length: Int, val fragments: List<Fragment>)

  data class Fragment(val type: HighlightingType, val start: Int, val end: Int)

  enum class HighlightingType { ADDED, UPDATED, DELETED }
}

// Shows the preview of the popup list's selected value in a window at the popup's right; an EMPTY preview shows nothing.
class PreviewHandler<T>(
  val project: Project,
  private val popup: ListPopup,
  private val cls: Class<T>,
  private val provider: Function<in T, out IntentionPreviewInfo>
) {
  private var window: JWindow? = null
  private var listening = false

  init {
    popup.addListener(object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) {
        window?.apply { contentPane.removeAll(); dispose() }
        window = null
      }
    })
  }

  fun showInitially() {
    if (!listening) {
      listening = true
      popup.list.addListSelectionListener { if (!it.valueIsAdjusting && !popup.isDisposed) update() }
    }
    update()
  }

  /**
   * Computes the preview synchronously on the calling thread at each selection change, unlike the
   * platform, which computes it in the background.
   */
  private fun update() {
    val value = popup.list.selectedValue
    val info = if (cls.isInstance(value)) provider.apply(cls.cast(value)) else IntentionPreviewInfo.EMPTY
    val text = when (info) {
      is IntentionPreviewInfo.Html -> info.content().toString()
      is IntentionPreviewDiffResult -> info.newText
      is IntentionPreviewInfo.CustomDiff -> info.modifiedText
      is IntentionPreviewInfo.MultiFileDiff -> info.diffs.joinToString("\n") { it.modifiedText }
      else -> null
    }
    val owner = SwingUtilities.getWindowAncestor(popup.content)
    val w = window ?: JWindow(owner).also { window = it; it.focusableWindowState = false }
    w.contentPane.removeAll()
    if (text == null) {
      w.isVisible = false
      return
    }
    val view = if (info is IntentionPreviewInfo.Html) JEditorPane("text/html", text) else JTextArea(text)
    view.isEditable = false
    view.name = "IntentionPreview"
    view.putClientProperty("IntentionPreviewInfo", info)
    w.contentPane.add(JScrollPane(view))
    w.pack()
    w.setSize(minOf(w.width, 600), minOf(w.height, 400))
    owner?.let { w.setLocation(it.x + it.width, it.y) }
    w.isVisible = true
  }
}
