/*
 * Hosts the mosaic paint screen: it inflates a layout whose paint surface, buttons and mosaic size
 * picker are bound into fields, then routes the picker's undo, clear and size callbacks to the
 * paint surface. setImageFile starts an asynchronous image load whose edit-history callbacks
 * enable or disable the picker's undo and redo controls, and it switches the surface to mosaic
 * mode shortly after. Cancel tells the PaintDelegate, hides this view and frees the surface's
 * bitmaps through dismiss.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import edithistory.EditHistoryListener;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.MosaicSizePicker;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PenMode;

import imageedit.EditResult;
import imageedit.ImageEditResult;

public class PaintRootView extends FrameLayout {
    @BindView(R.id.paint_pure_view)
    PaintPureView mPaintView;
    @BindView(R.id.tv_paint_cancel)
    ImageView mCancelView;
    @BindView(R.id.tv_paint_save)
    ImageView mSaveView;
    @BindView(R.id.tv_paint_reset)
    TextView mResetView;
    @BindView(R.id.mosaic_controller)
    MosaicSizePicker mMosaicController;
    /**
     * Must be set through setDelegate before the cancel button can be tapped, because
     * onViewClicked calls it without a null check.
     */
    private PaintDelegate delegate;


    public PaintRootView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PaintRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PaintRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflating with this as the root attaches the layout to this frame and returns this
        // frame, so binding it fills the annotated fields; this has to come before any use of
        // mMosaicController or mPaintView below.
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.layout_photo_paint_root_view,this));

        mMosaicController.setCallback(new MosaicSizePicker.MosaicSizeCallback() {
            @Override
            public void onUndo() {
                mPaintView.undo();
            }

            @Override
            public void onClear() {
                mPaintView.resetView();
            }

            @Override
            public void onSizeChanged(float size) {
                // The picker's size is scaled by 72 to give the blur stroke width, e.g. 0.5
                // becomes 36.
                mPaintView.setBlurStrokeWidth(size * 72.0F);
            }
        });
        mMosaicController.setDefaultSize(0.92246914F);
        // Matches the picker's default under the same scaling: 0.92246914 × 72 ≈ 66.41778, so the
        // stroke agrees with the picker before any size change is reported.
        mPaintView.setBlurStrokeWidth(66.41778F);
    }

    private void onSave() {

    }

    public void dismiss() {
        // The binding's unbind sets mPaintView to null, and this check covers that case.
        if (mPaintView != null) {
            mPaintView.releaseBitmaps();
        }
    }

    public void release() {


    }
    @OnClick({R.id.tv_paint_reset, R.id.tv_paint_cancel, R.id.tv_paint_save})
    protected void onViewClicked(View view) {
        // Reset clears the surface directly. Cancel first notifies the delegate, then hides the
        // view and releases its bitmaps.
        switch (view.getId()) {
            case R.id.tv_paint_cancel:
                delegate.onCancelled();
                setVisibility(View.GONE);
                dismiss();
                break;
            case R.id.tv_paint_reset:
                mPaintView.resetView();
                break;
            case R.id.tv_paint_save:
                onSave();
                break;
        }
    }


    public void setPaintListener(PaintEditListener listener) {

    }

    public void setDelegate(PaintDelegate delegate) {
        this.delegate = delegate;
    }


    public void setImageFile(ImageEditResult imageResult) {
        // Keeps the picker's undo and redo controls in step with what the paint view can currently
        // undo or redo.
        mPaintView.loadImageAsync(imageResult, new EditHistoryListener() {
            @Override
            public void onRedoStateChanged(boolean enable) {
                mMosaicController.setRedoEnabled(enable);
            }

            @Override
            public void onUndoStateChanged(boolean enable) {
                mMosaicController.setUndoEnabled(enable);
            }
        });

        // Mosaic mode is applied on the main thread 50 ms after the asynchronous load is started,
        // not in the same call.
        ApplicationUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                mPaintView.setMode(PenMode.MOSAIC);
            }
        },50L);

    }

    public interface PaintDelegate {
        void onSaved(EditResult result);
        void onCancelled();
    }

    public interface PaintEditListener {

        void onStart();

        void onFinished(EditResult result);

    }
}
