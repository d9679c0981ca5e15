/*
 * Wraps any BeControl in a BeStyleControl and records style modifiers on it (margin, opacity,
 * cursor, background color, border, size bounds and tooltip), returning the wrapper so that calls
 * can be chained. Every with* function goes through getOrCreateStyleControl, so a chain like
 * withMargin(...).withOpacity(...) reuses the first wrapper instead of nesting a new one each
 * time. Margins are merged with the margin already present, size bounds are appended to a list,
 * and the other properties are replaced outright. The last two functions convert tooltips between
 * the BeTooltip model and the platform HelpTooltip, in both directions.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.intellij.ide.BrowserUtil
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.ui.components.BrowserLink
import com.jetbrains.ide.model.uiautomation.BeAbstractBorder
import com.jetbrains.ide.model.uiautomation.BeBackgroundColorModifier
import com.jetbrains.ide.model.uiautomation.BeBorderModifier
import com.jetbrains.ide.model.uiautomation.BeBoundsType
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeCursorModifier
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginModifier
import com.jetbrains.ide.model.uiautomation.BeOpacityModifier
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeSizeModifier
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTooltip
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.platform.colors.toModel
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.util.BeControlSizes
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.add
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toHelpTooltipAlignment
import java.awt.Color
import org.jetbrains.annotations.Nls

/**
 * A control that is already a BeStyleControl is returned as is; any other control is wrapped,
 * initialised with beInit, and then has its background color, sizes, margin and opacity cleared so
 * that only with* calls made later set them.
 */
private fun BeControl.getOrCreateStyleControl(): BeStyleControl = when (this) {
  is BeStyleControl -> this
  else -> {
    val styleControl = BeStyleControl(this)
    styleControl.beInit(this)
    styleControl.run {
      backgroundColor.value = null
      sizes.clear()
      margin.value = null
      opacity.value = null
    }
    styleControl
  }
}

// A new margin is added on top of the margin already set on the style control.
fun BeControl.withMargin(
  left: Int = 0,
  top: Int = 0,
  right: Int = 0,
  bottom: Int = 0,
): BeControl {
  var insets: BeMargin = BeMarginsBuilder.margin(left, top, right, bottom)
  val styleControl = getOrCreateStyleControl()
  // When the wrapper already holds a margin modifier with a non-null margin, the new insets are
  // combined with it through add; a missing modifier or a null margin leaves the new insets
  // unchanged.
  styleControl.margin.value?.let { existing ->
    existing.margin?.let { previous ->
      insets = insets.add(previous)
    }
  }
  // The merged insets replace the old modifier, so the old value is not counted twice.
  styleControl.margin.set(BeMarginModifier(insets))
  return styleControl
}

/**
 * Same merging as the side-by-side overload, but it takes a ready BeMargin.
 */
fun BeControl.withMargin(margin: BeMargin): BeControl {
  var insets: BeMargin = margin
  val styleControl = getOrCreateStyleControl()
  styleControl.margin.value?.let { existing ->
    existing.margin?.let { previous ->
      insets = insets.add(previous)
    }
  }
  styleControl.margin.set(BeMarginModifier(insets))
  return styleControl
}

fun BeControl.withMargin(getMargin: () -> BeMargin): BeControl {
  // The lambda runs once, right away, before the wrapper is fetched.
  var insets: BeMargin = getMargin()
  val styleControl = getOrCreateStyleControl()
  styleControl.margin.value?.let { existing ->
    existing.margin?.let { previous ->
      insets = insets.add(previous)
    }
  }
  styleControl.margin.set(BeMarginModifier(insets))
  return styleControl
}

fun BeControl.withOpacity(opacity: Float): BeControl {
  val styleControl = getOrCreateStyleControl()
  // Replaces any earlier opacity; a second call overrides the first rather than combining with it.
  styleControl.opacity.set(BeOpacityModifier(opacity))
  return styleControl
}

fun BeControl.withCursor(cursor: BeCursor): BeControl {
  val styleControl = getOrCreateStyleControl()
  styleControl.cursor.set(BeCursorModifier(cursor))
  return styleControl
}

fun BeControl.withColor(color: Color): BeControl {
  val styleControl = getOrCreateStyleControl()
  // Only a fixed fallback color is set, with no color key and no editor override.
  styleControl.backgroundColor.set(BeBackgroundColorModifier(
    fallbackColor = color.toModel(),
    colorKey = null,
    colorEditorOverrideKey = null
  ))
  return styleControl
}

fun BeControl.withColor(
  fallbackColor: Color,
  colorKey: ColorKey?,
  overriddenColor: Color?,
): BeControl {
  val styleControl = getOrCreateStyleControl()
  // A null colorKey or overriddenColor is passed on as null; only the fallback color is required.
  styleControl.backgroundColor.set(BeBackgroundColorModifier(
    fallbackColor = fallbackColor.toModel(),
    colorKey = colorKey?.toModel(),
    colorEditorOverrideKey = overriddenColor?.toModel()
  ))
  return styleControl
}

fun BeControl.withColor(color: ColorId): BeControl {
  val styleControl = getOrCreateStyleControl()
  // The theme color id is wrapped as the fallback color.
  styleControl.backgroundColor.set(BeBackgroundColorModifier(
    fallbackColor = ThemeColorId(color),
    colorKey = null,
    colorEditorOverrideKey = null
  ))
  return styleControl
}

fun BeControl.withColor(color: AbstractColor): BeControl {
  val styleControl = getOrCreateStyleControl()
  styleControl.backgroundColor.set(BeBackgroundColorModifier(
    fallbackColor = color,
    colorKey = null,
    colorEditorOverrideKey = null
  ))
  return styleControl
}

fun BeControl.withBorder(border: BeAbstractBorder): BeControl {
  val styleControl = getOrCreateStyleControl()
  styleControl.border.set(BeBorderModifier(border))
  return styleControl
}

fun BeControl.withMinSize(width: Int = -1, height: Int = -1): BeControl {
  val styleControl = getOrCreateStyleControl()
  // Each call appends one more size modifier, so repeated calls keep every bound in the list.
  // Width and height default to -1 and are passed to getCustomSize unchanged.
  styleControl.sizes.add(BeSizeModifier(BeBoundsType.MIN_SIZE, BeControlSizes.getCustomSize(width, height)))
  return styleControl
}

fun BeControl.withPreferredSize(width: Int = -1, height: Int = -1): BeControl {
  val styleControl = getOrCreateStyleControl()
  styleControl.sizes.add(BeSizeModifier(BeBoundsType.PREFERRED_SIZE, BeControlSizes.getCustomSize(width, height)))
  return styleControl
}

fun BeControl.withHelpTooltip(
  @Nls description: String?,
  @Nls title: String? = null,
  position: BePosition = BePosition.CURSOR,
  hideTimeout: Int = 150,
  link: BeLink? = null
): BeControl {
  val styleControl = getOrCreateStyleControl()
  // Replaces any earlier tooltip; position defaults to the cursor and hideTimeout to 150.
  styleControl.customTooltip.set(BeTooltip(title, description, link, position, hideTimeout))
  return styleControl
}

fun BeControl.withFixedSize(width: Int = -1, height: Int = -1): BeControl {
  val styleControl = getOrCreateStyleControl()
  styleControl.sizes.add(BeSizeModifier(BeBoundsType.FIXED_SIZE, BeControlSizes.getCustomSize(width, height)))
  return styleControl
}

fun BeControl.withMaxSize(width: Int = -1, height: Int = -1): BeControl {
  val styleControl = getOrCreateStyleControl()
  styleControl.sizes.add(BeSizeModifier(BeBoundsType.MAX_SIZE, BeControlSizes.getCustomSize(width, height)))
  return styleControl
}

fun BeTooltip.fromModel(): HelpTooltip {
  val tooltip = HelpTooltip()
  title?.let { tooltip.setTitle(it) }
  text?.let { tooltip.setDescription(it) }
  // Clicking the tooltip link fires the model link's click signal, which passes the action back to
  // the model side.
  link?.let {
    tooltip.setLink(
      it.content,
      { it.action.click.fire(Unit) },
      it.isExternal
    )
  }
  // If the position has no matching alignment, the tooltip keeps its default location.
  position.toHelpTooltipAlignment()?.let { tooltip.setLocation(it) }
  // A negative timeout means the tooltip never hides on its own
  if (hideTimeout >= 0) {
    tooltip.setHideDelay(hideTimeout)
  }
  else {
    tooltip.setNeverHideOnTimeout(true)
  }
  return tooltip
}

fun HelpTooltip.toModel(lifetime: Lifetime): BeTooltip {
  // A BrowserLink becomes a model link that opens its URL in the browser; any other link forwards
  // the click to the original component through doClick. Either link is created with the given
  // lifetime.
  val link = link?.let { link ->
    when (link) {
      is BrowserLink -> {
        link(link.text, lifetime) {
          BrowserUtil.open(link.url)
        }
      }
      else -> {
        link(link.text, lifetime) {
          link.doClick()
        }
      }
    }
  }
  // The position is always CURSOR, whatever location the HelpTooltip had, and the title is read
  // from its supplier.
  return BeTooltip(
    title = title?.get(),
    text = description,
    link = link,
    position = BePosition.CURSOR,
    hideTimeout = hideDelay
  )
}
