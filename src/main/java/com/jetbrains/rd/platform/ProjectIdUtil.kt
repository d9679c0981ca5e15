package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.ProjectId

// The open project with this id.
fun ProjectId.toProject(): Project =
  ProjectManager.getInstance().openProjects.firstOrNull { it.locationHash == value }
    ?: throw IllegalStateException("There's no open project with id '$value'")
