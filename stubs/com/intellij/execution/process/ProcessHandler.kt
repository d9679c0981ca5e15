// Stand-in for the IntelliJ Platform (com.intellij.execution.process.ProcessHandler): the handle of a run, carrying user data.
package com.intellij.execution.process

import com.intellij.openapi.util.UserDataHolderBase

abstract class ProcessHandler : UserDataHolderBase()
