/*
 * Shows a popup of actions for one recent GIF entry: several send variants, a history action and
 * cancel, drawn over a blurred capture of the delegate's preview view. onCreate wires each row to
 * a GifSendDelegate call or a RecentEmojiStickerManager update, and each such row dismisses the
 * dialog afterwards. The delegate's receipt and schedule flags decide which optional rows appear.
 * Once the root has been laid out, adjustPreviewMargin positions the preview image and then
 * downloads the GIF, loading it only if the dialog is still showing.
 */
package com.im.chat.emot.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.zenlenix.database.RowGifHistory
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.sticker.RecentEmojiStickerManager
import com.im.chat.emot.widget.emoji.EmojiPanelView
import com.bumptech.glide.Glide
import com.im.common.util.ChatViewUtilities
import com.im.common.util.ScreenUtils
import com.im.common.view.tintview.TintTextView
import com.im.main.CurrentUser
import com.lorrotor.components.BlurBackupDrawable
import com.lorrotor.utilities.BaseAndroidUtilities

import java.util.Collections

class GifSendDialog(context: Context, private val gifHistory: RowGifHistory, private val delegate: GifSendDelegate)
    : Dialog(context, R.style.show_sticker_dialog) {

    /**
     * Host callbacks; onSend receives the same RowGifHistory given to the dialog, and the rows
     * here set at most one of its three flags to true.
     */
    interface GifSendDelegate {
        fun onSend(gif: RowGifHistory, withoutSound: Boolean, withReceipt: Boolean, withSchedule: Boolean)

        fun getPreviewView() : View?

        fun isScheduleEnabled(): Boolean
        fun isReceiptEnabled(): Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_gif, null))


        // The blurred backdrop is set only when both a preview view and a bitmap capture of it
        // exist; otherwise the root keeps its layout background.
        delegate.getPreviewView()?.let { view ->
            ScreenUtils.captureScaledViewBitmap(view)?.let {
                findViewById<ConstraintLayout>(R.id.root).background = BlurBackupDrawable(it)
            }
        }

        findViewById<LinearLayout>(R.id.layout_send).background = GradientDrawable().apply {
            setColor(context.resources.getColor(R.color.white))
            cornerRadius = BaseAndroidUtilities.dp(12f).toFloat()
        }

        // A tap on the root outside the rows dismisses without sending.
        findViewById<ConstraintLayout>(R.id.root).setOnClickListener { dismiss() }
        findViewById<TintTextView>(R.id.tv_send).setOnClickListener {
            delegate.onSend(gifHistory, false, false, false)
            dismiss()
        }
        findViewById<TintTextView>(R.id.tv_send_without_sound).setOnClickListener {
            delegate.onSend(gifHistory, true, false, false)
            dismiss()
        }
        // Optional rows get a listener only when enabled; when disabled, the row and its divider
        // go GONE together so no stray separator remains.
        if (delegate.isReceiptEnabled()){
            findViewById<TintTextView>(R.id.tv_send_receipt).setOnClickListener {
                delegate.onSend(gifHistory, false, true, false)
                dismiss()
            }
            findViewById<TintTextView>(R.id.tv_send_receipt).visibility = View.VISIBLE
            findViewById<View>(R.id.divider_send_receipt).visibility = View.VISIBLE
        }else{
            findViewById<TintTextView>(R.id.tv_send_receipt).visibility = View.GONE
            findViewById<View>(R.id.divider_send_receipt).visibility = View.GONE
        }
        if (delegate.isScheduleEnabled()){
            findViewById<TintTextView>(R.id.tv_send_schedule).setOnClickListener {
                delegate.onSend(gifHistory, false, false, true)
                dismiss()
            }
            findViewById<TintTextView>(R.id.tv_send_schedule).visibility = View.VISIBLE
            findViewById<View>(R.id.divider_send_schedule).visibility = View.VISIBLE
        }else{
            findViewById<TintTextView>(R.id.tv_send_schedule).visibility = View.GONE
            findViewById<View>(R.id.divider_send_schedule).visibility = View.GONE
        }
        // Passes this single entry to the manager's addGifHistories with false as the second
        // argument, then closes.
        findViewById<TextView>(R.id.tv_remove).setOnClickListener {
            RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).addGifHistories(Collections.singletonList(gifHistory), false)
            dismiss()
        }
        findViewById<TintTextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // Posted so that layout_send.top and the measured heights read by adjustPreviewMargin come
        // from a completed layout pass.
        findViewById<ConstraintLayout>(R.id.root).post { adjustPreviewMargin() }
    }

    /**
     * Sets the preview's bottom margin to getDp36() plus screen width minus the send panel's top,
     * capped at 65% of the root height minus the image height. Example: if getDp36() returned 108,
     * with screen width 1080 and panel top 900, the first term is 288; with root 2400 and image
     * 600 the cap is 960, so the margin is 288.
     */
    private fun adjustPreviewMargin() {
        var layoutParams = findViewById<AppCompatImageView>(R.id.iv).layoutParams as ViewGroup.MarginLayoutParams

        val maxHeight = (BaseLayout.getDp36() + ChatViewUtilities.getScreenWidth() - findViewById<LinearLayout>(R.id.layout_send).top)
            .toFloat()
            .coerceAtMost(findViewById<ConstraintLayout>(R.id.root).measuredHeight * .65f - findViewById<AppCompatImageView>(R.id.iv).measuredHeight)

        layoutParams.bottomMargin = maxHeight.toInt()
        findViewById<AppCompatImageView>(R.id.iv).requestLayout()
        // The download callback can arrive late, so the path is loaded only while isShowing holds
        // and isValidContext returns false for this context.
        RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).downloadGif(gifHistory) { path ->
            if (isShowing && EmojiPanelView.isValidContext(context).not()) {
                Glide.with(findViewById<AppCompatImageView>(R.id.iv)).load(path).dontAnimate().into(findViewById<AppCompatImageView>(R.id.iv))
            }
        }
    }
}
