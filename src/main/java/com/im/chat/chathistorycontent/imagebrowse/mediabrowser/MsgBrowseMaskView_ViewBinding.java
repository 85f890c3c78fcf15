/*
 * Looks up the child views of a MsgBrowseMaskView by resource id, stores them in the view's
 * fields, and sends clicks on ten of them to the view's single onViewClicked handler. The
 * constructor does all lookups and listener wiring at once. A view that is missing or has the
 * wrong type throws there, with the quoted description in the message. Clickable views are also
 * kept in this object's own fields, so unbind can clear the target's fields and then still detach
 * each listener. unbind works once: a second call throws.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.MediaCaptionView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.MsgVideoSeekBar;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.OcrScanView;
import com.im.common.view.EmojiAppCompatTextView;

public class MsgBrowseMaskView_ViewBinding implements Unbinder {

    /**
     * The view whose fields are filled in; it is set to null by unbind, and that null is how a
     * repeated unbind is detected.
     */
    private MsgBrowseMaskView target;
    /**
     * The clickable views are kept here as well as on the target, because unbind nulls the
     * target's fields before it removes these listeners.
     */
    private View videoSwitchView;
    private View fastBackwardView;
    private View fastForwardView;
    private View scaleView;
    private View menuView;
    private View rotateView;
    private View forwardView;
    private View ocrView;
    private View editView;
    private View closeView;

    @UiThread
    public MsgBrowseMaskView_ViewBinding(MsgBrowseMaskView target) {
        // The target is also the search root, so its child layout must already be inflated when
        // this constructor runs.
        this(target, target);
    }

    @UiThread
    public MsgBrowseMaskView_ViewBinding(final MsgBrowseMaskView target, View source) {
        this.target = target;

        target.videoSeekBar = Utils.findRequiredViewAsType(source, R.id.videoSeekBar, "field 'videoSeekBar'", MsgVideoSeekBar.class);
        target.tvTimeElapse = Utils.findRequiredViewAsType(source, R.id.tv_time_elapse, "field 'tvTimeElapse'", TextView.class);
        target.tvDownloadProgress = Utils.findRequiredViewAsType(source, R.id.tv_download_progress, "field 'tvDownloadProgress'", TextView.class);
        target.tvTimeRemain = Utils.findRequiredViewAsType(source, R.id.tv_time_remain, "field 'tvTimeRemain'", TextView.class);
        // The view variable is reused for each clickable view: find it untyped, cast it into the
        // target's field, keep it in a local field, then attach the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.iv_video_switch, "field 'ivVideoSwitch' and method 'onViewClicked'");
        target.ivVideoSwitch = Utils.castView(view, R.id.iv_video_switch, "field 'ivVideoSwitch'", ImageView.class);
        videoSwitchView = view;
        // DebouncingOnClickListener drops a click that arrives before the previous click's posted
        // re-enable has run, so a fast double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Every button calls the same handler, and the clicked view is passed so the
                // handler can tell which button was pressed.
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_fast_backward, "field 'ivFastBackward' and method 'onViewClicked'");
        target.ivFastBackward = Utils.castView(view, R.id.iv_fast_backward, "field 'ivFastBackward'", ImageView.class);
        fastBackwardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_fast_forward, "field 'ivFastForward' and method 'onViewClicked'");
        target.ivFastForward = Utils.castView(view, R.id.iv_fast_forward, "field 'ivFastForward'", ImageView.class);
        fastForwardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_scale, "field 'ivScale' and method 'onViewClicked'");
        target.ivScale = Utils.castView(view, R.id.iv_scale, "field 'ivScale'", ImageView.class);
        scaleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onViewClicked'");
        target.ivMenu = Utils.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_rotate, "field 'ivRotate' and method 'onViewClicked'");
        target.ivRotate = Utils.castView(view, R.id.iv_rotate, "field 'ivRotate'", ImageView.class);
        rotateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // Views from here that use findRequiredViewAsType get no click listener; they are only
        // stored on the target.
        target.llVideoMonopoly = Utils.findRequiredViewAsType(source, R.id.ll_video_monopoly, "field 'llVideoMonopoly'", LinearLayout.class);
        target.mImageSenderInfoLayout = Utils.findRequiredViewAsType(source, R.id.ll_image_monopoly, "field 'mImageSenderInfoLayout'", LinearLayout.class);
        target.tvSender = Utils.findRequiredViewAsType(source, R.id.tv_sender, "field 'tvSender'", EmojiAppCompatTextView.class);
        target.tvReceiveTime = Utils.findRequiredViewAsType(source, R.id.tv_receive_time, "field 'tvReceiveTime'", TextView.class);
        target.flBtmControl = Utils.findRequiredViewAsType(source, R.id.fl_btm_control, "field 'flBtmControl'", FrameLayout.class);
        target.flIndex = Utils.findRequiredViewAsType(source, R.id.fl_index, "field 'flIndex'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_forward, "field 'ivForward' and method 'onViewClicked'");
        target.ivForward = Utils.castView(view, R.id.iv_forward, "field 'ivForward'", ImageView.class);
        forwardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ocr, "field 'mOcrIcon' and method 'onViewClicked'");
        target.mOcrIcon = Utils.castView(view, R.id.iv_ocr, "field 'mOcrIcon'", ImageView.class);
        ocrView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The scan view is bound separately from the OCR icon above it; only the icon receives
        // clicks.
        target.mScanView = Utils.findRequiredViewAsType(source, R.id.ocr_scan_view, "field 'mScanView'", OcrScanView.class);
        view = Utils.findRequiredView(source, R.id.iv_edit, "field 'ivEdit' and method 'onViewClicked'");
        target.ivEdit = Utils.castView(view, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.tvBrowseIndex = Utils.findRequiredViewAsType(source, R.id.tv_browse_index, "field 'tvBrowseIndex'", TextView.class);
        view = Utils.findRequiredView(source, com.dorlalor.im.R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = Utils.castView(view, com.dorlalor.im.R.id.iv_close, "field 'ivClose'", ImageView.class);
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The top mask, the caption and the bottom container are looked up last, after every click
        // listener is in place.
        target.flMaskTop = Utils.findRequiredViewAsType(source, R.id.fl_mask_top, "field 'flMaskTop'", ConstraintLayout.class);
        target.mCaptionView = Utils.findRequiredViewAsType(source, R.id.caption, "field 'mCaptionView'", MediaCaptionView.class);
        target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.ll_mask_btm, "field 'mBottomContainer'", LinearLayout.class);
    }

    /**
     * Must run on the UI thread like the constructors, because it removes listeners from live
     * views.
     */
    @Override
    @CallSuper
    public void unbind() {
        MsgBrowseMaskView target = this.target;
        // Taking the target into a local and nulling the field first means a second call fails
        // fast instead of clearing an already released view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the target's references to the bound views, so they can be
        // collected with the old hierarchy.
        target.videoSeekBar = null;
        target.tvTimeElapse = null;
        target.tvDownloadProgress = null;
        target.tvTimeRemain = null;
        target.ivVideoSwitch = null;
        target.ivFastBackward = null;
        target.ivFastForward = null;
        target.ivScale = null;
        target.ivMenu = null;
        target.ivRotate = null;
        target.llVideoMonopoly = null;
        target.mImageSenderInfoLayout = null;
        target.tvSender = null;
        target.tvReceiveTime = null;
        target.flBtmControl = null;
        target.flIndex = null;
        target.ivForward = null;
        target.mOcrIcon = null;
        target.mScanView = null;
        target.ivEdit = null;
        target.tvBrowseIndex = null;
        target.ivClose = null;
        target.flMaskTop = null;
        target.mCaptionView = null;
        target.mBottomContainer = null;

        // The anonymous listeners capture the target, so each one is removed before its view
        // reference is dropped; otherwise the views would keep the target alive.
        videoSwitchView.setOnClickListener(null);
        videoSwitchView = null;
        fastBackwardView.setOnClickListener(null);
        fastBackwardView = null;
        fastForwardView.setOnClickListener(null);
        fastForwardView = null;
        scaleView.setOnClickListener(null);
        scaleView = null;
        menuView.setOnClickListener(null);
        menuView = null;
        rotateView.setOnClickListener(null);
        rotateView = null;
        forwardView.setOnClickListener(null);
        forwardView = null;
        ocrView.setOnClickListener(null);
        ocrView = null;
        editView.setOnClickListener(null);
        editView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
