/*
 * Connects SettingLanguageActivity's two @BindView fields to their views; the one-argument
 * constructor searches the window's decor view. Both lookups use findRequiredViewAsType, which
 * fails when an id is missing or has the wrong type. unbind sets both fields and the stored target
 * to null, so a second call throws IllegalStateException.
 */
package com.im.setting;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class SettingLanguageActivity_ViewBinding implements Unbinder {
    private SettingLanguageActivity target;

    @UiThread
    public SettingLanguageActivity_ViewBinding(SettingLanguageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingLanguageActivity_ViewBinding(SettingLanguageActivity target, View source) {
        this.target = target;

        target.mSearchEt = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchEt'", EditText.class);
        // The two ids come from different R classes, as in the field annotations.
        target.mRecycler = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingLanguageActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSearchEt = null;
        target.mRecycler = null;
    }
}
