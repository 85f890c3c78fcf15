/*
 * Binds ImageQualityOptionView's label and arrow fields by id and clears them on unbind;
 * ButterKnife.bind on that view finds this class by its name.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class ImageQualityOptionView_ViewBinding implements Unbinder {
    private ImageQualityOptionView target;

    @UiThread
    public ImageQualityOptionView_ViewBinding(ImageQualityOptionView target) {
        // Uses the target itself as the view tree to search.
        this(target, target);
    }

    @UiThread
    public ImageQualityOptionView_ViewBinding(ImageQualityOptionView target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not of the given type, naming the field in the
        // message.
        target.mCurQualityView = Utils.findRequiredViewAsType(source, R.id.quality_text, "field 'mCurQualityView'", TextView.class);
        target.mArrow = Utils.findRequiredViewAsType(source, R.id.indicator_arrow, "field 'mArrow'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageQualityOptionView target = this.target;
        // A second unbind throws because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCurQualityView = null;
        target.mArrow = null;
    }
}
