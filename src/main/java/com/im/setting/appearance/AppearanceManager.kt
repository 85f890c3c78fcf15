/*
 * Reads and writes per-account appearance settings kept in a SettingPreferenceManager: input box
 * style, bubble mode, text sizes and font mode, the colour theme and its history, bubble corners,
 * the chat background and swipe actions. Night mode and the app icon are applied process-wide.
 * Wallpaper members are forwarded to the WallpaperApi delegate; only onLogout is overridden, so
 * that it can also reset theme state. Most setters write a preference and then call
 * Depot.clearAllAccount, and several return early when the value is unchanged. Night mode, the
 * pending-recreate flag and the cached colour theme live in the companion object, so every
 * instance shares them whatever its account.
 */
package com.im.setting.appearance

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.zenlenix.BaseActivity
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.chatwindow.controller.Depot
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.chat.recent.ConversationOptionMenu
import com.im.common.activity.BaseUI
import com.im.common.ktx.EventCompat
import com.im.common.ktx.getColorRes
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.im.setting.appearance.ui.SettingAppearanceActivity
import com.im.setting.appearance.widget.ChatBackgroundDrawable
import com.im.setting.crash.CrashHandler
import com.im.setting.laboratory.UserFeatures
import com.im.setting.manager.Performance
import com.im.setting.manager.SettingManager
import com.im.setting.manager.SettingPreferenceManager
import com.im.user.uinfo.UserAccountManager
import com.lorrotor.utilities.BaseAndroidUtilities
import app.locale.MultiLanguageUtil
import im.feature.Feature
import com.google.gson.reflect.TypeToken

/**
 * 外观设置管理器，壁纸相关操作委托给 [WallpaperApi] 的实现。
 */
class AppearanceManager @JvmOverloads constructor(
    private val sharedPref: SettingPreferenceManager,
    uid: Long,
    private val wallPaperManager: WallpaperApi = WallPaperManagerImpl(
        sharedPref,
        uid
    )
) : WallpaperApi by wallPaperManager {

    /**
     * Gson needs a concrete TypeToken subclass to keep the generic type at runtime. Swipe
     * operations are stored as a map from direction to a list of enum names, any of which may be
     * null.
     */
    private class SlidingOperationsTypeToken : TypeToken<Map<Int, List<String?>>>()
    /**
     * Does the same for the colour theme history, which is stored as a JSON array under
     * COLOR_THEME_HISTORY2 and is read and written only in this class.
     */
    private class ColorThemeHistoryTypeToken : TypeToken<ArrayList<ColorThemeBean>>()

    /**
     * 获取输入框样式
     */
    @InputBoxStyle
    fun getInputBoxStyle(): Int {
        /**
         * Returns 0 when no style has been saved; the stored value is returned without any range
         * check.
         */
        return sharedPref.getInt(
            INPUT_BOX_STYLE_KEY,
            0
        )
    }

    /**
     * 设置输入框样式并清空聊天缓存
     */
    fun setInputBoxStyle(@InputBoxStyle style: Int) {
        sharedPref.putInt(
            INPUT_BOX_STYLE_KEY,
            style
        )
        // Runs only after the preference is written. setBubbleMode, setChatMessageCorners,
        // setTextSize, setFontMode, setBigEmojiEnabled, applyColorTheme and saveColorThemeHistory
        // keep the same write-then-clear order.
        Depot.clearAllAccount()
    }

    val colorThemeHistory: List<ColorThemeBean>
        /**
         * 获取颜色主题历史，为空时返回默认颜色主题列表
         */
        get() {
            // A missing key falls back to an empty JSON array, which parses to an empty list and
            // so leads to the defaults below.
            val json = sharedPref.getString("COLOR_THEME_HISTORY2", "[]")
            // The cast accepts a null parse result. Both null and an empty list return a new
            // ArrayList copied from AppearanceDefaults.colorThemes, so a caller that adds to or
            // removes from it does not change the defaults list.
            val history = GsonUtils.fromJsonType(
                json, ColorThemeHistoryTypeToken().type
            ) as List<ColorThemeBean>?
            return if (history.isNullOrEmpty()) ArrayList(AppearanceDefaults.colorThemes) else history
        }

    /**
     * 获取当前颜色主题的渐变颜色数组
     */
    fun getGradientColors(
        startRatio: Float,
        endRatio: Float
    ): IntArray {
        // Uses the cached colour theme, which is loaded from preferences on first use, and passes
        // both ratios through to ColorThemeUtils unchanged.
        return ColorThemeUtils.getGradientColors(
            colorTheme,
            startRatio,
            endRatio
        )
    }

    /**
     * 是否显示大表情
     */
    fun isBigEmojiEnabled(): Boolean {
        // Big emoji are on by default when the key has never been written.
        return sharedPref.getBoolean("big_emoji", true)
    }

    /**
     * 是否跟随系统夜间模式
     */
    fun isFollowSystemNightMode(): Boolean {
        // When the follow-system flag was never saved, its default comes from the saved theme
        // mode, and only a stored MODE_NIGHT_YES means "not following". Example: with nothing
        // stored, the mode reads as MODE_NIGHT_NO, which differs from MODE_NIGHT_YES, so the
        // result is true.
        return sharedPref.getBoolean(
            NIGHT_MODE_FOLLOW_SYSTEM_KEY,
            sharedPref.getInt(THEME_MODE_KEY, AppCompatDelegate.MODE_NIGHT_NO) != AppCompatDelegate.MODE_NIGHT_YES
        )
    }

    /**
     * 获取文字字号
     */
    fun getTextSizeValue(@TextConfigType type: Int): Int {
        val fontSizes = AppearanceDefaults.fontSizes
        val min = fontSizes.first()
        val max = fontSizes.last()
        // The stored size is clamped between the first and last entries of
        // AppearanceDefaults.fontSizes; coerceIn requires the first not to exceed the last. A
        // value inside that range is returned as stored even if it is not one of the entries. A
        // type without an entry in FONT_SETTING_KEYS fails inside textSizeKeyFor.
        val value = sharedPref
            .getInt(textSizeKeyFor(type), AppearanceDefaults.defaultFontSize)
            .coerceIn(min, max)
        return value
    }

    /**
     * 获取文字缩放比例
     */
    fun getTextScale(@TextConfigType type: Int): Float {
        // TEXT_TYPE_NONE has no key in FONT_SETTING_KEYS, so it has to be handled here, before
        // getTextSizeValue would fail on the missing map entry.
        if (type == TEXT_TYPE_NONE) {
            return 1.0f
        }
        // With font mode on, the system font scale is returned and the stored size for this type
        // is ignored.
        if (isFontModeEnabled()) {
            return BaseAndroidUtilities.systemFontScale
        }
        // Here font mode is off, so computeFontScale divides the stored size by the default size.
        // Example: a stored size equal to the default gives 1.0, and one a quarter larger gives
        // 1.25.
        return computeFontScale(isFontModeEnabled(), getTextSizeValue(type))
    }

    /**
     * 是否开启气泡模式
     */
    fun isBubbleMode(): Boolean {
        // Bubble mode is on by default. getChatBackgroundPicture and getChatBackgroundColor both
        // branch on this value.
        return sharedPref.getBoolean("SETTING_BUBBLE_MODE", true)
    }

    /**
     * 设置气泡模式并清空聊天缓存
     */
    fun setBubbleMode(enabled: Boolean) {
        sharedPref.putBoolean("SETTING_BUBBLE_MODE", enabled)
        Depot.clearAllAccount()
    }

    /**
     * Reads every setting once at call time: the list size, the chat size, font mode, bubble mode,
     * the cached theme object itself (not a clone) and the corner radius.
     */
    fun createAppAppearance(): AppAppearance {
        return AppAppearance(
            getTextSizeValue(
                TEXT_TYPE_LIST
            ),
            getTextSizeValue(
                TEXT_TYPE_CHAT
            ),
            isFontModeEnabled(),
            isBubbleMode(),
            colorTheme,
            getChatMessageCorners()
        )
    }

    /**
     * 获取一个聊天背景 widget，用于绘制聊天背景
     */
    val chatBackgroundWidget: ChatBackgroundDrawable
        get() = ChatBackgroundDrawable(getChatBackground())

    /**
     * 应用聊天泡泡圆角变更并清空聊天缓存
     */
    fun setChatMessageCorners(value: Int) {
        // Returns early on an unchanged radius, so Depot.clearAllAccount runs only when the stored
        // value actually changes.
        if (value == getChatMessageCorners()) {
            return
        }
        sharedPref.putInt(
            CHAT_MESSAGE_CORNERS_KEY,
            value
        )
        Depot.clearAllAccount()
    }

    /**
     * 设置字号
     */
    fun setTextSize(@TextConfigType type: Int, value: Int) {
        // Compares against the clamped value that is read back. Example: if an out-of-range size
        // was saved earlier and now reads as the maximum, passing that maximum counts as no change
        // and nothing is written.
        if (getTextSizeValue(
                type
            ) == value
        ) {
            return
        }
        val fontSizes = AppearanceDefaults.fontSizes
        if (!fontSizes.contains(value)) {
            val fixedValue = value.coerceIn(fontSizes.first(), fontSizes.last())
            LogUtils.warn(
                "BF109",
                "setRawTextSizeValue invalid,options:$fontSizes,value:$value,finalValue:$fixedValue"
            )
        }
        // The key is chosen by type, so chat and list sizes are stored separately and can differ.
        sharedPref.putInt(
            textSizeKeyFor(type),
            value
        )
        Depot.clearAllAccount()
    }

    /**
     * 设置字体模式
     */
    fun setFontMode(isFontMode: Boolean) {
        // An unchanged mode skips both the write and the cache clear.
        if (isFontMode == isFontModeEnabled()) {
            return
        }
        sharedPref.putBoolean(FONT_MODE_KEY, isFontMode)
        Depot.clearAllAccount()
    }

    /**
     * 当前颜色主题，首次读取时从 SP 加载并缓存
     */
    private var colorTheme: ColorThemeBean
        get() {
            // The cache is a companion field. The first read by any instance loads the theme, and
            // from then on every instance, for any account, returns that same object until
            // applyColorTheme or onLogout replaces it.
            var theme = cachedColorTheme
            if (theme == null) {
                theme = ColorThemeUtils.getColorTheme(sharedPref)
                cachedColorTheme = theme
            }
            return theme
        }
        set(value) {
            // Replaces the shared cache only. Persisting is up to the callers, which call
            // ColorThemeUtils.saveColorTheme themselves after assigning.
            cachedColorTheme = value
        }

    /**
     * 获取当前颜色主题
     */
    fun getColorTheme(clone: Boolean = false): ColorThemeBean {
        // Without clone, the shared cached object is returned, so a caller that edits it changes
        // the theme every instance sees. Pass true to get a copy that is safe to edit.
        return if (clone) colorTheme.clone() else colorTheme
    }

    /**
     * 保存颜色主题，通知监听者并清空聊天缓存
     */
    fun applyColorTheme(bean: ColorThemeBean?) {
        // A null theme is ignored: nothing is written, no listener is notified and the cache is
        // not cleared.
        if (bean == null) {
            return
        }
        // The cache holds its own clone, so later edits the caller makes to bean do not reach the
        // stored theme. Listeners below still receive bean itself.
        colorTheme = bean.clone()
        ColorThemeUtils.saveColorTheme(
            sharedPref,
            colorTheme
        )
        // Listeners are notified only after the theme is saved, so a listener that reads
        // preferences sees the new theme.
        ColorThemeListenerRegistry.notifyColorThemeChanged(bean)
        Depot.clearAllAccount()
    }

    /**
     * 保存颜色主题历史，默认颜色主题保持在末尾，超过 20 个时移除较旧的条目
     */
    fun saveColorThemeHistory(list: List<ColorThemeBean>?) {
        // A null list is ignored with no write and no cache clear.
        if (list == null) {
            return
        }
        // Copies the input into a new mutable list, so the caller's list is not modified.
        val history = MutableList(list.size) { list[it] }
        val defaults = AppearanceDefaults.colorThemes
        // If any default theme is missing, all defaults are removed and then appended, which puts
        // them at the tail. If every default is already present somewhere, their positions are
        // left as they are.
        if (!history.containsAll(defaults)) {
            history.removeAll(defaults)
            history.addAll(defaults)
        }
        // Trimming walks backwards from the last entry before the defaults towards the head and
        // collects entries other than the current theme until enough are found. Example: 23
        // entries with 5 defaults gives removeCount 3, the scan starts at index 17, and indices
        // 17, 16 and 15 are collected if none of them is the current theme, leaving 20.
        if (history.size > 20) {
            val current = colorTheme
            val removeCount = history.size - 20
            val toRemove = ArrayList<ColorThemeBean>()
            var removed = 0
            for (index in history.size - defaults.size - 1 downTo 0) {
                val item = history[index]
                if (item != current) {
                    toRemove.add(item)
                    removed++
                }
                if (removed == removeCount) {
                    break
                }
            }
            // removeAll with a collection removes every element equal to a collected one, so
            // duplicates of a collected theme elsewhere in the list are removed as well.
            history.removeAll(toRemove)
            // If the current theme is not in the list, the last entry before the defaults is
            // dropped and the current theme is inserted at the head, so the size stays the same.
            if (history.indexOf(current) == -1) {
                history.removeAt(history.size - AppearanceDefaults.colorThemes.size - 1)
                history.add(0, current)
            }
        }
        // Written under the same key that colorThemeHistory reads.
        sharedPref.putString("COLOR_THEME_HISTORY2", GsonUtils.toJson(history))
        Depot.clearAllAccount()
    }

    /**
     * 获取夜间模式，跟随系统时返回 [AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM]
     */
    val themeMode: Int
        get() = if (isFollowSystemNightMode()) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else sharedPref.getInt(
            THEME_MODE_KEY,
            AppCompatDelegate.MODE_NIGHT_NO
        )

    /**
     * 设置手动昼夜模式，并更新 UI
     */
    fun setNightModeManual(mode: Int) {
        // Following the system is switched off before the mode is stored, so
        // isFollowSystemNightMode and themeMode both report the manual choice from here on.
        sharedPref.putBoolean(
            NIGHT_MODE_FOLLOW_SYSTEM_KEY,
            false
        )
        sharedPref.putInt(
            THEME_MODE_KEY,
            mode
        )
        // Updates the shared nightMode, the AppCompat default mode and the application Resources,
        // and marks a recreate as pending.
        applyThemeMode(mode)

        // The skin-update event is posted only on API levels inside SDK_RANGE, the same levels on
        // which handleSkinEvent recreates the activity for that event.
        if (isSdkInRange) {
            AppEventPoster.postNamedEvent(uid, "SET-SKIN-UPDT", Unit)
        }
    }

    /**
     * 按保存的夜间模式初始化，必要时切换到主线程执行
     */
    fun initThemeMode(context: Context?) {
        // themeMode is read on the calling thread. nightMode is set at once, so
        // isNightModeResources and applyNightModeConfig see the new mode even before the posted
        // block runs. Unlike applyThemeMode, this path does not set recreatePending.
        val mode = themeMode
        nightMode = mode
        if (ApplicationUtil.isMainThread()) {
            AppCompatDelegate.setDefaultNightMode(mode)
            if (context != null) {
                applyNightModeConfig(context)
            }
        } else {
            ApplicationUtil.runOnUiThread {
                AppCompatDelegate.setDefaultNightMode(mode)
                if (context != null) {
                    applyNightModeConfig(context)
                }
            }
        }
    }

    /**
     * The bubble corner radius is 18 when it was never set.
     */
    fun getChatMessageCorners(): Int {
        return sharedPref.getInt(
            CHAT_MESSAGE_CORNERS_KEY,
            18
        )
    }

    /**
     * 是否开启了字体模式
     */
    /** The input box style under the name some callers use (1: simple). */
    @InputBoxStyle
    fun getDisplayMode(): Int = getInputBoxStyle()

    /**
     * Same as initThemeMode, including its main-thread handling.
     */
    fun applyNightMode(context: Context?) = initThemeMode(context)

    /**
     * Font mode is off by default, so text scales from the stored sizes unless the user turns it
     * on.
     */
    fun isFontModeEnabled(): Boolean {
        return sharedPref.getBoolean(
            FONT_MODE_KEY,
            false
        )
    }

    /**
     * 设置是否显示大表情并清空聊天缓存
     */
    fun setBigEmojiEnabled(isEnabled: Boolean) {
        sharedPref.putBoolean(
            "big_emoji",
            isEnabled
        )
        Depot.clearAllAccount()
    }

    /**
     * 设置是否跟随系统夜间模式
     */
    fun setFollowSystemNightMode(
        followSystem: Boolean,
        currentResourceId: Resources?
    ) {
        // The flag is written first. In the manual branch, the night state of the given Resources
        // becomes the stored mode, so switching off follow-system keeps whatever appearance is
        // currently showing. With null Resources, the state comes from the saved nightMode, or
        // from the application Resources if nightMode is set to follow the system.
        sharedPref.putBoolean(
            NIGHT_MODE_FOLLOW_SYSTEM_KEY,
            followSystem
        )
        if (followSystem) {
            // Following the system leaves THEME_MODE_KEY untouched, so the earlier manual mode is
            // still stored for later.
            applyThemeMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else {
            sharedPref.putInt(
                THEME_MODE_KEY,
                if (isNightModeResources(
                        currentResourceId
                    )
                ) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
            applyThemeMode(
                if (!isNightModeResources(
                        currentResourceId
                    )
                ) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES
            )
        }
        // Read again only for the debug log. With null Resources this now reflects the mode that
        // applyThemeMode has just set.
        val isNightMode = isNightModeResources(currentResourceId)
        LogUtils.debug(
            LOG_TAG,
            "isFollowSystem:" + followSystem + " systemIsNight:" + MyApplication.darkMode + " current is night:" + isNightMode
        )
    }

    /**
     * 没有账号时恢复默认的夜间模式和颜色主题
     */
    override fun onLogout() {
        // The wallpaper delegate logs out first. The theme is reset only when UserAccountManager
        // reports no remaining accounts.
        wallPaperManager.onLogout()
        if (UserAccountManager.getInstance().getAccountCount() == 0) {
            // themeMode reads this instance's preferences and applies them to the application
            // context.
            initThemeMode(MyApplication.getInstance())
            // Clears the pending-recreate flag and posts the completion event for this uid.
            finishSkinUpdate(uid)
            // The default theme is cloned so that later edits to the cache do not change the
            // instance held by AppearanceDefaults; the clone is then persisted.
            colorTheme = AppearanceDefaults.defaultColorTheme.clone()
            ColorThemeUtils.saveColorTheme(
                sharedPref,
                colorTheme
            )
        }
    }

    companion object {
        private val LOG_TAG = "BF109_" + AppearanceManager::class.simpleName

        fun getLogTag(): String {
            return LOG_TAG
        }

        val isSdkInRange: Boolean
            get() {
                // Both ends are inclusive, so this is true from Lollipop through API 27.
                return SDK_RANGE.first <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= SDK_RANGE.last
            }

        private const val INPUT_BOX_STYLE_KEY = "SETTING_INPUT_BOX_STYLE"
        private const val CHAT_MESSAGE_CORNERS_KEY = "SETTING_CHAT_MESSAGE_CORNERS"

        private const val THEME_MODE_KEY = "SETTING_THEME_MODE"

        private const val NIGHT_MODE_FOLLOW_SYSTEM_KEY = "NIGHT_MODE_FOLLOW_SYSTEM"

        private const val FONT_MODE_KEY = "SETTING_FONT_MODE"
        /**
         * getTextScale returns 1.0 for this type without reading any preference.
         */
        const val TEXT_TYPE_NONE: Int = -1

        const val TEXT_TYPE_CHAT: Int = 0
        const val TEXT_TYPE_LIST: Int = 1
        /**
         * Each type maps to a size key and a mode key. textSizeKeyFor reads only the size key at
         * index 0, and font mode is stored under FONT_MODE_KEY for both types.
         */
        private val FONT_SETTING_KEYS: Map<Int, Array<String>> = mapOf(
            TEXT_TYPE_CHAT to arrayOf(
                "SETTING_FONT_SIZE",
                "SETTING_FONT_MODE"
            ),
            TEXT_TYPE_LIST to arrayOf(
                "SETTING_LIST_FONT_SIZE",
                "SETTING_LIST_FONT_MODE"
            )
        )

        private fun textSizeKeyFor(@TextConfigType type: Int): String {
            // The !! throws NullPointerException for any type other than TEXT_TYPE_CHAT or
            // TEXT_TYPE_LIST.
            return FONT_SETTING_KEYS.get(type)!![0]
        }

        private val SDK_RANGE = IntRange(Build.VERSION_CODES.LOLLIPOP, 27)

        @JvmStatic
        fun computeFontScale(
            followSystem: Boolean, rawTextSize: Int
        ): Float {
            // 跟随系统时直接返回系统的缩放倍率
            if (followSystem) {
                return BaseAndroidUtilities.systemFontScale
            }
            // The integer size is divided by the default as a float, so a size equal to the
            // default gives 1.0. The result depends on AppearanceDefaults.defaultFontSize being
            // non-zero.
            return rawTextSize / AppearanceDefaults.defaultFontSize.toFloat()
        }

        /**
         * Built with 0L and used only for the app icon setting, so the icon choice does not depend
         * on the current account.
         */
        private val DEFAULT_PREF = SettingPreferenceManager(0L)

        @Volatile
        private var recreatePending = false

        /**
         * Holds the mode last set by applyThemeMode or initThemeMode. Until one of them runs it is
         * 0, which matches neither MODE_NIGHT_FOLLOW_SYSTEM nor MODE_NIGHT_YES, so it is treated
         * as manual day.
         */
        @Volatile
        private var nightMode = 0

        /**
         * Not volatile, unlike the two fields above, and shared by every instance and account.
         */
        private var cachedColorTheme: ColorThemeBean? = null

        @Retention(AnnotationRetention.RUNTIME)
        annotation class TextConfigType

        /**
         * 按当前夜间模式修改 Context 的 uiMode
         */
        @JvmStatic
        fun applyNightModeConfig(context: Context?): Context? {
            if (context == null) {
                return null
            }
            val resources: Resources = context.resources
            // A manual mode decides directly, while follow-system uses MyApplication.darkMode.
            // Example: with nightMode MODE_NIGHT_YES the target is UI_MODE_NIGHT_YES whatever
            // darkMode says.
            val isManual = nightMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            val isManualNight = nightMode == AppCompatDelegate.MODE_NIGHT_YES
            val targetUiMode: Int = when (isManual) {
                true -> when (isManualNight) {
                    true -> Configuration.UI_MODE_NIGHT_YES
                    else -> Configuration.UI_MODE_NIGHT_NO
                }

                else -> when (MyApplication.darkMode) {
                    true -> Configuration.UI_MODE_NIGHT_YES
                    else -> Configuration.UI_MODE_NIGHT_NO
                }
            }
            val targetConfig = Configuration(resources.configuration)
            // Clears the night bits of the copied uiMode and ORs in only the target's night bits,
            // so the UI mode type bits stay as they were.
            targetConfig.uiMode =
                (targetConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or (targetUiMode and Configuration.UI_MODE_NIGHT_MASK)
            // The context's own Resources are updated in place, so even below API 24, where the
            // original context is returned, its Resources already carry the new mode.
            @Suppress("deprecation")
            resources.updateConfiguration(
                targetConfig,
                resources.displayMetrics
            )
            // From API 24 on, callers receive a new context built from the configuration, not the
            // one passed in.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.createConfigurationContext(
                targetConfig
            ) else context
        }

        /**
         * 处理外观和字号变更事件
         *
         * @return true 已处理并重建 Activity
         */
        @JvmStatic
        fun handleSkinEvent(activity: Activity, event: EventBus.Event): Boolean {
            // An event whose target is not a String is reported as not handled.
            val navigator = event.target as? String
                ?: return false

            // SET-FONT-SIZE-MAIN always recreates, SET-SKIN-UPDT recreates only inside SDK_RANGE,
            // and any other target returns false.
            if (!TextUtils.equals(
                    navigator,
                    "SET-SKIN-UPDT"
                )
            ) {
                if (TextUtils.equals(
                        navigator,
                        "SET-FONT-SIZE-MAIN"
                    )
                ) {
                    // Both recreate paths set nightModeChanged before calling recreate.
                    MyApplication.nightModeChanged = true
                    activity.recreate()
                    return true
                }
                return false
            }
            if (isSdkInRange) {
                LogUtils.warn(
                    "BF110",
                    "v27 recreate"
                )
                MyApplication.nightModeChanged = true
                activity.recreate()
                return true
            }
            return false
        }

        @JvmStatic
        fun finishSkinUpdate(uid: Long) {
            recreatePending = false
            SettingManager.postSettingEvent(
                uid,
                "SET-SKIN-UPDT-COMPLETE",
                null
            )
        }

        @JvmStatic
        fun handleActivityResult(
            uid: Long,
            activity: Activity,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ): Boolean {
            // Any result other than OK, or any other request code, is left to other handlers by
            // returning false.
            if (resultCode != Activity.RESULT_OK) {
                return false
            }
            if (requestCode != SettingAppearanceActivity.activityRequestCode) {
                return false
            }
            // Returns true for an OK result from the appearance screen even when the night_model
            // extra is absent; in that case no mode is changed.
            if (data != null && data.hasExtra("night_model")) {
                val isNightModel = data.getBooleanExtra(
                    "night_model",
                    false
                )
                val mode: Int = when (isNightModel) {
                    true -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_NO
                }
                // Stores the mode as a manual choice for this uid's manager and then starts the
                // appearance screen again.
                getInstance(
                    uid
                ).setNightModeManual(mode)
                SettingAppearanceActivity.start(activity)
            }
            return true
        }

        @JvmStatic
        fun isNightModeResources(resources: Resources?): Boolean {
            // Given Resources decide from their uiMode alone. With null, a manual nightMode
            // answers without touching any Resources, and follow-system falls back to the
            // application Resources.
            var targetRes = resources
            if (targetRes == null) {
                // 手动模式直接按保存的模式判断
                if (nightMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                    return nightMode == AppCompatDelegate.MODE_NIGHT_YES
                }
                targetRes = MyApplication.getInstance().resources
            }

            // The infix and binds tighter than ==, so the night bits are masked first and then
            // compared.
            return targetRes!!.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }

        @JvmStatic
        val isRecreatePending: Boolean
            get() = recreatePending

        @JvmStatic
        val effectiveAppIcon: AppIcon
            get() {
                // Notes is reported only while some user has INCOGNITO_PASSWORD enabled; otherwise
                // Default is returned. The stored value is not rewritten here.
                val stored = getStoredAppIcon()
                return if (stored == AppIcon.Notes && !UserFeatures.isEnabledForAnyUser(
                        Feature.INCOGNITO_PASSWORD
                    )
                ) AppIcon.Default else stored
            }

        /**
         * 获取应用图标对应的资源 ID，用于在通知或列表中显示。
         */
        @JvmStatic
        @DrawableRes
        fun getAppIconDrawableRes(): Int {
            return effectiveAppIcon.drawableRes
        }

        /**
         * 设置应用图标
         *
         * @param type 图标类型，不能为 null
         */
        @JvmStatic
        fun setAppIcon(type: AppIcon) {
            // Compares against the effective icon, not the stored one. Example: with Notes stored
            // but the feature off, the effective icon is Default, so asking for Default returns
            // here and Notes stays stored.
            if (type == effectiveAppIcon) {
                return
            }
            setAppIconType(type)
        }

        private fun setAppIconType(type: AppIcon) {
            // The icon is stored by enum ordinal, so reordering AppIcon entries changes which icon
            // a saved value refers to.
            DEFAULT_PREF.putInt(
                "SETTING_APP_ICON_TYPE",
                type.ordinal
            )
            AppIcon.applyIcon(type)
        }

        @JvmStatic
        fun resetIncognitoIconIfDisabled() {
            // Unlike effectiveAppIcon, this writes Default into preferences when Notes is stored
            // without the feature, then calls CrashHandler.exitProcess.
            if (getStoredAppIcon() == AppIcon.Notes && !UserFeatures.isEnabledForAnyUser(
                    Feature.INCOGNITO_PASSWORD
                )
            ) {
                setAppIconType(AppIcon.Default)
                CrashHandler.exitProcess()
                LogUtils.info(
                    getLogTag(),
                    "use " + AppIcon.Notes + " when incognito feature is disabled" + ", try apply " + AppIcon.Default + " when application on background"
                )
            }
        }

        private fun getStoredAppIcon(): AppIcon {
            // The fallback is the first enabled icon, or Default when none is enabled.
            val available = AppIcon.getEnabledIcons()
            val fallback = available.firstOrNull() ?: AppIcon.Default
            val ordinal = DEFAULT_PREF.getInt(
                "SETTING_APP_ICON_TYPE",
                fallback.ordinal
            )
            // values()[ordinal] throws if the stored ordinal is beyond the enum's size.
            val selected = AppIcon.values()[ordinal]
            // A stored icon that is no longer enabled becomes the first enabled one and is written
            // back below. Example: Notes stored while the enabled list lacks Notes resolves to
            // that list's first entry, and its ordinal replaces the saved one.
            val resolved = if (available.isEmpty()) AppIcon.Default else if (selected !in available) available.first() else selected
            if (ordinal != resolved.ordinal) {
                DEFAULT_PREF.putInt(
                    "SETTING_APP_ICON_TYPE",
                    resolved.ordinal
                )
            }
            return resolved
        }

        /**
         * 为 Notification.Builder 应用图标
         */
        @JvmStatic
        fun applyNotificationIcon(builder: Notification.Builder): Notification.Builder {
            val icon = effectiveAppIcon
            builder.setSmallIcon(icon.notifyIconRes)
            // The accent colour is set only when the icon provides one; the builder is returned
            // for chaining.
            icon.getNotifyAccentColor()?.let {
                builder.setColor(it)
            }
            return builder
        }

        /**
         * 为 NotificationCompat.Builder 应用图标
         */
        @JvmStatic
        fun applyCompatNotificationIcon(builder: NotificationCompat.Builder): NotificationCompat.Builder {
            val icon = effectiveAppIcon
            builder.setSmallIcon(icon.notifyIconRes)
            icon.getNotifyAccentColor()?.let { builder.setColor(it) }
            return builder
        }

        /**
         * 获取聊天背景图片，非气泡模式返回空字符串
         */
        @JvmOverloads
        @JvmStatic
        fun getChatBackgroundPicture(uid: Long = CurrentUser.getUserId()): String? {
            val appearance =
                getInstance(uid)
            // The picture is read from the preferences of the manager resolved for uid through
            // SettingManager.
            if (appearance.isBubbleMode()) {
                return appearance.sharedPref.getString(
                    "SETTING_CHAT_BG_PICTURE", ""
                )
            }
            return ""
        }

        /**
         * 获取当前颜色主题的主色。
         *
         * @param uid 账号 ID
         * @return ThemeColor
         */
        @JvmStatic
        @JvmOverloads
        @ColorInt
        fun getThemeColor(uid: Long = CurrentUser.getUserId()): Int {
            // For an accessible account the colour comes from the shared cached theme, so the uid
            // affects only the accessibility check and the instance lookup.
            if (CurrentUser.isUserAccessible(
                    uid
                )
            ) {
                return getInstance(
                    uid
                ).getColorTheme(false).themeColor
            }
            // Without an accessible account, the cached theme is used if one was ever loaded;
            // otherwise AppearanceDefaults.defaultColor is returned.
            val colorTheme = cachedColorTheme
            return if ((colorTheme != null)) colorTheme.themeColor else AppearanceDefaults.defaultColor
        }

        /**
         * 获取组件的主题色。
         *
         * @return 主色
         */
        @JvmStatic
        @JvmOverloads
        @ColorInt
        fun View.getThemeColor(
            uid: Long? = null
        ): Int {
            // Layout preview and the logged-out state both use the brand colour resource.
            if (isInEditMode || !CurrentUser.isLoggedIn()) {
                return ContextCompat.getColor(context, R.color.brand)
            }
            return AppearanceManager.getThemeColor(uid ?: CurrentUser.getUserId())
        }

        /** The theme colour of the view's screen, or of the current account when no view is given. */
        @JvmStatic
        @JvmOverloads
        @ColorInt
        fun getThemeColorDefault(view: View? = null): Int =
            view?.getThemeColor() ?: getThemeColor(CurrentUser.getUserId())

        // The pending-recreate state for Java callers.
        @JvmStatic
        fun isRecreatePendingFlag(): Boolean = isRecreatePending

        /**
         * 获取聊天背景颜色，非气泡模式返回白色
         *
         * @param uid 用户账号
         * @return
         */
        @ColorInt
        @JvmStatic
        @JvmOverloads
        fun getChatBackgroundColor(uid: Long = CurrentUser.getUserId()): Int {
            // Non-bubble mode returns white. Otherwise the stored colour is returned, or
            // R.color.chat_bg if none is stored.
            val appearance =
                getInstance(uid)
            if (!appearance.isBubbleMode()) {
                return getColorRes(
                    R.color.white
                )
            }
            return appearance.sharedPref
                .getInt(
                    "SETTING_CHAT_BG_COLOR",
                    getColorRes(R.color.chat_bg)
                )
        }

        /**
         * 获取外观设置管理器单例。
         *
         * @param accountId 账户 ID
         */
        @JvmStatic
        @JvmOverloads
        fun getInstance(accountId: Long = CurrentUser.getUserId()): AppearanceManager {
            // Each account's manager comes from its SettingManager, so this class keeps no
            // instance map of its own.
            return SettingManager.getInstance(accountId).appearanceManager
        }

        /**
         * 添加颜色刷新监听
         *
         * @param l
         * @param allUsers
         */
        @UiThread
        @JvmStatic
        fun addRefreshColorThemeListener(
            uid: Long,
            l: OnColorChangedListener?,
            allUsers: Boolean
        ) {
            if (l == null) {
                return
            }
            // In the layout editor the listener is called once with the brand colour and is not
            // registered, so there is nothing to remove later.
            if (l is View && (l as View).isInEditMode) {
                //nothing to do on Editor model
                l.onColorChanged(
                    ContextCompat.getColor(
                        (l as View).context,
                        R.color.brand
                    )
                )
            } else {
                // allUsers is passed through to the registry unchanged.
                ColorThemeListenerRegistry.addRefreshColorThemeListener(uid, l, allUsers)
            }
        }

        /**
         * 移除颜色刷新监听
         *
         * @param l
         */
        @UiThread
        @JvmStatic
        fun removeRefreshColorThemeListener(l: OnColorChangedListener?) {
            if (l == null) {
                return
            }
            ColorThemeListenerRegistry.removeRefreshColorThemeListener(l)
        }

        /**
         * 按当前语言和字号设置包装 Context
         */
        @JvmStatic
        fun wrapContext(
            newBase: Context,
            baseUI: BaseUI
        ): Context {
            MultiLanguageUtil.syncLocale()
            var changed = false
            //获取字体大小之前，先获取系统字体比例
            if (BaseAndroidUtilities.systemFontScale == 0f) {
                var config = Resources.getSystem()?.configuration
                if (config == null) {
                    config = newBase.resources.configuration
                }
                BaseAndroidUtilities.systemFontScale = config!!.fontScale
            }

            // 1. 处理语言
            val resources = newBase.resources
            // This is the Configuration from newBase's Resources, edited directly before
            // updateConfiguration is applied.
            val currentConfig = resources.configuration

            val newLocale = MultiLanguageUtil.resolveLocale()
            // The locale is replaced only when it differs; from API 24 the locale list is set as
            // well.
            if (newLocale != currentConfig.locale) {
                currentConfig.setLocale(newLocale)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    currentConfig.setLocales(LocaleList(newLocale))
                }
                changed = true
            }

            // 2. 处理字号
            val uid = CurrentUser.getUserId()
            // The font scale follows the current user's setting for this screen's text type.
            // Without an accessible user it is 1.0.
            val appearanceManager = if (CurrentUser.isUserAccessible(
                    uid
                )
            ) getInstance(uid) else null
            val fontScale = appearanceManager?.getTextScale(baseUI.textConfigType) ?: 1.0f
            if (currentConfig.fontScale != fontScale) {
                currentConfig.fontScale = fontScale
                changed = true
            }

            // 3. 只有发生变化时才更新
            if (changed) {
                resources.updateConfiguration(
                    currentConfig,
                    resources.displayMetrics
                )
            }

            // 语言或夜间模式与应用 Resources 不同时同步到应用 Resources
            val configChanged =
                currentConfig.diff(ApplicationUtil.getAppResources().configuration) and
                        (ActivityInfo.CONFIG_LOCALE or ActivityInfo.CONFIG_UI_MODE) != 0

            // diff returns one bit per differing field. Only a locale or uiMode difference pushes
            // the whole configuration, including its font scale, into the application Resources.
            if (configChanged) {
                ApplicationUtil.getAppResources().updateConfiguration(
                    currentConfig,
                    ApplicationUtil.getAppResources().displayMetrics
                )
            }
            // A new context is created only when something changed; otherwise newBase is returned
            // as it was given.
            return if (changed || configChanged) {
                newBase.createConfigurationContext(
                    currentConfig
                )
            } else {
                newBase
            }
        }
    }

    /**
     * 获取一个聊天背景 JavaBean，包含聊天背景设置
     */
    fun getChatBackground(): ChatBackgroundBean {
        // The day and night backgrounds are stored as JSON under separate keys.
        var json = sharedPref.getString(
            "SETTING_CHAT_BG", ""
        )
        val nightJson = sharedPref.getString("SETTING_CHAT_BG_NIGHT", "")
        // Night is decided from the Resources of the context resolved for BaseActivity.instance,
        // so the result depends on the current screen.
        val isNight = isNightModeResources(
            ApplicationUtil.resolveContext(BaseActivity.instance).resources
        )
        if (isNight) {
            // When night mode has no background of its own, a day background exists and lastStatus
            // lies in the range checked below, the day background is copied to the night key and
            // returned.
            val appState = MyApplication.getInstance4().lastStatus
            // 夜间背景未设置时沿用日间背景，并保存为夜间背景
            if (appState in 1 until 2192 && !TextUtils.isEmpty(json) && TextUtils.isEmpty(nightJson)) {
                val backgroundBean = GsonUtils.fromJson(
                    json, ChatBackgroundBean::class.java
                )
                // saveChatBackground checks night mode again, so in this night branch the copy
                // goes to the night key, and it may clear the pattern ids on the parsed bean.
                saveChatBackground(backgroundBean)
                return backgroundBean
            }
            json = nightJson
        }

        // An empty stored string gives a default ChatBackgroundBean.
        val chatBackground = if (TextUtils.isEmpty(json)) {
            ChatBackgroundBean()
        } else {
            GsonUtils.fromJson(
                json, ChatBackgroundBean::class.java
            )
        }
        return chatBackground
    }

    /**
     * 保存聊天背景，日间和夜间分别保存
     */
    fun saveChatBackground(chatBackground: ChatBackgroundBean) {
        // Unless checkedTab is 1, the pattern's wallpaperId and hiFileId are cleared on the
        // caller's object before it is serialised.
        if (chatBackground.checkedTab != 1) {
            chatBackground.getPattern().wallpaperId = null
            chatBackground.getPattern().hiFileId = null
        }
        val s = GsonUtils.toJson(chatBackground)

        val isNight = isNightModeResources(
            ApplicationUtil.resolveContext(BaseActivity.instance).resources
        )
        // The key follows the same night check that getChatBackground uses, so a save lands on the
        // side currently being read.
        val key =
            if (isNight) "SETTING_CHAT_BG_NIGHT" else "SETTING_CHAT_BG"
        sharedPref.putString(
            key,
            s
        )

        // 清除旧的背景图片设置
        if (sharedPref.hasKey(
                "SETTING_CHAT_BG_PICTURE"
            )
        ) {
            // The old picture keys are removed only when the picture key exists. After that,
            // getChatBackgroundPicture returns its empty default.
            sharedPref.remove(
                "SETTING_CHAT_BG_PICTURE"
            )
            sharedPref.remove(
                "HISTORY_CHAT_BG_PICTURE"
            )
        }
    }

    private val slidingOperations: Map<Int, List<ConversationOptionMenu?>>
        get() {
            // Parsed again on every access; nothing is cached, so setSlidingOperations always
            // starts from what is stored.
            var json = sharedPref.getString4("SETTING_CHAT_SLIDING_OPERATIONS")
            if (TextUtils.isEmpty(
                    json
                )
            ) {
                json = null
            }
            if (json != null) {
                var sourceMap: Map<Int, List<String?>>? = null
                // Malformed JSON is logged and leads to an empty map, so every direction falls
                // back to defaults.
                try {
                    sourceMap = GsonUtils.fromJsonType(
                        json, SlidingOperationsTypeToken().type
                    )
                        as? Map<Int, List<String?>>
                } catch (e: Exception) {
                    LogUtils.errorWithThrowable(
                        "BF109_JSON", "json to value failed,source json:$json", e
                    )
                }
                if (sourceMap != null) {
                    val resultMap: MutableMap<Int, List<ConversationOptionMenu?>> =
                        LinkedHashMap(
                            sourceMap.size
                        )
                    for (entry in sourceMap.entries) {
                        val key = entry.key
                        val opNames =
                            entry.value
                        val operations: List<ConversationOptionMenu?> =
                            opNames.map {
                                // valueOf throws IllegalArgumentException for a name not found in
                                // ConversationOptionMenu. It runs outside the try, so that
                                // exception reaches the caller. Null names stay null.
                                it?.let { name -> ConversationOptionMenu.valueOf(name) }
                            }
                        resultMap.put(
                            key,
                            operations
                        )
                    }
                    return resultMap
                }
            }
            return emptyMap()
        }

    /**
     * Get the operation list of specified side from preference
     */
    fun getSlidingOperations(@SwipeDirection direction: Int): List<ConversationOptionMenu?> {
        val operations = slidingOperations.get(
            direction
        )
        // A direction missing from storage uses AppearanceDefaults, so saving one side leaves the
        // others on their defaults.
        return operations ?: AppearanceDefaults.getSwipeOptionMenus(
                direction
            )
    }

    /**
     * Set the operation list of specified side to preference
     */
    fun setSlidingOperations(
        @SwipeDirection sideDirection: Int, operations: List<ConversationOptionMenu?>
    ) {
        val mutableSlidingOperations = slidingOperations.toMutableMap()
        val oldValues = mutableSlidingOperations.get(
            sideDirection
        )
        // List equality compares the elements in order, so a reordered list counts as a change and
        // is saved.
        if (operations == oldValues) {
            return
        }
        mutableSlidingOperations.put(
            sideDirection, operations
        )
        // The whole map is rewritten. Gson writes enums by name, which matches the valueOf call on
        // read.
        sharedPref.putString(
            "SETTING_CHAT_SLIDING_OPERATIONS", GsonUtils.toJson(
                mutableSlidingOperations
            )
        )
        // Listeners receive the direction that changed, and only when the list actually differs.
        EventCompat.dispatchEvent(
            uid,
            "RAW_CHAT_SLIDING_OPERATIONS_UPDATED",
            sideDirection
        )
    }

    private fun applyThemeMode(mode: Int) {
        // nightMode is set before applyNightModeConfig below, which reads it. recreatePending then
        // stays true until finishSkinUpdate clears it.
        nightMode = mode
        MyApplication.nightModeChanged = true
        AppCompatDelegate.setDefaultNightMode(mode)
        applyNightModeConfig(MyApplication.getInstance())
        recreatePending = true
        Depot.clearAllAccount()
    }

    @Deprecated(
        message = "this method is deprecated",
        replaceWith = ReplaceWith(
            "! Performance.isEnabled(Performance.INTERFACE_EFFECTS)",
            "com.im.setting.manager.Performance",
            "com.im.setting.manager.Performance"
        )
    )
    fun isInterfaceEffectsDisabled(): Boolean {
        return !Performance.isFlagEnabled(16)
    }
}
