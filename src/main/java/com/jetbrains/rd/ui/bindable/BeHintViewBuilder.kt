/*
 * Builds and shows an editor hint from a BeHint model. The constructor turns the model's content
 * into a Swing component, hides its action buttons and wraps it in a LightweightHint. When the
 * model's context is a BeHintComponentContext, the constructor also decodes its position, hide
 * flags and timeout into HintManager values. show() places the hint relative to the caret, picks
 * the hint colours from any HintLabel inside the component, attaches the optional hidden callback
 * and hands everything to HintManagerImpl. The hint also closes the first time the model's
 * onHidden signal fires within the lifetime.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import java.awt.Container
import java.awt.Point
import java.util.EnumSet
import java.util.EventObject
import javax.swing.JComponent

class BeHintViewBuilder(private val beHint: BeHint, private val lifetime: Lifetime, private val editor: Editor, project: Project) {
  /**
   * Stays ABOVE when the model has no component context.
   */
  private var position: Short = HintManager.ABOVE
  private var point: Point? = null
  /**
   * Flags and timeout stay 0 without a component context, so the hint gets no hide-by bits.
   */
  private var flags = 0
  private var timeout = 0

  private val lightweightHint: LightweightHint
  private var onHintHiddenCallback: (() -> Unit)? = null

  init {
    val component = beHint.content.getView(lifetime = lifetime, project = project)
    val context = beHint.context
    // Any other context type becomes null, which leaves the defaults above untouched.
    setContext(when (context) {
                 is BeHintComponentContext -> context
                 else -> null
               })

    hideAllActionButtons(component)
    lightweightHint = LightweightHint(component)
  }

  /**
   * A null or unlisted position falls back to ABOVE, the same as the field default.
   */
  private fun decodePosition(pos:BePosition?):Short = when (pos){
    BePosition.TOP -> HintManager.ABOVE
    BePosition.BOTTOM -> HintManager.UNDER
    BePosition.RIGHT -> HintManager.RIGHT
    BePosition.LEFT -> HintManager.LEFT

    else -> HintManager.ABOVE
  }

  /**
   * ORs the HintManager bit of each flag in the set, so {HideByEscape, HideByAnyKey} gives
   * HIDE_BY_ESCAPE or HIDE_BY_ANY_KEY, and an empty set gives 0.
   */
  private fun decodeFlags(flagsEnum: EnumSet<BeHintDisplayFlags>) : Int {
    var flags = 0
    for (it in flagsEnum) {
       flags = flags or when (it) {
        // The null branch keeps the when exhaustive for an element type that Kotlin sees as
        // possibly null, and contributes no bit.
        null -> 0
        BeHintDisplayFlags.HideByEscape -> HintManager.HIDE_BY_ESCAPE
        BeHintDisplayFlags.HideByAnyKey -> HintManager.HIDE_BY_ANY_KEY
        BeHintDisplayFlags.HideByLookupItemChange -> HintManager.HIDE_BY_LOOKUP_ITEM_CHANGE
        BeHintDisplayFlags.HideByTextChange -> HintManager.HIDE_BY_TEXT_CHANGE
        BeHintDisplayFlags.HideByOtherHint -> HintManager.HIDE_BY_OTHER_HINT
        BeHintDisplayFlags.HideByScrolling -> HintManager.HIDE_BY_SCROLLING
        BeHintDisplayFlags.HideIfOutOfEditor -> HintManager.HIDE_IF_OUT_OF_EDITOR
        BeHintDisplayFlags.UpdateByScrolling -> HintManager.UPDATE_BY_SCROLLING
        BeHintDisplayFlags.HideByMouseover -> HintManager.HIDE_BY_MOUSEOVER
        BeHintDisplayFlags.DontConsumeEscape -> HintManager.DONT_CONSUME_ESCAPE
        BeHintDisplayFlags.HideByCaretMove -> HintManager.HIDE_BY_CARET_MOVE
      }
    }

    return flags
  }

  private fun setContext(context: BeHintComponentContext?): BeHintViewBuilder {
    if (context != null) {
      position = decodePosition(context.position)
      flags = decodeFlags(context.flags)
      // The context's timeout is narrowed with toInt before it reaches showEditorHint.
      timeout = context.timeout.toInt()
    }
    return this
  }

  /**
   * Only stores the callback; show() reads it, so the callback must be set before show() runs.
   */
  fun setOnHintHiddenCallback(onHintHidden: ()->Unit): BeHintViewBuilder{
    onHintHiddenCallback = onHintHidden
    return this
  }

  fun show() {
    // adviseOnce reacts only to the first onHidden event within the lifetime.
    beHint.onHidden.adviseOnce(lifetime) { lightweightHint.hide() }


    // Computes the position from the caret's logical position and the decoded side.
    val point = point ?: HintManagerImpl.getHintPosition(lightweightHint, editor, editor.caretModel.logicalPosition, position)
    val hintHint = (HintManagerImpl.createHintHint(editor, point, lightweightHint, position)
      .setShowImmediately(true))

    val component = lightweightHint.component
    // If the root is a label, its own background is used as the hint's text background.
    if (component is HintUtil.HintLabel) {
      hintHint.setTextBg(component.background)
    }
    else {
      val hintLabel = UIUtil.findComponentOfType(component, HintUtil.HintLabel::class.java)
      if (hintLabel != null) {
        // paint every container between the label and the hint component with the label's background
        var componentToPaint: Container = hintLabel
        // The loop ends only when it reaches the hint component, so the label found inside must
        // sit below it in the parent chain.
        while (true) {
          componentToPaint = componentToPaint.parent
          componentToPaint.background = hintLabel.background
          if (componentToPaint == component)
            break
        }
        // After painting, the component's background equals the label's background.
        hintHint.setTextBg(component.background)
      }
      else {
        // With no label anywhere, the hint uses the standard information colours and border.
        hintHint.setBorderColor(HintUtil.getHintBorderColor())
        hintHint.setTextBg(HintUtil.getInformationColor())
      }
    }


    onHintHiddenCallback?.let{cb ->
      lightweightHint.addHintListener(object: HintListener{
        override fun hintHidden(event: EventObject) {
          // The listener removes itself first, so the callback runs at most once.
          lightweightHint.removeHintListener(this)
          cb()
        }
      })
    }

    // Passes the decoded flags and timeout, both 0 when no component context was given.
    HintManagerImpl.getInstanceImpl().showEditorHint(lightweightHint, editor, point, flags, timeout, false, hintHint)
  }

  private fun hideAllActionButtons(component: JComponent) {
    for (actionButton in UIUtil.findComponentsOfType(component, ActionButton::class.java)) {
      actionButton.isEnabled = false
      actionButton.isVisible = false
    }
  }
}
