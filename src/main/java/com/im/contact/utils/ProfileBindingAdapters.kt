/*
 * Profile binding adapters for bio text, visibility and avatars. The bio text is set only after a
 * layout pass, so the intro view knows its content width. The avatar adapter loads through the
 * buddy path for a HeadImageView and builds a name-based drawable for any other ImageView. A
 * positive size also makes the view square.
 */
package com.im.contact.utils

import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.annotation.Px
import androidx.databinding.BindingAdapter
import com.im.R
import com.im.common.view.IntroTextView
import com.im.common.widget.imageview.AvatarDrawable
import com.im.common.widget.imageview.HeadImageView
import kotlin.math.absoluteValue

object ProfileBindingAdapters {

    @JvmStatic
    @BindingAdapter("bindBio")
    fun bindBio(view: IntroTextView?, text: String?) {
        // The text is set only after the next layout, which is requested here, so the width is known. The listener removes
        // itself after one run. A zero width skips setLayoutWidth but still sets the text.
        if (view != null && view.viewTreeObserver.isAlive) {
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.width != 0) {
                        // The content width excludes left and right padding; for example, width
                        // 300 with 16 padding on each side gives 268.
                        view.setLayoutWidth(view.width - view.paddingLeft - view.paddingRight)
                    }
                    view.text = text ?: ""
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            view.requestLayout()
        }
    }

    @JvmStatic
    @BindingAdapter("goneIfTrue")
    fun bindGoneIfTrue(view: View?, gone: Boolean) {
        // A null view is ignored.
        view?.visibility = if (gone) View.GONE else View.VISIBLE
    }

    @JvmStatic
    @BindingAdapter(value = [
        "avatarRefTid",
        "avatarRefName",
        "avatarSize",
    ], requireAll = false)
    /**
     * For a HeadImageView, the tid is narrowed to Int and a null name becomes "". For any other
     * ImageView, an empty name returns at once, which also skips the resize below.
     */
    fun bindAvatarRef(
        imageView: ImageView,
        avatarRefTid: Long,
        avatarRefName: String?,
        @Px avatarSize: Int?,
    ) {
        if (imageView is HeadImageView) {
            imageView.loadBuddyAvatar(
                avatarRefTid.toInt(),
                avatarRefName ?: "",
                false
            )
        } else {
            if (TextUtils.isEmpty(avatarRefName)) {
                return
            }
            // The absolute hash of the name is passed as the id, so the same name always gives the
            // same value. The text size comes from sp_14.
            val drawable = AvatarDrawable(
                avatarRefName,
                avatarRefName.hashCode().absoluteValue.toLong(),
                false,
                imageView.resources.getDimensionPixelSize(R.dimen.sp_14)
            )

            // The size is the avatarSize when positive. Otherwise it is the smaller side of an
            // already measured view (120x80 gives 80), and otherwise dp_48.
            val size: Int = if ((avatarSize ?: 0) > 0) {
                avatarSize!!
            } else if (imageView.width != 0 && imageView.height != 0) {
                minOf(imageView.width, imageView.height)
            } else {
                imageView.resources.getDimensionPixelSize(R.dimen.dp_48)
            }
            drawable.setBounds(0, 0, size, size)
            imageView.setImageDrawable(drawable)
        }

        // A positive avatarSize also resizes the view to a square. The view must already have
        // layout params, or a NullPointerException is thrown.
        if (avatarSize != null && avatarSize > 0) {
            val lp = imageView.layoutParams ?: throw NullPointerException()
            lp.width = avatarSize
            lp.height = avatarSize
            imageView.layoutParams = lp
        }
    }
}
