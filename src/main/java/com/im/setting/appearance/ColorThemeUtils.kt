/*
 * Reads and writes the user's color theme under one preference key, and computes gradient endpoint
 * colors from a theme. Writes always store Gson JSON of ColorThemeBean. Reads also accept a plain
 * int color under the same key, and any failure falls back to a copy of the default theme.
 */
package com.im.setting.appearance

import android.text.TextUtils
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.im.chat.chatwindow.controller.Depot
import com.im.setting.manager.SettingPreferenceManager
import com.im.setting.utils.ColorUtils

internal object ColorThemeUtils {

    //颜色主题种类上限
    private const val THEME_LIMIT = 20

    fun getColorTheme(prefs: SettingPreferenceManager): ColorThemeBean {
        return readColorTheme(prefs)
    }

    fun saveColorTheme(prefs: SettingPreferenceManager, theme: ColorThemeBean) {
            writeColorTheme(prefs, theme)
    }

    /**
     * A null theme gives the default color twice. Equal ratios interpolate once and duplicate the
     * result, so callers always get two entries; otherwise each ratio is interpolated separately
     * between showStart and showEnd.
     */
    fun getGradientColors(colorTheme: ColorThemeBean?, startRatio: Float, endRatio: Float): IntArray{
        if (null == colorTheme){
            return intArrayOf(AppearanceDefaults.defaultColor, AppearanceDefaults.defaultColor)
        }
        val colorStart = colorTheme.showStart
        val colorEnd = colorTheme.showEnd
        return if (startRatio == endRatio){
            intArrayOf(ColorUtils.interpolateColor(colorStart, colorEnd, startRatio))
                .let { it + it }
        }else {
            intArrayOf(
                ColorUtils.interpolateColor(colorStart, colorEnd, startRatio),
                ColorUtils.interpolateColor(colorStart, colorEnd, endRatio),
            )
        }
    }

    private fun runThenClearAccounts(action: () -> Unit) {
        action.invoke()
        Depot.clearAllAccount()
    }

    private fun readColorTheme(prefs: SettingPreferenceManager): ColorThemeBean {
        return try {
            prefs.getString("SETTING_COLOR_THEME", "").let {
                // An empty string means no JSON is stored, so the int form is read from the same
                // key. Its id is 0 when the int matches the default color and -1 for any other
                // color.
                if (TextUtils.isEmpty(it)) {
                    val defaultValue = AppearanceDefaults.defaultColor
                    val color = prefs.getInt2("SETTING_COLOR_THEME", defaultValue)
                    val id = if (color == defaultValue) 0L else -1L
                    ColorThemeBean(color, id)
                } else {
                    GsonUtils.fromJson(it, ColorThemeBean::class.java)
                }
            }
        } catch (e: Exception) {
            LogUtils.w(AppearanceManager.getLogTag(), "error when get color:${e.message}")
            AppearanceDefaults.defaultColorTheme.clone()
        }
    }

    private fun writeColorTheme(prefs: SettingPreferenceManager, theme: ColorThemeBean) {
        // Always stores JSON, so later reads take the Gson branch.
        prefs.putString("SETTING_COLOR_THEME", GsonUtils.toJson(theme))
    }


}
