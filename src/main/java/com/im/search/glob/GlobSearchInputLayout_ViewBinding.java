/*
 * Butter Knife binding that finds the five child views of a GlobSearchInputLayout by id and
 * assigns them to its protected fields, then nulls them again in unbind. ButterKnife.bind on the
 * layout goes through the one-argument constructor, so the layout itself is the root that is
 * searched.
 */
package com.im.search.glob;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class GlobSearchInputLayout_ViewBinding implements Unbinder {
    private GlobSearchInputLayout target;

    @UiThread
    public GlobSearchInputLayout_ViewBinding(GlobSearchInputLayout target) {
        // The target view is also the root under which the ids are looked up.
        this(target, target);
    }

    @UiThread
    public GlobSearchInputLayout_ViewBinding(GlobSearchInputLayout target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing or has the wrong
        // type, so the layout resource must supply all five views.
        target.mFrom = Utils.findRequiredView(source, R.id.from_tv, "field 'mFrom'");
        target.mDialogNameTv = Utils.findRequiredViewAsType(source, R.id.dialog_name, "field 'mDialogNameTv'", TextView.class);
        target.mInputHintView = Utils.findRequiredViewAsType(source, R.id.search_input_hint, "field 'mInputHintView'", TextView.class);
        target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'mSearchInput'", EditText.class);
        target.mClearView = Utils.findRequiredViewAsType(source, R.id.clear_input, "field 'mClearView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GlobSearchInputLayout target = this.target;
        // A second unbind is rejected, because target was already set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFrom = null;
        target.mDialogNameTv = null;
        target.mInputHintView = null;
        target.mSearchInput = null;
        target.mClearView = null;
    }
}
