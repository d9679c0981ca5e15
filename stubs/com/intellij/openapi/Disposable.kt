// Stand-in for the IntelliJ Platform (com.intellij.openapi.Disposable): written from this project's callers.
package com.intellij.openapi

interface Disposable {
  fun dispose()
}
