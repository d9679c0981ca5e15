// Stand-in for the rd reactive library (rd-core, com.jetbrains.rd.util.reactive): written from this project's callers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

interface ISource<out T> {
  // Calls the handler for each event while the lifetime lives.
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

interface IPropertyBase<out T> : ISource<T> {
  // Fires on changes only, never on subscribing.
  val change: ISource<T>

  // Calls the handler for the current value and each new one, each time with a lifetime ended by the next value.
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    var current: LifetimeDefinition? = null
    advise(lifetime) { value ->
      current?.terminate()
      val nested = lifetime.createNested()
      current = nested
      handler(nested, value)
    }
  }
}

interface IMutablePropertyBase<T> : IPropertyBase<T> {
  infix fun set(newValue: T)
}

interface IProperty<T> : IMutablePropertyBase<T> {
  var value: T
}

interface IOptProperty<T : Any> : IMutablePropertyBase<T> {
  val valueOrNull: T?
}

enum class AddRemove { Add, Remove }

interface IViewableList<out T> : List<T> {
  // Replays the present items as Add in index order, then reports each change with its index.
  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit)
}

interface IMutableViewableList<T> : MutableList<T>, IViewableList<T>

fun ISignal<Unit>.fire() = fire(Unit)

fun <T> ISource<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, cur: T) -> Unit) {
  var prev: Maybe<T> = Maybe.None
  advise(lifetime) {
    val last = prev
    prev = Maybe.Just(it)
    handler(last, it)
  }
}

fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val once = lifetime.createNested()
  advise(once) {
    once.terminate()
    handler(it)
  }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) = advise(lifetime) { if (it != null) handler(it) }

fun <T : Any> IOptProperty<T>.valueOrDefault(default: T): T = valueOrNull ?: default
