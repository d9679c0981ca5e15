/*
 * Declares a lookup from attribute id to nullable TextAttributes and exposes the application-level
 * service registered for it through instance, which resolves the service anew on each access.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.markup.TextAttributes

interface TextAttributesProvider {
  fun getTextAttributes(attributeId: String): TextAttributes?

  companion object {
    val instance: TextAttributesProvider get() {
      val serviceClass = TextAttributesProvider::class.java
      val service = ApplicationManager.getApplication().getService(serviceClass)
      if (service != null) {
        return service
      }
      else {
        // A missing registration throws, naming the interface and its classloader, so instance
        // never yields null.
        throw RuntimeException("Cannot find service " + serviceClass.name + " (classloader=" + serviceClass.classLoader + ")")
      }
    }
  }
}
