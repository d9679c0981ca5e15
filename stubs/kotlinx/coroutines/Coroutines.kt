// Stand-in for kotlinx.coroutines: a scope, a Default dispatcher on a real thread pool and withContext, built on kotlin.coroutines.
package kotlinx.coroutines

import java.util.concurrent.Executors
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

interface CoroutineScope {
  val coroutineContext: CoroutineContext
}

fun CoroutineScope(context: CoroutineContext): CoroutineScope = object : CoroutineScope {
  override val coroutineContext = context
}

object Dispatchers {
  /**
   * Every worker gets the same name, while the library numbers its workers.
   */
  private val pool = Executors.newFixedThreadPool(maxOf(2, Runtime.getRuntime().availableProcessors())) { task ->
    Thread(task, "DefaultDispatcher-worker").apply { isDaemon = true }
  }

  // Resumes every continuation of a coroutine on the pool.
  val Default: CoroutineContext = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> = object : Continuation<T> {
      override val context get() = continuation.context
      override fun resumeWith(result: Result<T>) = pool.execute { continuation.resumeWith(result) }
    }
  }
}

// Runs the block as a coroutine in the given context and suspends the caller until it ends.
suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
  suspendCoroutine { caller -> block.startCoroutine(CoroutineScope(context), Continuation(context, caller::resumeWith)) }
