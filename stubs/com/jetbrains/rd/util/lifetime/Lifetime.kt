// Stand-in for the rd reactive library (rd-core, com.jetbrains.rd.util.lifetime): written from this project's callers.
package com.jetbrains.rd.util.lifetime

open class Lifetime internal constructor() {
  private val actions = mutableListOf<() -> Unit>()
  internal var alive = true
    private set

  // Runs the action when the lifetime ends, or at once when it has already ended.
  fun onTermination(action: () -> Unit) {
    val now = synchronized(actions) { if (alive) actions.add(action).let { false } else true }
    if (now) action()
  }

  fun createNested(): LifetimeDefinition {
    val nested = LifetimeDefinition()
    val terminateNested = nested::terminate
    onTermination(terminateNested)
    nested.onTermination { synchronized(actions) { actions.remove(terminateNested) } }
    return nested
  }

  internal fun terminateLifetime() {
    val toRun = synchronized(actions) {
      if (!alive) return
      alive = false
      actions.toList().also { actions.clear() }
    }
    toRun.asReversed().forEach { it() }
  }

  companion object {
    val Eternal: Lifetime = Lifetime()
  }
}

class LifetimeDefinition internal constructor() : Lifetime() {
  val lifetime: Lifetime get() = this

  fun terminate() = terminateLifetime()
}

val Lifetime.isAlive: Boolean get() = alive
