// Stand-in for the IntelliJ Platform (com.intellij.openapi.ui.DialogPanel): the panel the UI DSL builds.
package com.intellij.openapi.ui

import javax.swing.JPanel

open class DialogPanel : JPanel()
