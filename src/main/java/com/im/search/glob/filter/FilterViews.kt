/*
 * Builds small views for a search filter row: either a one-item list holding a centered prompt
 * TextView, or up to three avatar views sized and spaced to sit in a row. The public entry points
 * are JvmStatic wrappers that only delegate to the private builders. The avatar builder leaves
 * image loading to a caller-supplied bind callback, called once for each shown item with its
 * HeadImageView. The returned views carry layout params but have no parent, so the caller adds
 * them to a container.
 */
package com.im.search.glob.filter

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.common.ktx.ViewUtils
import com.im.common.widget.imageview.HeadImageView
import com.im.setting.appearance.AppearanceHelper

object FilterViews {

    /**
     * JvmStatic lets Java callers reach both functions as static methods on FilterViews instead of
     * going through the object instance.
     */
    @JvmStatic
    fun createPromptList(context: Context, text: String): ArrayList<View> {
        return createPromptViews(context, text)
    }

    @JvmStatic
    fun <T> createAvatarViews(
        list: List<T>,
        context: Context,
        bind: (T, HeadImageView) -> Unit,
    ): List<View> {
        return createAvatarViewsWithMore(list, context, bind)
    }

    /**
     * Always returns a new one-element list. The text size is given in pixels from a dimension
     * lookup, so the value is used as-is and not scaled again as sp.
     */
    private fun createPromptViews(context: Context, content: String): ArrayList<View> {
        val textView = TextView(context)
        ViewUtils.setTextColorRes(textView, R.color.prompt_text)
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            AppearanceHelper.getDimensionPx(R.dimen.sp_14).toFloat()
        )
        textView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        textView.setGravity(Gravity.CENTER)
        textView.setText(content)

        val views = kotlin.collections.ArrayList<View>()
        views.add(textView)
        return views
    }

    // Shows at most three avatars; the third one gets a "more" overlay unless it is the last item.
    private fun <T> createAvatarViewsWithMore(
        list: List<T>,
        context: Context,
        bind: (T, HeadImageView) -> Unit,
    ): List<View> {
        val views = ArrayList<View>()
        // Indexes 3 and above are dropped, so the result holds at most three views; an empty list
        // gives an empty result.
        for ((index, item) in list.withIndex()) {
            if (index > 2) {
                break
            }
            when {
                // With three items, all three are plain avatars because index 2 is the last item.
                // With five items, indexes 0 and 1 are plain, item 2 is drawn under the overlay,
                // and items 3 and 4 are not shown.
                index < 2 || index == list.size - 1 -> {
                    val avatarView = HeadImageView(context).apply {
                        val avatarSize = ApplicationUtil.getDimensionInt(R.dimen.dp_20)
                        // Each avatar is a dp_20 square, and the dp_4 left margin spaces it from
                        // the view before it.
                        layoutParams = ViewGroup.MarginLayoutParams(avatarSize, avatarSize).apply {
                            leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_4)
                        }
                        bind(item, this)
                    }
                    views.add(avatarView)
                }

                else -> {
                    // The wrapper takes the avatar's size and margin so the overlaid item lines up
                    // with the plain ones, and both of its children fill it.
                    val wrapper = FrameLayout(context).apply {
                        val avatarSize = ApplicationUtil.getDimensionInt(R.dimen.dp_20)
                        layoutParams =
                            ViewGroup.MarginLayoutParams(avatarSize, avatarSize).apply {
                                leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_4)
                            }
                    }

                    val avatarView = HeadImageView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        bind(item, this)
                    }
                    wrapper.addView(avatarView)

                    val moreView = ImageView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setImageResource(R.drawable.search_filter_more)
                    }
                    // The overlay is added after the avatar, so the more drawable paints on top of
                    // it.
                    wrapper.addView(moreView)

                    views.add(wrapper)
                }
            }
        }

        return views
    }
}
