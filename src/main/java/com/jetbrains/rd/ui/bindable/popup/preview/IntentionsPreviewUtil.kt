/*
 * Converts preview models received over the rd protocol into the IntelliJ IntentionPreviewInfo
 * types that the platform preview can render. toInfo picks a conversion by the model's concrete
 * type and hands off to small private converters for custom diffs, diff blocks, fragments and
 * highlighting types. The caller's file type is passed down to every diff conversion. Unknown
 * model types are logged at trace level and give null.
 */
package com.jetbrains.rd.ui.bindable.popup.preview

import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewDiffResult
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewDiffResult.DiffInfo
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewDiffResult.Fragment
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewDiffResult.HighlightingType
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.ide.model.popups.RdCustomDiffPreviewInfo
import com.jetbrains.ide.model.popups.RdDiffInfo
import com.jetbrains.ide.model.popups.RdFragment
import com.jetbrains.ide.model.popups.RdHighlightingType
import com.jetbrains.ide.model.popups.RdHtmlPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewDiffResult
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdMultiFileDiffPreviewInfo

/**
 * Used only for the trace message about unsupported model types in toInfo.
 */
private val LOG: Logger = logger<RdIntentionPreviewInfo>()

/**
 * Returns null both for a null receiver and for an unsupported subtype, so callers cannot tell
 * these cases apart. For example, an RdMultiFileDiffPreviewInfo with two entries becomes a
 * MultiFileDiff of two CustomDiffs that share the same fileType.
 */
internal fun RdIntentionPreviewInfo?.toInfo(fileType: FileType): IntentionPreviewInfo? {
  return when (this) {
    null -> null
    is RdIntentionPreviewDiffResult -> IntentionPreviewDiffResult(diffs.map { it.toDiffInfo(fileType) }.toList(), newText)
    is RdHtmlPreviewInfo -> IntentionPreviewInfo.Html(HtmlChunk.raw(html))
    is RdCustomDiffPreviewInfo -> toCustomDiff(fileType)
    is RdMultiFileDiffPreviewInfo -> IntentionPreviewInfo.MultiFileDiff(diffs.map { it.toCustomDiff(fileType) })
    else -> {
      LOG.trace("Intention info model is not supported: ${this::class.java.simpleName}")
      return null
    }
  }
}

/**
 * Copies fields by position, so the argument order must match the CustomDiff constructor.
 */
private fun RdCustomDiffPreviewInfo.toCustomDiff(fileType: FileType): IntentionPreviewInfo.CustomDiff {
  return IntentionPreviewInfo.CustomDiff(fileType, fileName, originalText, modifiedText, lineNumbers)
}

/**
 * Fragments are converted in order, keeping their start and end offsets unchanged.
 */
private fun RdDiffInfo.toDiffInfo(fileType: FileType): DiffInfo {
  return DiffInfo(fileType, fileText, startLine, length, fragments.map { it.toFragment() })
}

private fun RdFragment.toFragment(): Fragment {
  return Fragment(type.toType(), start, end)
}

/**
 * This is a when expression without else, so adding an entry to RdHighlightingType will not
 * compile until it is mapped here.
 */
private fun RdHighlightingType.toType(): HighlightingType {
  return when (this) {
    RdHighlightingType.ADDED -> HighlightingType.ADDED
    RdHighlightingType.UPDATED -> HighlightingType.UPDATED
    RdHighlightingType.DELETED -> HighlightingType.DELETED
  }
}
