// Stand-in for the IntelliJ Platform (com.intellij.openapi.diagnostic): a logger backed by java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val log: java.util.logging.Logger) {
  val isTraceEnabled: Boolean get() = log.isLoggable(Level.FINEST)
  val isDebugEnabled: Boolean get() = log.isLoggable(Level.FINE)

  fun trace(message: String) = log.finest(message)
  fun debug(message: String) = log.fine(message)
  fun info(message: String) = log.info(message)
  fun warn(message: String, t: Throwable? = null) = log.log(Level.WARNING, message, t)
  /**
   * Only logs at SEVERE, unlike the platform's Logger, whose error also reports the failure and
   * throws in tests.
   */
  fun error(message: String, t: Throwable? = null) = log.log(Level.SEVERE, message, t)

  companion object {
    @JvmStatic
    fun getInstance(category: String) = Logger(java.util.logging.Logger.getLogger(category))

    @JvmStatic
    fun getInstance(cls: Class<*>) = getInstance(cls.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
