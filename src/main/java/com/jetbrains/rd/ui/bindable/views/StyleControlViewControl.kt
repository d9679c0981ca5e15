/*
 * Converts a cursor modifier's cursor value to an AWT cursor: the hand cursor for HAND, the
 * default cursor otherwise.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeCursorModifier
import java.awt.Cursor

private fun BeCursorModifier.toCursor(): Cursor =
    when (cursor) {
        BeCursor.HAND -> Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        // ARROW and any other value, including ones added later, share the same default cursor.
        BeCursor.ARROW -> Cursor.getDefaultCursor()
        else -> Cursor.getDefaultCursor()
    }
