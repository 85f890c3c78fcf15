/*
 * Top-level Kotlin helpers for resources, views, toolbars, loading dialogs and background work.
 * Most are one-line aliases forwarding to a small core: getResString and getResStringWithArgs for
 * strings, configureToolBar on BaseUI, showLoadingWithDelay and createLoadingForFragment for
 * loading, startWork for worker tasks and awaitResult for blocking waits. The coroutine helpers
 * share one file-private IO scope that is never cancelled.
 */
package com.im.common.ktx

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenlenix.BaseActivity
import com.zenlenix.CallbackUtils.Callback2
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.TaskRunner
import com.im.common.activity.BaseUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

// region resources

fun getResString(@StringRes id: Int): String = ApplicationUtil.getContext().getString(id)

/**
 * The args must be spread with *, otherwise the whole array would fill only the first format
 * placeholder.
 */
fun getResStringWithArgs(@StringRes id: Int, vararg args: Any?): String = ApplicationUtil.getContext().getString(id, *args)

fun getStringFormatted(@StringRes id: Int, vararg args: Any?): String = getResStringWithArgs(id, *args)

fun formatResString(@StringRes id: Int, vararg args: Any?): String = getResStringWithArgs(id, *args)

fun getStringRes(@StringRes id: Int): String = getResString(id)

fun getString(@StringRes id: Int): String = getResString(id)

fun resString(@StringRes id: Int): String = getResString(id)

fun stringRes(@StringRes id: Int): String = getResString(id)

fun Int.getTipsFromRes(): String = getResString(this)

/**
 * quantity is passed twice: once to choose the plural form and once as the format argument, so a
 * plural "%d files" with 3 gives "3 files".
 */
fun getResQuantityString(@PluralsRes id: Int, quantity: Int): String =
    ApplicationUtil.getContext().resources.getQuantityString(id, quantity, quantity)

fun getColorCompat(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

fun getDimen(@DimenRes id: Int): Int = getDimenPixelSize(id)

fun getDefaultDimenPixelSize(@DimenRes id: Int): Int = getDimenPixelSize(id)

fun Int.dimenPx(): Int = getDimenPixelSize(this)

/**
 * Gives a file-scheme Uri built from the path, not a content Uri.
 */
fun File.toUri(): Uri = Uri.fromFile(this)

// endregion

// region views

fun TextView.applyText(text: CharSequence?) {
    this.text = text
}

/**
 * Passing false always sets VISIBLE, so a view that was INVISIBLE becomes visible too.
 */
fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

fun setTextColorRes(view: TextView?, @ColorRes colorRes: Int) = ViewUtils.setTextColorRes(view, colorRes)

/**
 * with(ViewUtils) brings the member extension of ViewUtils into scope, and the labelled this
 * refers to the TextView receiver rather than ViewUtils.
 */
fun TextView.setTextOrHide(sequence: CharSequence?) = with(ViewUtils) { this@setTextOrHide.setTextOrHide(sequence) }

fun View.setVisibilityListener(callback: Callback2<Int>? = null) = with(ViewUtils) { this@setVisibilityListener.setVisibilityListener(callback) }

fun View.setThrottledClickListener(listener: View.OnClickListener) = ViewUtils.setThrottledClickListener(this, listener)

/**
 * Uses the same pattern with NearestIndexFinder; the receiver array may be null and is passed on
 * as it is.
 */
fun IntArray?.nearestIndex(value: Int): Int = with(NearestIndexFinder) { this@nearestIndex.nearestIndex(value) }

fun getLastClickTime(): Long = lastClickTime

fun setLastClickTime(time: Long) {
    lastClickTime = time
}

fun getToolBarRightButton(activity: BaseUI): TextView? = activity.toolBarRightButton

fun setRightButtonEnabled(activity: BaseUI, enabled: Boolean) = activity.setRightButtonEnabled(enabled)

// endregion

// region toolbar

fun BaseUI.setupToolBarFull(@StringRes titleRes: Int) = configureToolBar(titleRes)

fun BaseUI.setupToolBarWithDivider(@StringRes titleRes: Int) = configureToolBar(titleRes)

fun setupToolBarTitle(activity: BaseUI, @StringRes titleRes: Int, @StringRes done: Int = 0, doneAction: (() -> Unit)? = null) =
    activity.configureToolBar(titleRes, rightTextRes = done, callBack = doneAction)

fun BaseUI.setupToolBarWithActions(@StringRes titleRes: Int, @StringRes rightTitleRes: Int, action: (() -> Unit)? = null) =
    configureToolBar(titleRes, rightTextRes = rightTitleRes, callBack = action)

fun BaseUI.setupTitleBar(
    @StringRes titleRes: Int? = null,
    strTitle: String? = null,
    @StringRes rightButton: Int = 0,
    onRightCLickListener: (() -> Unit)? = null
) = configureToolBar(titleRes, strTitle, rightTextRes = rightButton, callBack = onRightCLickListener)

/**
 * A toolbar with a title, an optional right icon and a right text button running rightAction.
 */
fun BaseUI.setupToolBarWithModifier(
    @StringRes titleRes: Int,
    title: String? = null,
    rightIcon: Int = 0,
    @StringRes rightButtonText: Int = com.im.R.string.common_set,
    withoutBottomDivider: Boolean = false,
    rightAction: (() -> Unit)? = null
) = configureToolBar(
    titleRes, title,
    rightTextRes = if (rightIcon != 0) 0 else rightButtonText,
    withoutBottomDivider = withoutBottomDivider,
    optionsModifier = if (rightIcon != 0 && rightAction != null) { builder -> builder.addRightIcon(rightIcon) { rightAction() } } else null,
    callBack = rightAction
)

// endregion

// region loading

fun createLoading(activity: BaseActivity?): DelayLoading = showLoadingWithDelay(activity)

fun Fragment.createLoading(): DelayLoading = createLoadingForFragment()

fun BaseActivity.createLoadingForActivity(): DelayLoading = showLoadingWithDelay(this)

fun BaseActivity.showDelayLoading(): DelayLoading = showLoadingWithDelay(this)

/**
 * Fixes the delay at 300 ms and forwards the optional toggleDialog, which receives the activity
 * and a Boolean.
 */
fun createLoadingWithDelay(activity: BaseActivity?, toggleDialog: ((BaseActivity?, Boolean) -> Unit)? = null): DelayLoading =
    showLoadingWithDelay(activity, 300L, toggleDialog)

/**
 * The JVM name stops this extension from clashing with the function above, since both would
 * otherwise compile to a static createLoadingWithDelay(BaseActivity, Function2).
 */
@JvmName("createLoadingWithDelayOn")
fun BaseActivity.createLoadingWithDelay(toggleDialog: ((BaseActivity?, Boolean) -> Unit)? = null): DelayLoading =
    showLoadingWithDelay(this, 300L, toggleDialog)

fun Fragment.createLoadingWithDelay(): DelayLoading = createLoadingForFragment()

fun Activity.showErrorMessage(message: String?) = PopTipUtils.showShortToast(message)

/**
 * Skips finish when the activity is already finishing or destroyed, so repeated calls do nothing
 * after the first.
 */
fun Activity.safeFinish() {
    if (!isFinishing && !isDestroyed) {
        finish()
    }
}

// endregion

// region work

/**
 * Runs the block on a worker thread; see startWork.
 */
fun work(tag: String? = null, delay: Long? = null, invoke: TaskRunner.TaskCallback.() -> Unit): TaskRunner.TaskCallback =
    startWork(tag, delay, invoke = invoke)

fun runTask(tag: String? = null, delay: Long? = null, invoke: TaskRunner.TaskCallback.() -> Unit): TaskRunner.TaskCallback =
    startWork(tag, delay, invoke = invoke)

/**
 * Unlike work, this takes no delay. The String-receiver version below needs its own JVM name,
 * because it would otherwise compile to the same static runWork(String, Function1).
 */
fun runWork(tag: String? = null, invoke: TaskRunner.TaskCallback.() -> Unit): TaskRunner.TaskCallback = startWork(tag, invoke = invoke)

/**
 * Runs the block on the worker named by this string.
 */
@JvmName("runWorkOn")
fun String.runWork(invoke: TaskRunner.TaskCallback.() -> Unit): TaskRunner.TaskCallback = startWork(this, invoke = invoke)

/**
 * runInBackground and runOnWorker both call startWork with its default tag and delay.
 */
fun runInBackground(invoke: TaskRunner.TaskCallback.() -> Unit): TaskRunner.TaskCallback = startWork(invoke = invoke)

fun runOnWorker(invoke: TaskRunner.TaskCallback.() -> Unit): TaskRunner.TaskCallback = startWork(invoke = invoke)

/**
 * Calls the block and logs, instead of throwing, what it throws.
 */
inline fun executeIgnoreException(block: () -> Unit) {
    // Only Exception is caught, so Errors still propagate. Because the function is inline, the
    // block may return from the enclosing function.
    try {
        block()
    } catch (e: Exception) {
        LogUtils.errorWithThrowable("executeIgnoreException", "ignored", e)
    }
}

/**
 * Blocks until the block hands a value to the latch (value or consume); see awaitResult.
 */
fun <T> await(block: ValueLatch<T>.() -> Unit): T? = awaitResult<T> { it.block() }

fun <T> createLazyProperty(setter: ((T) -> T)? = null, initializer: () -> T): LazyProperty<T> = createLazyValue(setter, initializer)

/**
 * SupervisorJob keeps a failure in one launched job from cancelling the scope or its other jobs.
 * The scope is never cancelled, so its jobs run until they finish.
 */
private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Exceptions from the block are not caught here. They go to coroutine exception handling, which,
 * with no handler in the scope, reaches the thread's uncaught-exception handler.
 */
fun launchIO(block: suspend CoroutineScope.() -> Unit): Job = ioScope.launch(block = block)

/**
 * launchIO whose failures are logged instead of reaching the scope.
 */
fun launchSafely(block: suspend CoroutineScope.() -> Unit): Job = ioScope.launch {
    // Errors are not caught here and still reach the scope.
    try {
        block()
    } catch (e: Exception) {
        LogUtils.errorWithThrowable("launchSafely", "coroutine failed", e)
    }
}

// endregion
