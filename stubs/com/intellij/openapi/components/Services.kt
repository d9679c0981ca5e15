// Stand-in for the IntelliJ Platform (com.intellij.openapi.components): light services and their lookup.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> service(): T =
  ApplicationManager.getApplication().getService(T::class.java) ?: throw IllegalStateException("No service ${T::class.java.name}")
