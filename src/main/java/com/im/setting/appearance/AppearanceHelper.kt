/*
 * Scales TextView text sizes relative to the configuration font scale, using either an explicit
 * factor or the configuration scale clamped into a range. applyToHierarchy walks a view tree and
 * calls updateTextSize on every TextView it reaches. On each ViewGroup it stores a FontScaleConfig
 * tag and registers hierarchy and attach listeners, so children added later get the same scaling
 * until the group detaches. updateTextSize keeps the unscaled size in the rawTextSizePx tag, so
 * repeated calls scale from the original size instead of compounding. The object also resolves
 * message corner dimens and the UI mode, and strips fragment state from saved bundles.
 */
package com.im.setting.appearance

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.LruCache
import android.util.Range
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.LayoutInflaterCompat
import androidx.core.view.forEach
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.main.CurrentUser
import com.im.main.MyApplication
import java.lang.reflect.Constructor
import kotlin.math.round

object AppearanceHelper {

    @JvmStatic
    @JvmOverloads
    fun View.applyFontScale(
        textScaleFactor: Float,
        excludeId: IntArray? = null,
        applyToDynamicAddChild: Boolean = true,
    ) = applyToHierarchy(this, textScaleFactor, null, excludeId, applyToDynamicAddChild)

    /**
     * Passes -1 as the factor so that computeScaledPx clamps the configuration font scale into the
     * range instead of using a fixed factor.
     */
    @JvmStatic
    @JvmOverloads
    fun View.applyFontScaleRange(
        fontScaleRange: Range<Float>,
        excludeId: IntArray? = null,
        applyToDynamicAddChild: Boolean = true,
    ) = applyToHierarchy(this, -1f, fontScaleRange, excludeId, applyToDynamicAddChild)

    /**
     * Index n holds the id of the dimen named dp_n, for n from 0 to 18. Index 0 is fixed at 0, and
     * getIdentifier also yields 0 when a name is missing.
     */
    private val messageCornersDimenMapping by lazy {
        Array(19) {
            if (it == 0) 0 else ApplicationUtil.getResources().getIdentifier("dp_$it", "dimen", MyApplication.getInstance().packageName)
        }
    }

    /**
     * rawMessageCorners must lie in 0..18 or the array lookup throws. An id of 0 gives 0 px; for
     * example, 8 gives the pixel size of dp_8.
     */
    @JvmStatic
    @Px
    fun getMessageCornersPx(rawMessageCorners: Int): Int = messageCornersDimenMapping[rawMessageCorners].let {
        if (it == 0) {
            0
        } else {
            ApplicationUtil.getResources().getDimensionPixelSize(it)
        }
    }

    /**
     * When the user is not accessible the scale is 1f, so the dimen is only rescaled against the
     * configuration font scale.
     */
    @JvmStatic
    @Px
    @JvmOverloads
    fun getDimensionPx(
        @DimenRes spRes: Int,
        @AppearanceManager.Companion.TextConfigType type: Int = 1,
        resources: Resources = MyApplication.getInstance().resources,
        uid: Long = CurrentUser.getUserId(),
    ): Int = getScaledDimensionPixelSize(
        resources, spRes,
        if (CurrentUser.isUserAccessible(uid)) AppearanceManager.getInstance(uid).getTextScale(type) else 1f
    )

    /**
     * On API 23 and above, the night bits come from UiModeManager instead of the configuration,
     * and only the type bits are kept. For example, a normal device with MODE_NIGHT_YES yields
     * UI_MODE_TYPE_NORMAL + UI_MODE_NIGHT_YES; any other night mode yields
     * UI_MODE_NIGHT_UNDEFINED.
     */
    @JvmStatic
    fun getUiMode(context: Context): Int =
        context.applicationContext.resources.configuration.uiMode.let {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return@let it
            // for API 23's dark theme api
            val darkMode =
                context.applicationContext.getSystemService(UiModeManager::class.java)!!.nightMode
            (it and Configuration.UI_MODE_TYPE_MASK) + when (darkMode) {
                UiModeManager.MODE_NIGHT_YES -> Configuration.UI_MODE_NIGHT_YES
                UiModeManager.MODE_NIGHT_NO -> Configuration.UI_MODE_NIGHT_NO
                else -> Configuration.UI_MODE_NIGHT_UNDEFINED
            }
        }

    @JvmStatic
    @Px
    fun scaleTextSizePx(
        resources: Resources,
        srcTextSizePx: Number,
        fontScale: Float,
    ): Int = computeScaledPx(resources, srcTextSizePx, fontScale, null)

    @Px
    private fun computeScaledPx(
        resources: Resources,
        srcPx: Number,
        fontScale: Float,
        range: Range<Float>?,
    ): Int {
        val scale =
            if (fontScale < 0 && range != null) {
                // no explicit scale: clamp the current config scale into the range
                val cfgScale = resources.configuration.fontScale
                cfgScale.coerceIn(range.lower, range.upper)
            } else {
                fontScale
            }
        // the source size already matches the configured scale
        val density = resources.configuration.fontScale
        if (density == scale) {
            return srcPx.toInt()
        } else {
            // raw pixel size
            return round(srcPx.toFloat() * (scale / density)).toInt()
        }
    }

    @JvmStatic
    @Px
    fun getScaledDimensionPixelSize(
        resources: Resources,
        @DimenRes srcSp: Int,
        fontScale: Float,
    ): Int =
        if (resources.configuration.fontScale == fontScale) {
            resources.getDimensionPixelSize(srcSp)
        } else {
            computeScaledPx(resources, resources.getDimensionPixelSize(srcSp).toFloat(), fontScale, null)
        }

    @JvmStatic
    @JvmOverloads
    fun setTextScale(viewOrNull: TextView?, fontScale: Float, @DimenRes spRes: Int = 0) {
        viewOrNull?.updateTextSize(fontScale, null, spRes) ?: return
    }

    @JvmStatic
    @JvmOverloads
    fun TextView.setTextScaleRange(fontScaleRange: Range<Float>, @DimenRes spRes: Int = 0) {
        updateTextSize(-1f, fontScaleRange, spRes)
    }

    /**
     * The raw size comes from spRes first, then from the cached tag, then from the current
     * textSize. Only the last case is cached, so later calls on the same view never build on an
     * already scaled size.
     */
    private fun TextView.updateTextSize(fontScale: Float, range: Range<Float>?, @DimenRes spRes: Int) {
        val resources = resources
        val currentFontScale = resources.configuration.fontScale
        // skip when the scale is invalid, or when no raw size was recorded yet and the scale is unchanged
        if (currentFontScale <= .0f || (getTag(R.id.rawTextSizePx) == null && currentFontScale == fontScale)) {
            return
        }
        val rawTextSizeInPx =
            if (spRes != 0) {
                resources.scaleForDensity(resources.getDimensionPixelSize(spRes).toFloat())
            } else if (getTag(R.id.rawTextSizePx) != null) {
                getTag(R.id.rawTextSizePx) as Float
            } else {
                // if the textSize unit is SP, apply the density adjustment; remember the raw size
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && this.textSizeUnit == TypedValue.COMPLEX_UNIT_SP) {
                    resources.scaleForDensity(this.textSize)
                } else {
                    this.textSize
                }).also {
                    setTag(R.id.rawTextSizePx, it)
                }
            }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, computeScaledPx(resources, rawTextSizeInPx, fontScale, range).toFloat())
    }

    /**
     * Multiplies by the configuration font scale only when density equals scaledDensity. For
     * example, with density 2, scaledDensity 2 and fontScale 1.5, an input of 20 gives 30. If the
     * two densities differ, 20 is returned unchanged.
     */
    private fun Resources.scaleForDensity(srcPx: Number): Float {
        val metrics = displayMetrics
        // only scale by the font scale when density and scaled density are the same
        if (metrics.density != metrics.scaledDensity) return srcPx.toFloat()

        return configuration.fontScale.let {
            if (it != 1f) srcPx.toFloat() * it else srcPx.toFloat()
        }
    }

    private fun applyToHierarchy(
        view: View,
        fontScale: Float,
        fontScaleRange: Range<Float>?,
        excludeIds: IntArray? = null,
        applyToDynamicAddChild: Boolean,
    ) {
        // Returning before the recursion skips the excluded view's whole subtree.
        if (excludeIds != null && view.id in excludeIds) return
        when (view) {
            is TextView -> view.updateTextSize(fontScale, fontScaleRange, 0)
            is ViewGroup -> {
                view.forEach { applyToHierarchy(it, fontScale, fontScaleRange, excludeIds, applyToDynamicAddChild) }
                // The tag is rewritten on every call, so HierarchyListener always reads the latest
                // scale, range and exclusions.
                view.setTag(
                    R.id.dynamicTraceInfo,
                    FontScaleConfig(
                        fontScale to fontScaleRange,
                        excludeIds,
                        applyToDynamicAddChild,
                    )
                )
                when {
                    // Already tracked but dynamic children no longer need it: stop tracking.
                    view.getTag(R.id.attachStateTracked) != null && !applyToDynamicAddChild -> {
                        (view.getTag(
                            R.id.attachStateTracked
                        ) as? View.OnAttachStateChangeListener)?.onViewDetachedFromWindow(view)
                    }

                    // The tag stores the listener so that a later call can find it, and it
                    // prevents registering the listeners twice.
                    view.getTag(R.id.attachStateTracked) == null && applyToDynamicAddChild -> {
                        view.setOnHierarchyChangeListener(HierarchyListener(view))
                        val listener = AttachStateListener(view)
                        view.addOnAttachStateChangeListener(listener)
                        view.setTag(R.id.attachStateTracked, listener)
                    }

                    else -> Unit
                }
            }

            else -> Unit
        }
    }

    @JvmStatic
    fun Activity.applyToActivity(
        applyToDynamicAddChild: Boolean,
        vararg excludeId: Int,
    ) {
        val uid = CurrentUser.getUserId()
        if (!CurrentUser.isUserAccessible(uid)) return
        // Uses text config type 1, the same type that getDimensionPx uses by default.
        val fontScale = AppearanceManager.getInstance(uid).getTextScale(1)
        val decorView = window.decorView
        decorView.applyFontScale(fontScale, excludeId, applyToDynamicAddChild)
    }

    /**
     * When the group detaches, it drops the tracking tag and the hierarchy listener, but leaves
     * the FontScaleConfig tag in place.
     */
    private class AttachStateListener(private val view: View) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = Unit

        override fun onViewDetachedFromWindow(v: View) {
            view.setTag(R.id.attachStateTracked, null)
            (view as ViewGroup).setOnHierarchyChangeListener(null)
            view.removeOnAttachStateChangeListener(this)
        }
    }

    private class HierarchyListener(private val view: View) : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View?, child: View?) {
            // The config is read when the child is added, not when the listener was created.
            // Without the tag, the child is left unscaled.
            val (fontConfig, excludeIds, applyToDynamicAddChild) = view.getTag(R.id.dynamicTraceInfo) as? FontScaleConfig
                ?: return
            val (fontScale, fontScaleRange) = fontConfig
            if (child != null) {
                applyToHierarchy(
                    child,
                    fontScale,
                    fontScaleRange,
                    excludeIds,
                    applyToDynamicAddChild
                )
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View?) = Unit
    }

    /**
     * Wraps the AppCompat delegate. When the layout attributes parse into a font config, it
     * applies that config to the resulting TextView.
     */
    private class InflaterFactory(
        private val delegate: AppCompatDelegate,
    ) : LayoutInflater.Factory2 {
        companion object {
            /**
             * Shared by every factory instance. The LRU cache holds constructors for up to 50
             * names, and failedViewNames records names that need no retry.
             */
            private val constructorCache = LruCache<String, Constructor<*>>(50)
            private val failedViewNames: MutableSet<String> = mutableSetOf()

            /**
             * Loads the class without initializing it, accepts only TextView subclasses, and calls
             * their (Context, AttributeSet) constructor. Names that are rejected or fail are never
             * tried again.
             */
            private fun instantiateView(name: String, context: Context, attrs: AttributeSet): View? {
                if (failedViewNames.contains(name)) {
                    return null
                }
                try {
                    var constructor = constructorCache.get(name)
                    if (constructor == null) {
                        val clazz =
                            Class.forName(name, false, context.classLoader)
                        if (!TextView::class.java.isAssignableFrom(clazz)) {
                            failedViewNames.add(name)
                            return null
                        }
                        constructor = clazz.getConstructor(
                            Context::class.java, AttributeSet::class.java
                        )
                        constructorCache.put(name, constructor)
                    }
                    return constructor?.newInstance(context, attrs) as? View
                } catch (t: Exception) {
                    failedViewNames.add(name)
                    LogUtils.warn(AppearanceManager.getLogTag(), "can't instantiate view for $name")
                    return null
                }
            }
        }

        /**
         * Returning null here leaves creation to the inflater's default path.
         */
        override fun onCreateView(name: String, context: Context, attrs: AttributeSet) = null
        override fun onCreateView(
            parent: View?,
            name: String,
            context: Context,
            attrs: AttributeSet,
        ): View? {
            var view = delegate.createView(parent, name, context, attrs)
            // Without font attributes, the delegate's result is returned unchanged and no
            // reflection happens.
            val (fontScale, fontScaleRange) = FontScaleConfigParser.parse(attrs)
                ?: return view
            if (view == null) {
                // the delegate created nothing; instantiate TextView subclasses directly
                view = instantiateView(name, context, attrs)
            }
            if (view != null && view is TextView) {
                view.updateTextSize(fontScale, fontScaleRange, 0)
            }
            return view
        }
    }

    /**
     * Installs an inflater factory that applies the text scale declared in layout attributes.
     */
    @JvmStatic
    fun installInflater(activity: AppCompatActivity) {
        // LayoutInflater rejects a second factory, so this must run before any other factory is
        // set on the activity's inflater.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(activity), InflaterFactory(activity.delegate))
    }

    @JvmStatic
    fun removeFragmentState(outState: Bundle) {
        // Iterates over a copy of the keys so removals do not touch the live key set. The
        // fragments key is removed at the top level and from nested bundles one level deep.
        for (key in outState.keySet().toList()) {
            if (key == "android:support:fragments") {
                outState.remove(key)
            } else if (outState.get(key) is Bundle) {
                (outState.get(key) as? Bundle)?.remove("android:support:fragments")
            }
        }
    }
}
