/*
 * Connects the eight annotated view fields of an OcrResultView to views found in its inflated
 * layout, and clears them again on unbind. The single-argument constructor uses the view itself as
 * the search root, which works because OcrResultView inflates its layout into itself. Each lookup
 * throws if the id is missing or the view has the wrong type, with a message naming the field.
 * unbind may be called only once: it drops the target first, then nulls every bound field, and a
 * second call throws IllegalStateException.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class OcrResultView_ViewBinding implements Unbinder {
    private OcrResultView target;
    
    @UiThread
    public OcrResultView_ViewBinding(OcrResultView target) {
        this(target, target);
    }

    @UiThread
    public OcrResultView_ViewBinding(OcrResultView target, View source) {
        this.target = target;

        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.ocr_content_rv, "field 'mRecycleView'", DragSelectRecyclerView.class);
        target.mCloseView = Utils.findRequiredViewAsType(source, R.id.ocr_title_close, "field 'mCloseView'", ImageView.class);
        target.mSelectAllIcon = Utils.findRequiredViewAsType(source, R.id.ocr_bottom_selectall, "field 'mSelectAllIcon'", LinearLayout.class);
        target.mSelectAllTextView = Utils.findRequiredViewAsType(source, R.id.ocr_bottom_selectall_tv, "field 'mSelectAllTextView'", TextView.class);
        target.mCopyIcon = Utils.findRequiredViewAsType(source, R.id.ocr_bottom_copy, "field 'mCopyIcon'", LinearLayout.class);
        target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.ocr_bottom_container, "field 'mBottomContainer'", LinearLayout.class);
        target.mBottomSelectAllImage = Utils.findRequiredViewAsType(source, R.id.ocr_bottom_selectall_iv, "field 'mBottomSelectAllImage'", ImageView.class);
        target.mBottomCopyImage = Utils.findRequiredViewAsType(source, R.id.ocr_bottom_copy_iv, "field 'mBottomCopyImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OcrResultView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecycleView = null;
        target.mCloseView = null;
        target.mSelectAllIcon = null;
        target.mSelectAllTextView = null;
        target.mCopyIcon = null;
        target.mBottomContainer = null;
        target.mBottomSelectAllImage = null;
        target.mBottomCopyImage = null;
    }
}
