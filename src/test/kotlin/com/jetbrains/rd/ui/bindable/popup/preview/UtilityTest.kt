/*
 * Checks two things. First, protocol preview models (diff results, HTML, custom and multi-file
 * diffs) convert into the platform's `IntentionPreviewInfo` types. Second, `installPreview` shows
 * a preview beside the selected line of a list popup. The popup test drives selection on the EDT
 * through `onEdt`. It reads the shown preview back by finding the component named
 * "IntentionPreview" in any visible window. It also logs which lines the previewer was asked for,
 * so that repeated selections can be checked.
 */
package com.jetbrains.rd.ui.bindable.popup.preview

import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewDiffResult
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewDiffResult.DiffInfo
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewDiffResult.Fragment
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewDiffResult.HighlightingType
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.popup.BaseListPopupStep
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.ide.model.popups.RdCustomDiffPreviewInfo
import com.jetbrains.ide.model.popups.RdDiffInfo
import com.jetbrains.ide.model.popups.RdFragment
import com.jetbrains.ide.model.popups.RdHighlightingType
import com.jetbrains.ide.model.popups.RdHtmlPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewDiffResult
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfoStringFileType
import com.jetbrains.ide.model.popups.RdMultiFileDiffPreviewInfo
import com.jetbrains.rd.ide.model.BeListPopupLine
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.FutureTask
import javax.swing.JComponent
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class UtilityTest {
  /**
   * Only lines of this class get previews, because `L::class.java` is the type passed to
   * `installPreview`.
   */
  private class L(val name: String) : BeListPopupLine()

  private val text = FileTypes.PLAIN_TEXT

  /**
   * Gathers a custom diff's properties into a list, so two custom diffs can be compared field by
   * field with `assertEquals`.
   */
  private fun IntentionPreviewInfo.CustomDiff.fields() = listOf(fileType, fileName, originalText, modifiedText, showLineNumbers)

  /**
   * Queues the block on the EDT and blocks the calling thread on `get()` until it has run; calling
   * it from the EDT itself would wait forever.
   */
  private fun <T> onEdt(block: () -> T): T = FutureTask(block).also(SwingUtilities::invokeLater).get()

  /**
   * Depth-first search through the container tree for the first component named
   * "IntentionPreview".
   */
  private fun find(c: Component): JComponent? =
    if (c.name == "IntentionPreview") c as JComponent else (c as? Container)?.components?.firstNotNullOfOrNull { find(it) }

  /**
   * Returns the HTML of the preview in any showing window, or null when no preview component is
   * shown or its info is not HTML.
   */
  private fun shownHtml() = onEdt {
    val view = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { find(it) }
    (view?.getClientProperty("IntentionPreviewInfo") as? IntentionPreviewInfo.Html)?.content()?.toString()
  }

  @Test
  fun `model previews convert to platform previews`() {
    val fragments = listOf(RdFragment(RdHighlightingType.ADDED, 0, 3), RdFragment(RdHighlightingType.DELETED, 4, 5))
    val diffs = listOf(RdDiffInfo("a", 1, 2, fragments), RdDiffInfo("b", 7, 1, emptyList()))
    // The file type passed to `convertToInfo` becomes the file type of every `DiffInfo`, and
    // fragment kinds and offsets carry over unchanged.
    assertEquals(IntentionPreviewDiffResult(listOf(
      DiffInfo(text, "a", 1, 2, listOf(Fragment(HighlightingType.ADDED, 0, 3), Fragment(HighlightingType.DELETED, 4, 5))),
      DiffInfo(text, "b", 7, 1, emptyList())), "new"), Utility.convertToInfo(RdIntentionPreviewDiffResult(diffs, "new"), text))
    val html = Utility.convertToInfo(RdHtmlPreviewInfo("<b>x</b>"), text) as IntentionPreviewInfo.Html
    assertEquals("<b>x</b>", html.content().toString())
    val custom = RdCustomDiffPreviewInfo("A.kt", "old", "new", true)
    val multi = Utility.convertToInfo(RdMultiFileDiffPreviewInfo(listOf(custom, RdCustomDiffPreviewInfo(null, "x", "y", false))), text)
    val fields = listOf(listOf(text, "A.kt", "old", "new", true), listOf(text, null, "x", "y", false))
    assertEquals(fields[0], (Utility.convertToInfo(custom, text) as IntentionPreviewInfo.CustomDiff).fields())
    assertEquals(fields, (multi as IntentionPreviewInfo.MultiFileDiff).diffs.map { it.fields() })
    // A preview subclass with no conversion and a null preview both convert to null.
    assertNull(Utility.convertToInfo(object : RdIntentionPreviewInfo() {}, text))
    assertNull(Utility.convertToInfo(null, text))
  }

  @Test
  fun `popup previews the selected line once per line`() {
    // `odd` is an `L`, so it is previewed, but its previewer answers with the file type "NONE".
    val (a, b, odd) = listOf(L("a"), L("b"), L("?"))
    val popup = onEdt { JBPopupFactory.getInstance().createListPopup(BaseListPopupStep("t", listOf(a, b, object : BeListPopupLine() {}, odd))) }
    val calls = CopyOnWriteArrayList<String>()
    Utility.installPreview(ProjectManager.getInstance().defaultProject, popup, L::class.java) { line ->
      check(!SwingUtilities.isEventDispatchThread())
      calls += line.name
      val type = if (line === odd) "NONE" else "PLAIN_TEXT"
      // The result arrives from another thread after the coroutine has suspended, so the popup has
      // to wait for it.
      suspendCoroutine { c -> thread { c.resume(RdIntentionPreviewInfoStringFileType(RdHtmlPreviewInfo("<b>${line.name}</b>"), type)) } }
    }
    try {
      onEdt { popup.showInFocusCenter() }
      // Index 0 is selected first, then 1, back to 0, then the non-`L` line at 2, then `odd` at 3.
      val seen = listOf(shownHtml()) + listOf(1, 0, 2, 3).map { onEdt { popup.list.selectedIndex = it }; shownHtml() }
      // Going back to "a" shows it again; the non-`L` line and the "NONE" line show no HTML
      // preview.
      assertEquals(listOf("<b>a</b>", "<b>b</b>", "<b>a</b>", null, null), seen)
      // Each line is requested once: "a" is not asked for again on reselection, and the anonymous
      // line is never asked for.
      assertEquals(listOf("a", "b", "?"), calls)
    } finally {
      // Cancelled in `finally` so the popup window does not stay showing after a failure.
      onEdt { popup.cancel() }
    }
  }
}
