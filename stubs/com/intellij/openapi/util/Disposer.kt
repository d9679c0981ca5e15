// Stand-in for the IntelliJ Platform (com.intellij.openapi.util.Disposer): a tree of disposables, children disposed first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  fun register(parent: Disposable, child: Disposable) = synchronized(this) {
    if (parent in disposed) throw IllegalStateException("Parent $parent is already disposed")
    children.getOrPut(parent) { mutableListOf() }.add(child)
  }

  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  fun dispose(disposable: Disposable) {
    val toDispose = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    // A child disposed on its own stays in its parent's list, unlike the platform, which unlinks
    // it. Disposing the parent later skips it through the disposed set.
    toDispose.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }
}
