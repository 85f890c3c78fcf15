/*
 * Collects view helpers: debounced click listeners built on DebouncedClickListener, visibility
 * helpers that hide text views whose text is empty, and global layout observers that report the
 * first layout, visibility changes or height changes. Visibility tracking keeps its state in view
 * tags, so repeated calls reuse one listener per view.
 */
package com.im.common.ktx

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zenlenix.CallbackUtils.Callback2
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.util.OverlayPermissionHelper

object ViewUtils {
    /**
     * Set throttled click listener on an [View].
     *
     * @param onClickListener The [View.OnClickListener] to apply.
     */
    @JvmStatic
    fun setThrottledClickListener(
        view: View,
        onClickListener: View.OnClickListener,
    ) {
        view.setOnClickListener(object : DebouncedClickListener<Any?>(500L) {
            override fun onSafeClick(v: View?) {
                // Passes the view the listener was set on, not the view handed to onSafeClick.
                onClickListener.onClick(view)
            }
        })
    }

    /**
     * Invoke [action] with this [View] after it is laid out.
     */
    @JvmStatic
    fun View.onLaidOut(action: (View) -> Unit) {
        // Does nothing if the observer is no longer alive, so in that case the action never runs.
        if (!viewTreeObserver.isAlive) return
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                action(this@onLaidOut)
                // The listener removes itself after the first global layout, so the action runs
                // once. It reads the view's current observer because the one seen at registration
                // may have been replaced.
                this@onLaidOut.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }


    @JvmStatic
    fun Context.getDecorView(): View? {
        // Returns null when no activity can be resolved from this context or the activity has no
        // window.
        return OverlayPermissionHelper.getActivity(this)?.window?.decorView
    }

    @JvmStatic
    fun TextView.hideIfEmpty() = setGone(TextUtils.isEmpty(text))

    @JvmStatic
    fun hideIfAnyEmpty(vararg args: TextView?) {
        args.forEach { it?.let { it.hideIfEmpty() } }
    }

    @JvmStatic
    fun View.setGone(gone: Boolean) {
        visibility = if (gone) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun setGoneAll(condition : Boolean, vararg views: View?) {
        views.forEach { it?.let { it.setGone(condition) } }
    }


    @JvmStatic
    fun TextView.setInvisibleIfEmpty() {
        visibility = if (TextUtils.isEmpty(text)) View.INVISIBLE else View.VISIBLE
    }

    @JvmStatic
    fun TextView.setTextOrHide(sequence: CharSequence?) {
        if (TextUtils.isEmpty(sequence)) {
            // Null or empty input clears the text and then hides the view. Non-empty text is set
            // and the view is made visible.
            setText("", TextView.BufferType.NORMAL)
        } else {
            text = sequence
        }
        hideIfEmpty()
    }

    @JvmStatic
    fun TextView.setTextRes(@StringRes res: Int?) {
        // A null resource id hides the view.
        setTextOrHide(if (res != null) resources.getString(res) else null)
    }

    /**
     * Set a listener on this view to observe its visibility change.
     */
    @JvmStatic
    fun View.setVisibilityListener(callback: Callback2<Int>? = null) {
        // Records the current visibility first, so the state at registration is not reported as a
        // change.
        setTag(R.id.visibility, visibility)
        setTag(R.id.visibilityListener, callback)

        val existingListener = getTag(R.id.globalLayoutListener) as? ViewTreeObserver.OnGlobalLayoutListener

        // Passing null removes the listener and clears its tag, which turns tracking off.
        if (callback == null) {
            if (existingListener != null) {
                viewTreeObserver.removeOnGlobalLayoutListener(existingListener)
            }
            setTag(R.id.globalLayoutListener, null)
            return
        }
        // Only one layout listener is kept per view. Later calls just replace the callback tag
        // that the listener reads.
        if (existingListener != null) return
        val view = this
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Changes are only noticed on layout passes. For example, going from VISIBLE to
                // GONE fires the callback once with GONE, while a change reverted before the next
                // pass is not reported.
                if (view.getTag(R.id.visibility) == view.visibility) return
                view.setTag(R.id.visibility, view.visibility)
                val callback2 = view.getTag(R.id.visibilityListener) as? Callback2<Int> ?: return
                callback2.onCallBack(view.visibility)
            }
        }
        setTag(R.id.globalLayoutListener, listener)
        viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    @JvmStatic
    fun setTextColorRes(view: TextView?, @ColorRes colorRes: Int) {
        val _view = view ?: return
        _view.setTextColor(ContextCompat.getColor(_view.context, colorRes))
    }

    /**
     * 在指定的时间（毫秒）内只能点击一次
     */
    fun View.setThrottledClick(delayMillis: Long, action: () -> Unit){
        // The debounce window is the given delay; the variants below without a delay use 300 ms.
        this.setOnClickListener(object : DebouncedClickListener<Any>(delayMillis) {
            override fun onSafeClick(v: View?) {
                action.invoke()
            }
        })
    }
    /**
     * 在300毫秒内只能点击一次
     */
    fun View.setThrottledClick( action: () -> Unit){
        this.setOnClickListener(object : DebouncedClickListener<Any>(300L) {
            override fun onSafeClick(v: View?) {
                action.invoke()
            }
        })
    }
    /**
     * 在300毫秒内只能点击一次
     */
    fun ViewGroup.setThrottledClick(@IdRes id: Int, action: () -> Unit){
        val view = this.findViewById<View>(id)
        // If no child has this id, no listener is set.
        view?.setOnClickListener(object : DebouncedClickListener<Any>(300L) {
            override fun onSafeClick(v: View?) {
                action.invoke()
            }
        })
    }

    /**
     * Calls callback with the previous height each time a layout pass changes the view's height.
     */
    @JvmStatic
    fun observeHeightChange(view: View, callback: Callback2<Int>) {
        var lastHeight = view.height
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val height = view.height
            // The callback receives the previous height: a change from 100 to 240 reports 100, and
            // lastHeight becomes 240 for the next comparison.
            if (height != lastHeight) {
                val oldHeight = lastHeight
                lastHeight = height
                callback.onCallBack(oldHeight)
            }
        }
    }
}
