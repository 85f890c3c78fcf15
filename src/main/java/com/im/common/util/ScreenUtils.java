/*
 * Collects static helpers for an Android chat client. They cover text measuring, screen and
 * navigation-bar sizes, view sizing, margins and padding, drawable bounds and tint, view-to-bitmap
 * capture, clipboard copy with custom-emoji entities, date, size and duration formatting, and
 * attachment format checks. Most methods stand alone. A few share state: two lazily created
 * TextPaints are reused and reset before each measurement, and the italic typeface is cached in a
 * static field on first use. Screen-size helpers read the orientation and display metrics
 * inherited from BaseAndroidUtilities and fall back to the default display when those give zero.
 * The overlay and background capture methods recycle the intermediate bitmap they drew from and
 * hand the new one to the caller.
 */
package com.im.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;

import app.locale.MultiLanguageUtil;

import com.aimage.apng.decode.ApngDecoder;
import com.aimage.webp.decode.WebpDecoder;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.BaseTimeUnit;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.attachment.FileAttachment;
import com.im.common.media.GifUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.model.message.ImContentData;
import com.im.setting.manager.SettingManager;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import im.content.TextEntity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class ScreenUtils extends BaseAndroidUtilities {
    /**
     * Lazily created paint used only by isProportionalFont; its typeface is switched during each
     * call, so callers must not rely on its state afterwards.
     */
    private static TextPaint styleMeasurePaint;
    /**
     * Lazily created paint shared by measureTextBounds and measureTextWidth; each call sets the
     * text size before measuring, so no size carries over between calls.
     */
    private static TextPaint sizeMeasurePaint;
    public static final int UNSET_VALUE = -1;
    public static final int UNSET_ALT_VALUE = -2;
    /**
     * Shared instances so callers need not allocate their own random source or interpolators.
     */
    public static SecureRandom secureRandom = new SecureRandom();
    public static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    public static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final DecimalFormat percentFormat = new DecimalFormat("#%");
    /**
     * Settings keys read by hasNavigationBar; a nonzero value under any of them makes that method
     * report no navigation bar.
     */
    static final String NAVIGATIONBAR_IS_MIN_KEY = "navigationbar_is_min";
    static final String FORCE_FSG_NAV_BAR_KEY = "force_fsg_nav_bar";
    static final String NAVIGATION_GESTURE_ON_KEY = "navigation_gesture_on";
    static final String HIDE_NAVIGATIONBAR_ENABLE_KEY = "hide_navigationbar_enable";
    static final String NAVIGATIONBAR_HIDE_BAR_ENABLED_KEY = "navigationbar_hide_bar_enabled";
    /**
     * Cache filled by getItalicTypeface on first call; stays null until then.
     */
    public static Typeface italicTypeface;

    /**
     * Returns the tight pixel bounds of the drawn glyphs, not the advance width, so leading and
     * trailing spaces add nothing and the height depends on the actual characters (for example "a"
     * is shorter than "Ag").
     */
    public static Pair2<Integer, Integer> measureTextBounds(String text, int textSize) {
        if (sizeMeasurePaint == null) {
            sizeMeasurePaint = new TextPaint();
        }
        sizeMeasurePaint.setTextSize(textSize);
        Rect rect = new Rect();
        sizeMeasurePaint.getTextBounds(text, 0, text.length(), rect);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        return Pair2.of(width, height);
    }

    /**
     * Unlike measureTextBounds, this returns the layout advance width as a float, which includes
     * spacing and whitespace.
     */
    public static float measureTextWidth(String text, int textSize) {
        if (sizeMeasurePaint == null) {
            sizeMeasurePaint = new TextPaint();
        }
        sizeMeasurePaint.setTextSize(textSize);
        return Layout.getDesiredWidth(text, sizeMeasurePaint);
    }

    /**
     * Gives a quick false when any of the six known settings says the bar is minimised, hidden or
     * replaced by gestures. Only when all read zero (the default when a key is absent) does it
     * compare the real screen metrics with the app's usable metrics. A gap in either dimension is
     * taken as space held by a bar, e.g. real height 2400 vs usable 2274 gives true.
     */
    public static boolean hasNavigationBar(Activity activity) {
        ContentResolver cr = activity.getContentResolver();
        if (Settings.Global.getInt(cr, NAVIGATIONBAR_IS_MIN_KEY, 0) != 0) {
            return false;
        }
        if (Settings.System.getInt(cr, NAVIGATIONBAR_IS_MIN_KEY, 0) != 0) {
            return false;
        }
        if (Settings.Global.getInt(cr, FORCE_FSG_NAV_BAR_KEY, 0) != 0) {
            return false;
        }
        if (Settings.Secure.getInt(cr, NAVIGATION_GESTURE_ON_KEY, 0) != 0) {
            return false;
        }
        if (Settings.Secure.getInt(cr, HIDE_NAVIGATIONBAR_ENABLE_KEY, 0) != 0) {
            return false;
        }
        if (Settings.Global.getInt(cr, NAVIGATIONBAR_HIDE_BAR_ENABLED_KEY, 0) != 0) {
            return false;
        }
        // getRealMetrics includes system decorations while getMetrics excludes them, so their
        // difference is the reserved area.
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * 屏幕较长一边的长度
     */
    public static int getScreenLongSide() {
        // Picks widthPixels in landscape and heightPixels otherwise, from the inherited
        // orientation and metrics.
        int width;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = displayMetrics.widthPixels;
        } else {
            width = displayMetrics.heightPixels;
        }
        // Metrics can still be zero before they are filled in, so the default display and the
        // current configuration are asked instead.
        if (width <= 0) {
            Configuration config = MyApplication.getInstance4().getResources().getConfiguration();
            WindowManager wm = (WindowManager) MyApplication.getInstance4().getSystemService(Context.WINDOW_SERVICE);
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = wm.getDefaultDisplay().getWidth();
            } else {
                width = wm.getDefaultDisplay().getHeight();
            }
        }
        return width;
    }

    /**
     * Only hides the keyboard when something in the view's window has focus; otherwise the call is
     * skipped.
     */
    public static void hideKeyboardIfFocused(final View view) {
        if (view != null && view.getRootView() != null && view.getRootView().hasFocus()) {
            hideKeyboard(view.getRootView());
        }
    }

    /**
     * 判断当前显示系统是否是24小时显示格式
     */
    public static boolean is24HourFormat() {
        // Reads the raw TIME_12_24 setting; a null value (never set) counts as 12-hour.
        ContentResolver cv = MyApplication.getInstance4().getContentResolver();
        String strTimeFormat = android.provider.Settings.System.getString(cv, android.provider.Settings.System.TIME_12_24);
        return strTimeFormat != null && strTimeFormat.equals("24");
    }

    /**
     * Needs the file on disk; with no local file the answer is false, and the attachment argument
     * is not consulted.
     */
    public static boolean isApngAttachment(@NonNull final FileAttachment attachment, final String localPath) {
        if ((AppFileUtils.pathExists(localPath))) {
            return ApngDecoder.isApng(localPath);
        }

        return false;
    }

    /**
     * STARTED counts as resumed here, so a visible but not focused activity returns true.
     * fromWhere is only checked for being non-empty.
     */
    public static boolean isContextResumed(Context context, String fromWhere) {
        if (context == null || TextUtils.isEmpty(fromWhere)) {
            return false;
        }
        if (context instanceof AppCompatActivity) {
            final Lifecycle.State currentState = ((AppCompatActivity) context).getLifecycle().getCurrentState();
            switch (currentState) {
                case RESUMED:
                case STARTED:
                    return true;
                case INITIALIZED:
                case CREATED:
                    return false;
            }
        }
        // Reached for contexts that are not AppCompatActivity and for the DESTROYED state, which
        // the switch does not list; both use the app-wide started flag.
        return BaseApplication.sHasStarted;
    }

    /**
     * 判断是否为GIF格式的图片
     *
     * @param attachment 图片附件
     * @param localPath  图片本地路径
     * @return 是否为gif图片
     */
    public static boolean isGifAttachment(@NonNull final FileAttachment attachment, final String localPath) {
        // The decoded file wins when present; otherwise the extension decides, e.g. "GIF" or
        // "image/gif" both match after lower-casing.
        if ((AppFileUtils.pathExists(localPath))) {
            return GifUtils.isValidGif(localPath);
        } else {
            if (!TextUtils.isEmpty(attachment.getExtension())) {
                return attachment.getExtension().toLowerCase().contains("gif");
            }
            return TextUtils.isEmpty(attachment.getThumbServerId()); // 不存在本地路径，如果也不存在缩略图 则认为是gif
        }
    }

    /**
     * 判断是否为Lottie格式
     *
     * @param attachment 附件信息  如果附件的扩展名包含 tgs 则判定为 Lottie格式
     * @param localPath  图片本地路径
     * @return 是否为Lottie格式
     */
    public static boolean isLottieAttachment(@NonNull final FileAttachment attachment, final String localPath) {
        // The extension is checked before the file, so a "tgs" extension returns true even when no
        // local file exists.
        if (!TextUtils.isEmpty(attachment.getExtension()) && attachment.getExtension().toLowerCase().contains("tgs")) {
            return true;
        }
        if ((AppFileUtils.pathExists(localPath))) {
            return ImageUtilities.isLottieFile(localPath);
        }
        return false;
    }

    /**
     * 判断斜体字体下的字符宽度是否大于默认字体
     *
     * @param textSize （特别注意，需要和实际显示时的字体大小保持一致,不能自定义）
     */
    public static boolean isProportionalFont(float textSize) {
        // Measures the digit "1" in the default and the default italic typeface at the same size;
        // a wider italic glyph returns true.
        if (null == styleMeasurePaint) {
            styleMeasurePaint = new TextPaint();
        }
        styleMeasurePaint.setTextSize(textSize);
        styleMeasurePaint.setTypeface(Typeface.DEFAULT);
        float oldWidth = styleMeasurePaint.measureText("1");
        styleMeasurePaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        float newWidth = styleMeasurePaint.measureText("1");
        return oldWidth < newWidth;
    }

    /**
     * 是否是竖屏，根据当前配置的屏幕方向判定
     *
     * @param context 上下文环境
     * @return 是否是竖屏
     */
    public static boolean isPortrait(Context context) {
        // Starts at false, so ORIENTATION_UNDEFINED or any value other than portrait returns
        // false.
        int orientation = context.getResources().getConfiguration().orientation;

        boolean result = false;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            result = false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = true;
        }

        return result;
    }

    /**
     * 判断两个时间戳是否在同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        // Both branches compare calendar dates in the device's default time zone, so two instants
        // a minute apart across local midnight give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final ZoneId zoneId = ZoneId.systemDefault();
            LocalDateTime dateTime1 = LocalDateTime.ofInstant(Instant.ofEpochMilli(time1), zoneId);
            LocalDateTime dateTime2 = LocalDateTime.ofInstant(Instant.ofEpochMilli(time2), zoneId);
            return dateTime1.getYear() == dateTime2.getYear()
                    && dateTime1.getMonthValue() == dateTime2.getMonthValue()
                    && dateTime1.getDayOfMonth() == dateTime2.getDayOfMonth();
        } else {
            // ERA is compared as well, since YEAR alone repeats across eras in Calendar.
            Calendar interval1 = Calendar.getInstance();
            interval1.setTimeInMillis(time1);
            Calendar interval2 = Calendar.getInstance();
            interval2.setTimeInMillis(time2);
            return interval1.get(Calendar.ERA) == interval2.get(Calendar.ERA)
                    && interval1.get(Calendar.YEAR) == interval2.get(Calendar.YEAR)
                    && interval1.get(Calendar.DAY_OF_YEAR) == interval2.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * 是否支持文本处理（PROCESS_TEXT）
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static boolean canProcessText() {
        // ACTION_PROCESS_TEXT needs API 23; below that nothing can handle it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // From API 30 on it answers true without querying activities.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }

        final Intent intent = new Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain");

        PackageManager packageManager = MyApplication.getInstance4().getPackageManager();
        if (packageManager == null) {
            return false;
        }

        // True only if at least one activity is registered for plain-text processing.
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Same rule as isApngAttachment: without a local file it returns false.
     */
    public static boolean isWebpAttachment(@NonNull final FileAttachment attachment, final String localPath) {
        if ((AppFileUtils.pathExists(localPath))) {
            return WebpDecoder.isWebp(localPath);
        }
        return false;
    }

    /**
     * StringBuilder and SpannableStringBuilder are changed in place and returned, keeping spans;
     * any other CharSequence is turned into a new plain String, losing spans.
     */
    public static CharSequence replaceNewlines(final CharSequence text) {
        if (text instanceof StringBuilder) {
            StringBuilder s = (StringBuilder) text;
            final int length = text.length();
            for (int i = 0; i < length; ++i) {
                if (text.charAt(i) == '\n') {
                    s.setCharAt(i, ' ');
                }
            }
        } else if (text instanceof SpannableStringBuilder) {
            final SpannableStringBuilder s = (SpannableStringBuilder) text;
            final int length = text.length();
            for (int i = 0; i < length; ++i) {
                if (text.charAt(i) == '\n') {
                    // Replacing one character with one keeps the length and all later indices
                    // stable, so the loop bound computed above stays valid.
                    s.replace(i, i + 1, " ");
                }
            }
        } else {
            return text.toString().replace('\n', ' ');
        }
        return text;
    }

    /**
     * Converts both sizes from dp to pixels, then applies them through setSizePx.
     */
    public static void setSizeDp(View view, int widthDp, int heightDp) {
        setSizePx(view, BaseAndroidUtilities.dp(widthDp), BaseAndroidUtilities.dp(heightDp));
    }

    /**
     * A view with no layout params gets plain ViewGroup.LayoutParams, which carry no margins;
     * existing params are changed in place.
     */
    public static void setSizePx(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Each side is converted from dp to pixels before being applied.
     */
    public static void setPaddingDp(View view, int left, int top, int right, int bottom) {
        setPadding(view, BaseAndroidUtilities.dp(left), BaseAndroidUtilities.dp(top), BaseAndroidUtilities.dp(right), BaseAndroidUtilities.dp(bottom));
    }

    public static void setDrawablePaddingDp(TextView view, int padding) {
        view.setCompoundDrawablePadding(BaseAndroidUtilities.dp(padding));
    }

    /**
     * Bounds are set from the origin, so the drawable spans (0, 0) to (width, height).
     */
    public static Drawable withBounds(Drawable drawable, int width, int height) {
        return setDrawableBounds(drawable, 0, 0, width, height);
    }

    /**
     * A null drawable is passed through unchanged, so calls can be chained on optional drawables.
     */
    public static Drawable setDrawableBounds(Drawable drawable, int left, int top, int right, int bottom) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }

        return drawable;
    }

    /**
     * GradientDrawable expects four x/y radius pairs in clockwise order from the top left; each
     * corner gets the same x and y radius, so corners are circular.
     */
    public static void setCornerRadii(GradientDrawable drawable, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    /**
     * The margin is in pixels, not dp. Views whose params carry no margins are left unchanged.
     */
    public static void setMarginsAll(View view, int margin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            view.requestLayout();
        }
    }

    /**
     * Pixel margins like setMarginsAll, but per side; requestLayout makes the change take effect.
     */
    public static void setMargins2(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Unlike setPadding, the value here is in dp; e.g. 8 dp at density 2.0 gives 16 px on every
     * side.
     */
    public static void setPaddingAll(View view, int padding) {
        int paddingPixel = BaseAndroidUtilities.dp(padding);
        view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
    }

    /**
     * Turns each EmojiSpan into a custom-emoji entity with its pack id, emoji id, start offset and
     * the length of its emoji text, so a paste can rebuild the emoji. Plain strings yield no
     * entities.
     */
    public static boolean copyTextWithEntities(@NonNull final CharSequence text) {
        final List<ImContentData.InnerTextEntity> entities = new ArrayList<>();
        if (text instanceof Spanned) {
            EmojiSpan[] spans = ((Spanned) text).getSpans(0, text.length(), EmojiSpan.class);
            if (spans != null && spans.length > 0) {
                for (EmojiSpan span : spans) {
                    ImContentData.InnerTextEntity innerTextEntity = new ImContentData.InnerTextEntity();
                    innerTextEntity.type = TextEntity.Type.CUSTOM_EMOJI;
                    innerTextEntity.custom_emoji_pack_id = (int) span.getPackId();
                    innerTextEntity.custom_emoji_id = span.getEmojiId();
                    innerTextEntity.length = span.getEmoji().length();
                    innerTextEntity.offset = ((Spanned) text).getSpanStart(span);
                    entities.add(innerTextEntity);
                }
            }
        }

        return copyToClipboard(text, entities);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    /**
     * When entities exist and the text has spans, they are written as Base64 of their JSON into
     * the HTML slot of the clip, beside the text. Otherwise a plain-text clip is set. Any failure
     * is logged and gives false.
     */
    public static boolean copyToClipboard(@NonNull final CharSequence text, List<ImContentData.InnerTextEntity> entities) {
        try {
            ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (entities != null && !entities.isEmpty() && text instanceof Spanned) {
                clipboard.setPrimaryClip(ClipData.newHtmlText("label", text, Base64.encodeToString(GsonUtils.toJson(entities).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
            }
            return true;
        } catch (Exception e) {
            Utilities.e(e);
        }
        return false;
    }

    /**
     * Bounds come from the drawable's minimum size, since setCompoundDrawables, unlike the
     * intrinsic-bounds variant, draws with whatever bounds are already set. The other three sides
     * are cleared.
     */
    public static void setLeftDrawable(TextView textView, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Sizes the bitmap to the on-screen visible part when there is one, falling back to the
     * measured size. The whole view is still drawn from its own origin, so a clipped view yields
     * its top-left portion.
     */
    private static Bitmap captureVisibleBitmap(final View view) {
        int width, height;
        Rect rect = new Rect();
        if (view.getGlobalVisibleRect(rect)) {
            width = rect.right - rect.left;
            height = rect.bottom - rect.top;
            // An empty visible rect would make createBitmap throw, hence the fallback to the
            // measured size.
            if (width <= 0 || height <= 0) {
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
        } else {
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public static float getDensity() {
        return BaseAndroidUtilities.density;
    }

    /**
     * Same bounds rule as setLeftDrawable; left, top and bottom drawables are cleared.
     */
    public static void setRightDrawable(TextView textView, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Same bounds rule as setLeftDrawable; only the top slot is filled.
     */
    public static void setTopDrawable(TextView textView, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    @NonNull
    public static String formatRelativeDate(long millis) {
        // A fresh Formatter in the app's chosen locale is made per call, so formatDateRange writes
        // into its own buffer.
        final Formatter formatterMonth = new Formatter(new StringBuilder(50), MultiLanguageUtil.resolveLocale());
        StringBuilder sb = new StringBuilder();
        if (DateUtils.isToday(millis)) {
            // Gives e.g. "Today at 3:05 PM". "at " is added only when the resolved locale is the
            // same object as Locale.ENGLISH, since == compares references.
            return sb.append(ChatThemeUtils.getString2(R.string.date_today)).append(" ")
                    .append(MultiLanguageUtil.resolveLocale() == Locale.ENGLISH ? "at " : "")
                    .append(DateUtils.formatDateRange(MyApplication.getInstance4(), formatterMonth, millis, millis, DateUtils.FORMAT_SHOW_TIME).toString()).toString();
        } else {
            // Other days show an abbreviated date with time, e.g. "Mar 4, 3:05 PM".
            return DateUtils.formatDateRange(MyApplication.getInstance4(), formatterMonth, millis, millis,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME).toString();
        }
    }

    public static void vibrate(int milliseconds) {
        try {
            // Any exception from the service lookup or the call is logged instead of thrown.
            Vibrator v = (Vibrator) MyApplication.getInstance4().getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(milliseconds);
            }
        } catch (Exception e) {
            Utilities.e(e);
        }
    }

    /**
     * Blends each channel linearly from color1 (offset 0) to color2 (offset 1) and then scales
     * only alpha by the alpha argument. E.g. red 0 to 200 at offset 0.25 gives 50; alphas 255 and
     * 255 at alpha 0.5 give 127.
     */
    public static int getOffsetColor(int color1, int color2, float offset, float alpha) {
        int red2 = Color.red(color2);
        int green2 = Color.green(color2);
        int blue2 = Color.blue(color2);
        int alpha2 = Color.alpha(color2);

        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);
        int alpha1 = Color.alpha(color1);

        int newRed = (int) (red1 + offset * (red2 - red1));
        int newGreen = (int) (green1 + offset * (green2 - green1));
        int newBlue = (int) (blue1 + offset * (blue2 - blue1));
        int newAlpha = (int) ((alpha1 + offset * (alpha2 - alpha1)) * alpha);

        return Color.argb(newAlpha, newRed, newGreen, newBlue);
    }

    @NonNull
    public static String formatDate(long millis) {
        // Today shows only the time; other days show only the abbreviated date, with no time.
        final Formatter formatterMonth = new Formatter(new StringBuilder(50), MultiLanguageUtil.resolveLocale());

        if (DateUtils.isToday(millis)) {
            return DateUtils.formatDateRange(MyApplication.getInstance4(), formatterMonth, millis, millis, DateUtils.FORMAT_SHOW_TIME).toString();
        } else {
            return DateUtils.formatDateRange(MyApplication.getInstance4(), formatterMonth, millis, millis,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE).toString();
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void processTextAction(@NonNull final CharSequence text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        final Intent processIntent = new Intent(Intent.ACTION_PROCESS_TEXT);
        processIntent.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
        processIntent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
        processIntent.setType("text/plain");
        processIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = MyApplication.getInstance4().getBaseContext();
        if (processIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(processIntent);
        } else {
            try {
                context.startActivity(processIntent);
            } catch (Exception e) {
                PopTipUtils.showShortToastRes(R.string.toast_fail_to_translate);
            }
        }
    }
    /**
     * Returns false for a null view, an inactive input method, or any exception; otherwise it
     * returns what hideSoftInputFromWindow reports.
     */
    public static boolean hideKeyboard(View view) {
        if (view == null) {
            return false;
        }
        try {
            final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.isActive()) {
                return false;
            }
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Uses 1024-based steps and one decimal above bytes: 1536 gives "1.5 KB" and 5,242,880 gives
     * "5.0 MB". The decimal separator follows the device locale.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return String.format(Locale.getDefault(), "%d B", size);
        } else if (size < 1024 * 1024) {
            float fSize = size / 1024f;
            return String.format(Locale.getDefault(), "%.1f KB", fSize);
        } else if (size < 1024 * 1024 * 1024) {
            float fSize = size / 1024f / 1024f;
            return String.format(Locale.getDefault(), "%.1f MB", fSize);
        } else {
            float fSize = size / 1024f / 1024f / 1024f;
            return String.format(Locale.getDefault(), "%.1f GB", fSize);
        }
    }

    /**
     * Wraps the single color in a ColorStateList so every state gets the same tint.
     */
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        return tintDrawableWithList(drawable, ColorStateList.valueOf(color));
    }

    /**
     * Multiplies by 100 and rounds to a whole percent, e.g. 0.256 gives "26%".
     */
    @NonNull
    public static String formatPercent(float value) {
        return percentFormat.format(value);
    }

    /**
     * DrawableCompat.wrap may return a different object, so callers must use the returned
     * drawable, not the one passed in.
     */
    public static Drawable tintDrawableWithList(Drawable drawable, ColorStateList colorList) {
        if (drawable == null) {
            return null;
        }
        Drawable leftDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(leftDrawable, colorList);
        return leftDrawable;
    }

    /**
     * The downloaded part is progress times total, truncated to whole bytes, followed by the
     * formatted total. E.g. progress 0.5 of 3 MB gives "1.5/3.0 MB".
     */
    public static String formatProgress(float progress, long total) {
        long downloadedSize = (long) (progress * total);
        if (downloadedSize < 1024) {
            return String.format(Locale.getDefault(), "%d/%s", downloadedSize, formatFileSize(total));
        } else if (total < 1024 * 1024) {
            float fSize = downloadedSize / 1024f;
            return String.format(Locale.getDefault(), "%.1f/%s", fSize, formatFileSize(total));
        } else if (total < 1024 * 1024 * 1024) {
            float fSize = downloadedSize / 1024f / 1024f;
            return String.format(Locale.getDefault(), "%.1f/%s", fSize, formatFileSize(total));
        } else {
            float fSize = downloadedSize / 1024f / 1024f / 1024f;
            return String.format(Locale.getDefault(), "%.1f/%s", fSize, formatFileSize(total));
        }
    }

    /**
     * 屏幕较短一边的长度
     */
    public static int getScreenHeight() {
        // Picks heightPixels in landscape and widthPixels otherwise, giving the shorter screen
        // side the method comment describes.
        int height;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = displayMetrics.heightPixels;
        } else {
            height = displayMetrics.widthPixels;
        }
        // Same fallback as getScreenLongSide when the inherited metrics are still zero.
        if (height <= 0) {
            Configuration config = MyApplication.getInstance4().getResources().getConfiguration();
            WindowManager wm = (WindowManager) MyApplication.getInstance4().getSystemService(Context.WINDOW_SERVICE);
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = wm.getDefaultDisplay().getHeight();
            } else {
                height = wm.getDefaultDisplay().getWidth();
            }
        }
        return height;
    }

    /**
     * Spans only the first occurrence of span within textStr; later repeats keep no style.
     */
    public static CharSequence setSpanOnText(String textStr, String span, Object what) {
        SpannableStringBuilder style = new SpannableStringBuilder(textStr);
        int start = style.toString().indexOf(span);
        style.setSpan(what, start, start + span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 格式化显示时间
     */
    @NonNull
    public static String formatDateTime(long timeStamp) {
        // Shows the time only, with the date left out, even for other days.
        final Formatter formatterMonth = new Formatter(new StringBuilder(50), MultiLanguageUtil.resolveLocale());
        return DateUtils.formatDateRange(MyApplication.getInstance4(), formatterMonth, timeStamp, timeStamp, DateUtils.FORMAT_SHOW_TIME).toString();
    }

    /**
     * Takes a duration in seconds and returns the largest whole unit below a week, truncating: 150
     * gives (2, MINUTES) and 90,000 gives (1, DAYS). Zero or negative gives (0, SECONDS).
     */
    public static Pair2<Long, BaseTimeUnit> getTimeAndUnit(long duration) {
        if (duration <= 0) {
            return Pair2.of(0L, BaseTimeUnit.SECONDS);
        }
        // 获得秒或分
        if (duration < 60) {
            return Pair2.of(duration, BaseTimeUnit.SECONDS);
        } else if (duration < 60 * 60) {
            duration /= 60;
            return Pair2.of(duration, BaseTimeUnit.MINUTES);
        } else if (duration < 60 * 60 * 24) {
            // 获取小时
            duration /= 60 * 60;
            return Pair2.of(duration, BaseTimeUnit.HOURS);
        } else if (duration < 60 * 60 * 24 * 7) {
            // 获得天
            duration /= 60 * 60 * 24;
            return Pair2.of(duration, BaseTimeUnit.DAYS);
        } else if (duration == 60 * 60 * 24 * 7L) {
            // 获得周
            duration = 1;
            return Pair2.of(duration, BaseTimeUnit.WEEKS);
        } else {
            return Pair2.of(duration, BaseTimeUnit.SECONDS);

        }
    }

    /**
     * Returns null for a null context or if the label lookup throws; String.valueOf turns the
     * CharSequence label into a String.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable e) {
            LogUtils.debug("AndroidUtilities", "getAppName >> e:" + e.toString());
        }
        return null;
    }

    public static int getKeyboardHeight() {
        // Estimates the height as 33/64 of the shorter screen side, e.g. 1080 gives 556 after
        // truncation.
        int screenHeight = getScreenHeight();
        return (int) (screenHeight * 0.515625);
    }

    /**
     * 获取当前系统时间，按照设定的格式 显示
     */
    public static String formatTime(long timestamp) {
        Date date = new Date(timestamp);
        String format = is24HourFormat() ? "HH:mm" : "h:mm aa";
        SimpleDateFormat sdf = new SimpleDateFormat(format, MultiLanguageUtil.resolveLocale());
        return sdf.format(date);
    }

    /**
     * Returns 0 when hasNavigationBar says there is none. Otherwise it takes the larger of the
     * app-resource and system-resource values of the framework dimension.
     */
    public static int getNavigationBarHeight(Activity mActivity) {
        if (!hasNavigationBar(mActivity)) {
            return 0;
        }
        Resources resources = mActivity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return Math.max(resources.getDimensionPixelSize(resourceId), Resources.getSystem().getDimensionPixelSize(resourceId));
    }

    public static Typeface getItalicTypeface() {
        // Loaded from the app assets once and then reused from the static field.
        if (italicTypeface == null) {
            italicTypeface = Typeface.createFromAsset(MyApplication.getInstance4().getAssets(), "fonts/ritalic.ttf");
        }
        return italicTypeface;
    }

    /**
     * Uses the default display's app-usable height, which leaves out system decorations and does
     * not follow orientation-based side picking.
     */
    public static int getDisplayHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Same as the offset variant with the video frame drawn at the top edge.
     */
    public static Bitmap captureOverlayBitmap(TextureView video, View overlay) {
        return captureOverlayBitmapWithOffset(video, overlay, 0);
    }

    public static Bitmap captureOverlayBitmapWithOffset(TextureView video, View overlay, int topOffset) {
        if (video == null || overlay == null) {
            return null;
        }

        // TextureView.getBitmap can return null; then only the overlay is drawn onto a transparent
        // bitmap.
        final Bitmap videoBitmap = video.getBitmap();
        overlay.setDrawingCacheEnabled(true);
        final Bitmap overlayBitmap = captureVisibleBitmap(overlay);
        // The result takes the overlay's size; a video frame larger than it is clipped, and one
        // drawn lower by topOffset shifts down.
        Bitmap bitmap = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (videoBitmap != null) {
            canvas.drawBitmap(videoBitmap, 0, topOffset, new Paint());
        }
        canvas.drawBitmap(overlayBitmap, 0, 0, new Paint());
        canvas.save();
        canvas.restore();

        // The intermediate overlay bitmap is freed here; the combined bitmap belongs to the
        // caller.
        overlayBitmap.recycle();
        overlay.setDrawingCacheEnabled(false);
        overlay.destroyDrawingCache();

        return bitmap;
    }

    public static Bitmap captureViewOnBackground(View view) {
        final Bitmap viewBitmap = captureViewBitmap(view, false);
        final Paint bgPaint = new Paint();
        // The background follows the current user's dark-mode setting so transparent parts of the
        // view become black or white, not transparent.
        bgPaint.setColor(SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(view.getResources()) ? Color.BLACK : Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(viewBitmap.getWidth(), viewBitmap.getHeight(), viewBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight(), bgPaint);
        canvas.drawBitmap(viewBitmap, 0, 0, bgPaint);
        canvas.save();
        canvas.restore();

        // The raw capture is freed after being copied onto the background.
        viewBitmap.recycle();

        return bitmap;
    }

    /**
     * Captures the given {@link View} through its drawing cache after measuring and laying it out at its current size.
     *
     * @param view        Target {@link View} to draw.
     * @param visibleOnly whether to crop to the globally visible area of the view when it is available
     * @return Target {@link View} drawn onto {@link Bitmap}.
     */
    public static Bitmap captureViewBitmap(@NonNull final View view, final boolean visibleOnly) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // Measures at exactly the current size and lays the view out again at its current
        // position, so the drawing cache matches what is on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getMeasuredWidth(), (int) view.getY() + view.getMeasuredHeight());
        int width, height;
        if (visibleOnly) {
            Rect rect = new Rect();
            if (view.getGlobalVisibleRect(rect)) {
                width = rect.right - rect.left;
                height = rect.bottom - rect.top;
                if (width <= 0 || height <= 0) {
                    width = view.getMeasuredWidth();
                    height = view.getMeasuredHeight();
                }
            } else {
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
        } else {
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        // Crops from the cache's top-left corner, so with visibleOnly a partly hidden view yields
        // its top-left part at the visible size.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, width, height);
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Draws the view at one eighth of its size, e.g. 1080x1920 gives a 135x240 bitmap. The view
     * must be at least 8 px in each dimension, since createBitmap rejects a zero size.
     */
    public static Bitmap captureScaledViewBitmap(@NonNull final View view) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth() >> 3, view.getHeight() >> 3, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // 按1/8比例缩小绘制
        canvas.scale(0.125f, 0.125f);
        view.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Default display's app-usable width, matching getDisplayHeight.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * The context argument is not used; the value is the inherited statusBarHeight field.
     */
    public static int getStatusBarHeight(Context context) {
        return BaseAndroidUtilities.statusBarHeight;
    }

    /**
     * 通过反射读取系统属性，失败时返回null
     */
    public static String getSystemProperty(String property) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; a missing class
            // or method, or a failed call, lands in the catch.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class});
            Object invoke = get.invoke(null, property);
            return (String) invoke;
        } catch (Exception e) {
            return null;
        }
    }

}
