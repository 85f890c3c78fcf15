/*
 * Caches display metrics in public static fields and converts between dp, sp and pixels, with
 * bitmap, touch and camera-focus helpers alongside. The static initializer fills the fields from
 * the application instance when the class first loads. initScreenMetrics alone sets the half,
 * third, toolbar and content sizes, and initScreenSize alone sets longSide and the bar heights.
 * getScreenWidth and getScreenHeight rerun initScreenSize while their value is zero. dpToPx and
 * spToPxWithDensity return 0 until density and scaledDensity have been set.
 */
package app.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.main.MyApplication;

import java.lang.reflect.Field;

public class ScreenUtil {
    private static final String TAG = "Demo.ScreenUtil";

    public static int screenWidth; // 物理像素
    public static int screenHeight; // 物理像素
    /**
     * Independent of orientation, unlike screenWidth and screenHeight, which follow the current
     * rotation.
     */
    public static int shortSide;
    /**
     * Set only by initScreenSize.
     */
    public static int longSide;
    public static int toolbarHeight;
    public static int contentHeight;
    public static float density;
    public static float scaledDensity;
    public static float xdpi;
    public static float ydpi;
    public static int densityDpi;
    public static int halfHeight, halfWidth;
    public static int thirdHeight, thirdWidth;

    private static double scaleRatio = 0.85;
    public static int scaledShortSide;

    public static int statusBarHeight;

    public static int navigationBarHeight;

    static {
        // If the application instance is null, the fields stay 0 until a later init call.
        initScreenMetrics(MyApplication.getInstance4());
    }

    public static void initScreenSize(Context applicationContext) {
        if (applicationContext == null) {
            return;
        }
        DisplayMetrics dm = applicationContext.getApplicationContext().getResources().getDisplayMetrics();
        ScreenUtil.screenWidth = dm.widthPixels;
        ScreenUtil.screenHeight = dm.heightPixels;
        ScreenUtil.shortSide = ScreenUtil.screenWidth <= ScreenUtil.screenHeight ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
        ScreenUtil.longSide = ScreenUtil.screenWidth >= ScreenUtil.screenHeight ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
        ScreenUtil.density = dm.density;
        ScreenUtil.scaledDensity = dm.scaledDensity;
        ScreenUtil.xdpi = dm.xdpi;
        ScreenUtil.ydpi = dm.ydpi;
        ScreenUtil.densityDpi = dm.densityDpi;
        // Comes after density is assigned because getStatusBarHeight can fall back to dpToPx(25).
        ScreenUtil.statusBarHeight = getStatusBarHeight(applicationContext);
        ScreenUtil.navigationBarHeight = getNavigationBarHeight(applicationContext);
        Log.d(TAG, "screenWidth=" + ScreenUtil.screenWidth + " screenHeight=" + ScreenUtil.screenHeight
                + " density=" + ScreenUtil.density);
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, ((float) bitmap.getWidth()) / 2, ((float) bitmap
                .getHeight()) / 2);
        float targetX, targetY;
        // Target corner of the rotated image: (height, 0) for 90 degrees, (height, width) for 180
        // and (0, width) for any other angle.
        if (degrees == 90) {
            targetX = bitmap.getHeight();
            targetY = 0;
        } else {
            targetX = degrees == 180 ? bitmap.getHeight() : 0;
            targetY = bitmap.getWidth();
        }

        final float[] values = new float[9];
        m.getValues(values);

        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];

        // Subtracting the current translation (x1, y1) leaves the matrix translation equal to the
        // target. For a 200 by 100 source at 90 degrees, the canvas is 100 by 200 and the image's
        // origin lands at (100, 0).
        m.postTranslate(targetX - x1, targetY - y1);

        // Width and height are swapped whatever the angle.
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap
                .getWidth(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bitmap, m, paint);

        return canvasBitmap;
    }

    /**
     * 获得缩放值（两个触点间的距离）
     */
    public static float getSpacing(MotionEvent event) {
        // Reads pointer indexes 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * focus长度的矩形，中心点在(x, y)
     */
    public static Rect calculateFocusRect(float focusSize, float x, float y,
                                          int width, int height, int pWidth, int pHeight) {

        int areaWidth = (int) (width * focusSize / 2);
        int areaHeight = (int) (height * focusSize / 2);

        // 相对摄像头的x, y
        int left = (int) (x / (float) pWidth * 2000f - 1000f);
        // Maps the view point into a -1000..1000 space: x = 540 in a 1080-wide preview gives 540 /
        // 1080 * 2000 - 1000 = 0.
        int top = (int) (y / (float) pHeight * 2000f - 1000f);
        // Each edge is clamped on its own, so near a border the box shrinks instead of shifting:
        // left -1000 with areaWidth 50 gives -1000 to -950.
        RectF rectf = new RectF(
                clamp(left - areaWidth, -1000, 1000),
                clamp(top - areaHeight, -1000, 1000),
                clamp(left + areaWidth, -1000, 1000),
                clamp(top + areaHeight, -1000, 1000)
        );

        return new Rect(Math.round(rectf.left), Math.round(rectf.top),
                Math.round(rectf.right), Math.round(rectf.bottom));
    }

    public static int clamp(int val, int min, int max) {
        return Math.min(Math.max(val, min), max);
    }

    /**
     * Convert Dp to Pixel
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds half up; with density 3, 32 dp is 96.5, which becomes
        // 96.
        return (int) (dp * density + 0.5f);
    }

    public static int getScaledShortSide() {
        // Also stores the result; a short side of 1080 gives 918.
        return scaledShortSide = (int) (shortSide * scaleRatio);
    }

    public static int getScreenHeight() {
        // Zero means the metrics were never loaded, so they are loaded now from the application
        // instance.
        if (ScreenUtil.screenHeight == 0) {
            initScreenSize(MyApplication.getInstance4());
        }
        return ScreenUtil.screenHeight;
    }

    public static int getScreenWidth() {
        if (ScreenUtil.screenWidth == 0) {
            initScreenSize(MyApplication.getInstance4());
        }
        return ScreenUtil.screenWidth;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // 0 when the platform dimension name cannot be resolved.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else
            return 0;
    }

    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        return displaySize;
    }

    public static int getStatusBarHeight(Context context) {
        // Cached in the static field: after the first nonzero value, every call returns it
        // whatever context is passed.
        if (statusBarHeight == 0) {
            Resources resources;
            int resourceId;
            Class<?> c;
            Object object;
            Field field;
            int x;
            resources = context.getResources();
            resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            try {
                // An identifier of 0 makes getDimensionPixelSize throw; the exception is logged
                // and the height stays 0 for the next fallback.
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "getStatusBarHeight: getDimensionPixelSize exception", e);
            }

            if (statusBarHeight == 0) {
                try {
                    // Second source: the id read by reflection from the platform's internal dimen
                    // class.
                    c = Class.forName("com.android.internal.R$dimen");
                    object = c.newInstance();
                    field = c.getField("status_bar_height");
                    x = (Integer) field.get(object);
                    statusBarHeight = context.getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "getStatusBarHeight", e);
                }
            }
        }

        if (statusBarHeight == 0) {
            // Last fallback, for example 75 px at density 3.
            statusBarHeight = dpToPx(25);
        }
        return statusBarHeight;
    }

    public static int getTopInset(Context context) {
        boolean isFullscreen;

        TypedArray array = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowFullscreen}
        );
        isFullscreen = array.getBoolean(0, false);
        array.recycle();

        // Unlike getStatusBarHeight, nothing is cached and there is no fallback: the result is 0
        // when fullscreen or when the dimension is unknown.
        if (isFullscreen) {
            return 0;
        } else {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        }
    }

    public static void initScreenMetrics(Context applicationContext) {
        if (applicationContext == null) {
            return;
        }
        DisplayMetrics dm = applicationContext.getApplicationContext().getResources().getDisplayMetrics();
        ScreenUtil.screenWidth = dm.widthPixels;
        ScreenUtil.screenHeight = dm.heightPixels;
        ScreenUtil.shortSide = ScreenUtil.screenWidth <= ScreenUtil.screenHeight ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
        ScreenUtil.density = dm.density;
        ScreenUtil.scaledDensity = dm.scaledDensity;
        ScreenUtil.xdpi = dm.xdpi;
        ScreenUtil.ydpi = dm.ydpi;
        ScreenUtil.densityDpi = dm.densityDpi;

        // Comes after density is set, since dpToPx reads it.
        ScreenUtil.toolbarHeight = dpToPx(32);
        // With width 1080 and density 3: 1080 - 405 - 270 = 405.
        ScreenUtil.contentHeight = (screenWidth - dpToPx(135)) - (screenWidth / 4) * 1;
        halfHeight = (int) (screenHeight / 2f);
        halfWidth = (int) (screenWidth / 2f);
        thirdHeight = (int) (screenHeight / 3f);
        thirdWidth = (int) (screenWidth / 3f);

        Log.d(TAG, "screenWidth=" + ScreenUtil.screenWidth + " screenHeight=" + ScreenUtil.screenHeight
                + " density=" + ScreenUtil.density);
    }

    public static boolean isPortrait(Context context) {
        Point point = getDisplaySize(context);
        // A square display counts as not portrait.
        return point.y > point.x;
    }

    /**
     * tint 图片
     *
     * @param bmp 图片
     * @param dstColor color
     * @return Bitmap
     */
    public static Bitmap tintBitmap(Bitmap bmp, int dstColor) {
        if (bmp == null) {
            return null;
        }

        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its color, so a half-transparent
        // pixel becomes dstColor at half alpha. The input bitmap is left unchanged.
        ColorFilter filter = new PorterDuffColorFilter(dstColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return result;
    }

    /**
     * pixel转化为dp
     */
    public static int pxToDp(float px) {
        // Rounds the same way as dpToPx: at density 2.75, 100 px gives 36.36 + 0.5, so 36.
        return (int) (px / density + 0.5f);
    }

    /**
     * sp转为px（使用scaledDensity）
     */
    public static int spToPxWithDensity(float sp) {
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * sp转为px
     */
    public static int spToPx(Context context, float sp) {
        // The cast truncates without adding 0.5, so the result can differ by one from
        // spToPxWithDensity: 15 sp at scale 3.1 is 46.5, giving 46 here and 47 there.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * 点亮屏幕 开启锁
     */
    public static void wakeScreen(@NonNull Context context) {
        //解锁
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, so the lock is
        // released at once.
        wakeLock.acquire();
        wakeLock.release();
    }
}
