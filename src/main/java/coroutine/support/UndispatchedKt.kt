/*
 * Runs suspend lambdas directly on the calling thread, bypassing any dispatcher, and completes
 * scope coroutines from the lambda's immediate result. The start functions cast the lambda to its
 * plain function form, which takes the continuation as its last argument, and call it. They either
 * stop on COROUTINE_SUSPENDED or resume the completion with the returned value or the thrown
 * exception. The executeWithinScope variants instead pass the immediate result to
 * makeCompletingOnce and turn the state it returns into a value, a suspension marker or a thrown
 * exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine.support

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) =
    runUndispatched(completion) {
        val context = completion.context
        // The completion context's thread-local elements are installed for the call, and the
        // finally restores the old values whether the lambda returns, throws or suspends.
        val oldValue = updateThreadContext(context, null)
        try {
            (this as (Continuation<T>) -> Any?).invoke(it)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }

fun <R, T> (suspend R.() -> T).startUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) =
    runUndispatched(completion) {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, it)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }

/**
 * Unlike startUndispatched, this variant and the next one leave the thread context untouched.
 */
fun <T> (suspend () -> T).runUndispatched(completion: Continuation<T>) =
    runUndispatched(completion) { (this as (Continuation<T>) -> Any?).invoke(it) }

fun <R, T> (suspend R.() -> T).runUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) =
    runUndispatched(completion) { (this as (R, Continuation<T>) -> Any?).invoke(receiver, it) }

// Runs the block directly and resumes the completion unless the block suspended
private inline fun <T> runUndispatched(completion: Continuation<T>, block: (Continuation<T>) -> Any?) {
    // The block receives the probed continuation, and that same continuation is resumed
    // afterwards.
    val c = probeCoroutineCreated(completion)
    val result = try {
        block(c)
    } catch (e: Throwable) {
        // A thrown exception goes to the completion as a failure and is not rethrown to the
        // caller.
        c.resumeWith(Result.failure(e))
        return
    }
    // A suspended lambda resumes the continuation itself later, so resuming here would complete it
    // twice.
    if (result === COROUTINE_SUSPENDED) return
    c.resumeWith(Result.success(result as T))
}

/**
 * The ScopeCoroutine itself is passed as the lambda's continuation, so a later resume completes
 * this scope.
 */
internal fun <T, R> ScopeCoroutine<T>.executeWithinScope(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception is wrapped as CompletedExceptionally and handed to makeCompletingOnce like any returned value.
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = makeCompletingOnce(result)
        // When makeCompletingOnce yields COMPLETING_WAITING_CHILDREN, the caller gets COROUTINE_SUSPENDED instead of a value.
        if (state === COMPLETING_WAITING_CHILDREN) {
            COROUTINE_SUSPENDED
        } else if (state is CompletedExceptionally) {
            throw state.cause
        } else {
            return state.unboxState()
        }
    }
}

internal fun <T, R> ScopeCoroutine<T>.executeWithinScopeTimeout(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) {
            COROUTINE_SUSPENDED
        } else if (state is CompletedExceptionally) {
            val ex = state.cause
            // Only a timeout raised for this very coroutine is absorbed. If the block threw X, X
            // is rethrown; if it returned v, v is returned. Any other cause is rethrown, including
            // a timeout belonging to another coroutine.
            if (ex !is TimeoutCancellationException || ex.coroutine !== this) throw ex
            if (result is CompletedExceptionally) throw result.cause
            result
        } else {
            return state.unboxState()
        }
    }
}

@Suppress("UNCHECKED_CAST")
private inline fun <T> ScopeCoroutine<T>.executeWithinScopeCatching(catch: (Throwable) -> Boolean, block: () -> Any?): Any? {
    val result = try {
        // The caller's block performs the invocation itself, so no cast is needed here.
        block()
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // makeCompletingOnce may return a state other than the block's result, for example when a
    // child fails or the job was cancelled meanwhile.
    val state = makeCompletingOnce(result)
    when {
        state === COMPLETING_WAITING_CHILDREN -> return COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            // When catch returns true, the exception from makeCompletingOnce's state is rethrown. Otherwise the
            // block's own outcome is used.
            if (catch(state.cause)) throw state.cause
            return if (result is CompletedExceptionally) throw result.cause else result
        }
        else -> return state.unboxState()
    }
}
