/*
 * Shows a bottom sheet with one sticker preview and a single action that adds the sticker to, or
 * removes it from, the current user's favorites. The init block inflates the layout and gives it a
 * white background. It binds the views and checks UserStickerManager once to choose the action's
 * text and click handler. Either handler writes the change through UserStickerManager for the
 * current user and then dismisses. onStart stretches the window to full width and pins it to the
 * bottom.
 */
package com.im.chat.emot.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import butterknife.ButterKnife
import com.zenlenix.BaseDialog
import com.im.R
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.main.CurrentUser

class FavoriteStickerDialog(context: Context, private val sticker: StickerInfo) :
    BaseDialog(context, R.style.Dialog) {

    init {
        val favView = LayoutInflater.from(context).inflate(R.layout.dialog_fav_sticker, null)
        val drawable = GradientDrawable().apply {
            setColor(this@FavoriteStickerDialog.context.resources.getColor(R.color.white))
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // the four dp12 values round only the top corners and the bottom edge stays square.
            cornerRadii = floatArrayOf(
                BaseLayout.getDp12().toFloat(),
                BaseLayout.getDp12().toFloat(),
                BaseLayout.getDp12().toFloat(),
                BaseLayout.getDp12().toFloat(),
                0F,
                0F,
                0F,
                0F,
            )
        }
        favView.background = drawable
        setContentView(favView, ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT))
        ButterKnife.bind(this, favView)

        findViewById<StickerCustomEmojiView>(R.id.view_sticker)!!.apply {
            setSticker(this@FavoriteStickerDialog.sticker)
        }

        val userId = CurrentUser.getUserId()
        // The favorite state is read only here, when the dialog is built; when the sticker is not
        // a favorite, the layout's remove label is swapped for the add text and tinted with the
        // conversation color for the user id.
        if (!UserStickerManager.getInstance(userId).isFavSticker(sticker)) {
            findViewById<AppCompatTextView>(R.id.tv_remove)!!.setText(R.string.add_sticker_to_favorite)
            findViewById<AppCompatTextView>(R.id.tv_remove)!!.setTextColor(
                ChatThemeUtils.getConversationColor(userId.toInt())
            )
            findViewById<AppCompatTextView>(R.id.tv_remove)!!.setOnClickListener(::onAddFavoriteClick)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_remove)!!.setOnClickListener(::onRemoveFavoriteClick)
        }
        setCanceledOnTouchOutside(true)
    }

    private fun onAddFavoriteClick(view: View) {
        UserStickerManager.getInstance(CurrentUser.getUserId()).addFavSticker(sticker)
        dismiss()
    }

    private fun onRemoveFavoriteClick(view: View) {
        UserStickerManager.getInstance(CurrentUser.getUserId()).removeFavSticker(sticker)
        dismiss()
    }

    /**
     * Runs on each start; when the window has attributes, they become full width, content height,
     * bottom gravity and the bottom dialog animation, and are written back so they take effect.
     */
    override fun onStart() {
        super.onStart()
        val window = this.window
        val params = window?.attributes
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            params.windowAnimations = R.style.BottomDialogAnimation
            this.window?.attributes = params
        }
    }
}
