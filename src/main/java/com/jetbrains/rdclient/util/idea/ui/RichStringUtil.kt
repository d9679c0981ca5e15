/*
 * Turns a rich string model into plain-style text attributes with the given background, and the
 * label foreground instead of fg when useDefaultForeground is true.
 */
package com.jetbrains.rdclient.util.idea.ui

import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.RichStringModel
import java.awt.Color

fun RichStringModel.toSimpleTextAttributes(bg: Color?, fg: Color?, useDefaultForeground: Boolean): SimpleTextAttributes =
  SimpleTextAttributes(bg, if (useDefaultForeground) UIUtil.getLabelForeground() else fg, null, SimpleTextAttributes.STYLE_PLAIN)
