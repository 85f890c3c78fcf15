/*
 * Connects ImageEdit3Toolsbar to its layout. The constructor finds each of the three icons by id,
 * stores it in the toolbar's field and in a local field, and installs a click listener that
 * forwards to the toolbar's onViewClicked. unbind reverses this by clearing the toolbar fields and
 * detaching the listeners, and it may run only once.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;

public class ImageEdit3Toolsbar_ViewBinding implements Unbinder {
    private ImageEdit3Toolsbar target;

    private View viewCrop;
    private View viewAdjust;
    private View viewEffect;

    @UiThread
    public ImageEdit3Toolsbar_ViewBinding(ImageEdit3Toolsbar target) {
        // Binds against the toolbar itself, because the toolbar is also the root that holds its
        // icons.
        this(target, target);
    }

    @UiThread
    public ImageEdit3Toolsbar_ViewBinding(final ImageEdit3Toolsbar target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description if source has no view with this id,
        // so the layout must contain all three icons.
        view = Utils.findRequiredView(source, R.id.iv_crop, "field 'iv_crop' and method 'onViewClicked'");
        target.iv_crop = Utils.castView(view, R.id.iv_crop, "field 'iv_crop'", ImageView.class);
        viewCrop = view;
        // DebouncingOnClickListener drops a click that arrives too soon after another, so a quick
        // double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_adjust, "field 'iv_adjust' and method 'onViewClicked'");
        target.iv_adjust = Utils.castView(view, R.id.iv_adjust, "field 'iv_adjust'", ImageView.class);
        viewAdjust = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_effect, "field 'iv_effect' and method 'onViewClicked'");
        target.iv_effect = Utils.castView(view, R.id.iv_effect, "field 'iv_effect'", ImageView.class);
        viewEffect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageEdit3Toolsbar target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind throw the exception above instead of
        // touching views that are already null.
        this.target = null;

        target.iv_crop = null;
        target.iv_adjust = null;
        target.iv_effect = null;

        viewCrop.setOnClickListener(null);
        viewCrop = null;
        viewAdjust.setOnClickListener(null);
        viewAdjust = null;
        viewEffect.setOnClickListener(null);
        viewEffect = null;
    }
}
