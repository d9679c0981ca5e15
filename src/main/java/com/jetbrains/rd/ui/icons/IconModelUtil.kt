package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon
import javax.swing.UIManager

// The icon the look and feel provides under the model's id.
fun IconModel.fromModel(): Icon? = UIManager.getIcon(id)
