/*
 * Base activity that keeps at most one tracked dialog and dismisses it on pause and destroy,
 * switches the window's soft-input mode and then reapplies the bar icon colors, and hands fragment
 * removal and lookup to the inherited mFitsLayout. The setContentView overloads are final, so
 * subclasses either inflate through the path here or go straight to the superclass.
 */
package com.lorrotor.ui;

import android.app.Dialog;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.lorrotor.immersion.Immersion;
import com.lorrotor.ui.fits.XActivity;

public class VActivity extends XActivity {

    private final String TAG = VActivity.class.getSimpleName();

    /**
     * The last dialog given to showDialog; it is not cleared after dismissal, so
     * closeCurrentDialog relies on isShowing to avoid dismissing twice.
     */
    private Dialog mDialog;

    public void closeCurrentDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    public void closeLast() {
        if (mFitsLayout == null)
            return;
        mFitsLayout.removeLast();
    }

    public void onChatActivityClosed(String username) {
    }

    public VFragment getVFragment() {
        return mFitsLayout == null ? null : mFitsLayout.getVFragment();
    }

    public void removeAdjustResize() {
        // Each of the four mode setters reapplies the bar icon colors after changing the mode; an
        // exception from either step is only printed.
        try {
            // 主动修改模式
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            resetBarFont();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAdjustPan() {
        try {
            // 主动修改模式
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            resetBarFont();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resize mode shrinks the window's content area while the keyboard is open, while pan mode
     * shifts the window to keep the focused view visible.
     */
    public void requestAdjustResize() {
        try {
            // 主动修改模式
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            resetBarFont();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestAdjustPan() {
        try {
            // 主动修改模式
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            resetBarFont();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetBarFont() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getDecorView().getWindowInsetsController();
            // setSystemBarsAppearance takes (value, mask): a dark-font setting puts the light-bars
            // flag on both status and navigation bars so their icons draw dark, and value 0 under
            // the same mask clears it.
            if (Immersion.with(this).getBarParams().statusBarDarkFont) {
                controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            } else {
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCurrentDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCurrentDialog();
    }

    @Override
    public final void setContentView(int layoutResID) {
        try {
            // With a null root, the root element's layout_* attributes have no parent to resolve
            // against; the view then goes through the final setContentView(View), and an inflation
            // failure is only reported with Log.wtf, leaving the content unset.
            View inflate = LayoutInflater.from(this).inflate(layoutResID, null);
            setContentView(inflate);
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
    }

    @Override
    public final void setContentView(@NonNull View view) {
        super.setContentView(view);
    }

    @Override
    public final void setContentView(@NonNull View view, @NonNull ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    public void showDialog(Dialog dialog) {
        // Only one dialog is tracked, so the previous one is dismissed first; the argument must be
        // non-null because isShowing is called on it.
        closeCurrentDialog();
        mDialog = dialog;
        if (!mDialog.isShowing())
            mDialog.show();
    }
}
