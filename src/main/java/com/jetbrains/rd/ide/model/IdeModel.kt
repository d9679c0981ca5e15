/*
 * Value models shared by the UI models. Colours are given as raw RGB or RGBA components or as a
 * theme colour id. Alongside them sit colour-scheme keys, icon ids, rich text built from plain
 * parts, and popup contents that wrap controls. ColorModelUtil turns the colour models into AWT
 * colours.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl

abstract class AbstractColor

/**
 * No alpha component; the component ranges are not checked here.
 */
data class RgbColor(val red: Int, val green: Int, val blue: Int) : AbstractColor()

data class RgbaColor(val red: Int, val green: Int, val blue: Int, val alpha: Int) : AbstractColor()

data class ThemeColorId(val id: ColorId) : AbstractColor()

enum class ColorId { DefaultForeground, Gray, LabelForeground, LabelForegroundBrighter, LabelDisabled, ListBackground }

// A colour of the editor colour scheme, by its key's name.
data class ColorKeyModel(val name: String)

// An icon known to the client by its id.
data class IconModel(val id: String)

data class ProjectId(val value: String)

data class RectangleModel(val x: Int, val y: Int, val width: Int, val height: Int)

/**
 * toSimpleText joins the parts' texts with no separator, e.g. parts "a" and "b" give "ab".
 */
data class RichTextModel(val parts: List<RichStringModel>)

data class RichStringModel(val text: String)

abstract class BePopupContent

class DefaultPopupContent(val content: BeControl) : BePopupContent()

class ListPopupContent(val content: BeControl) : BePopupContent()

class WizardPopupContent(val step: BeWizardStep) : BePopupContent()

class BeWizardStep(val items: List<BeControl>)

abstract class BeAbstractPopup(val content: BePopupContent) : BeControl()

open class BeListPopupLine
