@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine.support

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.d0_2
import kotlinx.coroutines.i2_2
import kotlinx.coroutines.internal.l0_2
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) =
    runUndispatched(completion) {
        val context = completion.context
        // The completion's thread context is installed only for the block and is restored in
        // finally, even when the block throws.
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
 * Unlike startUndispatched, this variant leaves the thread context untouched.
 */
fun <T> (suspend () -> T).runUndispatched(completion: Continuation<T>) =
    runUndispatched(completion) { (this as (Continuation<T>) -> Any?).invoke(it) }

fun <R, T> (suspend R.() -> T).runUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) =
    runUndispatched(completion) { (this as (R, Continuation<T>) -> Any?).invoke(receiver, it) }

// Runs the block directly and resumes the completion unless the block suspended
private inline fun <T> runUndispatched(completion: Continuation<T>, block: (Continuation<T>) -> Any?) {
    val c = probeCoroutineCreated(completion)
    val result = try {
        block(c)
    } catch (e: Throwable) {
        // A throw from the block becomes a failure result on the completion and is not rethrown to
        // the caller.
        c.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the completion itself later, so resuming here as well would
    // complete it twice.
    if (result === COROUTINE_SUSPENDED) return
    c.resumeWith(Result.success(result as T))
}

fun <T, R> l0_2<T>.executeWithinScope(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception is wrapped with d0_2 and handed to P0 like any returned value.
        d0_2(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = P0(result)
        // When P0 yields i2_2.b, the caller gets COROUTINE_SUSPENDED instead of a value.
        if (state === i2_2.b) {
            COROUTINE_SUSPENDED
        } else if (state is d0_2) {
            throw state.a
        } else {
            return i2_2.o(state)
        }
    }
}

fun <T, R> l0_2<T>.executeWithinScopeTimeout(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        d0_2(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = P0(result)
        if (state === i2_2.b) {
            COROUTINE_SUSPENDED
        } else if (state is d0_2) {
            val ex = state.a
            // Only a TimeoutCancellationException raised for this same coroutine is absorbed. Any
            // other exception is rethrown. After that, the block's own failure is thrown, or its
            // own result is returned.
            if (ex !is TimeoutCancellationException || ex.coroutine !== this) throw ex
            if (result is d0_2) throw result.a
            result
        } else {
            return i2_2.o(state)
        }
    }
}

@Suppress("UNCHECKED_CAST")
private inline fun <T> l0_2<T>.executeWithinScopeCatching(catch: (Throwable) -> Boolean, block: () -> Any?): Any? {
    val result = try {
        block()
    } catch (e: Throwable) {
        d0_2(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = P0(result)
    when {
        state === i2_2.b -> return COROUTINE_SUSPENDED
        state is d0_2 -> {
            // When catch returns true, the exception from P0's state is rethrown. Otherwise the
            // block's own outcome is used.
            if (catch(state.a)) throw state.a
            return if (result is d0_2) throw result.a else result
        }
        else -> return i2_2.o(state)
    }
}
