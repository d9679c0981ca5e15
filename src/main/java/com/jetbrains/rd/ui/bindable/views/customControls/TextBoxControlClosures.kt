package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.util.IconUtil
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import javax.swing.JComponent

// The component of a text box control that takes the keyboard focus.
object TextBoxControlInitClosure5 : (TextBoxControl) -> JComponent {
    override fun invoke(control: TextBoxControl): JComponent = control.focusTarget
}

// The left margin of a completion item without an icon: the width of an icon.
object TextBoxControlShowPopupGetListCellRendererComponentClosure1x1 : () -> BeMargin {
    override fun invoke(): BeMargin = BeMarginsBuilder.margin(IconUtil.getEmptyIcon(true).iconWidth, 0, 0, 0)
}
