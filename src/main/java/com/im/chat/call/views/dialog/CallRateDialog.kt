/*
 * Shows a centred call-rating dialog with a star bar, a scrollable panel of checkboxes and a
 * comment field, and reports the result to an OnRateListener. onCreate sizes the window and calls
 * setupListeners, which wires the rating bar, two submit buttons and a global layout listener that
 * is removed again on dismiss. The layout listener estimates the soft keyboard height and swaps
 * which submit button is visible, so the button in use depends on whether the keyboard is up.
 * Submitting packs the checkboxes into digit-coded integers, calls the listener and dismisses the
 * dialog.
 */
package com.im.chat.call.views.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.zenlenix.BaseDialog
import com.im.R
import com.im.common.util.ChatViewUtilities
import com.im.common.view.CustomRatingBar
import com.im.common.view.EmojiAppCompatEditText
import com.im.common.view.tintview.TintCheckBox
import com.im.common.view.tintview.TintTextView

class CallRateDialog(
    context: Context
) : BaseDialog(
    context, R.style.Dialog
) {

    /**
     * Set by setOnRateListener and null until then.
     */
    private var rateListener: OnRateListener? = null
    /**
     * Last keyboard height seen, 0 when there is none; onLayoutChanged compares against it to skip
     * layouts where the height did not change.
     */
    private var keyboardHeight = 0
    private val screenHeight by lazy {
        ChatViewUtilities.getDisplayHeight(context)
    }
    private val layoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { onLayoutChanged() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_call_rate)
        window?.run {
            setGravity(Gravity.CENTER)
            // Width is 90% of the display width; height wraps the content.
            setLayout(
                (ChatViewUtilities.getDisplayWidth(this@CallRateDialog.context) * 0.9).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // Resize mode makes the window shrink when the keyboard opens, which onLayoutChanged
            // detects through the visible display frame.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        setupListeners()
    }

    private fun setupListeners() {
        requireViewById<CustomRatingBar>(R.id.ratingBar)
            .setOnRatingChangeListener(object : CustomRatingBar.OnRatingChangeListener {
                override fun onRatingChanged(rating: Int) {
                    updateSubmitState()
                    // The checkbox panel is shown only for ratings under five stars, matching
                    // submitRating, which reads the boxes only in that case.
                    if (rating < 5) {
                        if (requireViewById<NestedScrollView>(R.id.layoutContent)
                                .visibility != View.VISIBLE
                        ) {
                            requireViewById<NestedScrollView>(R.id.layoutContent)
                                .visibility = View.VISIBLE
                        }
                    } else {
                        requireViewById<NestedScrollView>(R.id.layoutContent).visibility = View.GONE
                    }
                }
            }
            )
        // Each button keeps its own last-click time in its closure, so presses within 500 ms of
        // the last accepted press on the same button are ignored; the two buttons do not share
        // this window.
        var submitClickTime = 0L
        requireViewById<TintTextView>(R.id.submit).setOnClickListener {
            if (System.currentTimeMillis() - submitClickTime > 500) {
                submitClickTime = System.currentTimeMillis()
                submitRating()
            }
        }
        var submitOneClickTime = 0L
        requireViewById<TintTextView>(R.id.submitOne).setOnClickListener {
            if (System.currentTimeMillis() - submitOneClickTime > 500) {
                submitOneClickTime = System.currentTimeMillis()
                submitRating()
            }
        }
        // Registered here and removed in onDismissed; because layoutListener is a single field,
        // the same instance is the one removed.
        requireViewById<LinearLayout>(R.id.contentContainer).viewTreeObserver
            .addOnGlobalLayoutListener(
                layoutListener
            )
        setOnDismissListener { di -> onDismissed(di) }
        // Applies the enabled or dimmed state for the bar's current star count before any rating
        // change arrives.
        updateSubmitState()
    }

    private fun onDismissed(di: DialogInterface) {
        requireViewById<LinearLayout>(R.id.contentContainer).viewTreeObserver
            .removeOnGlobalLayoutListener(layoutListener)
    }

    private fun onLayoutChanged() {
        if (isShowing && window != null) {
            val rect = Rect()
            this.window!!.decorView.getWindowVisibleDisplayFrame(rect)
            // Keyboard height is the display height from ChatViewUtilities minus the bottom of the
            // visible frame. For example, 2000 with a frame bottom of 1300 gives 700, while gaps
            // under 100 count as no keyboard.
            val keyHeight = this@CallRateDialog.screenHeight - rect.bottom
            val keyboardHeight = if (keyHeight < 100) 0 else keyHeight
            // Acts only when the height changes, so repeated layouts do not re-toggle buttons or
            // re-scroll. With no keyboard submit is shown; otherwise submitOne is shown.
            if (keyboardHeight != this.keyboardHeight) {
                this.keyboardHeight = keyboardHeight
                if (keyboardHeight < 100) {
                    requireViewById<TintTextView>(R.id.submitOne).visibility = View.GONE
                    requireViewById<TintTextView>(R.id.submit).visibility = View.VISIBLE
                } else {
                    requireViewById<TintTextView>(R.id.submit).visibility = View.GONE
                    requireViewById<TintTextView>(R.id.submitOne).visibility = View.VISIBLE
                }
                // Posted so the scroll runs after the pending layout pass, once the content's new
                // size is known.
                requireViewById<NestedScrollView>(R.id.layoutContent).post { this@CallRateDialog.scrollToBottom() }
            }
        }
    }

    private fun scrollToBottom() {
        requireViewById<NestedScrollView>(R.id.layoutContent).fullScroll(View.FOCUS_DOWN)
    }

    private fun submitRating() {
        var connectingScore = 0
        var audioScore = 0
        var videoScore = 0
        // At five stars all three scores stay 0, because the panel was hidden.
        if (requireViewById<CustomRatingBar>(R.id.ratingBar).starCount < 5) {
            // Each checked box becomes a digit 1 or 0, highest numbered box first
            connectingScore = ("" +
                    toInt(
                        requireViewById<TintCheckBox>(R.id.connecting3).isChecked
                    ) +
                    toInt(requireViewById<TintCheckBox>(R.id.connecting2).isChecked) + toInt(
                requireViewById<TintCheckBox>(
                    R.id.connecting1
                ).isChecked
            )).toInt()
            // Leading zeros vanish on parsing: only audio1 checked gives "00001", which is 1;
            // audio5 and audio3 give "10100", which is 10100; no boxes checked gives 0.
            audioScore =
                ("" + toInt(requireViewById<TintCheckBox>(R.id.audio5).isChecked) + toInt(
                    requireViewById<TintCheckBox>(
                        R.id.audio4
                    ).isChecked
                ) + toInt(requireViewById<TintCheckBox>(R.id.audio3).isChecked) +
                        toInt(requireViewById<TintCheckBox>(R.id.audio2).isChecked) + toInt(
                    requireViewById<TintCheckBox>(
                        R.id.audio1
                    ).isChecked
                )).toInt()
            videoScore =
                ("" + toInt(requireViewById<TintCheckBox>(R.id.video5).isChecked) + toInt(
                    requireViewById<TintCheckBox>(
                        R.id.video4
                    ).isChecked
                ) + toInt(requireViewById<TintCheckBox>(R.id.video3).isChecked) +
                        toInt(requireViewById<TintCheckBox>(R.id.video2).isChecked) + toInt(
                    requireViewById<TintCheckBox>(
                        R.id.video1
                    ).isChecked
                )).toInt()
        }
        // If no listener is set, nothing is reported, but the dialog still dismisses.
        this.rateListener?.onRate(
            requireViewById<CustomRatingBar>(R.id.ratingBar).starCount, connectingScore,
            audioScore, videoScore,
            requireViewById<EmojiAppCompatEditText>(R.id.inputDetail).text.toString()
        )
        dismiss()
    }

    /**
     * Both buttons are enabled at full opacity once at least one star is set, and are disabled and
     * dimmed to 0.6 otherwise.
     */
    private fun updateSubmitState() {
        if (requireViewById<CustomRatingBar>(R.id.ratingBar).starCount > 0) {
            requireViewById<TintTextView>(R.id.submit).alpha = 1.0f
            requireViewById<TintTextView>(R.id.submit).isEnabled = true
            requireViewById<TintTextView>(R.id.submitOne).alpha = 1.0f
            requireViewById<TintTextView>(R.id.submitOne).isEnabled = true
            requireViewById<TintTextView>(R.id.submit).isClickable = true
        } else {
            requireViewById<TintTextView>(R.id.submit).alpha = 0.6f
            requireViewById<TintTextView>(R.id.submit).isEnabled = false
            requireViewById<TintTextView>(R.id.submitOne).alpha = 0.6f
            requireViewById<TintTextView>(R.id.submitOne).isEnabled = false
            requireViewById<TintTextView>(R.id.submit).isClickable = true
        }
    }

    private fun toInt(checked: Boolean): Int {
        return if (checked) 1 else 0
    }

    fun setOnRateListener(listener: OnRateListener) {
        this.rateListener = listener
    }

    /**
     * onRate receives the star count first, then the three digit-coded checkbox scores (all 0 at
     * five stars), then the comment text.
     */
    interface OnRateListener {
        fun onRate(
            callStart: Int,
            connectingScore: Int,
            audioScore: Int,
            videoScore: Int,
            commentText: String
        )
    }
}
