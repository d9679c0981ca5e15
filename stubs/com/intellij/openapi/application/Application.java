// Stand-in for the IntelliJ Platform (com.intellij.openapi.application.Application): Java so getService gives a platform type (callers both null-check it and use it as non-null).
package com.intellij.openapi.application;

import com.intellij.openapi.extensions.PluginDescriptor;

public interface Application {
  // The registered (or @Service) instance of the class, created once; null when there is none.
  <T> T getService(Class<T> serviceClass);

  <T> T instantiateClass(String className, PluginDescriptor pluginDescriptor);

  void invokeLater(Runnable runnable);
}
