// Stand-in for the IntelliJ Platform (com.intellij.openapi.extensions): extension points declared in plugin.xml files.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager

interface PluginDescriptor {
  val pluginClassLoader: ClassLoader
}

class ExtensionPointName<T : Any>(val name: String) {
  // The point's beans (instances of its beanClass filled from the XML attributes), in descriptor order.
  @Suppress("UNCHECKED_CAST")
  fun getExtensions(): List<T> = (ApplicationManager.getApplication() as ApplicationImpl).extensions(name) as List<T>

  override fun toString() = name
}
