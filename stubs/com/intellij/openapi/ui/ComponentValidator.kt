// Stand-in for the IntelliJ Platform (com.intellij.openapi.ui ComponentValidator, ValidationInfo): validation results shown as the component's outline.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.Optional
import java.util.function.Supplier
import javax.swing.JComponent

class ValidationInfo(val message: String) {
  var warning = false
  var component: JComponent? = null

  fun asWarning() = apply { warning = true }

  fun forComponent(component: JComponent?) = apply { this.component = component }
}

// Installed on a component (found again with getInstance) until its parent disposable is disposed.
class ComponentValidator(parent: Disposable) : Disposable {
  private var validator: Supplier<out ValidationInfo?>? = null
  private var component: JComponent? = null

  var validationInfo: ValidationInfo? = null
    private set

  init {
    Disposer.register(parent, this)
  }

  fun withValidator(validator: Supplier<out ValidationInfo?>) = apply { this.validator = validator }

  fun installOn(component: JComponent) = apply {
    this.component = component
    component.putClientProperty(KEY, this)
  }

  fun revalidate() {
    val info = validator?.get()
    validationInfo = info
    component?.apply {
      // Only the outline client property is set and the message is never shown, unlike the
      // IntelliJ Platform, which also shows the message in a popup by the component.
      putClientProperty("JComponent.outline", if (info == null) null else if (info.warning) "warning" else "error")
      repaint()
    }
  }

  override fun dispose() {
    component?.takeIf { it.getClientProperty(KEY) === this }?.putClientProperty(KEY, null)
    component = null
  }

  companion object {
    private const val KEY = "ComponentValidator"

    @JvmStatic
    fun getInstance(component: JComponent): Optional<ComponentValidator> =
      Optional.ofNullable(component.getClientProperty(KEY) as? ComponentValidator)
  }
}
