/*
 * Shows a long-duration Snackbar whose content is a custom layout with an icon, a description and
 * an optional confirm button. The setters store values and return the builder for chaining. show
 * reads all of them when it runs, so every setter must be called before it. A confirm tap runs the
 * sure listener at most once per 500 ms and dismisses the bar. A dismiss listener, if set, runs on
 * any dismissal.
 */
package com.im.clouddrive.dialog

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import value.ValueProvider
import com.google.android.material.snackbar.Snackbar
import com.im.R
import com.lorrotor.utilities.BaseAndroidUtilities

class SnackbarBuilder(val context: Context, val rootView: ViewGroup) {

    private var description: String? = null
    /**
     * Stays -1 until setIcon is called, and show passes it to setImageResource unchanged.
     */
    private var icon: Int = -1
    private var sureListener: ValueProvider<Unit>? = null
    private var dismissListener: ValueProvider<Unit>? = null

    fun setDescription(describe: String): SnackbarBuilder {
        description = describe
        return this
    }

    fun setDismissListener(dismissListener: ValueProvider<Unit>): SnackbarBuilder {
        this@SnackbarBuilder.dismissListener = dismissListener
        return this
    }

    fun setIcon(icon: Int): SnackbarBuilder {
        this@SnackbarBuilder.icon = icon
        return this
    }

    fun setSureListener(sureClick: ValueProvider<Unit>): SnackbarBuilder {
        sureListener = sureClick
        return this
    }

    fun show() {
        val snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG)
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        // Zero padding and a transparent background let the custom layout fill the whole bar.
        snackbarLayout.setPadding(0, 0, 0, 0)
        snackbarLayout.setBackgroundColor(Color.TRANSPARENT)
        // Inflated against rootView to get its layout params, without attaching it there.
        val customView = LayoutInflater.from(context).inflate(
            R.layout.drive_snackbar_layout, rootView, false
        )
        // Raises the bar above the navigation bar; skipped when the params carry no margins.
        if (customView.layoutParams is MarginLayoutParams) {
            (customView.layoutParams as MarginLayoutParams).bottomMargin += BaseAndroidUtilities.getNavigationBarHeight(context)
        }
        snackbarLayout.addView(customView)

        val iconView: ImageView = customView.findViewById(butterknife.R.id.icon)
        iconView.setImageResource(icon)

        val describe: TextView = customView.findViewById(com.dorlalor.im.R.id.describe)
        describe.text = description

        // The confirm button becomes visible only when a sure listener was set.
        if (sureListener != null) {
            val sure = customView.findViewById<View>(R.id.sure)
            sure.visibility = View.VISIBLE
            sure.setOnClickListener(ThrottledClickListener(this@SnackbarBuilder, snackbar))
        }
        dismissListener?.let {
            snackbar.addCallback(DismissCallback(it))
        }
        snackbar.show()
    }

    class DismissCallback(private val listener: ValueProvider<Unit>) : Snackbar.Callback() {
        /**
         * Fires for every dismissal cause, including the timeout and the dismiss after a confirm
         * tap.
         */
        override fun onDismissed(snackbar: Snackbar?, event: Int) {
            listener.invoke()
            super.onDismissed(snackbar, event)
        }
    }

    class ThrottledClickListener(private val builder: SnackbarBuilder, private val snackbar: Snackbar) :
        View.OnClickListener {
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // The first tap always passes because lastClickTime starts at 0. After an accepted tap
            // at 1000 ms, a tap at 1400 is ignored and one at 1501 runs.
            if (currentTime - lastClickTime > 500) {
                lastClickTime = System.currentTimeMillis()
                builder.sureListener?.invoke()
                snackbar.dismiss()
            }
        }
    }
}
