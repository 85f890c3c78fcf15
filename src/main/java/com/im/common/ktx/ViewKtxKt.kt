/*
 * Helpers for click throttling, keyboard focus, layout inflation and image loading.
 * setOnSingleClickListener throttles each listener on its own. setOnThrottledClickListener and
 * runThrottled share one app-wide timestamp under a common lock, so a call through either blocks
 * both for CLICK_INTERVAL_MS. setOnSingleLifecycleClickListener also ignores clicks while its
 * context is paused.
 */
@file:JvmName("ViewKtxKt")

package com.im.common.ktx

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

const val CLICK_LOCK = "GLOBAL_CLICK_LOOK"

/**
 * Least gap, in milliseconds, between two accepted clicks; ThrottledClickListener uses it too.
 */
const val CLICK_INTERVAL_MS = 500L

@Volatile
var lastClickTime: Long = 0

fun View.setOnSingleClickListener(event: (View) -> Unit) {
    setOnClickListener(ThrottledClickListener(event))
}

/**
 * View 的浅规节流, 简单实现, 容易绕过, 周期较长的点击还行, 请配合具体业务谨慎使用
 * @param event
 */
fun View.setOnThrottledClickListener(event: (View) -> Unit) {
    setOnClickListener {
        // A click on any view within 500 ms of an accepted throttled click is dropped, not queued,
        // and the event runs while the lock is held.
        synchronized(CLICK_LOCK) {
            val t = System.currentTimeMillis()
            if (t - lastClickTime > CLICK_INTERVAL_MS) {
                lastClickTime = System.currentTimeMillis()
                event(it)
            }
        }
    }
}

/**
 * View 的浅规节流, 基于生命周期的防抖
 * @param event
 */
fun View.setOnSingleLifecycleClickListener(event: (View) -> Unit) {
    // Starts true, so clicks work until the first ON_PAUSE. If the context is not a
    // LifecycleOwner, only the time check applies. Each call adds one more observer to the
    // lifecycle.
    var valid = true
    (context as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            valid = false
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            valid = true
        }
    })

    // Kept for each view inside the listener lambda, so separate views don't block each other.
    var lastClick = 0L
    setOnClickListener {
        val t = System.currentTimeMillis()
        if (t - lastClick > CLICK_INTERVAL_MS && valid) {
            lastClick = System.currentTimeMillis()
            event(it)
        }
    }
}

/**
 * Uses the same gate as setOnThrottledClickListener, so an action run here also delays the next
 * throttled click, and the other way round.
 */
fun runThrottled(action: () -> Unit) {
    synchronized(CLICK_LOCK) {
        val t = System.currentTimeMillis()
        if (t - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = System.currentTimeMillis()
            action()
        }
    }
}

fun EditText.focusAndShowKeyboard() {
    isFocusable = true
    isFocusableInTouchMode = true
    // The view must hold focus before showSoftInput can attach the keyboard to it.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(this, 0)
}

/**
 * Asks the window to show the keyboard whenever it gains focus, instead of calling the input
 * method directly; a null window only sets focus.
 */
fun EditText.focusWithSoftInputMode(window: Window?) {
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
    window?.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
    )
}

/**
 * inflate a layout without attachToRoot
 */
inline fun ViewGroup.inflateLayout(layoutId: Int): View =
    inflateLayoutWithRoot(layoutId, attachToRoot = false)

/**
 * With attachToRoot false, this group only supplies layout params and the caller must add the
 * returned view itself. With true, inflate returns this group, not the new view.
 */
inline fun ViewGroup.inflateLayoutWithRoot(layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)


@SuppressLint("CheckResult")
fun ImageView.loadImage(
    any: Any,
    placeholderId: Int? = null,
    errorId: Int? = null
) {
    // Loads any source Glide accepts, with a cross-fade; a null id keeps Glide's default for that
    // slot.
    Glide.with(context).load(any)
        .transition(DrawableTransitionOptions.withCrossFade()).apply {
            placeholderId?.let { placeholder(it) }
            errorId?.let { error(it) }
        }.into(this)
}
