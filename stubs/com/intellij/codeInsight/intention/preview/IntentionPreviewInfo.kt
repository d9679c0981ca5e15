// Stand-in for the IntelliJ Platform (com.intellij.codeInsight.intention.preview.IntentionPreviewInfo): the kinds of intention previews.
package com.intellij.codeInsight.intention.preview

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.text.HtmlChunk

interface IntentionPreviewInfo {
  class Html(private val chunk: HtmlChunk) : IntentionPreviewInfo {
    fun content() = chunk
  }

  class CustomDiff(
    val fileType: FileType,
    val fileName: String?,
    val originalText: String,
    val modifiedText: String,
    val showLineNumbers: Boolean
  ) : IntentionPreviewInfo

  class MultiFileDiff(val diffs: List<CustomDiff>) : IntentionPreviewInfo

  companion object {
    val EMPTY: IntentionPreviewInfo = object : IntentionPreviewInfo {
      override fun toString() = "EMPTY"
    }
  }
}
