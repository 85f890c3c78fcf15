/*
 * Binds PasswordDialog's three annotated fields to views in a source view, and clears them again
 * on unbind.
 */
package com.im.chat.call.views.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class PasswordDialog_ViewBinding implements Unbinder {
    private PasswordDialog target;

    @UiThread
    public PasswordDialog_ViewBinding(PasswordDialog target) {
        // Without an explicit source, views are looked up in the dialog window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PasswordDialog_ViewBinding(PasswordDialog target, View source) {
        this.target = target;

        // Each lookup is required, so a layout missing one of these ids fails here instead of
        // leaving a field null.
        target.mTvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'mTvOk'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEdit'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordDialog target = this.target;
        // A second unbind throws, because the target is cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvOk = null;
        target.mTvTitle = null;
        target.mEdit = null;
    }
}
