// Stand-in for the rd framework's bindable base (rd-framework, com.jetbrains.rd.framework.base): written from this project's callers.
package com.jetbrains.rd.framework.base

abstract class RdBindableBase {
  private val extensions = HashMap<String, Any>()

  fun <T : Any> getOrCreateExtension(name: String, create: () -> T): T {
    @Suppress("UNCHECKED_CAST")
    return synchronized(extensions) { extensions.getOrPut(name, create) as T }
  }
}
