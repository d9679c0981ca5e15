// Stand-in for the IntelliJ Platform (com.intellij.util.ui.update): a queue that merges updates by identity and runs them later on the EDT.
package com.intellij.util.ui.update

import com.intellij.openapi.Disposable
import javax.swing.JComponent
import javax.swing.Timer

abstract class Update(val identity: Any) : Runnable

class MergingUpdateQueue(
  val name: String,
  mergingTimeSpan: Int,
  isActive: Boolean,
  val modalityStateComponent: JComponent?,
) : Disposable {
  private val pending = LinkedHashMap<Any, Update>()
  private val timer = Timer(mergingTimeSpan) { flush() }.apply { isRepeats = false }
  private var active = isActive

  val isEmpty: Boolean get() = synchronized(pending) { pending.isEmpty() }

  // A pending update with an equal identity is replaced; the queue runs mergingTimeSpan ms after the first pending one.
  fun queue(update: Update) {
    synchronized(pending) {
      pending.remove(update.identity)
      pending[update.identity] = update
      if (active && !timer.isRunning) timer.start()
    }
  }

  fun cancelAllUpdates() {
    synchronized(pending) {
      pending.clear()
      timer.stop()
    }
  }

  // Runs the pending updates now, on the calling thread.
  fun flush() {
    val updates = synchronized(pending) {
      timer.stop()
      pending.values.toList().also { pending.clear() }
    }
    updates.forEach { it.run() }
  }

  fun activate() {
    synchronized(pending) {
      active = true
      if (pending.isNotEmpty()) timer.start()
    }
  }

  fun deactivate() {
    synchronized(pending) {
      active = false
      timer.stop()
    }
  }

  override fun dispose() {
    deactivate()
    cancelAllUpdates()
  }

  override fun toString() = name
}
