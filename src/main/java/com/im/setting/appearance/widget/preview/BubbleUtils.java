/*
 * Builds the rounded, colored bubble background for preview message items and turns a stored
 * "hour:minute" string into the time label they show. createBubbleBackground climbs to the
 * enclosing FakeMessageContainer and returns null unless that container is in bubble mode. It then
 * tightens the left corners that face a neighbouring item from the same side. Own messages get a
 * flat resource color. Other messages get a theme tint in the layout editor, or at runtime the
 * slice of the theme gradient that matches the item's vertical place on screen. The tight corner
 * size is cached in a static field after the first lookup.
 */
package com.im.setting.appearance.widget.preview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.im.R;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.ColorThemeBean;
import com.im.setting.utils.GradientColors;
import com.lorrotor.utilities.LocalConfig;

import app.locale.MultiLanguageUtil;
import app.util.ScreenUtil;

import java.util.Arrays;
import java.util.Calendar;

public class BubbleUtils {
    /**
     * Pixel size of the tight corner used between grouped items; zero means it is not loaded yet,
     * and the first call fills it from resources.
     */
    private static int smallCornerRadius;

    static <T extends View & FakeMessageContainer.MessageItem> Drawable createBubbleBackground(T source,
                                                                                               ColorThemeBean colorBean,
                                                                                               int expectMessageCorners) {
        ViewParent parent = source.getParent();
        // The item may sit at any depth below the container, so every ancestor is checked until a
        // FakeMessageContainer or the root is reached.
        while (parent != null && !(parent instanceof FakeMessageContainer)) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return null;
        }
        FakeMessageContainer list = ((FakeMessageContainer) parent);
        if (!list.isBubbleMode()) {
            return null;
        }
        if (smallCornerRadius == 0) {
            smallCornerRadius = source.getResources().getDimensionPixelSize(R.dimen.dp_4);
        }
        final int standardRadius;
        // In the layout editor a fixed 18dp radius is used instead of the user's configured corner
        // setting.
        if (source.isInEditMode()) {
            standardRadius = source.getResources().getDimensionPixelSize(R.dimen.dp_18);
        } else {
            standardRadius = AppearanceHelper.getMessageCornersPx(expectMessageCorners);
        }
        // The joining corner is never larger than the standard one; for example, a configured
        // radius of 2px below the cached 4dp value gives 2px for both.
        final int smallRadius = Math.min(standardRadius, smallCornerRadius);
        // Only direct siblings in the container count, so a neighbour groups with this item only
        // if it is a MessageItem with the same isOwnMessage value.
        final int index = list.indexOfChild(source);

        // 检查上一个
        int c = index - 1;
        boolean hasPrevious = c >= 0 && list.getChildAt(c) instanceof FakeMessageContainer.MessageItem &&
                ((FakeMessageContainer.MessageItem) list.getChildAt(c)).isOwnMessage() == source.isOwnMessage();
        // 检查下一个
        c = index + 1;
        boolean hasNext = c < list.getChildCount() && list.getChildAt(c) instanceof FakeMessageContainer.MessageItem &&
                ((FakeMessageContainer.MessageItem) list.getChildAt(c)).isOwnMessage() == source.isOwnMessage();

        // GradientDrawable takes x,y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left. The fills below change only the top-left pair (0..2) and the bottom-left
        // pair (6..8), so the right corners always keep the standard radius. For example, with a
        // matching previous item and no matching next one, only the top-left corner is small.
        float[] cornerRadii = new float[8];
        float topRadius = hasPrevious ? smallRadius : standardRadius;
        float bottomRadius = hasNext ? smallRadius : standardRadius;
        Arrays.fill(cornerRadii, standardRadius);
        Arrays.fill(cornerRadii, 0, 2, topRadius);
        Arrays.fill(cornerRadii, 6, 8, bottomRadius);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadii(cornerRadii);
        if (source.isOwnMessage()) {
            background.setColor(source.getResources().getColor(R.color.color_ffffffff_ff333333));
        } else {
            if (source.isInEditMode()) {
                int color = colorBean.getThemeColor();
                background.setColor(Color.argb(50, Color.red(color), Color.green(color), Color.blue(color)));
            } else {
                // These fixed fractions are used while the container has not been laid out yet,
                // that is, while its height is zero.
                float start = 0.2f, end = 0.35f;
                GradientColors gradient = new GradientColors(colorBean.getShowStart(), colorBean.getShowEnd());
                if (list.getHeight() != 0) {
                    int[] sourceLocalPosition = new int[2];
                    ((View) source).getLocationOnScreen(sourceLocalPosition);
                    float statusBarHeight = ScreenUtil.getStatusBarHeight(source.getContext()) + source.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                    float availableHeight = ScreenUtil.getScreenHeight() - statusBarHeight;
                    // The fractions map the item's top and bottom onto the area below the status
                    // and title bars. For example, with a 2200px screen, 200px of bars, the item
                    // top at 500px and a height of 100px, start = 300/2000 = 0.15 and end = 0.2.
                    start = (sourceLocalPosition[1] - statusBarHeight) / availableHeight;
                    end = (sourceLocalPosition[1] + source.getHeight() - statusBarHeight) / availableHeight;
                }
                background.setColors(gradient.getColorRange(start, end));
            }
        }
        return background;
    }

    /**
     * Empty or null input gives "", and edit mode returns the raw string. Otherwise the input must
     * be "H:mm"; without a colon or with non-numeric parts it throws. The calendar keeps today's
     * date and sets only hour and minute. In 12-hour mode "14:05" becomes HOUR 2 with PM, which is
     * the same instant, and the result is always formatted with the "HH:mm" pattern.
     */
    public static CharSequence formatTime(boolean editMode, String hourMinute) {
        if (TextUtils.isEmpty(hourMinute)) {
            return "";
        } else if (editMode) {
            return hourMinute;
        }
        String[] splits = hourMinute.split(":");
        int hour, minute;
        hour = Integer.parseInt(splits[0]);
        minute = Integer.parseInt(splits[1]);
        Calendar calendar = Calendar.getInstance(MultiLanguageUtil.resolveLocale());
        if (LocalConfig.is24HourFormat) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
        } else {
            calendar.set(Calendar.HOUR, hour % 12);
            calendar.set(Calendar.AM_PM, hour < 12 ? Calendar.AM : Calendar.PM);
        }
        calendar.set(Calendar.MINUTE, minute);
        return LastSeenTimeUtils.formatTime(calendar.getTimeInMillis(), "HH:mm");
    }
}
