// Stand-in for the IntelliJ Platform (com.intellij.openapi.client): one local client session per application, with its own services.
package com.intellij.openapi.client

import com.intellij.openapi.application.Application
import java.util.WeakHashMap

class ClientAppSession internal constructor() {
  private val services = HashMap<Class<*>, Any>()

  // One instance per class (no-arg constructor), kept for the session.
  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    serviceClass.cast(services.getOrPut(serviceClass) { serviceClass.getDeclaredConstructor().also { it.isAccessible = true }.newInstance() })
  }
}

object ClientSessionsUtil {
  private val sessions = WeakHashMap<Application, ClientAppSession>()

  @JvmStatic
  fun getCurrentSession(application: Application): ClientAppSession = synchronized(sessions) {
    sessions.getOrPut(application) { ClientAppSession() }
  }
}
