// Stand-in for the IntelliJ Platform (com.intellij.openapi.project DumbAware actions): actions usable while indexing (always, here).
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ToggleAction

abstract class DumbAwareAction : AnAction()

abstract class DumbAwareToggleAction : ToggleAction()
