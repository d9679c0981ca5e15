/*
 * Models for the preview of an intention action. A preview is one of four kinds: a diff of one
 * file with highlighted fragments, raw HTML, a custom before/after text pair, or several such
 * pairs. ProtoViewModel is the bindable base that the UI control models extend.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.base.RdBindableBase

abstract class ProtoViewModel : RdBindableBase()

abstract class RdIntentionPreviewInfo

class RdIntentionPreviewDiffResult(val diffs: List<RdDiffInfo>, val newText: String) : RdIntentionPreviewInfo()

class RdHtmlPreviewInfo(val html: String) : RdIntentionPreviewInfo()

class RdCustomDiffPreviewInfo(
  val fileName: String?,
  val originalText: String,
  val modifiedText: String,
  val lineNumbers: Boolean
) : RdIntentionPreviewInfo()

class RdMultiFileDiffPreviewInfo(val diffs: List<RdCustomDiffPreviewInfo>) : RdIntentionPreviewInfo()

class RdDiffInfo(val fileText: String, val startLine: Int, val length: Int, val fragments: List<RdFragment>)

class RdFragment(val type: RdHighlightingType, val start: Int, val end: Int)

enum class RdHighlightingType { ADDED, UPDATED, DELETED }

/**
 * Pairs a preview, which may be null, with a file type string.
 */
class RdIntentionPreviewInfoStringFileType(val previewInfo: RdIntentionPreviewInfo?, val fileType: String)
