// Stand-in for the IntelliJ Platform (com.intellij.util application accessor): the one application, as a function.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

fun getApplication(): Application = ApplicationManager.getApplication()
