/*
 * A clickable setting row that shows the selected ringtone's title with a play icon on its left. A
 * tap on that icon, widened by the drawable padding, plays the ringtone through a
 * RingtonePlayHelper instead of passing the tap on as a normal click. The helper gets a lifecycle
 * owner that follows this view's attach state and visibility, and it is released on detach. The
 * icon can only be drawn or hit-tested after setSettingValueView has supplied a TextView.
 */
package com.im.setting.notification.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.im.R
import com.im.common.ktx.createLazyValue
import com.im.common.ktx.setVisibilityListener
import com.im.setting.appearance.widget.SettingClickable
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.ui.RingtonePlayHelper

class SettingRingtoneOption @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.SettingClickableDefaultStyle
) : SettingClickable(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Null until setSettingValueView gets a TextView; while null, all icon drawing and hit-testing
     * is skipped.
     */
    private var textView: TextView? = null
    /**
     * Reused on every touch event rather than allocated each time.
     */
    private val touchBounds = RectF()
    /**
     * Bounds are set once to a 24dp square because setCompoundDrawables draws with the drawable's
     * existing bounds.
     */
    private val playDrawable by lazy {
        AppCompatResources.getDrawable(context, R.drawable.svg_ringtone_play)?.also {
            val size = context.resources.getDimensionPixelSize(R.dimen.dp_24)
            it.setBounds(0, 0, size, size)
        }
    }

    /**
     * The owner is built from this view, so the helper sees lifecycle states driven by this view's
     * attach and visibility changes.
     */
    var ringtonePlayHelper: RingtonePlayHelper? by createLazyValue {
        RingtonePlayHelper(ViewLifecycleOwner(this))
    }
    var ringtone: AppRingtone? = null
        set(value) {
            // An equal value skips both the text and the icon update.
            if (field == value) return
            field = value

            // A null ringtone shows empty text.
            val text = value?.title ?: ""
            setSettingDisplayText(text)
            val textView = textView ?: return
            // NoneTone gets no icon, so there is nothing to tap for playback.
            val drawable = if(ringtone == AppRingtone.NoneTone) null else playDrawable
            // Skips a redundant setCompoundDrawables call when the same drawable is already shown.
            if (textView.compoundDrawables[0] == drawable) return
            textView.setCompoundDrawables(drawable, null, null, null)

        }

    override fun setSettingValueView(view: View?) {
        super.setSettingValueView(view)
        textView = view as? TextView
        textView?.gravity = Gravity.CENTER_VERTICAL
        // This 8dp gap also widens the icon's touch area in onTouchEvent.
        textView?.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.dp_8)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the helper once the view leaves the window.
        ringtonePlayHelper = null
    }

    // A tap on the play icon (with its padding) plays the ringtone instead of opening the option.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val textView = textView
        if ((textView == null) || (event == null)) {
            return super.onTouchEvent(event)
        }

        if (ringtone == AppRingtone.NoneTone) return super.onTouchEvent(event)

        // No icon on the left means the tap is handled as an ordinary click.
        val compoundDrawable = textView.compoundDrawables[0] ?: return super.onTouchEvent(event)
        // Spans the icon's width from the TextView's x across the full row height. For example,
        // x=48, width 72 and padding 24 give a left of 24 and a right of 144 after the inset
        // below, because a negative inset grows both sides.
        touchBounds.set(
            textView.x,
            0f,
            textView.x + compoundDrawable.bounds.width(),
            measuredHeight.toFloat()
        )
        touchBounds.inset(-textView.compoundDrawablePadding.toFloat(), 0F)
        val insideIcon = touchBounds.contains(event.x, event.y)
        return when (event.action) {
            // Consuming DOWN inside the icon keeps the rest of the gesture coming here, so the UP
            // is seen.
            MotionEvent.ACTION_DOWN -> {
               if (insideIcon) true else super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP -> {
             // UP inside the icon plays the ringtone and is consumed, so no click fires; this is
             // checked separately from where the DOWN landed.
             if (insideIcon){
                    ringtone?.let {
                        ringtonePlayHelper?.play(it)
                    }
                    true
                } else super.onTouchEvent(event)
            }
            else -> {
                super.onTouchEvent(event)
            }
        }
    }

    // Lifecycle driven by the view's attach state and visibility.
    private class ViewLifecycleOwner(view: View) : LifecycleOwner {
        /**
         * The registry starts at INITIALIZED until one of the branches below moves it.
         */
        private val registry = LifecycleRegistry(this)

        init {
            // When already attached, the owner is CREATED at once; otherwise a one-shot listener
            // waits for the attach.
            if (ViewCompat.isAttachedToWindow(view)) {
                registry.currentState = Lifecycle.State.CREATED
            } else {
                view.addOnAttachStateChangeListener(OnAttachLifecycleListener(view, this))
            }

            if (!ViewCompat.isAttachedToWindow(view)) {
                registry.currentState = Lifecycle.State.DESTROYED
            } else {
                // While attached, a one-shot listener moves the owner to DESTROYED on the next
                // detach.
                view.addOnAttachStateChangeListener(OnDetachLifecycleListener(view, this))
            }

            view.setVisibilityListener {
                // VISIBLE moves to RESUMED; any other visibility sends ON_PAUSE when RESUMED, which
                // lowers the state to STARTED.
                if (view.visibility == View.VISIBLE) {
                    registry.currentState = Lifecycle.State.RESUMED
                } else if (registry.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
            }
        }

        /**
         * Exposes the registry so observers see the states set above.
         */
        override val lifecycle: Lifecycle
            get() = registry

        class OnAttachLifecycleListener(
            private val view: View,
            private val owner: ViewLifecycleOwner
        ) : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removing itself makes the listener fire only once.
                view.removeOnAttachStateChangeListener(this)
                owner.registry.currentState = Lifecycle.State.CREATED
            }

            override fun onViewDetachedFromWindow(v: View) {

            }
        }

        class OnDetachLifecycleListener(
            private val view: View,
            private val owner: ViewLifecycleOwner
        ) : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            override fun onViewDetachedFromWindow(v: View) {
                // Removing itself makes the listener fire only once.
                view.removeOnAttachStateChangeListener(this)
                owner.registry.currentState = Lifecycle.State.DESTROYED
            }
        }
    }
}
