/*
 * Hosts every page inside one FitsLayout, which becomes the activity's only content view, and
 * passes lifecycle, back and low-memory events on to it. During creation it applies display and
 * task settings, may turn the window translucent for swipe-back, records multi-window state and
 * status bar height in the shared BaseAndroidUtilities fields, and listens for the layout's enter
 * animation. Subclasses tune behaviour by overriding the boolean hooks, and push pages with the
 * presentFragment variants, each choosing a FitsMode.
 */
package com.lorrotor.ui.fits;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrotor.R;
import com.lorrotor.immersion.Immersion;
import com.lorrotor.ui.VFragment;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.TranslucentUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class XActivity extends AppCompatActivity {
    /**
     * Log tag taken from the class name, used by the lifecycle forwards when the layout throws.
     */
    private final String TAG = XActivity.class.getSimpleName();

    /**
     * 是否不执行预加载
     */
    protected boolean isDisablePreSets;
    protected FitsLayout mFitsLayout;
    private View mDecorView;
    /**
     * Set by the layout's animation callback and never cleared, so it stays true for the rest of
     * the activity's life.
     */
    private boolean pageEnterAnimEnd; //入场动画是否结束

    private void preSets() {
        // Refreshes the display size from the current configuration before any layout is built.
        BaseAndroidUtilities.checkDisplaySize(this, getResources().getConfiguration());
        try {
            final int colorPrimary = getResources().getColor(R.color.action_bar_default);
            // The OR sets the alpha byte to full, so 0x00336699 becomes 0xff336699; any failure is
            // swallowed so a bad task colour cannot stop creation.
            setTaskDescription(new ActivityManager.TaskDescription(null, null, colorPrimary | 0xff000000));
        } catch (Exception ignore) {
        }
    }

    private void setLayoutChange() {
        if (getWindow() == null) {
            return;
        }
        mDecorView = getWindow().getDecorView();
    }

    private void removeLayoutChange() {
    }

    /**
     * 更新状态栏高度
     */
    private void updateStatusBarHeight() {
        // Looks up the platform's status bar dimension by name; an id of 0 means not found, and
        // the shared height then keeps its previous value.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            BaseAndroidUtilities.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * 是否使用了侧滑返回
     *
     * @return true: 使用了侧滑返回
     */
    protected boolean useSwipe() {
        return true;
    }

    /**
     * 进入动画是否使用透明度
     *
     * @return 默认使用
     */
    protected boolean enterAnimUseAlpha() {
        return true;
    }

    protected boolean canFinishBySwipe() {
        return true;
    }

    /**
     * 框架内是否可以执行当前Activity的进入动画
     *
     * @return true 可以执行
     */
    protected boolean useEnterAnim() {
        return true;
    }

    /**
     * 当内容区域需要使用 fitsSystem 时进行设置
     *
     * @return 默认不开启
     */
    protected boolean enableFitsInternal() {
        return false;
    }

    /**
     * 当内容区域需要使用 fitsSystem 时进行设置
     *
     * @param isIgnore 是否忽略 InsetsWindow
     */
    public void setIgnoreInsets(boolean isIgnore) {
        if (mFitsLayout != null) {
            mFitsLayout.setIgnoreInset(isIgnore);
        }
    }

    public boolean getFitLayoutIgnoreInsets() {
        if (mFitsLayout == null) {
            return false;
        }
        return mFitsLayout.isIgnoreInset();
    }

    public boolean isIgnoreInsets() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the display size and task colour are in place before the
        // window is set up.
        if (!isDisablePreSets) {
            preSets();
        }

        super.onCreate(savedInstanceState);

        // Translucency is applied only when presets are enabled and swipe-back is in use.
        if (!isDisablePreSets && useSwipe()) {
            TranslucentUtils.convertActivityToTranslucent(this);
        }

        if (Build.VERSION.SDK_INT >= 24) {
            // isInMultiWindowMode needs API 24, so on older devices the shared flag is left as it
            // was.
            BaseAndroidUtilities.isInMultiwindow = isInMultiWindowMode();
        }

        updateStatusBarHeight();

        // Must be created before the setContentView overloads, setSwipeable and onBackPressed are
        // called, since they use it without a null check.
        mFitsLayout = new FitsLayout(this);
        mFitsLayout.setFitsInternal(enableFitsInternal());
        mFitsLayout.setOnAddListener(new FitsLayout.OnAddListener() {
            @Override
            public void onAnimEnd() {
                // The flag is set even when the activity is finishing or destroyed; only the
                // onPageEnterAnimEnd hook is skipped then.
                pageEnterAnimEnd = true;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                onPageEnterAnimEnd();
            }
        });
        // Samsung G9350: render the layout with a software layer
        if (Build.BRAND.equalsIgnoreCase("samsung") && Build.MODEL.contains("G9350")) {
            mFitsLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Calls the superclass directly because this class's own setContentView overloads add
        // views into mFitsLayout instead of replacing it.
        super.setContentView(mFitsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setSwipeable(useSwipe());

        setIgnoreInsets(isIgnoreInsets());

        // Makes the window background transparent, so whatever FitsLayout does not cover shows
        // what lies beneath.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
    }

    /**
     * get current enter anim is end. 使用[onPageEnterAnimEnd],替代一些只能在动画结束后做的工作。
     *
     * @return true：current page enter anim is end。
     */
    public boolean isPageEnterAnimEnd() {
        return pageEnterAnimEnd;
    }

    /**
     * page enter anim is end.
     */
    protected void onPageEnterAnimEnd() {
    }

    protected void onSwipeFinish() {

    }

    @Override
    public void setContentView(@NonNull View view) {
        // Uses NONE_ANIM unless both swipe and the enter animation are on; then enterAnimUseAlpha
        // picks NORMAL or NORMAL_NOALPHA.
        FitsMode fitsMode = FitsMode.NONE_ANIM;
        if (useSwipe() && useEnterAnim()) {
            fitsMode = enterAnimUseAlpha() ? FitsMode.NORMAL : FitsMode.NORMAL_NOALPHA;
        }
        mFitsLayout.addViewWithMode(view, fitsMode);
    }

    @Override
    public void setContentView(@NonNull View view, @NonNull ViewGroup.LayoutParams params) {
        // Unlike the single-argument form, this overload ignores useEnterAnim and
        // enterAnimUseAlpha and uses NORMAL whenever swipe is on.
        FitsMode fitsMode = FitsMode.NONE_ANIM;
        if (useSwipe()) {
            fitsMode = FitsMode.NORMAL;
        }
        mFitsLayout.addView(view, params, fitsMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFitsLayout == null) {
            return;
        }
        // Each lifecycle forward logs an exception from the layout instead of rethrowing it, so
        // the activity's own lifecycle goes on.
        try {
            mFitsLayout.onResume();
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mFitsLayout == null) {
            return;
        }
        try {
            mFitsLayout.onStop();
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFitsLayout == null) {
            return;
        }
        try {
            mFitsLayout.onPause();
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Refreshes the shared status bar height on destroy too, before the layout is torn down.
        updateStatusBarHeight();
        if (mFitsLayout == null) {
            return;
        }
        try {
            mFitsLayout.onDestroy();
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mFitsLayout != null) {
            mFitsLayout.onLowMemory();
        }
    }

    protected void onSlideDismiss(View sliderView) {

    }

    @Override
    public void onBackPressed() {
        // The layout gets the first chance to handle back; the default behaviour runs only when it
        // returns false.
        if (!mFitsLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    protected boolean presentFragment(@NonNull VFragment fragment) {
        return mFitsLayout.presentFragment(fragment, FitsMode.NORMAL);
    }

    protected boolean presentFragmentAsPreview(@NonNull VFragment fragment) {
        // SCALE_MIN and SCALE_MAX select the preview and swift entrances; the result is whatever
        // the layout's presentFragment returns.
        return mFitsLayout.presentFragment(fragment, FitsMode.SCALE_MIN);
    }

    protected boolean presentFragmentAsSWift(@NonNull VFragment fragment) {
        return mFitsLayout.presentFragment(fragment, FitsMode.SCALE_MAX);
    }

    protected boolean presentFragment(@NonNull VFragment fragment, FitsMode modeRawInt) {
        return mFitsLayout.presentFragment(fragment, modeRawInt);
    }

    public void initStatusBar(
            boolean isDarkFont, @ColorRes int bottomBarColor) {
        // Chains the Immersion builder: transparent bars, a status bar font flag that is the
        // negation of isDarkFont, the given navigation bar colour, dark navigation icons, then
        // init.
        Immersion.with(this)
                .transparentBar()
                .statusBarDarkFont(!isDarkFont)
                .navigationBarColor(bottomBarColor)
                .navigationBarDarkIcon(true)
                .init();
    }

    public void setBehindKeyboardColor(int color) {
        if (mFitsLayout != null) {
            mFitsLayout.setBehindKeyboardColor(color);
        }
    }

    public void setSwipeable(boolean swipeable) {
        mFitsLayout.setSwipeable(swipeable);
    }
}
