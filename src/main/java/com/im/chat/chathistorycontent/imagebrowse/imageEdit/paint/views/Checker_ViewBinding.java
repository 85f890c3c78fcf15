/*
 * Fills Checker's icon and text fields by looking up the views with the matching ids under a
 * source view, and clears them again on unbind. The one-argument constructor uses the Checker
 * itself as the source.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class Checker_ViewBinding implements Unbinder {
    private Checker target;

    @UiThread
    public Checker_ViewBinding(Checker target) {
        this(target, target);
    }

    @UiThread
    public Checker_ViewBinding(Checker target, View source) {
        this.target = target;

        // The string names the target field so that a lookup failure can report which field could
        // not be bound.
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.checker_icon, "field 'mIcon'", ImageView.class);
        target.mText = Utils.findRequiredViewAsType(source, R.id.checker_text, "field 'mText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Checker target = this.target;
        // unbind can only succeed once, and a second call throws. The target is cleared before the
        // fields are reset.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIcon = null;
        target.mText = null;
    }
}
