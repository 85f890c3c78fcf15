/*
 * Shared Kotlin helpers. Resource lookups for colors, dimensions, strings and plurals use the
 * current BaseActivity, or else the application, when no context is given. Activity helpers toggle
 * screenshot blocking and show an error dialog that finishes the activity. Thread helpers run code
 * on the main thread, start TaskRunner background tasks and block on a ValueLatch. The file also
 * starts a delayed loading dialog.
 */
@file:JvmName("CommonExtKt")

package com.im.common.ktx

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.PluralsRes
import androidx.annotation.Px
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenlenix.BaseActivity
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.MathUtils
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.contact.utils.ContactDialogUtils
import com.im.main.MyApplication
import java.util.concurrent.TimeUnit
import kotlin.ranges.ClosedRange

/**
 * The default context is resolved on every call, so themed colors follow whatever
 * BaseActivity.instance holds at that moment.
 */
@ColorInt
fun getColorRes(@ColorRes colorRes: Int, context: Context = getDefaultContext()): Int = ContextCompat.getColor(context, colorRes)

/**
 * The JVM name is needed because this extension and the top-level getColorRes(Int, Context) would
 * otherwise compile to the same static signature.
 */
@ColorInt
@JvmName("getColorResOf")
fun Int.getColorRes(context: Context): Int = getColorRes(this, context)

@ColorInt
fun getResColor(@ColorRes colorRes: Int): Int = getColorRes(colorRes)

@ColorInt
fun Dialog.getDialogColor(@ColorRes colorRes: Int): Int = getColorRes(colorRes, context)

@ColorInt
fun Context.getContextColor(@ColorRes colorRes: Int): Int = getColorRes(colorRes, this)

@ColorInt
fun View.getViewColor(@ColorRes colorRes: Int): Int = getColorRes(colorRes, context)

/**
 * Falls back to the application when no BaseActivity instance is set.
 */
private fun getDefaultContext(): Context = BaseActivity.instance ?: MyApplication.getInstance()

@Px
fun getDimenPixelSize(@DimenRes dimenRes: Int, context: Context = getDefaultContext()): Int = context.resources.getDimensionPixelSize(dimenRes)

@Px
fun Context.getContextDimenPixelSize(@DimenRes dimenRes: Int): Int = getDimenPixelSize(dimenRes, this)

@Px
fun View.getViewDimenPixelSize(@DimenRes dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)

fun getPluralString(@PluralsRes pluralsRes: Int, quantity: Int, context: Context = getDefaultContext()): CharSequence =
    context.getPluralStringWithArgs(pluralsRes, quantity)

/**
 * Without format args, the quantity is also the only format argument, so a "%d items" plural with
 * quantity 3 gives "3 items".
 */
fun Context.getPluralStringWithArgs(@PluralsRes pluralsRes: Int, quantity: Int, vararg formatArgs: Any?): CharSequence =
    if (formatArgs.isNotEmpty()) this.resources.getQuantityString(pluralsRes, quantity, *formatArgs) else this.resources.getQuantityString(pluralsRes, quantity, quantity)

/**
 * With no args, plain getString is used, so no formatting is applied to the resource text. Because
 * context follows the vararg, callers must pass it by name.
 */
fun getStringWithArgs(@StringRes stringRes: Int, vararg formatArgs: Any, context: Context = getDefaultContext()): String =
    if (formatArgs.isNotEmpty()) context.resources.getString(stringRes, *formatArgs) else context.resources.getString(stringRes)

fun createIntent(initializer: Intent.() -> Unit): Intent = Intent().apply(initializer)

fun <T> createLazyValue(setter: ((T) -> T)? = null, initializer: () -> T): LazyProperty<T> = LazyProperty(setter, initializer)

fun <T> ClosedRange<T>.lerpInRange(ratio: Float): Float where T : Number, T : Comparable<T> = MathUtils.lerp(start.toFloat(), endInclusive.toFloat(), ratio)

/**
 * FLAG_SECURE blocks screenshots and screen recording, so passing false adds it and true clears
 * it.
 */
fun Activity.setSecureFlag(allowScreenshot: Boolean) {
    if (allowScreenshot)
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    else
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
}

fun Activity.showErrorDialogAndFinish(
    error: String = this.getString(R.string.common_data_error),
    title: String? = null,
    onConfirm: (() -> Unit)? = null
) {
    ContactDialogUtils.showMessageDialog(this, error, title, DialogInterface.OnClickListener { dialog, which ->
        onErrorDialogConfirmed(onConfirm, this@showErrorDialogAndFinish, dialog, which)
    })
}

/**
 * A given onConfirm takes the place of setting RESULT_CANCELED, and the activity finishes in both
 * cases.
 */
private fun onErrorDialogConfirmed(onConfirm: (() -> Unit)?, activity: Activity, dialog: DialogInterface, which: Int) {
    if (onConfirm != null) {
        onConfirm()
    } else {
        activity.setResult(Activity.RESULT_CANCELED)
    }
    activity.finish()
}

fun postToMainThread(invoke: () -> Unit) {
    ApplicationUtil.postToMain { invoke() }
}

/**
 * Runs synchronously when already on the main thread; postToMainThread always posts instead, even
 * from the main thread.
 */
fun runOnMainThreadIfNeeded(invoke: () -> Unit) {
    if (ApplicationUtil.isMainThread()) {
        invoke()
    } else {
        ApplicationUtil.runOnMain(invoke)
    }
}

/**
 * The block runs only when every argument is non-null, and with no arguments it always runs. A
 * null result can therefore mean a null argument or a block that returned null.
 */
fun <R> runIfAllNotNull(vararg objects: Any?, block: () -> R): R? {
    for (o in objects) {
        if (o == null) {
            return null
        }
    }

    return block()
}

/**
 * Exceptions thrown by invoke are logged with the tag and swallowed. costLimit is set only when it
 * is given. A delay means delayStart, otherwise the task starts at once.
 */
fun startWork(tag: String? = null, delay: Long? = null, costLimit: Long? = null, invoke: TaskRunner.TaskCallback.() -> Unit): TaskRunner.TaskCallback {
    val task = object : TaskRunner.ThreadTask() {
        override fun run() {
            try {
                invoke(this)
            } catch (e: Exception) {
                LogUtils.errorWithThrowable("BF109_CommonExtWork", "work on exception, tag=$tag", e)
            }
        }
    }

    task.tag = tag

    if (costLimit != null) {
        task.costLimit = costLimit
    }

    return if (delay != null) task.delayStart(delay) else task.start()
}

/**
 * Blocks the calling thread until the latch is released. A timeout, an exception (interruption
 * included) or a null latch value all give null.
 */
fun <T> awaitResult(timeoutMilliseconds: Long? = null, invoke: (ValueLatch<T>) -> Unit): T? {
    var result: T? = null

    try {
        val latch = ValueLatch<T>()
        invoke.invoke(latch)
        if (timeoutMilliseconds == null) {
            latch.await()
        } else {
            if (!latch.await(timeoutMilliseconds, TimeUnit.MILLISECONDS)) {
                // Result is still null here, so a timeout returns null.
                return result
            }
        }

        result = latch.value
    } catch (e: Exception) {
        LogUtils.errorWithThrowable("BF109", "await", e)
    }

    return result
}

/**
 * A detached fragment, or a host that is not a BaseActivity, passes a null activity on to
 * showLoadingWithDelay.
 */
fun Fragment.createLoadingForFragment(delay: Long = 300L): DelayLoading {
    val activity = if (isDetached) {
        null
    } else {
        val requireActivity = requireActivity()
        if (requireActivity is BaseActivity) requireActivity else null
    }

    return showLoadingWithDelay(activity, delay)
}

@JvmOverloads
fun showLoadingWithDelay(activity: BaseActivity?, delay: Long = 300L, toggleDialog: ((BaseActivity?, Boolean) -> Unit)? = null): DelayLoading {
    // without a custom toggle, the activity's loading dialog is shown and dismissed
    val delegate: (BaseActivity?, Boolean) -> Unit = toggleDialog ?: { target: BaseActivity?, show: Boolean ->
        if (show) {
            PopTipUtils.showActivityLoadingDialog(target)
        } else {
            PopTipUtils.dismissDialogForActivity(target)
        }
    }
    // The delegate is called with true to show and false to dismiss, and DelayLoading decides when
    // each call happens.
    return DelayLoading(delay, activity, delegate).start()
}
