/*
 * Starts coroutines through their interceptor with cancellable resumption, for plain lambdas,
 * receiver lambdas and already created continuations. Every entry point runs its start step inside
 * runAndResumeOnFailure. An exception thrown during that step is therefore delivered to the
 * completion as a failure.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutine.support

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

private fun resumeWithException(c: Continuation<*>, e: Throwable) {
    c.resumeWith(Result.failure(e))
    // Rethrowing after the resume means the failure reaches the caller as well as the completion.
    throw e
}

private inline fun runAndResumeOnFailure(c: Continuation<*>, block: () -> Unit) {
    try {
        block.invoke()
    } catch (e: Throwable) {
        resumeWithException(c, e)
    }
}

@InternalCoroutinesApi
fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) =
    runAndResumeOnFailure(completion) {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    }

fun <R, T> (suspend R.() -> T).startCoroutineCancellableWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) = runAndResumeOnFailure(completion) {
    // onCancellation is passed through to the cancellable resume and defaults to null.
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
}

/**
 * Similar to [startCoroutineCancellable], but for already created coroutine.
 */
fun Continuation<Unit>.startCoroutineUnintercepted(completion: Continuation<*>) =
    runAndResumeOnFailure(completion) {
        intercepted().resumeCancellableWith(Result.success(Unit))
    }
