/*
 * Static helpers that resolve strings, colors, drawables, sizes and per-conversation theme flags
 * for the chat window. Resource lookups go through getContext(). Theme answers come from
 * AppearanceManager and SettingManager instances, looked up by id on each call. The only stored
 * value is defaultBubbleStyle, and several helpers return fixed color constants instead of reading
 * resources.
 */
package com.im.chat.chatwindow.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.Objects;

/**
 * Static theme and resource lookups for the chat window. Every lookup goes through getContext(),
 * so results follow BaseActivity.instance whenever it is set.
 */
public class ChatThemeUtils {
    /**
     * Formats through Context.getString, so args fill the resource's format specifiers. The
     * resource comes from whichever context getContext() returns at call time.
     */
    @NonNull
    public static String getFormattedString(@StringRes int res, Object... args) {
        return getContext().getString(res, args);
    }

    public static int getUnsetColor() {
        return Integer.MIN_VALUE;
    }

    public static int getMaskColor() {
        return ContextCompat.getColor(getContext(), R.color.color_0f000000_4d606266);
    }

    /**
     * Read once when the class initialises, so it keeps the BaseLayout.getSp16() value of that
     * moment. It is the base for font mode and the fallback for sizes not listed in the switch
     * below.
     */
    private final static int defaultBubbleStyle = BaseLayout.getSp16();

    /**
     * 根据外观设置的字号返回对应的文字大小
     */
    public static int getThemeBackgroundColor(int type) {
        // Font mode multiplies the default by the system font scale, and the int cast drops the
        // fraction: a default of 16 with scale 1.3 gives 20.8, returned as 20.
        if (AppearanceManager.getInstance(type).isFontModeEnabled()) {
            return (int) (defaultBubbleStyle * BaseAndroidUtilities.systemFontScale);
        }
        // Only the seven listed sizes map to a BaseLayout value; any other, such as 18 or 0, falls
        // through to defaultBubbleStyle.
        switch (AppearanceManager.getInstance(type).getTextSizeValue(0)) {
            case 14:
                return BaseLayout.getSp14();
            case 15:
                return BaseLayout.getSp15();
            case 16:
                return BaseLayout.getSp16();
            case 17:
                return BaseLayout.getSp17();
            case 19:
                return BaseLayout.getSp19();
            case 23:
                return BaseLayout.getSp23();
            case 26:
                return BaseLayout.getSp26();
        }
        return defaultBubbleStyle;
    }

    public static int getPrimaryTextColor(int type) {
        // Bubble mode picks BaseLayout.getDp23(), otherwise getDp16().
        return isCustomTheme(type) ? BaseLayout.getDp23() : BaseLayout.getDp16();
    }

    public static int getTransparentColor() {
        return -2141954964;
    }

    @ColorInt
    public static int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    @ColorInt
    public static int getConversationColor(int conversationId) {
        // Read per id from SettingManager, not from resources, so it does not depend on which
        // context is current.
        return SettingManager.getInstance(conversationId).getThemeColor();
    }

    public static boolean isCustomTheme(int conversationId) {
        return AppearanceManager.getInstance(conversationId).isBubbleMode();
    }

    public static boolean isNightMode(int conversationId) {
        // The int and long overloads run the same check. An int argument binds to this overload,
        // which passes the id to SettingManager.getInstance as an int.
        return SettingManager.getInstance(conversationId).isDarkMode(getContext().getResources());
    }

    public static boolean isNightMode(long userId) {
        return SettingManager.getInstance(userId).isDarkMode(getContext().getResources());
    }

    public static boolean hasGradient(int conversationId) {
        return AppearanceManager.getInstance(conversationId).getColorTheme(false).hasSetGradient();
    }

    /**
     * Whether a card message reads as delivery info instead of a shared contact. No account or
     * card in the app is marked as delivery info, so cards always read as shared contacts.
     */
    public static boolean isDeliveryInfo(int conversationId) {
        return false;
    }

    @NonNull
    public static Context getContext() {
        // Read once into a local so the null check and the return see the same value even if
        // instance changes in between.
        ContextWrapper activity = BaseActivity.instance;
        // Falls back to the application context when instance is null.
        return activity != null ? activity : ApplicationUtil.getContext();
    }

    @NonNull
    public static Drawable getDrawable(@DrawableRes int id) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), id);
        // A null lookup throws NullPointerException here, so the @NonNull return holds for
        // callers.
        return Objects.requireNonNull(drawable);
    }

    public static int getLineColor() {
        return ContextCompat.getColor(getContext(), R.color.color_ffeeeeee_33ffffff);
    }

    public static int getTitleColor() {
        return ContextCompat.getColor(getContext(), R.color.title_font_main);
    }

    public static float getFontScale(int conversationId) {
        if (AppearanceManager.getInstance(conversationId).isFontModeEnabled()) {
            return BaseAndroidUtilities.systemFontScale;
        }
        // Outside font mode the scale is the chosen text size over 16, computed in float: 19 gives
        // 1.1875, 14 gives 0.875 and 16 gives 1.0.
        return AppearanceManager.getInstance(conversationId).getTextSizeValue(0) * 1f / 16;
    }

    public static int getAdaptiveColor(int conversationId, boolean isHeader) {
        // -1 is opaque white as an ARGB int. It is returned only for non-header elements in dark
        // mode; headers keep the conversation color.
        if (SettingManager.getInstance(conversationId).isDarkMode(getContext().getResources()) && !isHeader) {
            return -1;
        } else {
            return getConversationColor(conversationId);
        }
    }

    public static int getThemedTextColor(Context context, boolean primary, int conversationId) {
        // Checks dark mode with the caller's context resources rather than getContext(). Primary
        // and secondary text each get a fixed dark/light pair.
        boolean isDarkMode = SettingManager.getInstance(conversationId).isDarkMode(context.getResources());
        if (!primary) return isDarkMode ? 0xFF606366 : 0xFFCCCCCC;
        else return isDarkMode ? 0xFFFFFFFF : 0xFF909399;
    }

    @ColorInt
    public static int[] getGradientColors(int conversationId, int themeType, float startY, float endY) {
        // Type 0 gives two equal stops from one resource color. Type 1 asks AppearanceManager with
        // both positions clamped into [0, 1], so -0.2 becomes 0 and 1.4 becomes 1. Any other type
        // gets two fully transparent stops.
        switch (themeType) {
            case 0:
                int color = ContextCompat.getColor(getContext(), R.color.color_ffffffff_ff333333);
                return new int[]{color, color};
            case 1:
                return AppearanceManager.getInstance(conversationId).getGradientColors(Math.min(1, Math.max(0, startY)), Math.min(1, Math.max(0, endY)));
        }
        return new int[]{0, 0};
    }

    public static int getOverlayColor(Context context, int conversationId) {
        if (SettingManager.getInstance(conversationId).isDarkMode(context.getResources())) {
            return 0x33FFFFFF;
        } else {
            // The AND caps the alpha byte with 0x33 and keeps the RGB bits: an opaque 0xFF1E90FF
            // becomes 0x331E90FF, about 20 percent opacity.
            return getConversationColor(conversationId) & 0x33FFFFFF;
        }
    }

    public static int getPromptColor(boolean isReceived) {
        if (isReceived)
            return ContextCompat.getColor(getContext(), R.color.prompt_text);
        return ContextCompat.getColor(getContext(), R.color.color_ff909399_ffffffff);
    }

    @NonNull
    public static String getString2(@StringRes int id) {
        return getContext().getString(id);
    }
}
