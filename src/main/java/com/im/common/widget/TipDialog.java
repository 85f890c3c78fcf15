/*
 * Popup dialog that shows a bitmap snapshot of the target view, with subclass-built content placed
 * around it. onCreate measures the target's on-screen rectangle and adds the snapshot and the
 * content view to rootLayout using the subclasses' layout params. After the first layout it scales
 * the content in from getAnchorPoint. calcAnchorX and calcPopupX clamp horizontal positions to the
 * root view's width, and calcPopupX reads the anchorX that calcAnchorX stores. If account
 * listening is enabled before attach, the dialog registers with UserAccountManager while attached
 * and dismisses itself on the main thread when notified.
 */
package com.im.common.widget;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.util.BitmapUtil;
import com.im.user.uinfo.UserAccountManager;

import app.user.callback.UserCallbacks;

public abstract class TipDialog extends BaseBlurDialog implements UserCallbacks.NoArgCallback {

    protected ImageView targetImage;
    protected View contentView;
    protected Rect anchorRect = new Rect();

    private boolean listenAccountChange;
    private boolean imageVisible;
    /**
     * Set only by calcAnchorX, and stays 0 until it runs, which calcPopupX depends on.
     */
    private int anchorX;

    public TipDialog(View targetView){
        super(targetView);
        this.imageVisible = true;
    }

    public TipDialog(View targetView, boolean imageVisible){
        super(targetView);
        this.imageVisible = imageVisible;
    }

    /**
     * Takes only the top-left corner from the visible rect and uses the full view size for the
     * rest, so a partly clipped target keeps its real size. For example, left 100, width 50 and
     * padding 8 give left 92 and right 158.
     */
    private void updateAnchorRect() {
        Rect anchorContentView = new Rect();
        int padding = getPadding();
        targetView.getGlobalVisibleRect(anchorContentView);
        anchorRect.left = anchorContentView.left - padding;
        anchorRect.top = anchorContentView.top - padding;
        anchorRect.right = anchorContentView.left + targetView.getWidth() + padding;
        anchorRect.bottom = anchorContentView.top + targetView.getHeight() + padding;
    }

    private ImageView createTargetImage(Bitmap bitmap) {
        ImageView image = new ImageView(getContext());
        int padding = getPadding();
        image.setPadding(padding, padding, padding, padding);
        image.setBackgroundResource(getBackgroundColor());

        // The fixed id lets RelativeLayout rules in the subclass layout params refer to the
        // snapshot.
        image.setId(R.id.target_id);
        image.setImageBitmap(bitmap);

        return image;
    }

    private void dismissSelf() {
        dismiss();
    }

    public abstract RelativeLayout.LayoutParams createContentLayoutParams();

    public abstract RelativeLayout.LayoutParams createTargetLayoutParams();

    public abstract View createContentView();

    public abstract Point getAnchorPoint();

    public TipDialog withCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public TipDialog setListenAccountChange(boolean listenAccountChange) {
        this.listenAccountChange = listenAccountChange;
        return this;
    }

    /**
     * Centres the popup over anchorX and keeps it on screen. For example, popup width 250 and
     * anchor width 50 give paddingX 100, so anchorX 30 yields -70, which is clamped to 0. In a
     * 1080-wide root, anchorX 1000 yields 900, which leaves only 180, so the popup is moved to
     * 830.
     */
    protected int calcPopupX() {
        int paddingX = (getPopupWidth() - anchorRect.width()) / 2;
        int popupX = anchorX - paddingX;
        if (popupX < 0) {
            return 0;
        }
        int rootWidth = targetView.getRootView().getWidth();
        if ((rootWidth - popupX) < getPopupWidth()) {
            return rootWidth - getPopupWidth();
        }

        return popupX;
    }

    public int getPopupWidth() {
        return ApplicationUtil.getDimensionInt(R.dimen.dp_250);
    }

    public int getBackgroundColor() {
        return R.color.transparent;
    }

    /**
     * Pulls the anchor rectangle back inside the root view: a negative left becomes 0, and a rect
     * that would overflow the right edge is shifted so that its right side meets it.
     */
    protected int calcAnchorX() {
        if (anchorRect.left < 0) {
            anchorX = 0;
        } else {
            int rootWidth = targetView.getRootView().getWidth();
            if ((rootWidth - anchorRect.left) < anchorRect.width()) {
                anchorX = rootWidth - anchorRect.width();
            } else {
                anchorX = anchorRect.left;
            }
        }

        return anchorX;
    }

    public int getPadding() {
        return 0;
    }

    /**
     * Needs onCreate to have run, since targetImage is created there.
     */
    public void updateTargetImage() {
        targetImage.setImageBitmap(BitmapUtil.createBitmapFromView(targetView));
    }

    @Override
    public void execute() {
        ApplicationUtil.runOnMain(this::dismissSelf);
    }

    @CallSuper
    @Override
    public void onAttachedToWindow() {
        if (listenAccountChange) {
            UserAccountManager.getInstance().addOnBeforeChangeAccountListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateAnchorRect();

        targetImage = createTargetImage(BitmapUtil.createBitmapFromView(targetView));
        rootLayout.addView(targetImage, createTargetLayoutParams());
        targetImage.setVisibility(imageVisible ? View.VISIBLE : View.GONE);

        contentView = createContentView();
        rootLayout.addView(contentView, createContentLayoutParams());

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the scale-in runs only once, after the views have their first
                // layout.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Point anchorPoint = getAnchorPoint();
                startScaleIn(contentView, anchorPoint.x, anchorPoint.y);
            }
        });
    }

    @CallSuper
    @Override
    public void onDetachedFromWindow() {
        if (listenAccountChange) {
            UserAccountManager.getInstance().removeOnBeforeChangeAccountListener(this);
        }
    }
}
