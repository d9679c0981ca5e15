package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

// Keeps, per client session, the view extensions registered for a control id and applies them to each new view with that id.
class ExtensionStorage {
  private val extensions = ConcurrentHashMap<String, CopyOnWriteArrayList<(BeControl, JComponent) -> Unit>>()

  fun registerViewExtension(id: String, lifetime: Lifetime, extension: (BeControl, JComponent) -> Unit) {
    val forId = extensions.computeIfAbsent(id) { CopyOnWriteArrayList() }
    forId.add(extension)
    lifetime.onTermination { forId.remove(extension) }
  }

  fun applyViewExtensions(id: String, viewModel: BeControl, component: JComponent) {
    extensions[id]?.forEach { it(viewModel, component) }
  }

  companion object {
    fun getInstance(session: ClientAppSession): ExtensionStorage = session.getService(ExtensionStorage::class.java)
  }
}
