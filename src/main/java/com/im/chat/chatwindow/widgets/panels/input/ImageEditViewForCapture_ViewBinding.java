/*
 * Wires the views of an ImageEditViewForCapture to its fields by resource id using ButterKnife's
 * helpers, and routes clicks on the close and send buttons to the target's onClick. The
 * constructor must run on the UI thread once the layout holding these ids exists, since every
 * lookup is required. unbind reverses the work by nulling each bound field and detaching both
 * click listeners, and may be called only once.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.CustomCheckView;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.MediaCommentInputPanel;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEdit3Toolsbar;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEditControllbar;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaSelfDestroyTimerView;
import com.im.common.view.tintview.TintImageView;

public class ImageEditViewForCapture_ViewBinding implements Unbinder {
    /**
     * Null after unbind; unbind uses this to detect a second call.
     */
    private ImageEditViewForCapture target;

    /**
     * Kept only so unbind can remove the click listener set on it.
     */
    private View closeClickView;
    private View sendClickView;

    @UiThread
    public ImageEditViewForCapture_ViewBinding(ImageEditViewForCapture target) {
        // Uses the target itself as the view searched, so the target must be the view that
        // contains these ids.
        this(target, target);
    }

    @UiThread
    public ImageEditViewForCapture_ViewBinding(ImageEditViewForCapture target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method in the error raised when this id is
        // missing from the source.
        view = Utils.findRequiredView(source, R.id.image_edit_capture_close, "field 'mCloseView' and method 'onClick'");
        target.mCloseView = Utils.castView(view, R.id.image_edit_capture_close, "field 'mCloseView'", ImageView.class);
        closeClickView = view;
        // Debounced listener, so a rapid repeat click is dropped; both buttons share the target's
        // onClick, which receives the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.image_edit_capture_send, "field 'mSendView' and method 'onClick'");
        target.mSendView = Utils.castView(view, R.id.image_edit_capture_send, "field 'mSendView'", TintImageView.class);
        sendClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The remaining fields are bound without listeners; findRequiredViewAsType also checks the
        // view's class and fails if it differs.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.image_edit_capture_toolbar, "field 'mToolbar'",
                FrameLayout.class);
        target.mPictureView = Utils.findRequiredViewAsType(source, R.id.image_edit_picture_view, "field 'mPictureView'",
                ImageView.class);
        target.mCommentInputPanel = Utils.findRequiredViewAsType(source, R.id.comment_input_panel,
                "field 'mCommentInputPanel'", MediaCommentInputPanel.class);
        target.mMediaBurnSettingView = Utils.findRequiredViewAsType(source, R.id.selfdestroy_setting_view,
                "field 'mMediaBurnSettingView'", MediaSelfDestroyTimerView.class);
        // This id comes from the com.dorlalor.im R class, not com.im.R like the others.
        target.mRoot = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.root, "field 'mRoot'", ViewGroup.class);
        target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.ll_btm, "field 'mBottomContainer'",
                ViewGroup.class);
        target.mImageEditControlBar = Utils.findRequiredViewAsType(source, R.id.image_edit_controllbar,
                "field 'mImageEditControlBar'", ImageEditControllbar.class);
        target.mImageEdit3Toolsbar = Utils.findRequiredViewAsType(source, R.id.image_edit_3toolsbar,
                "field 'mImageEdit3Toolsbar'", ImageEdit3Toolsbar.class);
        target.mFaceBlurChecker = Utils.findRequiredViewAsType(source, R.id.face_blur_checkbox,
                "field 'mFaceBlurChecker'", CustomCheckView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageEditViewForCapture target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mCloseView = null;
        target.mSendView = null;
        target.mToolbar = null;
        target.mPictureView = null;
        target.mCommentInputPanel = null;
        target.mMediaBurnSettingView = null;
        target.mRoot = null;
        target.mBottomContainer = null;
        target.mImageEditControlBar = null;
        target.mImageEdit3Toolsbar = null;
        target.mFaceBlurChecker = null;

        // Listeners are removed before the references are dropped, so the buttons stop holding
        // anonymous listeners that point at the target.
        closeClickView.setOnClickListener(null);
        closeClickView = null;

        sendClickView.setOnClickListener(null);
        sendClickView = null;
    }
}
