// Stand-in for the rd reactive library (rd-core, com.jetbrains.rd.util.reactive): written from this project's callers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

class Signal<T> : ISignal<T> {
  private class Subscription<T>(val handler: (T) -> Unit) {
    @Volatile var active = true
  }

  @Volatile private var subscriptions = listOf<Subscription<T>>()

  override fun fire(value: T) {
    for (subscription in subscriptions) {
      if (subscription.active) subscription.handler(value)
    }
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    val subscription = Subscription(handler)
    synchronized(this) { subscriptions = subscriptions + subscription }
    lifetime.onTermination {
      subscription.active = false
      synchronized(this) { subscriptions = subscriptions - subscription }
    }
  }
}

class Property<T>(initial: T) : IProperty<T> {
  private val changes = Signal<T>()
  override val change: ISource<T> get() = changes

  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      changes.fire(newValue)
    }

  override fun set(newValue: T) {
    value = newValue
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    changes.advise(lifetime, handler)
    handler(value)
  }

  override fun toString() = value.toString()
}

class OptProperty<T : Any> : IOptProperty<T> {
  private val changes = Signal<T>()
  override val change: ISource<T> get() = changes

  override var valueOrNull: T? = null
    private set

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    changes.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    changes.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }

  override fun toString() = valueOrNull.toString()
}

class ViewableList<T>(private val storage: MutableList<T> = mutableListOf()) : AbstractMutableList<T>(), IMutableViewableList<T> {
  private val changes = Signal<Triple<AddRemove, Int, T>>()

  override val size: Int get() = storage.size

  override fun get(index: Int): T = storage[index]

  override fun add(index: Int, element: T) {
    storage.add(index, element)
    changes.fire(Triple(AddRemove.Add, index, element))
  }

  override fun removeAt(index: Int): T {
    val element = storage.removeAt(index)
    changes.fire(Triple(AddRemove.Remove, index, element))
    return element
  }

  override fun set(index: Int, element: T): T {
    val old = storage.set(index, element)
    changes.fire(Triple(AddRemove.Remove, index, old))
    changes.fire(Triple(AddRemove.Add, index, element))
    return old
  }

  override fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit) {
    if (!lifetime.isAlive) return
    storage.toList().forEachIndexed { index, element -> handler(AddRemove.Add, index, element) }
    changes.advise(lifetime) { (kind, index, element) -> handler(kind, index, element) }
  }
}
