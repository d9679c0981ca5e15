// Stand-in for the IntelliJ Platform (com.intellij.execution.ui.RunContentDescriptor): one run tab (process handler, component, name).
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key
import javax.swing.JComponent

class RunContentDescriptor(val processHandler: ProcessHandler?, val component: JComponent?, val displayName: String) {
  companion object {
    @JvmField
    val DESCRIPTOR_KEY = Key<RunContentDescriptor>("Descriptor")
  }
}
