/*
 * Offers a row of preset colour themes: a scrollable strip of swatches, a thin divider and a
 * button for a custom colour. Setting accountId rebuilds the strip from the account's current
 * theme and colour history, and checks the swatch equal to the current theme. The first tap on a
 * swatch selects it and reports onPresetSelected; a tap on the swatch already selected reports
 * onPresetPicked. The listener should be set before accountId, because the first selection made
 * during a rebuild also fires onPresetSelected.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.zenlenix.utils.NoDoubleClickUtils
import com.im.R
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.ColorThemeBean
import kotlin.random.Random

/**
 * 带滑动的颜色选择条.
 */
class ColorPresetsPicker constructor(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    /**
     * Holds only the swatches, so rebuilding can clear it without touching the divider or the
     * button.
     */
    private val swatchContainer: LinearLayout
    private var selectedView: CircleColorView? = null

    private val itemClickListener = object : OnClickListener {
        override fun onClick(v: View?) {
            // Taps repeated too quickly on the same view are dropped, keyed by the view's hash
            // code.
            if (NoDoubleClickUtils.isDoubleClickId(v.hashCode())) {
                return
            }
            // Taps coming from any other view type are ignored.
            val view = v as? CircleColorView ?: return
            if (view != selectedView) {
                setSelectedView(view)
            } else {
                onColorPresetPickListener?.onPresetPicked(view.colorThemeBean)
            }
        }
    }

    /**
     * -1 means not set yet; rebuildSwatches does nothing while the value is negative.
     */
    var accountId: Long = -1L
        set(value) {
            field = value
            rebuildSwatches()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        swatchContainer = LinearLayout(context)
        val scrollView = HorizontalScrollView(this.context).apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            addView(
                swatchContainer,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }
        // Zero width with weight 1 gives the scroll area only the space left after the divider and
        // button, so those stay visible however many swatches there are.
        addView(
            scrollView, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
        )
        val vertLine = View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context!!, R.color.grey_line))
        }
        addView(
            vertLine,
            LayoutParams(
                resources.getDimensionPixelSize(R.dimen.dp_1),
                resources.getDimensionPixelSize(R.dimen.dp_23)
            )
        )
        val register = ImageView(context).apply {
            setImageResource(R.drawable.svg_custom_color)
            // This image is the custom-colour button.
            setOnClickListener(::onCustomColorClicked)
        }
        addView(
            register,
            LayoutParams(
                resources.getDimensionPixelSize(R.dimen.dp_32),
                resources.getDimensionPixelSize(R.dimen.dp_32)
            ).apply {
                marginStart = resources.getDimensionPixelSize(R.dimen.dp_24)
            }
        )

        if (isInEditMode) {
            // Any non-negative ID starts a rebuild; in the editor this fills the strip with the
            // sample data from loadPresets.
            accountId = 2456L
        }
    }

    /**
     * 设置颜色点击变化的回调.
     */
    var onColorPresetPickListener: OnColorPresetPickListener? = null

    /**
     * 获取预设色彩值.
     * @return first --> 当前颜色值, second -> 色彩历史最近的一些值.
     */
    private fun loadPresets(): Pair<ColorThemeBean?, List<ColorThemeBean>?> {
        return if (isInEditMode) {
            // A fixed seed gives the same five sample colours on every editor render, and the
            // first one counts as current.
            val rand = Random(2022)
            val list = List(5) {
                rand.nextInt().let { c ->
                    ColorThemeBean(c, c.toLong())
                }
            }
            list[0] to list
        } else {
            val manager = AppearanceManager.getInstance(accountId)
            manager.getColorTheme(true) to manager.colorThemeHistory.toMutableList()
        }
    }

    /**
     * 选择特定的颜色view.
     * @param value 要选中的View
     */
    private fun setSelectedView(value: CircleColorView?) {
        // The old swatch is unchecked first; passing null only clears the selection and fires no
        // callback.
        selectedView?.setChecked(false)
        value?.let {
            it.setChecked(true)
            onColorPresetPickListener?.onPresetSelected(it.colorThemeBean)
        }
        selectedView = value
    }

    /**
     * 重建颜色色块.
     */
    fun rebuildSwatches() {
        if (accountId < 0L) {
            return
        }
        swatchContainer.removeAllViews()

        val (current, colors) = loadPresets()

        // Example: 6 colours give a dp_20 gap between swatches, while 5 or fewer give dp_24.
        val space: Int =
            resources.getDimensionPixelSize(if ((colors?.size ?: 0) > 5) R.dimen.dp_20 else R.dimen.dp_24)

        var newSelectedView: CircleColorView? = null
        colors?.forEachIndexed { i, it ->
            val item = CircleColorView(context, it).apply {
                setOnClickListener(itemClickListener)
            }
            // Matching uses ColorThemeBean equality; if nothing matches, the selection is cleared,
            // and with several equal entries the last one wins.
            if (it == current) {
                newSelectedView = item
            }
            val lParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // The first swatch gets no leading gap, so gaps appear only between swatches.
            if (i != 0) {
                lParams.leftMargin = space
            }
            swatchContainer.addView(item, lParams)
        }
        setSelectedView(newSelectedView)
        newSelectedView?.apply {
            //引导用户当前选择的颜色
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    /**
     * 自定义颜色被点击.
     */
    private fun onCustomColorClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        onColorPresetPickListener?.onCustomColorRequested()
    }

    /**
     * Callbacks go to a single listener; none of them fire while onColorPresetPickListener is
     * null.
     */
    interface OnColorPresetPickListener {
        /**
         * 色彩被选择.
         */
        fun onPresetSelected(color: ColorThemeBean)

        /**
         * 色彩被确认点击.
         */
        fun onPresetPicked(color: ColorThemeBean)

        /**
         * 请求自定义颜色.
         */
        fun onCustomColorRequested()
    }
}
