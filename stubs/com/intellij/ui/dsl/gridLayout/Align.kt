// Stand-in for the IntelliJ Platform (com.intellij.ui.dsl.gridLayout): cell alignments of the UI DSL grid.
package com.intellij.ui.dsl.gridLayout

enum class HorizontalAlign { LEFT, CENTER, RIGHT, FILL }

enum class VerticalAlign { TOP, CENTER, BOTTOM, FILL }
