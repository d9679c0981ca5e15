// Stand-in for the IntelliJ Platform (com.intellij.openapi.project.Project and ProjectManager): named projects the host opens.
package com.intellij.openapi.project

import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

interface Project {
  val name: String
  // The id the protocol uses for a project.
  val locationHash: String
}

class ProjectManager private constructor() {
  private class ProjectImpl(override val name: String, override val locationHash: String) : UserDataHolderBase(), Project {
    override fun toString() = "Project '$name'"
  }

  private val projects = CopyOnWriteArrayList<Project>()
  private var nextId = 0

  val defaultProject: Project = ProjectImpl("Default", "default")

  val openProjects: Array<Project> get() = projects.toTypedArray()

  // The host's part: opening a project makes it known under a new id.
  @Synchronized
  fun openProject(name: String): Project = ProjectImpl(name, "$name-${nextId++}").also { projects.add(it) }

  fun closeProject(project: Project) {
    projects.remove(project)
  }

  companion object {
    private val instance = ProjectManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
