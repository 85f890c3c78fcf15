/*
 * Holds the fixed appearance defaults: the default theme color, five color themes, a seven-step
 * font size ladder with matching dimension ids, and the default font config. It also derives font
 * scale ranges from these values. computeFontScaleRange reads the current user's font mode through
 * AppearanceManager, and when that mode is off it clamps the result to DEFAULT_FONT_SCALE_RANGE.
 * getSwipeOptionMenus picks the conversation swipe actions for a direction.
 */
package com.im.setting.appearance

import android.graphics.Color
import android.util.Log
import android.util.Range
import com.im.R
import com.im.chat.recent.ConversationOptionMenu
import com.im.main.CurrentUser

internal object AppearanceDefaults {

    /**
     * 默认字体大小
     */
    const val DEFAULT_BASE_FONT_SIZE = 18

    @JvmField
    val defaultColor = Color.parseColor( "#FF26B36D")
    @JvmField
    val defaultColorTheme = ColorThemeBean(defaultColor, 0L)
    /**
     * Only the last theme also sets separate start and end colors; the other four pass just one
     * color and an id from 0 to 4.
     */
    @JvmField
    val colorThemes = listOf(
        defaultColorTheme,
        ColorThemeBean(Color.parseColor( "#FFEE5935"), 1),
        ColorThemeBean(Color.parseColor( "#FF4E73EB"), 2),
        ColorThemeBean(Color.parseColor( "#FFEB48C8"), 3),
        ColorThemeBean(Color.parseColor( "#FFFFBB52"), 4).apply {
            this.start = Color.parseColor( "#FFFFAC2D")//#FFFFAC2D
            this.end = Color.parseColor( "#FFFF5252")//#FFFF5252
        },
    )

    @JvmField
    val fontSizes = intArrayOf(14, 15, 16, 17, 19, 23, 26)

    /**
     * Index 2 picks 16 from fontSizes, so defaultFontSize is 16 while DEFAULT_BASE_FONT_SIZE and
     * DEFAULT_FONT_SIZE are 18.
     */
    private const val DEFAULT_FONT_SIZE_INDEX = 2

    /**
     * 默认字体大小
     */
    @JvmField
    val defaultFontSize = fontSizes[DEFAULT_FONT_SIZE_INDEX]

    const val DEFAULT_FONT_SIZE = DEFAULT_BASE_FONT_SIZE

    /**
     * There is one entry per fontSizes step (seven in both arrays), and the four largest sizes
     * share dp_60.
     */
    @JvmField
    val sizeDimenIds = intArrayOf(
        R.dimen.dp_48,
        R.dimen.dp_52,
        R.dimen.dp_56,
        R.dimen.dp_60,
        R.dimen.dp_60,
        R.dimen.dp_60,
        R.dimen.dp_60
    )

    /**
     * With sizes 14 to 26 and a default of 16, this is 14/16 to 26/16, which gives 0.875 to 1.625.
     * It is logged once, when the object is first initialized.
     */
    val DEFAULT_FONT_SCALE_RANGE = run {
        val scaleFrom = fontSizes.first().toFloat() / defaultFontSize
        val scaleTo = fontSizes.last().toFloat() / defaultFontSize
        Range(scaleFrom, scaleTo).apply {
            Log.d(AppearanceManager.getLogTag(), "default font scale range defined:$this")
        }
    }

    /**
     * 默认字体配置
     */
    @JvmField
    val defaultFontConfig: AppAppearance =
        AppAppearance(
            defaultFontSize, defaultFontSize, false, true, defaultColorTheme, DEFAULT_BASE_FONT_SIZE
        )

    /**
     * The body is empty, but any call makes the object initialize, which computes the fields above
     * and logs the range.
     */
    @JvmStatic
    fun init() = Unit

    /**
     * Divides min and max by base; for example, base 16, min 12 and max 32 give 0.75 to 2.0. With
     * font mode off, intersecting with 0.875 to 1.625 yields 0.875 to 1.625. Android's
     * Range.intersect throws when the two ranges do not overlap.
     */
    fun computeFontScaleRange(base: Int, min: Int, max: Int): Range<Float> {
        if (min > max){
            throw IllegalArgumentException("invalid font scale pt")
        }

        val uid = CurrentUser.getUserId()
        // Counts as false when the user is not accessible or the manager returns null.
        val enabledFontMode
                = if (CurrentUser.isUserAccessible(uid)){
            AppearanceManager.getInstance(uid).isFontModeEnabled()
        } else {
            null
        } ?: false

        return Range(min/base.toFloat(), max/base.toFloat()).run {
                if (enabledFontMode){
                    this
                } else {
                   //应用固定区间, 避免字体过小, 排版混乱
                    intersect(DEFAULT_FONT_SCALE_RANGE)
                }
        }
    }

    /**
     * Direction 0 gives MARK, PIN and READ; any other value gives MUTE, ARCHIVE and DELETE.
     */
    fun getSwipeOptionMenus(@SwipeDirection direction: Int): List<ConversationOptionMenu> {
        return when (direction){
            0 -> listOf(
                ConversationOptionMenu.MARK, ConversationOptionMenu.PIN, ConversationOptionMenu.READ
            )
            else -> listOf(
                ConversationOptionMenu.MUTE, ConversationOptionMenu.ARCHIVE, ConversationOptionMenu.DELETE
            )
        }
    }


}
