// Stand-in for the IntelliJ Platform (com.intellij.openapi.rd.createNestedDisposable): a Disposable disposed when the lifetime ends.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  val disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = debugName
  }
  onTermination { Disposer.dispose(disposable) }
  return disposable
}
