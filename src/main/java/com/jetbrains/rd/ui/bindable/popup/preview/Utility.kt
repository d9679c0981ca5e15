/*
 * Attaches lazily computed, cached intention previews to a list popup made of BeListPopupLine
 * items. installPreview builds a PreviewHandler whose callback for each line is previewInfoFor,
 * then starts the handler's first display from beforeShown. previewInfoFor keeps only lines of the
 * requested class and returns cached results when present. Otherwise it runs the suspend provider
 * on Dispatchers.Default, resolves the file type by name and converts the model with toInfo. Each
 * installPreview call gets its own cache, which all callback calls for that popup share.
 */
package com.jetbrains.rd.ui.bindable.popup.preview

import com.intellij.codeInsight.intention.impl.preview.PreviewHandler
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.ListPopup
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfoStringFileType
import com.jetbrains.rd.ide.model.BeListPopupLine
import com.jetbrains.rd.util.concurrentMapOf

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Utility {
  /**
   * A null info gives null without calling toInfo.
   */
  fun convertToInfo(info: RdIntentionPreviewInfo?, fileType: FileType): IntentionPreviewInfo? {
    return info?.toInfo(fileType)
  }

  fun <T : BeListPopupLine> installPreview(
    project: Project?,
    listPopup: ListPopup,
    clazz: Class<T>,
    previewProvider: suspend (T) -> RdIntentionPreviewInfoStringFileType?
  ) {
    // Without a project, no handler or listener is installed, so the popup shows no preview.
    project ?: return

    // Entries are never removed, so a stored result is reused for the life of this popup.
    val cache = concurrentMapOf<BeListPopupLine, IntentionPreviewInfo>()
    // The handler is registered for the base line class, and previewInfoFor narrows it to clazz.
    val previewHandler = PreviewHandler(project, listPopup, BeListPopupLine::class.java) {
      previewInfoFor(clazz, cache, previewProvider, it)
    }
    listPopup.addListener(object : JBPopupListener {
      override fun beforeShown(event: LightweightWindowEvent) {
        previewHandler.showInitially()
      }
    })

  }

  private fun <T : BeListPopupLine> previewInfoFor(
    clazz: Class<T>,
    cache: MutableMap<BeListPopupLine, IntentionPreviewInfo>,
    previewProvider: suspend (T) -> RdIntentionPreviewInfoStringFileType?,
    line: BeListPopupLine
  ): IntentionPreviewInfo {
    // Lines of other subclasses get EMPTY, and that result is not cached.
    if (!clazz.isInstance(line)) return IntentionPreviewInfo.EMPTY

    cache[line]?.let { return it }

    // Blocks the calling thread until the provider finishes, while still allowing the caller to
    // cancel.
    return runBlockingCancellable {
      withContext(Dispatchers.Default) {
        val rdIntentionPreviewInfo = previewProvider(clazz.cast(line)) ?: return@withContext IntentionPreviewInfo.EMPTY
        // A null provider result or an unknown file type name returns EMPTY before caching, so a
        // later request for that line tries again.
        val fileTypeForHighlighting = FileTypeManager.getInstance().findFileTypeByName(rdIntentionPreviewInfo.fileType) ?: return@withContext IntentionPreviewInfo.EMPTY
        // An unsupported model also becomes EMPTY, but unlike the cases above it is cached.
        val info = rdIntentionPreviewInfo.previewInfo.toInfo(fileTypeForHighlighting) ?: IntentionPreviewInfo.EMPTY
        cache[line] = info
        info
      }
    }
  }
}
