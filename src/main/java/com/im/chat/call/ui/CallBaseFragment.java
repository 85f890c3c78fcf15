/*
 * Base fragment for call screens that bundles shared helpers: resource lookups that still work
 * when the fragment is detached, a loading dialog shown through a hosting BaseUI activity, posting
 * to the UI thread, and guarded back-stack pops and activity closes.
 */
package com.im.chat.call.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.im.common.activity.BaseUI;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class CallBaseFragment extends Fragment {

    protected final String debugTag = "CALL_DEBUG_TAG_" + this.getClass().getSimpleName();

    //show loading
    private boolean loading;

    @ColorInt
    public int getColorCompat(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    protected Drawable getDrawableCompat(@DrawableRes int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    protected void hideLoading() {
        loading = false;
        Activity activity = getActivity();
        if (activity instanceof BaseUI) {
            ((BaseUI) activity).dismissWaitDialogAsync();
        }
    }

    /**
     * When detached, falls back to a global UI-thread post so the runnable still runs after the
     * fragment has left its activity.
     */
    protected void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            BaseAndroidUtilities.runOnUiThread(runnable);
        }
    }

    /**
     * Returns early until a matching hideLoading call, so repeated calls open only one dialog. The
     * flag is set even when the host is not a BaseUI, so no dialog appears until hideLoading
     * resets it.
     */
    protected void showLoading() {
        if (loading) return;
        loading = true;
        Activity activity = getActivity();
        if (activity instanceof BaseUI) {
            ((BaseUI) activity).showLoadingDialog();
        }
    }

    @NonNull
    @Override
    public Context getContext() {
        // Replaces the nullable result of the parent with the application context when detached,
        // so getColorCompat and getDrawableCompat never receive a null context.
        Context context = super.getContext();
        if (context != null) {
            return context;
        }
        return ApplicationLoader.getContext();
    }

    protected void popBackStack() {
        if (isAdded() && getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    protected void closeActivity() {
        Activity activity = getActivity();
        // Does nothing if the activity is already finishing or the fragment is not attached.
        if (isAdded() && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
