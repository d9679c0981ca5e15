// Stand-in for the rd reactive library (rd-core, com.jetbrains.rd.util): written from this project's callers.
package com.jetbrains.rd.util

import java.util.concurrent.ConcurrentHashMap

fun <K : Any, V : Any> concurrentMapOf(): MutableMap<K, V> = ConcurrentHashMap()

sealed class Maybe<out T> {
  abstract val hasValue: Boolean

  object None : Maybe<Nothing>() {
    override val hasValue get() = false
  }

  class Just<out T>(val value: T) : Maybe<T>() {
    override val hasValue get() = true
  }
}
