/*
 * Finds each of the eight bound views of QRKeywordEditView by resource id, stores them in its
 * fields, and nulls them all on unbind. Each lookup is required, so a missing id or a view of the
 * wrong class fails at construction with a message naming the field.
 */
package com.im.chat.qiuckreply.customui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class QRKeywordEditView_ViewBinding implements Unbinder {
    private QRKeywordEditView target;

    @UiThread
    public QRKeywordEditView_ViewBinding(QRKeywordEditView target) {
        // With no separate source, the lookups search the target's own view tree.
        this(target, target);
    }

    @UiThread
    public QRKeywordEditView_ViewBinding(QRKeywordEditView target, View source) {
        this.target = target;

        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.qr_keywordedit_title, "field 'mTitleLayout'", RelativeLayout.class);
        target.mCloseView = Utils.findRequiredViewAsType(source, R.id.qr_add_keyword_title_close, "field 'mCloseView'", ImageView.class);
        target.mOperateNameView = Utils.findRequiredViewAsType(source, R.id.qr_add_keyword_title_name, "field 'mOperateNameView'", TextView.class);
        target.mDoneView = Utils.findRequiredViewAsType(source, R.id.qr_add_keyword_title_done, "field 'mDoneView'", TextView.class);
        target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.qr_new_keyword_name_edit, "field 'mNameEdit'", EditText.class);
        target.mGroupContainer = Utils.findRequiredViewAsType(source, R.id.qr_add_keyword_group_container, "field 'mGroupContainer'", RelativeLayout.class);
        target.mGroupNameView = Utils.findRequiredViewAsType(source, R.id.qr_add_keyword_groupname_textview, "field 'mGroupNameView'", TextView.class);
        target.mGroupNameArrow = Utils.findRequiredViewAsType(source, R.id.qr_add_keyword_groupname_arrow, "field 'mGroupNameArrow'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QRKeywordEditView target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields, so the binding no longer holds the view even though
        // its field references are reset below.
        this.target = null;

        target.mTitleLayout = null;
        target.mCloseView = null;
        target.mOperateNameView = null;
        target.mDoneView = null;
        target.mNameEdit = null;
        target.mGroupContainer = null;
        target.mGroupNameView = null;
        target.mGroupNameArrow = null;
    }
}
