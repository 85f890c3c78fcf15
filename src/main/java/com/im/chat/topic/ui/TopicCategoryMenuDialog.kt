/*
 * Shows a full-screen translucent popup for one topic category, anchored at the screen position of
 * a target view. It has a header that repeats the category name and arrow, and a white card of
 * fold/unfold, edit and delete actions that report to a MenuListener. The anchor position is
 * captured at construction, and onCreate then reads the real display size, sizes the window to it
 * and calls buildContent. buildContent measures the popup and lifts it if it would run past the
 * bottom of the screen, with a spring slide-in when the lift is large. show and dismiss start and
 * stop an optional blur helper around the base dialog calls, and touches the menu rows don't
 * consume close the dialog.
 */
package com.im.chat.topic.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.zenlenix.BaseDialog
import com.zenlenix.utils.ScreenUtil
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.util.BlurEffectHelper
import com.im.common.util.ChatViewUtilities
import com.im.common.util.DeviceUtils
import com.im.common.view.EmojiAppCompatTextView
import com.lorrotor.utilities.ImageUtilities
import topic.TopicItem

class TopicCategoryMenuDialog(
    context: Context,
    val topicData: TopicItem,
    targetView: View,
    bgView: View,
    val listener: MenuListener
) : BaseDialog(context, R.style.ThemeTranslucent) {
    /**
     * Lift size in pixels at or above which buildContent animates the popup in instead of only
     * moving it; it is compared against the overflow offset.
     */
    private val dismissThreshold = context.resources.getDimension(R.dimen.dp_10)

    /**
     * Screen x and y of targetView, filled once in init, so later moves of targetView don't change
     * where the popup appears.
     */
    private val location = IntArray(2)
    /**
     * Null when the dialog is built from a non-Activity context, which also leaves
     * blurEffectHelper null.
     */
    private val rootActivity: Activity? = if (context is Activity) context else null

    private var contentView: View? = null
    /**
     * Lazy, so window!! is read only on first access from show() or dismiss(), when the dialog
     * window exists; without an Activity it is null and the start and stop calls are skipped.
     */
    private val blurEffectHelper by lazy {
        rootActivity?.let {
            BlurEffectHelper(it.window, window!!, 50f, 200L, true)
        }
    }

    private val statusBarHeight = ScreenUtil.getStatusBarHeight(context)

    /**
     * Filled with the full display size in onCreate before buildContent measures against it, so
     * buildContent must not run earlier.
     */
    private val realMetrics = DisplayMetrics()

    init {
        targetView.getLocationOnScreen(location)
    }

    private fun dismissOnClick(view: View?) {
        dismiss()
    }

    /**
     * Bitmap drawable that, after drawing the bitmap, paints the paint's color as a rectangle over
     * its whole bounds, tinting the image.
     */
    private class BlurBackgroundDrawable(bitmap: Bitmap, resources: android.content.res.Resources) : BitmapDrawable(resources, bitmap) {
        private val paint = Paint().apply {
            isAntiAlias = true
            color = 0x4D000000
        }

        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            canvas.drawRect(bounds, paint)
        }
    }

    /**
     * Captures bgView as a bitmap through ChatViewUtilities, blurs it through ImageUtilities and
     * wraps the result in a BlurBackgroundDrawable.
     */
    private fun createBlurredBackground(context: Context, bgView: View): Drawable {
        val blurLevel = 6
        val bmp = ImageUtilities.blurWallpaper(
            ChatViewUtilities.captureScaledViewBitmap(bgView),
            blurLevel
        )

        val bitmapDrawable = BlurBackgroundDrawable(bmp, context.resources)
        // Bounds come from bgView's current width and height, so the drawable covers the view's
        // area whatever the blurred bitmap's own size is.
        bitmapDrawable.setBounds(0, 0, bgView.width, bgView.height)

        return bitmapDrawable
    }

    /**
     * Builds one action row: the text takes all spare width through weight 1, and the trailing
     * dp_18-sized icon is tinted with the text color, so delete's negative color applies to both;
     * the whole row receives clickListener.
     */
    private fun createMenuItem(@StringRes strId: Int, @ColorInt strColor: Int, @DrawableRes iconId: Int, clickListener: View.OnClickListener): View {
        val resources = context.resources

        val item = LinearLayout(context)
        item.orientation = LinearLayout.HORIZONTAL
        item.gravity = Gravity.CENTER_VERTICAL
        item.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        item.setPadding(
            resources.getDimensionPixelSize(R.dimen.dp_16),
            resources.getDimensionPixelSize(R.dimen.dp_12),
            resources.getDimensionPixelSize(R.dimen.dp_13),
            resources.getDimensionPixelSize(R.dimen.dp_12)
        )
        item.setOnClickListener(clickListener)
        item.setBackgroundColor(Color.TRANSPARENT)

        val txt = EmojiAppCompatTextView(context)
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dp_17).toFloat())
        txt.setTextColor(strColor)
        txt.setText(strId)
        txt.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        item.addView(txt, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
        })

        val icon = View(context)
        icon.setBackgroundResource(iconId)
        icon.backgroundTintList = ColorStateList.valueOf(strColor)
        // The fixed id lets createMenuItems find the icon again to rotate it; every row's icon
        // gets the same id, so each lookup must be scoped to one row.
        icon.id = com.dorlalor.im.R.id.iv
        item.addView(icon, ViewGroup.MarginLayoutParams(
            resources.getDimensionPixelSize(R.dimen.dp_18),
            resources.getDimensionPixelSize(R.dimen.dp_18)).apply {
            leftMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
        })
        return item
    }

    /**
     * Stacks the three rows in a white rounded card; the fold row's label and icon follow
     * topicData.isExpanded as it is when the card is built.
     */
    private fun createMenuItems(): View {
        val resources = context.resources
        val dm = resources.displayMetrics

        val menu = LinearLayout(context)
        menu.orientation = LinearLayout.VERTICAL
        menu.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
            rightMargin = resources.getDimensionPixelSize(R.dimen.dp_51)
        }

        menu.background = GradientDrawable().apply {
            setColor(resources.getColor(R.color.white))
            cornerRadius = resources.getDimensionPixelSize(R.dimen.dp_14).toFloat()
        }

        // Fold calls listener.onFold before dismissing, while edit and delete dismiss first and
        // then call their listener methods.
        val foldItem = createMenuItem(
            strId = if (topicData.isExpanded) R.string.topic_fold else R.string.topic_unfold,
            strColor = resources.getColor(R.color.title_font_main),
            iconId = R.drawable.topic_arrow_rectangle,
            clickListener = object : DebouncedClickListener<Any>() {
                override fun onSafeClick(v: View?) {
                    listener.onFold()
                    this@TopicCategoryMenuDialog.dismiss()
                }
            })
        val foldItemIcon = foldItem.findViewById<View>(com.dorlalor.im.R.id.iv)
        // An expanded topic shows the fold label with the icon turned 180 degrees; a collapsed one
        // shows unfold with the icon unrotated.
        if (topicData.isExpanded) {
            foldItemIcon.rotation = 180f
        }
        menu.addView(foldItem)

        val editItem = createMenuItem(
            strId = R.string.edit_category,
            strColor = resources.getColor(R.color.title_font_main),
            iconId = R.drawable.note_edit_icon,
            clickListener = object : DebouncedClickListener<Any>() {
                override fun onSafeClick(v: View?) {
                    this@TopicCategoryMenuDialog.dismiss()
                    listener.onEdit()
                }
            })
        menu.addView(editItem)

        val deleteItem = createMenuItem(
            strId = R.string.delete,
            strColor = resources.getColor(R.color.negative),
            iconId = R.drawable.input_delete,
            clickListener = object : DebouncedClickListener<Any>() {
                override fun onSafeClick(v: View?) {
                    this@TopicCategoryMenuDialog.dismiss()
                    listener.onDelete()
                }
            })
        menu.addView(deleteItem)

        return menu
    }

    /**
     * Builds the popup tree, a header plus the menu card in a transparent column, and places it at
     * the captured anchor. It then measures the tree against realMetrics, corrects its vertical
     * position and wraps it in a full-screen clickable container set as the dialog content.
     */
    private fun buildContent() {
        val resources = context.resources
        val dm = realMetrics

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setBackgroundColor(Color.TRANSPARENT)
        content.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // An anchor at x 0 or further left falls back to a dp_16 margin; otherwise the column
            // starts at the target's x, and topMargin puts its top at the target's y.
            leftMargin = if (location[0] <= 0) {
                resources.getDimensionPixelSize(R.dimen.dp_16)
            } else {
                location[0]
            }
            rightMargin = resources.getDimensionPixelSize(R.dimen.dp_16)
            topMargin = location[1]
        }

        val head = LinearLayout(context)
        head.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        head.orientation = LinearLayout.HORIZONTAL
        head.gravity = Gravity.CENTER_VERTICAL
        head.background = GradientDrawable().apply {
            setColor(resources.getColor(R.color.white))
            cornerRadius = resources.getDimensionPixelSize(R.dimen.dp_14).toFloat()
        }
        head.setPadding(
            resources.getDimensionPixelSize(R.dimen.dp_16),
            resources.getDimensionPixelSize(R.dimen.dp_10),
            resources.getDimensionPixelSize(R.dimen.dp_16),
            resources.getDimensionPixelSize(R.dimen.dp_10)
        )

        val icon = ImageView(context)
        val padding = resources.getDimensionPixelSize(R.dimen.dp_8)
        icon.setPadding(padding, padding, padding, padding)
        icon.setImageResource(R.drawable.topic_arrow_down)
        // The header arrow mirrors the list state: unrotated when expanded, turned -90 degrees
        // when collapsed.
        if (topicData.isExpanded) {
            icon.rotation = 0f
        } else {
            icon.rotation = -90f
        }
        head.addView(icon, MarginLayoutParams(
            resources.getDimensionPixelSize(R.dimen.dp_28),
            resources.getDimensionPixelSize(R.dimen.dp_28)).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.dp_2)
        })

        val name = EmojiAppCompatTextView(context)
        name.setTextColor(resources.getColor(R.color.prompt_text))
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_14).toFloat())
        // category must be non-null; a TopicItem without one throws here.
        name.text = topicData.category!!.name
        name.maxLines = 8
        name.ellipsize = TextUtils.TruncateAt.END
        head.addView(name)

        content.addView(head)
        content.addView(createMenuItems())

        this.contentView = content

        // Width is forced to the real display width and height is capped at the display height, so
        // measuredHeight is the height the column needs at that width, known before it has a
        // parent.
        content.measure(
            View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST)
        )
        // How far the menu would run past the bottom of the screen
        val offset = location[1] + content.measuredHeight - dm.heightPixels + statusBarHeight + ScreenUtil.getNavigationBarHeight(context)
        // Example: anchor y 1800, measured height 400, display height 2000, status bar 80 and
        // navigation bar 100 give 1800 + 400 - 2000 + 80 + 100 = 380, so the top margin drops to
        // 1420; zero or a negative value keeps the anchor position.
        if (offset > 0) {
            // Both branches apply the same margin lift; only a lift of at least dismissThreshold
            // adds the slide-in.
            if (offset >= dismissThreshold) {
                val layoutParams = content.layoutParams as MarginLayoutParams
                layoutParams.topMargin = layoutParams.topMargin - offset
                content.layoutParams = layoutParams

                // Setting translationY to one full measured height starts the column below its
                // final spot; after the first layout pass, a low-stiffness, low-bouncy spring
                // drives translationY back to 0.
                val translationHeight = content.measuredHeight.toFloat()
                val fullHeightOffset = content.translationY + translationHeight
                content.translationY = fullHeightOffset
                contentView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed at once, so the spring starts on the first layout pass only and
                        // not on every later relayout.
                        contentView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val message = SpringAnimation(content, DynamicAnimation.TRANSLATION_Y, 0f)
                        message.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY)
                        message.getSpring().setStiffness(SpringForce.STIFFNESS_LOW)
                        message.start()
                    }
                })
            } else {
                val layoutParams = content.layoutParams as MarginLayoutParams
                layoutParams.topMargin = layoutParams.topMargin - offset
                content.layoutParams = layoutParams
            }
        }

        // Full-screen clickable backdrop: touches the menu rows don't consume reach it and dismiss
        // the dialog.
        val container = FrameLayout(context)
        container.layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.isClickable = true
        container.setOnClickListener { this.dismissOnClick(view = it) }
        container.addView(content)
        setContentView(container)
    }

    /**
     * Stops the blur before the base dismiss, so every dismissal path, the menu actions included,
     * stops it.
     */
    override fun dismiss() {
        blurEffectHelper?.stop()
        super.dismiss()
    }

    /**
     * The window is laid out at the real display size, with system UI flags chosen by API level
     * and DeviceUtils.shouldShowNavigationBar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The real metrics include system bar areas and must be read before buildContent, which
        // measures and clamps against them.
        val dm = realMetrics
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(dm)
        window!!.setLayout(dm.widthPixels, dm.heightPixels)
        val content = window!!.decorView.findViewById<View>(android.R.id.content)
        // Clears top and bottom padding on the content frame, so the container's top starts at the
        // window's top and the anchor's screen y can serve as a top margin.
        content.setPadding(content.paddingLeft, 0, content.paddingRight, 0)
        buildContent()
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // On API 30 and up, the navigation bar is hidden through the insets controller; below
        // that, the same choice is made with SYSTEM_UI_FLAG_HIDE_NAVIGATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (!DeviceUtils.shouldShowNavigationBar()) {
                window!!.decorView.windowInsetsController?.hide(WindowInsets.Type.navigationBars())
            }
        } else if (DeviceUtils.shouldShowNavigationBar()) {
            window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        // With system bar backgrounds drawn by the window, the transparent status bar color lets
        // the popup show through.
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window!!.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Starts the blur before the base show; a null helper skips it.
     */
    override fun show() {
        blurEffectHelper?.start()
        super.show()
    }

    /**
     * Callbacks for the three menu rows; each is called from its row's click handler, which also
     * dismisses the dialog.
     */
    interface MenuListener {
        fun onFold()

        fun onEdit()

        fun onDelete()
    }
}
