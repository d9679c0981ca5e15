package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

// Keeps, per client session, the view of each model that has a data id, while the model's lifetime lives.
class ConverterStorage {
  private val components = ConcurrentHashMap<String, JComponent>()

  fun tryToStoreComponentWithExistingId(component: JComponent, viewModel: BeControl, lifetime: Lifetime) {
    val dataId = viewModel.dataId.valueOrNull ?: return
    components[dataId] = component
    lifetime.onTermination { components.remove(dataId, component) }
  }

  fun tryGetComponent(dataId: String): JComponent? = components[dataId]

  companion object {
    fun getInstance(session: ClientAppSession): ConverterStorage = session.getService(ConverterStorage::class.java)
  }
}
