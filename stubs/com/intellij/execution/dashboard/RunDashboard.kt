// Stand-in for the IntelliJ Platform (com.intellij.execution.dashboard): the per-project Run Dashboard and its content id key.
package com.intellij.execution.dashboard

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.ui.content.ContentManager
import java.util.Collections
import java.util.WeakHashMap

class RunDashboardManager private constructor(val project: Project) {
  val dashboardContentManager = ContentManager()

  companion object {
    private val managers = Collections.synchronizedMap(WeakHashMap<Project, RunDashboardManager>())

    @JvmStatic
    fun getInstance(project: Project): RunDashboardManager = managers.computeIfAbsent(project) { RunDashboardManager(it) }
  }
}

object RunDashboardComponentWrapper {
  @JvmField
  val CONTENT_ID_KEY = Key<Int>("RunDashboardContentId")
}
