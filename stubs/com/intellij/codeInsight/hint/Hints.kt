// Stand-in for the IntelliJ Platform (com.intellij.codeInsight.hint): editor hints placed at the caret in the window's layered pane.
@file:Suppress("UNUSED_PARAMETER")

package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.ui.HintHint
import com.intellij.ui.HintListener
import com.intellij.ui.JBColor
import com.intellij.ui.LightweightHint
import java.awt.Color
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.util.EventObject
import javax.swing.JPanel
import javax.swing.Timer
import javax.swing.text.JTextComponent

abstract class HintManager {
  companion object {
    const val ABOVE: Short = 1
    const val UNDER: Short = 2
    const val LEFT: Short = 3
    const val RIGHT: Short = 4

    const val HIDE_BY_ESCAPE = 0x01
    const val HIDE_BY_ANY_KEY = 0x02
    const val HIDE_BY_LOOKUP_ITEM_CHANGE = 0x04
    const val HIDE_BY_TEXT_CHANGE = 0x08
    const val HIDE_BY_OTHER_HINT = 0x10
    const val HIDE_BY_SCROLLING = 0x20
    const val HIDE_IF_OUT_OF_EDITOR = 0x40
    const val UPDATE_BY_SCROLLING = 0x80
    const val HIDE_BY_MOUSEOVER = 0x100
    const val DONT_CONSUME_ESCAPE = 0x200
    const val HIDE_BY_CARET_MOVE = 0x400
  }
}

class HintManagerImpl private constructor() : HintManager() {
  // Honours HIDE_BY_ESCAPE, HIDE_BY_ANY_KEY (keys pressed in the editor), DONT_CONSUME_ESCAPE and the timeout; other flags are ignored.
  fun showEditorHint(hint: LightweightHint, editor: Editor, p: Point, flags: Int, timeout: Int, reviveOnEditorChange: Boolean, hintInfo: HintHint) {
    val content = editor.contentComponent
    hint.show(content, p.x, p.y, content, hintInfo)
    if (!hint.isVisible) return
    val keys = object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) {
        val escape = e.keyCode == KeyEvent.VK_ESCAPE
        if (flags and HIDE_BY_ANY_KEY != 0 || escape && flags and HIDE_BY_ESCAPE != 0) {
          hint.hide()
          if (escape && flags and DONT_CONSUME_ESCAPE == 0) e.consume()
        }
      }
    }
    content.addKeyListener(keys)
    val timer = if (timeout > 0) Timer(timeout) { hint.hide() }.apply { isRepeats = false; start() } else null
    hint.addHintListener(object : HintListener {
      override fun hintHidden(event: EventObject) {
        hint.removeHintListener(this)
        content.removeKeyListener(keys)
        timer?.stop()
      }
    })
  }

  companion object {
    private val instance = HintManagerImpl()

    @JvmStatic
    fun getInstanceImpl() = instance

    // The point (in editor.contentComponent coordinates) of the hint's top left corner beside the caret's rectangle.
    @JvmStatic
    fun getHintPosition(hint: LightweightHint, editor: Editor, pos: LogicalPosition, constraint: Short): Point {
      val content = editor.contentComponent
      val text = editor.document.text
      var offset = 0
      repeat(pos.line) { offset = text.indexOf('\n', offset).let { nl -> if (nl < 0) text.length else nl + 1 } }
      offset = minOf(offset + pos.column, text.length)
      val caret = (content as? JTextComponent)?.runCatching { modelToView2D(offset)?.bounds }?.getOrNull() ?: Rectangle(0, 0, 0, content.height)
      val size = hint.component.preferredSize
      return when (constraint) {
        ABOVE -> Point(caret.x, caret.y - size.height)
        UNDER -> Point(caret.x, caret.y + caret.height)
        LEFT -> Point(caret.x - size.width, caret.y)
        else -> Point(caret.x + caret.width, caret.y)
      }
    }

    /**
     * Ignores hint and constraint, so the HintHint carries only the component and the point,
     * unlike the platform, which also sets the preferred position from the constraint.
     */
    @JvmStatic
    fun createHintHint(editor: Editor, p: Point, hint: LightweightHint, constraint: Short) = HintHint(editor.contentComponent, p)
  }
}

object HintUtil {
  class HintLabel : JPanel()

  fun getHintBorderColor(): Color = JBColor(Color(0xC9C9C9), Color(0x5B5B5B))

  /**
   * Gives a fixed colour, unlike the platform, which reads the information colour from the global
   * editor colour scheme.
   */
  fun getInformationColor(): Color = JBColor(Color(0xF7F7F7), Color(0x3C3F41))
}
