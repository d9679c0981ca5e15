// Stand-in for the IntelliJ Platform (com.intellij.openapi.extensions.KeyedFactoryEPBean): a bean with public fields set from XML attributes.
package com.intellij.openapi.extensions;

public class KeyedFactoryEPBean {
  public String key;
  public String implementationClass;
  private PluginDescriptor pluginDescriptor;

  public PluginDescriptor getPluginDescriptor() {
    return pluginDescriptor;
  }

  public void setPluginDescriptor(PluginDescriptor pluginDescriptor) {
    this.pluginDescriptor = pluginDescriptor;
  }
}
