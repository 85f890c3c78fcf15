/*
 * Tracks the soft keyboard through window insets on a window's decor view and reports it to one
 * ImeHeightListener. The keyboard height is the IME bottom inset minus the navigation-bar bottom
 * inset, floored at 0. When visibility flips, onStartShow or onStartHide fires at once. A 200 ms
 * animation posted to the main thread then reports intermediate heights through onImeHeightChanged
 * and finishes with onAnimationEnd2. When only the height changes, a single onImeHeightChanged is
 * sent. detachListener removes the insets listener.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenlenix.utils.ApplicationUtil;

public class ImeHeightHelper {

    private static final String TAG = "IMESimpleHelper";
    private static final String LOG_TAG = "IMESimpleHelperLog";

    private final View decorView; // 保存 decorView，以便之后移除 WindowInsets 监听

    /**
     * Called without a null check from the insets and animation callbacks, so it must be non-null
     * before the first inset change arrives.
     */
    private ImeHeightListener listener;

    /**
     * Starts as false, with a height of 0, so insets that show no keyboard at startup produce no
     * callback.
     */
    private volatile boolean imeVisible = false;
    private int imeTotalHeight = 0;

    private final int imeType;

    public int getImeTotalHeight() {
        return imeTotalHeight;
    }

    public boolean isImeVisible() {
        return imeVisible;
    }

    public interface ImeHeightListener {
        void onStartHide(int deltaHeight);
        void onStartShow(int deltaHeight);
        void onImeHeightChanged(boolean visible, int newHeight);
        void onAnimationEnd2(boolean visible);
    }

    public ImeHeightHelper(@NonNull Window window, ImeHeightListener listener) {
        this.listener = listener;
        decorView = window.getDecorView();
        imeType = WindowInsetsCompat.Type.ime(); // 指定输入法的类型
        OnApplyWindowInsetsListener onApplyWindowInsetsListener = new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets imeInsets = insets.getInsets(imeType);
                if (imeInsets != null) {
                    boolean imeVisibleNew = insets.isVisible(imeType);
                    log("1 onApplyWindowInsets called, ime is visible: "
                            + imeVisibleNew + ", ime state " + (imeVisible != imeVisibleNew ? "changed." : "not change."));
                    // For example, an IME bottom of 900 px with a 48 px navigation bar gives 852.
                    // With the keyboard hidden, an IME bottom of 0 gives -48, which is clamped to
                    // 0.
                    final int newImeTotalHeight = Math.max(imeInsets.bottom - getImeInsetsHeight(insets), 0); // 输入法 insets 高度减去另一类 insets 的高度，最小为 0
                    if (imeVisible != imeVisibleNew) { // 显示状态改变
                        // The old height is captured before it is overwritten, because the hide
                        // animation starts from it.
                        final int oldImeTotalHeight = imeTotalHeight;
                        imeTotalHeight = newImeTotalHeight;
                        imeVisible = imeVisibleNew;
                        if (imeVisible) {
                            // Both start callbacks receive the already-updated height, so
                            // onStartHide gets the post-hide value rather than the height being
                            // removed.
                            listener.onStartShow(imeTotalHeight);
                            log("2 onStartShow, mImeTotalHeight=" + imeTotalHeight);
                        } else {
                            listener.onStartHide(imeTotalHeight);
                            log("2 onStartHide, mImeTotalHeight=" + imeTotalHeight);
                        }
                        // The runnable reads imeVisible and imeTotalHeight when it runs, not when
                        // it is posted, so a second flip before it runs changes the direction it
                        // animates. imeVisible is volatile for these cross-callback reads.
                        ApplicationUtil.postToMain(new Runnable() { // 键盘状态切换的时候动画过渡了一下
                            @Override
                            public void run() {
                                // Showing animates from 0 to the new height with acceleration;
                                // hiding animates from the old height to 0 with deceleration.
                                final ValueAnimator va = ValueAnimator.ofInt(imeVisible ? 0 : oldImeTotalHeight,
                                        imeVisible ? imeTotalHeight : 0);
                                va.setInterpolator(imeVisible ? new AccelerateInterpolator() :
                                        new DecelerateInterpolator());
                                va.setDuration(200);
                                va.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Reports the visibility that is current when the
                                        // animation ends, which is not necessarily the one it
                                        // started with.
                                        listener.onAnimationEnd2(imeVisible);
                                        log("4 onAnimEnd called");
                                    }
                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                        listener.onAnimationEnd2(imeVisible);
                                        log("4 onAnimEnd called");
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        final int currentImeHeight = (int) animation.getAnimatedValue();
                                        listener.onImeHeightChanged(imeVisible, currentImeHeight);
                                        log("3 onImeHeightChanged, currentImeHeight=" + currentImeHeight);
                                    }
                                });
                                va.start();
                            }
                        });
                    } else { // 状态未变，仅键盘高度改变
                        // With visibility unchanged, only a real height change is reported: once,
                        // and without animation.
                        if (imeTotalHeight != newImeTotalHeight) {
                            imeTotalHeight = newImeTotalHeight;
                            log("On ime height changed, new height=" + imeTotalHeight);
                            listener.onImeHeightChanged(imeVisible, imeTotalHeight);
                        }
                    }
                }
                // The insets are returned unconsumed, so the decor view's children still receive
                // them.
                return insets;
            }
        };

        // ViewCompat keeps one insets listener per view, so this replaces any listener set earlier
        // on the decor view.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, onApplyWindowInsetsListener);
    }

    /**
     * 要从输入法高度中扣除的 insets 高度
     */
    private int getImeInsetsHeight(WindowInsetsCompat insets) {
        int imeInsetsHeight = 0;
        // Reads the navigation-bars inset; its bottom is the amount subtracted from the IME inset,
        // or 0 when that inset is absent.
        Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        if (imeInsets != null) {
            imeInsetsHeight = imeInsets.bottom;
        }
        return imeInsetsHeight;
    }

    /**
     * 移除 WindowInsets 监听
     */
    public void detachListener() {
        // Passing null removes the listener, but runnables already posted and animations already
        // running still call the ImeHeightListener.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, null);
    }

    private void log(String msg) {

    }
}
