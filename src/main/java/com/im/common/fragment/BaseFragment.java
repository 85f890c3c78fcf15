/*
 * Base fragment giving subclasses main-thread posting that drops work once the fragment is no
 * longer added, soft-keyboard show and hide helpers, and title and toolbar calls that act only
 * when the host activity is a BaseUI. A destroyed flag is cleared in onActivityCreated and set in
 * onDestroy, and an index is stored for outside code to read back.
 */
package com.im.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.im.common.activity.BaseUI;

public abstract class BaseFragment extends Fragment {
    /**
     * Static, so every instance shares one handler bound to the looper of the thread that loads
     * the class. Posted work stays queued after a fragment goes away, which is why the post
     * helpers recheck isAdded when they run.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Reads true only between onDestroy and any later onActivityCreated on the same instance.
     */
    private boolean destroyed;
    private int index;

    protected final Handler getMainHandler() {
        return mainHandler;
    }

    protected void hideKeyboard(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) {
            return;
        }
        // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED, as
        // toggleKeyboard(true) does when nothing has focus. The view must be non-null, since its
        // window token is read.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected final boolean isDestroyed() {
        return destroyed;
    }

    protected final void postDelayedIfAdded(Runnable runnable, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isAdded is checked when the runnable fires, not when it is posted, so a fragment
                // removed during the delay silently drops the work.
                if (!isAdded()) {
                    return;
                }
                runnable.run();
            }
        }, delay);
    }

    protected final void postIfAdded(Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                runnable.run();
            }
        });
    }

    public void setIndex(int index) {
        this.index = index;
    }

    protected void setActivityTitle(int titleId) {
        // Only Activity.setTitle is used, yet the call is skipped for any host that is not a
        // BaseUI.
        if (getActivity() == null || !(getActivity() instanceof BaseUI)) {
            return;
        }
        getActivity().setTitle(titleId);
    }

    protected void updateBaseUi(int backStrId, int menuId, int textColor) {
        if (getActivity() == null || !(getActivity() instanceof BaseUI)) {
            return;
        }
        ((BaseUI) getActivity()).setupToolbar(backStrId, menuId, textColor);
    }

    protected void toggleKeyboard(boolean visible) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) {
            return;
        }
        if (visible) {
            // Without a focused view there is nothing to target, so the keyboard is force-toggled
            // instead. If the keyboard is already open, the toggle can close it.
            if (activity.getCurrentFocus() == null) {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                inputManager.showSoftInput(activity.getCurrentFocus(), 0);
            }
        } else if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared here so isDestroyed reads false again if the same instance has its activity
        // created after an earlier onDestroy.
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    protected <T extends View> T findView(int id) {
        // getView() is null before onCreateView and after onDestroyView, so calling this then
        // throws NullPointerException. A wrong T fails with ClassCastException where the result is
        // assigned.
        return getView().findViewById(id);
    }

    public int getIndex() {
        return index;
    }
}
