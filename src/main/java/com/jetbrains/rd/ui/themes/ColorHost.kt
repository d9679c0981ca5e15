/*
 * Maps theme color ids to AWT colors through a lookup table built once per instance. getInstance
 * returns the application-level service, and getColor resolves a ThemeColorId by its inner id.
 */
package com.jetbrains.rd.ui.themes

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import java.awt.Color

class ColorHost {

    private val logger = Logger.getInstance(ColorHost::class.java)

    /**
     * The UIUtil getters run once, when the service is constructed. JBColor(Gray.x00, Gray.xFF)
     * gives black in light themes and white in dark ones.
     */
    private val enumMap: Map<ColorId, Color> = mapOf(
            ColorId.DefaultForeground to JBColor.black,
            ColorId.Gray to JBColor.gray,
            ColorId.LabelForeground to UIUtil.getLabelForeground(),
            ColorId.LabelForegroundBrighter to JBColor(Gray.x00, Gray.xFF),
            ColorId.LabelDisabled to UIUtil.getLabelDisabledForeground(),
            ColorId.ListBackground to UIUtil.getListBackground()
    )

    fun getColor(colorId: ThemeColorId): Color {
        // Ids with no entry in the table log an error and fall back to black, so callers never get
        // null.
        return enumMap[colorId.id] ?: run {
            logger.error("Can't resolve color by enum: $colorId")
            JBColor.BLACK
        }
    }

    companion object {
        fun getInstance(): ColorHost {
            return ApplicationManager.getApplication().getService(ColorHost::class.java)
        }
    }
}
