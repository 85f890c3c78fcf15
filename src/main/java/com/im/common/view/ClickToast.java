/*
 * Shows a bottom bar with an icon, a hint and one action button over the current Activity, and
 * removes it after five seconds. Constructing a subclass shows the bar at once: the work is posted
 * to the main thread, where any bars already showing are dismissed, the layout is inflated and
 * added to the window's decor view, and the instance is recorded in a static map under getKey.
 * Dismissal by timeout, by key or for all keys goes through removeToast on the main thread, which
 * cancels the timer, detaches the view and drops the map entry.
 */
package com.im.common.view;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;

import com.zenlenix.utils.ApplicationUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 底部可以一键操作的浮动窗
 */
public abstract class ClickToast {

    /**
     * Weak references let a registered toast be garbage-collected; a cleared reference is removed
     * the next time its key is dismissed. The map holds one entry per key, so a new toast with the
     * same key replaces the old entry.
     */
    private static final ConcurrentHashMap<String, WeakReference<ClickToast>> instances = new ConcurrentHashMap<>();
    private final Handler handler = ApplicationUtil.getMainHandler();
    /**
     * Held as a single Runnable so removeCallbacks can cancel exactly the task posted in
     * buildLayout.
     */
    private final Runnable autoDismissTask = this::onTimeout;
    String hintText;
    String clickText;
    int iconRes;
    View toastView;
    ViewGroup container;
    ImageView iconView;
    TextView hintView;
    TextView clickView;

    public ClickToast(View inside, int iconRes, int hintTextRes) {
        this(inside, iconRes, ApplicationUtil.getResString(hintTextRes));
    }


    public ClickToast(View inside, int iconRes, String hintText) {
        // Without an explicit label, the button shows the str_chat_archived_un_do string.
        this(inside, iconRes, hintText, ApplicationUtil.getResString(com.im.R.string.str_chat_archived_un_do));
    }

    public ClickToast(View inside, int iconRes, String hintText, String clickText) {
        this.iconRes = iconRes;
        this.hintText = hintText;
        this.clickText = clickText;
        showAsync(inside);
    }

    public static void dismissAllToasts() {
        ApplicationUtil.runOnMain(ClickToast::dismissAllInstances);
    }

    public static void dismissByKey(String key) {
        ApplicationUtil.runOnMain(() -> dismissInstance(key));
    }

    private void showAsync(View inside) {
        ApplicationUtil.runOnMain(() -> showInActivity(inside));
    }

    private void buildLayout(ViewGroup root) {
        toastView = LayoutInflater.from(root.getContext()).inflate(com.im.R.layout.click_toast_layout, null);
        iconView = toastView.findViewById(R.id.icon);
        iconView.setImageResource(iconRes);

        hintView = toastView.findViewById(com.im.R.id.hint);
        hintView.setText(hintText);

        clickView = toastView.findViewById(com.im.R.id.click_v);
        clickView.setText(clickText);
        clickView.setOnClickListener(this::onClickButton);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = ApplicationUtil.getDimensionInt(com.im.R.dimen.dp_95);
        toastView.setLayoutParams(params);

        // The 5000 ms timer starts when the layout is built, just before the view is added.
        handler.postDelayed(autoDismissTask, 5000);
    }

    public abstract String getKey();

    private static void dismissAllInstances() {
        for (String key : instances.keySet()) {
            dismissByKey(key);
        }
    }

    private void removeToast() {
        handler.removeCallbacks(autoDismissTask);
        if (container != null && toastView != null) {
            // Clearing container makes a second removeToast skip the view removal, so a timeout
            // and a manual dismiss can both run.
            container.removeView(toastView);
            container = null;
        }
        instances.remove(getKey());
    }

    private static void dismissInstance(String key) {
        WeakReference<ClickToast> reference = instances.get(key);
        if (reference != null) {
            ClickToast toast = reference.get();
            if (toast != null) {
                toast.dismiss();
            } else {
                instances.remove(key);
            }
        }
    }

    private void showInActivity(View inside) {
        dismissAllToasts();

        // A non-Activity context shows nothing; no timer is started and no map entry is made.
        if (!(inside.getContext() instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) inside.getContext();
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        container = root;
        if (container == null) {
            return;
        }

        buildLayout(container);
        container.addView(toastView);
        instances.put(getKey(), new WeakReference<>(this));
    }

    public abstract void onActionClicked();

    private void onClickButton(View view) {
        onActionClicked();
    }

    private void onTimeout() {
        dismiss();
    }

    public void dismiss() {
        ApplicationUtil.runOnMain(this::removeToast);
    }
}
