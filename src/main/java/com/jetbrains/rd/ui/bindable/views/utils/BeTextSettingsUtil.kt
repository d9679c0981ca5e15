/*
 * Turns the text models of the UI automation protocol (labels, rich texts and their settings) into
 * Swing fonts, label strings and configured labels or buttons. getFont picks a base font by style
 * and then resizes it through getFontSize. getLabelText chooses plain text or HTML, turns line
 * breaks into <br/> and marks disabled HTML with the disabled color. initFromText and
 * getLabelForAbstractText set a component from the model and then subscribe, for the given
 * lifetime, to its text, icon, enabled state and tooltip so the component follows later changes.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichAttributedText
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextHorizontalPosition
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ui.bedsl.dsl.tryGetSettings
import com.jetbrains.rd.ui.fillWidthWithWrapping
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.ui.toSimpleText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.util.idea.ui.toSimpleTextAttributes

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.Font

import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingConstants

import org.jetbrains.annotations.Nls

/**
 * DEFAULT and unknown sizes keep the styled font's size. BIGGER and LARGE add two scaled points,
 * so a 13pt font at 100% scale becomes 15. The other sizes take absolute UI sizes and ignore the
 * styled font.
 */
fun getFontSize(styledFont: Font, size: BeFontSize): Float {
  val fontSize = styledFont.size.toFloat()
  return when (size) {
    BeFontSize.DEFAULT -> fontSize
    BeFontSize.SMALLER -> UIUtil.getFontSize(UIUtil.FontSize.SMALL)
    BeFontSize.BIGGER -> fontSize + JBUIScale.scale(2f)
    BeFontSize.LARGE -> fontSize + JBUIScale.scale(2f)
    BeFontSize.MEDIUM -> UIUtil.getFontSize(UIUtil.FontSize.NORMAL)
    BeFontSize.SMALL -> UIUtil.getFontSize(UIUtil.FontSize.SMALL)
    BeFontSize.CAPTION -> UIUtil.getFontSize(UIUtil.FontSize.MINI)
    else -> fontSize
  }
}

/**
 * The editor-font check runs first, so the editor font maps to MONOSPACE even if it is bold. Bold
 * wins over italic, and null gives DEFAULT.
 */
fun Font?.toBeFontStyle(): BeFontStyle = when {
  this == EditorUtil.getEditorFont() -> BeFontStyle.MONOSPACE
  this?.isBold == true -> BeFontStyle.BOLD
  this?.isItalic == true -> BeFontStyle.ITALIC
  else -> BeFontStyle.DEFAULT
}

/**
 * An unset style or size falls back to DEFAULT, and SEMIBOLD reuses plain bold. The size is
 * derived after the style, so the chosen style is kept.
 */
fun BeTextSettings.getFont(): Font? {
  val style = this.fontStyle.valueOrDefault(BeFontStyle.DEFAULT)
  val styledFont = when (style) {
    BeFontStyle.DEFAULT -> JBFont.label()
    BeFontStyle.MONOSPACE -> EditorUtil.getEditorFont()
    BeFontStyle.BOLD -> JBFont.label().deriveFont(Font.BOLD)
    BeFontStyle.SEMIBOLD -> JBFont.label().deriveFont(Font.BOLD)
    BeFontStyle.ITALIC -> JBFont.label().deriveFont(Font.ITALIC)
  }

  val newSize = getFontSize(styledFont, this.fontSize.valueOrDefault(BeFontSize.DEFAULT))
  return styledFont.deriveFont(newSize)
}

/**
 * The component is cleared first, so repeated calls replace the text instead of appending to it.
 * Parts get no background, and the last flag is true only when no foreground override is given.
 */
fun SimpleColoredComponent.applyModel(modelRichText: RichTextModel?, isSelected: Boolean, overrideFg: Color? = null) = apply {
  clear()
  modelRichText?.parts?.forEach {
    var attributes = it.toSimpleTextAttributes(null, overrideFg, overrideFg == null)
    if (isSelected) attributes = attributes.derive(-1, null, null, null)
    append(it.text, attributes)
  }
}

/**
 * This works like the overload above but with an explicit background. SMALLER adds STYLE_SMALLER
 * to every part; any other size is left to the component's own font.
 */
fun SimpleColoredComponent.applyModel(beRichText: BeRichText, bg: Color, overrideFg: Color? = null) = apply {
  val modelRichText = beRichText.text.valueOrNull
  clear()

  modelRichText?.parts?.forEach {
    var attributes = it.toSimpleTextAttributes(bg, overrideFg, overrideFg == null)
    if (beRichText.settings.fontSize.valueOrDefault(BeFontSize.DEFAULT) == BeFontSize.SMALLER) {
      attributes = attributes.derive(SimpleTextAttributes.STYLE_SMALLER, null, null, null)
    }
    append(it.text, attributes)
  }
}

/**
 * With a mnemonic index it returns plain text, because that index counts characters of the plain
 * text. Otherwise it renders through formatToLabel, and wrapText swaps nowrap for normal in the
 * resulting HTML. A missing text value gives the literal "invalid".
 */
fun BeRichText.getHtmlLabelFromBeRichText(): String = text.valueOrNull?.let { modelRichText ->
  if (shortcutIndex.value >= 0) return@let modelRichText.toSimpleText()
  // Renders the rich text through a colored component to obtain its HTML label form
  val simpleColoredComponent = object: SimpleColoredComponent() {
    fun toLabel(): JLabel = this.formatToLabel(JLabel())
  }
  val bg = UIUtil.getLabelBackground()
  simpleColoredComponent.applyModel(this, bg)
  val labelText = simpleColoredComponent.toLabel().text
  if (wrapText) labelText.replace("nowrap", "normal") else labelText
} ?: "invalid"

/**
 * A BeLabel that needs no HTML returns early, which skips both newline conversion and disabled
 * coloring. Types other than BeLabel and BeRichText yield an empty string.
 */
fun BeAbstractText.getLabelText(): String {
  val result = (when (this) {
    is BeLabel -> if (shouldBeWrappedIntoHtml) text.value.wrapToHtmlWrap() else return text.value
    is BeRichText -> getHtmlLabelFromBeRichText()
    else -> ""
  }).replace("\n", "<br/>")

  return if (!enabled.value) convertToDisabled(result) else result
}

/**
 * Missing values and unknown types give "", and attributed parts are joined with no separator.
 */
fun BeAbstractText.getSimpleText(): String {
  return when (this) {
    is BeLabel -> text.value
    is BeRichText -> text.valueOrNull?.toSimpleText() ?: ""
    is BeRichAttributedText -> text.valueOrNull?.parts?.joinToString("") { it.text } ?: ""
    else -> ""
  }
}

/**
 * The font tag is inserted after every "<html>"; for example, a disabled color of (128,128,128)
 * gives "<html><font color='rgb(128, 128, 128)'>". Text without "<html>" comes back unchanged.
 */
fun convertToDisabled(@Nls result: String): String {
  val disabledColor = UIUtil.getLabelDisabledForeground()
  return result.replace(
    "<html>",
    "<html><font color='rgb(${disabledColor.red}, ${disabledColor.green}, ${disabledColor.blue})'>"
  )
}

@Nls
fun String.wrapToHtmlWrap(wrap: Boolean = true) = "<html><body style=\"white-space:${if (wrap) "normal" else "nowrap"}\"> $this </body></html>"

/**
 * The caller must make sure shortcutIndex is a valid index into getSimpleText(); a negative or
 * too-large index throws.
 */
fun BeAbstractText.getLabelShortcut(): Char {
  return getSimpleText().get(shortcutIndex.value)
}

/**
 * The callback ignores the new value and recomputes getLabelText, so HTML wrapping and disabled
 * coloring follow each change. Types other than BeLabel and BeRichText are never observed.
 */
fun BeAbstractText.onTextChanged(lifetime: Lifetime, onChange: (Lifetime, String) -> Unit) {
  when (this) {
    is BeLabel -> this.text.view(lifetime) { lt, _ -> onChange(lt, getLabelText())}
    is BeRichText -> this.text.view(lifetime) { lt, _ -> onChange(lt, getLabelText())}
  }
}

// Multi-line texts and rich texts with a mnemonic have to be rendered as HTML
val BeAbstractText.shouldBeWrappedIntoHtml: Boolean
  get() = wrapText || when (this) {
    is BeLabel -> text.value.contains("\n")
    is BeRichText -> text.valueOrNull?.toSimpleText()?.contains("\n") ?: false || shortcutIndex.value >= 0
    else -> false
  }

/**
 * The font is set before the width is measured, so stringWidth uses the final font. The width is
 * measured once, so later text changes do not resize the button. The returned value is the
 * wrapping component, not necessarily the button itself.
 */
fun AbstractButton.initFromText(lifetime: Lifetime, beAbstractText: BeAbstractText, widthFromText: Boolean): JComponent {
  text = beAbstractText.getLabelText()

  beAbstractText.onTextChanged(lifetime) { _, s -> text = s; revalidate() }

  if (beAbstractText.shortcutIndex.value >= 0) {
    this.setMnemonic(beAbstractText.getLabelShortcut())
    this.displayedMnemonicIndex = beAbstractText.shortcutIndex.value
  }

  isRequestFocusEnabled = true

  beAbstractText.icon.advise(lifetime) { icon ->
    this.icon = icon?.fromModel()
    this.disabledIcon = icon?.fromModel()
  }

  // For HTML text the disabled look comes from the font color, so the text is rebuilt and
  // isEnabled is left untouched. Plain text uses isEnabled instead.
  beAbstractText.enabled.advise(lifetime) { enabled ->
    if (beAbstractText.shouldBeWrappedIntoHtml) this.text = beAbstractText.getLabelText()
    else this.isEnabled = enabled
  }
  beAbstractText.tooltip.advise(lifetime) { toolTipText = it }

  beAbstractText.tryGetSettings()?.let { settings -> font = settings.getFont() }

  if (widthFromText) {
    val fontMetrics = getFontMetrics(this.font)
    val width = fontMetrics.stringWidth(text)
    // The width adds 20 px of padding, so text measuring 60 px gives 80. The height is the
    // toolbar's minimum button height.
    val newDimension = Dimension(width + 20, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE.height)
    preferredSize = newDimension
    minimumSize = newDimension
  }

  return beAbstractText.allowWrapped(this)
}

/**
 * wrapText lets the component fill the available width and wrap. Otherwise, placing it at WEST of
 * a panel keeps its preferred width and aligns it left.
 */
fun BeAbstractText.allowWrapped(component: JComponent): JComponent {
  return if (wrapText) {
    component.fillWidthWithWrapping(false)
  }
  else {
    JBUI.Panels.simplePanel().apply { add(component, BorderLayout.WEST) }
  }
}

/**
 * Builds a JBLabel along the same lines as initFromText, but it also follows visibility, applies
 * no width sizing and returns the label itself.
 */
fun BeAbstractText.getLabelForAbstractText(lifetime: Lifetime): JLabel = JBLabel().also { label ->
  label.border = JBUI.Borders.empty()
  label.horizontalAlignment = SwingConstants.LEFT
  label.verticalAlignment = SwingConstants.CENTER
  label.horizontalTextPosition = horizontalTextPosition.valueOrDefault(BeTextHorizontalPosition.TRAILING).toJLabelTextPosition()
  label.isOpaque = false

  onTextChanged(lifetime) { _, s -> label.setText(s); label.revalidate() }

  if (shortcutIndex.value >= 0) {
    label.setDisplayedMnemonic(getLabelShortcut())
    label.displayedMnemonicIndex = shortcutIndex.value
  }

  icon.advise(lifetime) { icon ->
    label.icon = icon?.fromModel()
    // The disabled icon is set only while it is still null, so once set it is not replaced by
    // later icon changes.
    if (label.disabledIcon == null) {
      label.disabledIcon = icon?.fromModel()
    }
    label.revalidate()
  }

  enabled.advise(lifetime) { enabled ->
    if (shouldBeWrappedIntoHtml) label.setText(getLabelText())
    else label.isEnabled = enabled
    label.repaint()
  }

  // Any visibility other than Visible hides the label, and null values are ignored.
  visible.adviseNotNull(lifetime) { visibility -> label.isVisible = (visibility == ControlVisibility.Visible) }

  tooltip.advise(lifetime) { label.toolTipText = it }

  // The font is applied last, after the text and icon subscriptions are in place.
  tryGetSettings()?.let { label.font = it.getFont() }
}

/**
 * Each position maps one-to-one to the SwingConstants value of the same name.
 */
fun BeTextHorizontalPosition.toJLabelTextPosition(): Int = when (this) {
  BeTextHorizontalPosition.LEFT -> SwingConstants.LEFT
  BeTextHorizontalPosition.RIGHT -> SwingConstants.RIGHT
  BeTextHorizontalPosition.CENTER -> SwingConstants.CENTER
  BeTextHorizontalPosition.LEADING -> SwingConstants.LEADING
  BeTextHorizontalPosition.TRAILING -> SwingConstants.TRAILING
}
