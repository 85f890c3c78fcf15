/*
 * A dialog with a translucent theme that blurs its owning activity's window while it is shown.
 * show starts a BlurEffectHelper, and every dismiss listener is wrapped so the blur is stopped
 * first. Each setContentView variant applies WindowStyler to the dialog window after the content
 * is set.
 */
package com.im.common.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.zenlenix.utils.WindowStyler
import com.im.R
import com.im.common.util.BlurEffectHelper

abstract class EffectBlurDialog(
    context: Context,
    radius: Float,
    duration: Long
): Dialog(context, R.style.ThemeTranslucent) {

    var blurRadius: Float = radius
    var blurDuration: Long = duration
    /**
     * Blur happens only when the context is an Activity; otherwise blurHelper is null and the
     * start and stop calls are skipped.
     */
    private val rootActivity: Activity? = if (context is Activity) context else null
    /**
     * Being lazy, the helper takes blurRadius and blurDuration at first use, so changes made after
     * construction still apply; window!! expects the dialog window to exist by then.
     */
    private val blurHelper: BlurEffectHelper? by lazy {
        rootActivity?.let {
            BlurEffectHelper(
                it.window, window!!, blurRadius, blurDuration)
        }
    }

    init {
        // Installs the wrapping listener so the blur is stopped even without a caller listener.
        setOnDismissListener { }
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        // Each call wraps the new listener afresh, so a replacement or null listener still stops
        // the blur.
        super.setOnDismissListener {
            blurHelper?.stop()
            listener?.onDismiss(this)
        }
    }

    override fun show() {
        blurHelper?.start()
        super.show()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        WindowStyler.applyStyle(context, window)
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        WindowStyler.applyStyle(context, window)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        WindowStyler.applyStyle(context, window)
    }
}
