/*
 * Binds ImageEditControllbar to its inflated views. The constructor looks up the paint,
 * three-tools, timer and mosaic icons, casts each to its field type and gives each a click
 * listener that forwards to onViewClicked. It then binds the timer settings layout without a
 * listener. unbind clears all five fields and removes the four listeners, and it may run at most
 * once.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaTimerIconView;

public class ImageEditControllbar_ViewBinding implements Unbinder {
    private ImageEditControllbar target;

    private View viewPaint;
    private View viewTools;
    private View viewTimer;
    private View viewMosaic;

    @UiThread
    public ImageEditControllbar_ViewBinding(ImageEditControllbar target) {
        // Uses the bar as both target and source, since its icons live inside it.
        this(target, target);
    }

    @UiThread
    public ImageEditControllbar_ViewBinding(final ImageEditControllbar target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_paint, "field 'mPaintIcon' and method 'onViewClicked'");
        target.mPaintIcon = Utils.castView(view, R.id.iv_paint, "field 'mPaintIcon'", ImageView.class);
        viewPaint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_3_tools, "field 'm3ToolsIcon' and method 'onViewClicked'");
        target.m3ToolsIcon = Utils.castView(view, R.id.iv_3_tools, "field 'm3ToolsIcon'", ImageView.class);
        viewTools = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_timer, "field 'mTimerIcon' and method 'onViewClicked'");
        // The timer icon is cast to MediaTimerIconView, so the layout must use that view type for
        // this id or the cast fails with the quoted field name.
        target.mTimerIcon = Utils.castView(view, R.id.iv_timer, "field 'mTimerIcon'", MediaTimerIconView.class);
        viewTimer = view;
        // Debouncing drops a click that follows another too closely, so a quick double tap does
        // not toggle the timer on and then straight back off.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_mosaic, "field 'mMosaicIcon' and method 'onViewClicked'");
        target.mMosaicIcon = Utils.castView(view, R.id.iv_mosaic, "field 'mMosaicIcon'", ImageView.class);
        viewMosaic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        // This is a field binding only: the settings layout gets no click listener, so unbind has
        // no listener of its to remove.
        target.mTtlSettingLayout = Utils.findRequiredViewAsType(source, R.id.timer_layout, "field 'mTtlSettingLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageEditControllbar target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before clearing the fields makes a repeated unbind fail at once with the
        // exception above.
        this.target = null;

        target.mPaintIcon = null;
        target.m3ToolsIcon = null;
        target.mTimerIcon = null;
        target.mMosaicIcon = null;
        target.mTtlSettingLayout = null;

        viewPaint.setOnClickListener(null);
        viewPaint = null;
        viewTools.setOnClickListener(null);
        viewTools = null;
        viewTimer.setOnClickListener(null);
        viewTimer = null;
        viewMosaic.setOnClickListener(null);
        viewMosaic = null;
    }
}
