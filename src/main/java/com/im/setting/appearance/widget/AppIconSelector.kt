/*
 * Builds a horizontal row of radio buttons, one per AppIcon, and reports the chosen icon together
 * with the current account id. populateIcons does all the building and can run again. It clears
 * the frame and filters the icon list by a feature flag. It places the RadioGroup straight in the
 * frame when there are exactly four icons, or inside a HorizontalScrollView otherwise. It then
 * sizes the buttons from the screen width and checks the icon in effect. While the view is
 * attached, an event subscription rebuilds the row, and companion data binding adapters set the
 * checked icon and wire the listener.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.RadioGroup
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingListener
import app.util.ScreenUtil
import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler
import com.im.R
import com.im.main.CurrentUser
import com.im.setting.appearance.AppIcon
import com.im.setting.appearance.AppearanceManager
import com.im.setting.laboratory.UserFeatures
import im.feature.Feature

class AppIconSelector constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    fun interface OnAppIconSelectedListener {
        fun onAppIconSelected(accountId: Long, appIcon: AppIcon)
    }

    /**
     * Replaced by a new group on every populateIcons call; the companion adapters reach it through
     * the selector, so they act on the latest group.
     */
    private lateinit var radioGroup: RadioGroup

    var onAppIconSelectedListener: OnAppIconSelectedListener? = null


    /**
     * Declared above the init block, so it is already set when populateIcons runs; the layout
     * editor gets 0 instead of querying CurrentUser.
     */
    private val accountId = if (isInEditMode) 0L else CurrentUser.getUserId()


    init {
        populateIcons()
    }


    private fun populateIcons() {
        // Clears the previous row so a rebuild triggered by the password event does not stack a
        // second one.
        removeAllViews()
        val appIcons = AppIcon.values().toMutableList()
        // Notes is offered only when the incognito password feature is enabled for some user; the
        // layout editor always shows every icon.
        if (!isInEditMode &&
            !UserFeatures.isEnabledForAnyUser(Feature.INCOGNITO_PASSWORD)
        ) {
            appIcons.remove(AppIcon.Notes)
        }
        radioGroup = RadioGroup(context)
        radioGroup.orientation = RadioGroup.HORIZONTAL
        radioGroup.setOnCheckedChangeListener(::onRadioChecked)

        val hPadding = resources.getDimensionPixelSize(R.dimen.dp_11)
        val vPadding = resources.getDimensionPixelSize(R.dimen.dp_12)
        // With more than four icons the end padding is dropped, so the scrolling row runs to the
        // frame's right edge.
        setPadding(
            hPadding,
            vPadding,
            if (appIcons.size > 4) 0 else hPadding,
            vPadding
        )
        if (appIcons.count() == 4) {
            addView(radioGroup, LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        } else {
            val scrollView = HorizontalScrollView(context)
            scrollView.isFillViewport = true
            scrollView.isHorizontalScrollBarEnabled = false
            scrollView.isVerticalScrollBarEnabled = false
            scrollView.overScrollMode = View.OVER_SCROLL_NEVER
            addView(scrollView, LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            scrollView.addView(radioGroup, ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        }
        val width = if (isInEditMode) {
            resources.displayMetrics.widthPixels.toFloat()
        } else {
            ScreenUtil.screenWidth.toFloat()
        }

        val buttonWidth = width * 0.192f
        // Gap between buttons: with more than four icons it is a fixed 4.27% of the width (46 px
        // at 1080). Otherwise the space left after four 207.36 px buttons and the side padding is
        // split into three gaps, e.g. (1080 - 829.44 - 66) / 3 = 61.5, truncated to 61 px.
        val padding: Float = if (appIcons.size > 4) {
            width * 0.042666666f
        } else {
            (width - 4 * buttonWidth - paddingStart - paddingEnd) / 3
        }
        val textSize = resources.getDimensionPixelSize(R.dimen.sp_12)

        val iconSize = (width * 0.16533333f).toInt()
        appIcons.forEachIndexed { index, item ->
            val button = AppearanceRadioButton(context, null)
            button.id = item.id
            button.setBackgroundColor(0)
            button.buttonDrawable = null
            button.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.dp_12)
            button.includeFontPadding = false
            button.gravity = Gravity.CENTER
            button.text = resources.getString(item.nameRes)
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            button.iconInset = 0
            button.setIconSize(iconSize, iconSize)
            // Only the disabled icon is supplied; createTintDrawable then wraps it in the state
            // drawable shown above the text.
            button.tintDisableIcon =
                ResourcesCompat.getDrawable(resources, item.drawableRes, context.theme)
            button.minWidth = resources.getDimensionPixelSize(R.dimen.dp_72)
            button.createTintDrawable()
            val layoutParams = RadioGroup.LayoutParams(buttonWidth.toInt(), WRAP_CONTENT)

            if (index != 0) {
                layoutParams.marginStart = padding.toInt()
            }
            radioGroup.addView(button, layoutParams)
        }

        if (isInEditMode) {
            //设置默认 选中项
            radioGroup.check(appIcons[0].id)
        } else {
            // A freshly built group has nothing checked, so the icon in effect is checked here; on
            // a rebuild with a listener already set, this also reports that icon through
            // onRadioChecked.
            if (radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId) == null) {
                AppearanceManager.effectiveAppIcon.let {
                    bindSelectedAppIcon(this, it)
                }
            }
        }
    }

    /**
     * Subscribes on each attach and unsubscribes on detach, so rebuilds happen only while the view
     * is in a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        eventSubscription =
            EventActionManager.Observer(accountId).addHandler(
                "FEATURE_PASSWORD_FUNCTION_STATE_UPDATED",
                PasswordStateListener(true, this)
            ).register()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isInEditMode) return
        eventSubscription?.unregister()
        eventSubscription = null
    }

    /**
     * Rebuilds the whole selector when the event data equals 12; other values and null events are
     * ignored.
     */
    private class PasswordStateListener(
        disallow: Boolean,
        val selector: AppIconSelector
    ) :
        EventHandler(disallow) {
        override fun handle(event: EventActionManager.Event?) {
            if (event?.data == 12) {
                selector.populateIcons()
            }
        }

    }

    private var eventSubscription: EventActionManager.Observer? = null

    companion object {
        /**
         * Checks the matching button. When the row scrolls and the last AppIcon is chosen, a
         * one-shot listener pages the row right after the next layout pass.
         */
        @BindingAdapter("selectedAppIcon")
        @JvmStatic
        fun bindSelectedAppIcon(selector: AppIconSelector, selectedAppIcon: AppIcon) {
            selector.radioGroup.check(selectedAppIcon.id)
            // More than four children means the group sits in a HorizontalScrollView; the as? cast
            // still skips scrolling if it does not.
            if (selector.radioGroup.childCount > 4 &&
                selectedAppIcon.ordinal == AppIcon.values().last().ordinal
            ) {
                val scrollView = selector.radioGroup.parent as? HorizontalScrollView
                if (scrollView?.viewTreeObserver?.isAlive == true) {
                    scrollView.viewTreeObserver.addOnGlobalLayoutListener(
                        ScrollOnLayoutListener(
                            scrollView,
                            scrollView
                        )
                    )
                }
            }
        }


        /**
         * Either attribute may be bound alone. With two-way binding the listener is wrapped, so
         * the user callback runs first and inverse.onChange follows. Without it, the plain
         * listener, possibly null, is installed.
         */
        @BindingAdapter(
            value = ["onAppIconSelected", "selectedAppIconAttrChanged"],
            requireAll = false
        )
        @JvmStatic
        fun bindListener(
            selector: AppIconSelector,
            listener: OnAppIconSelectedListener?,
            inverse: InverseBindingListener?
        ) {
            if (inverse != null) {
                selector.onAppIconSelectedListener = OnAppIconSelectedListener { accoundId, icon ->
                    notifySelected(listener, inverse, accoundId, icon)
                }
            } else {
                selector.onAppIconSelectedListener = listener
            }
        }


        private fun notifySelected(
            listener: OnAppIconSelectedListener?,
            inverse: InverseBindingListener,
            accountId: Long,
            appIcon: AppIcon
        ) {
            listener?.onAppIconSelected(accountId, appIcon)
            inverse.onChange()
        }
    }


    /**
     * Maps the checked id back to an AppIcon; an id matching no icon, such as -1 when the group is
     * cleared, is dropped without notifying.
     */
    private fun onRadioChecked(group: RadioGroup, checkedId: Int) {
        val appIcon = AppIcon.values().find { it.id == checkedId } ?: return
        onAppIconSelectedListener?.onAppIconSelected(accountId, appIcon)
    }

    /**
     * Pages right on the first global layout, then removes itself from view's observer, so later
     * layouts leave the scroll position alone.
     */
    class ScrollOnLayoutListener(
        private val view: View,
        private val scrollView: HorizontalScrollView
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            scrollView.pageScroll(View.FOCUS_RIGHT)
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
