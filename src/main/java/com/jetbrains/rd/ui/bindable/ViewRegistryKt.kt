/*
 * Extension functions that reach the application ViewRegistry service, letting callers build
 * views, renderers and actions straight from a model.
 */
@file:JvmName("ViewRegistryKt")

package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/**
 * Wraps a protocol model in an adapter so it can go to the deprecated ViewModel overload, which
 * unwraps it again.
 */
fun <T : ProtoViewModel> T.wrap(): ViewModel = ProtocolViewModelAdapter<T>(this)

fun <T : BeControl> T.getView(lifetime: Lifetime, project: Project? = null): JComponent {
  return ViewRegistry.getInstance().getView(this, lifetime)
}

fun <T : BeControl> T.getRenderer(): ITreeGridRenderer<T>? {
  return ViewRegistry.getInstance().getRenderer(this)
}

fun <T : BeControl> T.getAction(lifetime: Lifetime): AnAction? {
  return ViewRegistry.getInstance().getAction(this, lifetime)
}
