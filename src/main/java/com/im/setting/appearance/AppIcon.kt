/*
 * Defines the selectable launcher icons, each tied to an activity alias whose package-manager
 * enabled state decides which icon the launcher shows. applyIcon enables the chosen entry's alias
 * and disables every other one, and ensureIconState falls back to Default when none is enabled.
 * Each entry also supplies the notification drawable and an optional accent color.
 */
package com.im.setting.appearance

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.main.MainActivity
import com.im.main.MyApplication

enum class AppIcon(
    @IdRes val id: Int,
    @DrawableRes val drawableRes: Int,
    @DrawableRes val notifyIconRes: Int,
    @ColorRes val notifyAccentColorRes: Int? = null,
    @StringRes val nameRes: Int
) {
    /**
     * Default has no accent color resource, so it overrides getNotifyAccentColor to return
     * AppearanceDefaults.defaultColor rather than null.
     */
    Default(
        R.id.defaultAppIcon,
        R.drawable.ic_logo_default,
        R.drawable.logo,
        null,
        R.string.setting_default
    ) {
        override fun getNotifyAccentColor(): Int {
            return AppearanceDefaults.defaultColor
        }
    },
    DefaultBlack(
        R.id.defaultBlackAppIcon,
        R.drawable.ic_logo_default_black,
        R.drawable.ic_logo_default_black_notify,
        R.color.color_black_333333,
        R.string.appIcon_default_black
    ),
    DefaultGreen(
        R.id.defaultGreenAppIcon,
        R.drawable.ic_logo_default_green,
        R.drawable.ic_logo_default_green_notify,
        R.color.ic_logo_default_green_background,
        R.string.appIcon_default_green
    ),
    DefaultDark(
        R.id.defaultDarkAppIcon,
        R.drawable.ic_logo_default_dark,
        R.drawable.ic_logo_default_green_notify,
        R.color.ic_logo_default_dark_background,
        R.string.appIcon_default_dark
    ),
    /**
     * Notes uses one drawable for launcher and notification and has no accent, so its
     * getNotifyAccentColor returns null.
     */
    Notes(
        R.id.notesAppIcon,
        R.drawable.ic_logo_notes,
        R.drawable.ic_logo_notes,
        null,
        R.string.history_content_notes
    );

    /**
     * Passes the accent color resource through getTranslucentColor; a null resource yields null.
     */
    open fun getNotifyAccentColor(): Int? {
        return notifyAccentColorRes?.run { getTranslucentColor(this) }
    }

    // Activity alias named after this icon, e.g. com.im.main.DefaultBlack
    val componentName: ComponentName by lazy {
        val packageName = MyApplication.getInstance().packageName
        val mainActivity = MainActivity::class.java.canonicalName!!
        val mainActivityName = MainActivity::class.java.simpleName
        // Computed once per entry on first access; replace swaps every occurrence of the simple
        // name inside the canonical name.
        ComponentName(packageName, mainActivity.replace(mainActivityName, name))
    }

    companion object {
        @JvmStatic
        fun checkIconState() {
            ensureIconState()
        }

        private fun isComponentEnabled(componentName: ComponentName): Boolean {
            // Only the explicit ENABLED state counts, so an alias still in
            // COMPONENT_ENABLED_STATE_DEFAULT reads as disabled here.
            return MyApplication.getInstance().packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }

        private fun setComponentEnabled(componentName: ComponentName, value: Boolean) {
            try {
                // Already in the wanted state: skips a redundant package-manager write and log
                // line.
                if (isComponentEnabled(componentName) == value) {
                    return
                }
                LogUtils.info(AppearanceManager.getLogTag(), "update enable state for componentName=${componentName}: $value")
                MyApplication.getInstance().packageManager.setComponentEnabledSetting(
                    componentName,
                    if (value) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            } catch (e: Exception) {
                // Failures are logged and swallowed, so applyIcon keeps going with the remaining
                // aliases.
                LogUtils.errorWithThrowable(
                    AppearanceManager.getLogTag(),
                    "failed to set component(${componentName}) enabled:${value}",
                    e
                )
            }
        }

        fun applyIcon(icon: AppIcon) {
            LogUtils.verbose(AppearanceManager.getLogTag(), "apply icon:${icon}")
            // Every entry is visited, so after successful calls only the chosen alias is enabled.
            for (i in values()) {
                setComponentEnabled(i.componentName, i == icon)
            }
        }

        @JvmStatic
        fun ensureIconState() {
            try {
                for (icon in values()) {
                    // Returns on the first enabled alias, leaving several enabled aliases
                    // untouched.
                    if (isComponentEnabled(icon.componentName)) {
                        return
                    }
                }
                // all icons are disabled: fall back to the default one
                applyIcon(Default)
            } catch (e: Exception) {
                LogUtils.errorWithThrowable(AppearanceManager.getLogTag(), "failed to check icon state", e)
            }
        }

        fun getEnabledIcons(): Collection<AppIcon> {
            // May return an empty list or several icons, since nothing here enforces a single
            // enabled alias.
            return values().filter { isComponentEnabled(it.componentName) }
        }
    }
}
