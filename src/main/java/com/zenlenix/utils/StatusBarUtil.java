/*
 * Window and system-bar helpers for activities: status bar translucency with padding or margin
 * offsets, window brightness, screen size and navigation bar detection, plus clipboard copy and
 * system property reads. Class loading runs cacheScreenSize on BaseApplication's instance, and
 * several methods fall back to BaseActivity.instance, so both must be set before use. Static state
 * links the methods: screenWidth and screenHeight feed getScreenSize, savedBrightness carries the
 * level between paired toggleWindowBrightness calls, hasNavigationBarCache memoises
 * checkNavigationBarVisible, and navBarHeights, filled by checkNavigationBarVisible on Samsung,
 * decides getNavigationBarHeight there.
 */
package com.zenlenix.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.R;

import java.lang.reflect.Method;

public class StatusBarUtil {
    public static final int DEFAULT_VALUE = 112;
    /**
     * Samsung navigation bar heights recorded by checkNavigationBarVisible; after it records, at
     * most one of the two is non-zero.
     */
    static NavBarHeights           navBarHeights             = new NavBarHeights();
    private static final String TAG        = "b";
    private static final int    NONE       = 0;
    /**
     * Tag key for the Boolean set once a view has been offset by the status bar height;
     * applyStatusBarPadding and setTranslucentStatusBarWithAlpha share it, so a mark from either
     * blocks both.
     */
    private static final int    TAG_KEY    = -123;
    private static final int    FAKE_STATUS_BAR_VIEW_ID   = R.id.statusbarutil_fake_status_bar_view;
    private static final int    TRANSLUCENT_VIEW_ID   = R.id.statusbarutil_translucent_view;
    /**
     *value of screen width
     */
    public static int screenWidth = 0;
    /**
     *value of screen height
     */
    public static int screenHeight = 0;
    /**
     * This holds the window value captured by toggleWindowBrightness(false), on the 0-255 scale
     * (-1 is kept as is). If a restore happens
     * before any save, it uses 0, which the <= 0 rule maps to 1/255.
     */
    private static float savedBrightness=0; 
    /**
     * Null means not yet measured; hasNavigationBarCached fills it once and resetNavBarCache
     * clears it.
     */
    private static Boolean hasNavigationBarCache = null;
    public static boolean enabled=false;
    static {
        // Runs at class load, so the first use of this class needs BaseApplication.getInstance()
        // to return a usable context.
        cacheScreenSize(BaseApplication.getInstance());
    }

    /**
     * Set whether to keep the screen on or not.
     */

    public static void setKeepScreenOn(boolean isKeepScreenOn) {
        // Works on BaseActivity.instance's window; any exception is swallowed and the flag is left
        // as it was.
        try {
            if (isKeepScreenOn)
                BaseActivity.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                BaseActivity.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception throwable) {

        }
    }

    public static void applyStatusBarPadding(Activity activity, View parent) {
        if (activity == null || parent == null) {
            return;
        }

        // Skips tagged views so the top padding grows by the status bar height only once, e.g.
        // 16px padding with a 72px bar becomes 88px and stays there on later calls.
        Object tag = parent.getTag(TAG_KEY);
        if (tag != null && ((boolean) tag)) {
            return;
        }

        int paddingLeft = parent.getPaddingLeft();
        int paddingTop = parent.getPaddingTop();
        int paddingRight = parent.getPaddingRight();
        int paddingBottom = parent.getPaddingBottom();

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
        parent.setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom);

        parent.setTag(TAG_KEY, true);
    }

    /**
     * The next hasNavigationBarCached call measures again after this.
     */
    public static void resetNavBarCache(){
        hasNavigationBarCache = null;
    }

    /**
     * Brightness arrives on a 0-255 scale and is stored as a 0-1 fraction: isLock forces 204,
     * which becomes 0.8; -1, the window's no-override value, passes through; zero or negative
     * becomes 1/255; e.g. 128 gives about 0.502.
     */
    public static void setWindowBrightness(Window window,boolean isLock, float brightness) {
        if(window== null){
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp == null) {
            return;
        }
        if(isLock){
            String fixedBrightnessText="204.0";
            brightness= Float.parseFloat(fixedBrightnessText);//亮度调节
        }
        if(brightness == -1){
            lp.screenBrightness = brightness;
        }else{
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }
    /**
     * Applies to BaseActivity.instance; setActivityBrightness returns early if that is null.
     */
    public static void setCurrentBrightness(boolean isNormal) {
        setActivityBrightness(isNormal,BaseActivity.instance);
    }

    public static void setActivityBrightness(boolean isNormal,Activity activity) {
        if(activity== null){
            return;
        }
        Window window = activity.getWindow();
        toggleWindowBrightness(isNormal,window);
    }

    /**
     * Calls must pair: false saves the current level on the 0-255 scale (0.5 becomes 127.5, -1
     * stays -1) and applies 204/255; true reapplies the saved value, so 127.5 comes back as 0.5.
     * Two false calls in a row overwrite the saved value with 204, so the later true keeps 0.8.
     */
    public  static void toggleWindowBrightness(boolean isNormal,Window window){
        if(window== null){
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes == null) {
            return;
        }
        float brightness;
        if(!isNormal){// 切换到固定亮度，并将原始亮度保存下来
            String fixedBrightnessText="204.0";
            brightness= Float.parseFloat(fixedBrightnessText);//亮度调节
            savedBrightness=attributes.screenBrightness== -1 ? -1 : attributes.screenBrightness * 255f;
        }else{
            brightness=savedBrightness;
        }
        if(brightness== -1){
            attributes.screenBrightness = brightness;
        }else{
            attributes.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(attributes);
    }

    /**
     * Order matters: the window is set to lay out under the status bar and the overlay is added
     * before the parent's top margin is pushed down by the bar height. The parent's layout params
     * must be MarginLayoutParams, and a parent already tagged under TAG_KEY is left alone. Alpha 0
     * is fully transparent, 255 opaque black.
     */
    public static void setTranslucentStatusBarWithAlpha(Activity activity, @IntRange(from = 0, to = 255) int statusBarAlpha, View parent) {
        setLayoutFullscreen(activity);
        addTranslucentView(activity, statusBarAlpha);
        if (parent != null) {
            Object tag = parent.getTag(TAG_KEY);
            if (tag != null && ((boolean) tag)) {
                return;
            }
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();

            int leftMargin = marginParams.leftMargin;
            int topMargin = marginParams.topMargin;
            int rightMargin = marginParams.rightMargin;
            int bottomMargin = marginParams.bottomMargin;

            int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
            marginParams.setMargins(leftMargin, topMargin + statusBarHeight, rightMargin, bottomMargin);

            parent.setTag(TAG_KEY, true);
        }
    }





    /**
     * Alpha NONE, which is 0, makes the overlay fully transparent while still offsetting the
     * parent.
     */
    public static void setTranslucentStatusBar(Activity activity, View parent) {
        setTranslucentStatusBarWithAlpha(activity, NONE, parent);
    }

    /**
     * A transparent bar colour with LAYOUT_FULLSCREEN and LAYOUT_STABLE lets content draw under
     * the status bar; this replaces every system UI visibility flag previously set on the decor
     * view.
     */
    private static void setLayoutFullscreen(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }


    /**
     * Finds an existing overlay by its id inside android.R.id.content and reshows and recolours
     * it, so repeat calls never stack extra views.
     */
    private static void addTranslucentView(Activity activity, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View fakeTranslucentView = contentView.findViewById(TRANSLUCENT_VIEW_ID);
        if (fakeTranslucentView != null) {
            if (fakeTranslucentView.getVisibility() == View.GONE) {
                fakeTranslucentView.setVisibility(View.VISIBLE);
            }
            fakeTranslucentView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        } else {
            contentView.addView(createTranslucentView(activity, statusBarAlpha));
        }
    }


    /**
     * Stores the default display's pixel metrics in the orientation current at call time;
     * getScreenSize and getScreenSizeOriented swap or pass these values later.
     */
    public static void cacheScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
    }

    /**
     * A null activity falls back to BaseActivity.instance. True keeps the bar visible and
     * transparent, but setTranslucentStatusBar then replaces the flags with LAYOUT_FULLSCREEN and
     * LAYOUT_STABLE only; false hides the bar with sticky immersive fullscreen flags.
     */
    public static void setStatusBarDarkMode(AppCompatActivity activity,boolean isDarkMode) {
        if(activity==null){
            activity=BaseActivity.instance;
        }

        if(isDarkMode){
            int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    ;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            setTranslucentStatusBar(activity,null);// 透明状态栏
        }else{
            int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_FULLSCREEN;// hide statusBar
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }


    /**
     * Places plain text as the primary clip, with the fixed description "label".
     */
    public static void copyToClipboard(String content) {
        ClipboardManager cm = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newPlainText("label", content);
        cm.setPrimaryClip(cd);
    }

    /**
     * Black view of full width and status bar height with the given alpha, carrying
     * TRANSLUCENT_VIEW_ID so addTranslucentView can find it again.
     */
    private static View createTranslucentView(Activity activity, int statusBarAlpha) {
        View statusBarView = new View(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtil.getStatusBarHeight(activity));

        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        statusBarView.setId(TRANSLUCENT_VIEW_ID);

        return statusBarView;
    }

    /**
     * e.g. 16dp on a display of density 2.0 gives 32px.
     */
    public static float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * True only when every bit of flag is set, so a multi-bit mask needs all of its bits present.
     */
    public static boolean hasWindowFlag(Activity activity, final int flag) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int windowFlag = attributes.flags;
        return (windowFlag & flag) == flag;
    }



    /**
     * Resolves the theme's actionBarSize into pixels; 0 when the theme does not define it.
     */
    public static int getActionBarHeight(Context ctx) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, ctx.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }


    /**
     * On Samsung devices a recorded fixedHeight wins, else computedHeight is returned even while
     * it is still 0; other brands get the framework navigation_bar_height dimension.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        int resDefValue = res.getDimensionPixelSize(resourceId);
        if(isSamsung()&& navBarHeights.fixedHeight>0){
            return navBarHeights.fixedHeight;
        }
        if(isSamsung()){
            return navBarHeights.computedHeight;
        }
        return resDefValue;
    }

    /**
     * Real size includes system bars; 0 if the window service is unavailable.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if(windowManager == null){
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        return outPoint.y;
    }

    /**
     * 获取屏幕真实尺寸，isPortrait为true时返回高度，否则返回宽度
     */
    public static int getRealScreenLength(boolean isPortrait) {
        // Uses the application's display and returns the real height when isPortrait is true, the
        // width otherwise.
        WindowManager windowManager = ((WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        return isPortrait?outPoint.y:outPoint.x;
    }

    /**
     * Swaps the cached width and height when the current orientation is not portrait, e.g. cached
     * 1080x2340 comes back as 2340x1080 in landscape.
     */
    public static Point getScreenSize(Context context) {
        int screenWidth = StatusBarUtil.screenWidth;
        int screenHeight = StatusBarUtil.screenHeight;
        Point point=new Point();
        boolean isPortrait = isPortrait(context);
        if(!isPortrait){
            int temp=screenWidth;
            screenWidth=screenHeight;
            screenHeight=temp;
        }
        point.x=screenWidth;
        point.y=screenHeight;
        return point;
    }
    /**
     * Swaps only when both the requested and the current orientation are landscape; every other
     * combination returns the cached values as stored.
     */
    public static Point getScreenSizeOriented(Context context,boolean isPortrait) {
        int screenWidth = StatusBarUtil.screenWidth;
        int screenHeight = StatusBarUtil.screenHeight;
        Point point=new Point();
        boolean isPortraitCurrent = isPortrait(context);
        if(!isPortrait&&!isPortraitCurrent){
            int temp=screenWidth;
            screenWidth=screenHeight;
            screenHeight=temp;
        }
        point.x=screenWidth;
        point.y=screenHeight;
        return point;
    }

    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if(windowManager == null){
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        return outPoint.x;
    }

    /**
     * Reads the framework status_bar_height dimension in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }




    /**
     * Calls the hidden SystemProperties.get by reflection; any failure is logged under TAG and
     * returns "".
     */
    public static String getSystemProperty(String propName) throws IllegalArgumentException {
        String line = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class);
            line = (String) getMethod.invoke(clazz, propName);
        } catch (Exception ex) {
            Log.e(TAG, "getSystemProperty error " + ex.getMessage());
        }
        return line;
    }

    /**
     * True only when the framework resource exists and is set to true.
     */
    public static boolean hasNavigationBarConfig(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return (id > 0) && resources.getBoolean(id);
    }
        /**
        * 检测是否有底部虚拟按键
 */
        public static boolean hasNavigationBarFromSystem(Context context) {
            // Starts from config_showNavigationBar, then the qemu.hw.mainkeys property overrides
            // it: "1" means no bar, "0" means a bar, and any other value or a reflection failure
            // keeps the config value.
            boolean hasNavigationBar = false;
            Resources rs = context.getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getPropertyMethod = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) getPropertyMethod.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if("1".equals(navBarOverride)){
                    hasNavigationBar = false;
                }else if("0".equals(navBarOverride)){
                    hasNavigationBar = true;
                }
            } catch (Exception e) {

            }
            return hasNavigationBar;
        }


    /**
     * Case-insensitive substring match on Build.BRAND.
     */
    public static boolean isOppo(){
        String brand = android.os.Build.BRAND;
        if (!brand.toLowerCase().contains("oppo")) {
            return false;
        }
        return true;
    }


    /**
     * The first answer is kept for later calls, whatever context they pass, until
     * resetNavBarCache.
     */
    public static boolean hasNavigationBarCached(Context context) {
        if(hasNavigationBarCache== null){
            hasNavigationBarCache= checkNavigationBarVisible(context);
        }
        return hasNavigationBarCache;
    }

    /**
     * 判断是否为竖屏方向，context为空时视为竖屏
     */
    public static boolean isPortrait(Context context){
        // A null context counts as portrait; any orientation other than ORIENTATION_PORTRAIT,
        // including undefined, gives false.
        if(context==null){
            return true;
        }
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation== Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isSamsung() {
        String brand = android.os.Build.BRAND;
        if (!brand.toLowerCase().contains("samsung")) {
            return false;
        }
        return true;
    }




    /**
     * Filled by checkNavigationBarVisible on Samsung and read by getNavigationBarHeight.
     */
    static class NavBarHeights{
        int fixedHeight;// 系统定义的navBar高度
        int computedHeight;// 根据窗口变化 计算出来的navBar高度

    }




    /**
     * On Flyme it checks the navigationBarBackground view of BaseActivity.instance; elsewhere the
     * context must be an Activity or the result is false. The bar counts as hidden only when the
     * visible frame's height in portrait, or width in landscape, equals the real screen length
     * minus the status bar, e.g. 2340 - 80 = 2260; any other value, such as 2130, means visible.
     */
    public static boolean isNavigationBarVisible(Context context) {
        if(context == null){
            return false;
        }
        if (SystemInfoUtils.isFlymeRom()) {
            View decorView = BaseActivity.instance.findViewById(android.R.id.navigationBarBackground);
            if(decorView==null){
                return false;
            }
            int visibility = decorView.getVisibility();
            return !(visibility == View.GONE||visibility == View.INVISIBLE);
        }
        Rect rect = new Rect();
        try{
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }catch (ClassCastException e){
            LogUtils.logException(e);
            return false;
        }
        boolean isPortrait = isPortrait(context);
        int contentViewHeight = isPortrait?rect.height():rect.width();
        int statusBarHeight = getStatusBarHeight(context);
        int screenHeight = isPortrait?getRealScreenLength(true):getRealScreenLength(false);
        if (contentViewHeight == (screenHeight-statusBarHeight)) {
            return false;
        } else {
            return true;
        }

    }
    /**
     * A null activity falls back to BaseActivity.instance; the result is true for every visibility
     * value except the single constant compared.
     */
    public static boolean isStatusBarDarkMode(AppCompatActivity activity) {
        if(activity==null){
            activity=BaseActivity.instance;
        }
        int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        return systemUiVisibility != 5380;
    }


    /**
     * Same visibility test as isNavigationBarVisible, with a Samsung height recording step when
     * the bar is found.
     */
    public static boolean checkNavigationBarVisible(Context context){
        if(context == null){
            return false;
        }
        if (SystemInfoUtils.isFlymeRom()) {
            View decorView = BaseActivity.instance.findViewById(android.R.id.navigationBarBackground);
            if(decorView==null){
                return false;
            }
            int visibility = decorView.getVisibility();
            return !(visibility == View.GONE||visibility == View.INVISIBLE);
        }
        Rect rect = new Rect();
        try{
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }catch (ClassCastException e){
            LogUtils.logException(e);
            return false;
        }
        boolean isPortrait = isPortrait(context);
        int contentViewHeight = isPortrait?rect.height():rect.width();
        int statusBarHeight = getStatusBarHeight(context);
        int screenHeight = isPortrait?getRealScreenLength(true):getRealScreenLength(false);
        if (contentViewHeight == (screenHeight-statusBarHeight)) {
            return false;
        } else {
            // When a Samsung height is missing, the gap is compared with the system dimension:
            // e.g. real 2340, status 80, visible 2130 leaves 130, stored as fixedHeight if
            // navigation_bar_height is 130, otherwise as computedHeight with fixedHeight reset to
            // 0.
            if(isSamsung()&& (navBarHeights.fixedHeight<=0|| navBarHeights.computedHeight<=0)){
                int navigationBarHeight = getNavigationBarHeight(context);
                int heightNow = screenHeight - statusBarHeight - contentViewHeight;
                if(navigationBarHeight == heightNow){
                    navBarHeights.fixedHeight=navigationBarHeight;
                    navBarHeights.computedHeight=0;
                }else{
                    navBarHeights.computedHeight = heightNow;
                    navBarHeights.fixedHeight=0;
                }
            }
            return true;
        }

    }

    // 判断这个窗口是否使用了透明导航栏
    public static boolean isTranslucentNavigation(Activity activity){
        // Tests one window flag bit through hasWindowFlag.
        return hasWindowFlag(activity, 134217728);
    }

    // 显示或隐藏状态栏（全屏）
    public static void setStatusBarVisible(Activity activity, boolean visible) {
        // Uses FLAG_FULLSCREEN, which is independent of the system UI visibility flags set
        // elsewhere here; a null activity or window does nothing.
        if (activity == null || activity.getWindow() == null) return;
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
