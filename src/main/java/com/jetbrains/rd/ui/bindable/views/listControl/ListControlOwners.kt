package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

// Renders the cells of a model inside a tree grid.
interface ITreeGridRenderer<T : BeControl>

// A view binder that can also render its model inside a tree grid.
interface IRendererOwner {
  fun <T : BeControl> getRenderer(viewModel: T): ITreeGridRenderer<T>?
}

// A view binder that can also turn its model into an action.
interface IActionOwner {
  fun <T : BeControl> getAction(lifetime: Lifetime, viewModel: T): AnAction?
}
