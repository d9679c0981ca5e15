// Stand-in for JetBrains annotations: org.jetbrains.annotations.Nls marks user-visible text; nothing reads it.
package org.jetbrains.annotations

annotation class Nls
