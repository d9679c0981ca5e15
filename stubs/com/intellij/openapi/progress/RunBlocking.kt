// Stand-in for the IntelliJ Platform (com.intellij.openapi.progress.runBlockingCancellable): runs a coroutine and blocks until it ends.
package com.intellij.openapi.progress

import java.util.concurrent.CompletableFuture
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.CoroutineScope

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T {
  val result = CompletableFuture<Result<T>>()
  action.startCoroutine(CoroutineScope(EmptyCoroutineContext), Continuation(EmptyCoroutineContext) { result.complete(it) })
  return result.get().getOrThrow()
}
