/*
 * Binds PaintRootView's views by id for ButterKnife. The constructor looks up each view in the
 * source hierarchy and casts it into the target's field. It also gives the cancel, save and reset
 * buttons debouncing click listeners that forward to onViewClicked. The three clickable views are
 * kept so that unbind can detach their listeners after nulling every bound field.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.MosaicSizePicker;

public class PaintRootView_ViewBinding implements Unbinder {
  private PaintRootView target;

  private View cancelClickView;

  private View saveClickView;

  private View resetClickView;

  @UiThread
  public PaintRootView_ViewBinding(PaintRootView target) {
    // Uses the target itself as the hierarchy to search.
    this(target, target);
  }

  @UiThread
  public PaintRootView_ViewBinding(final PaintRootView target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has another type, so a layout that drops or retypes
    // one of these views fails at bind time.
    target.mPaintView = Utils.findRequiredViewAsType(source, R.id.paint_pure_view, "field 'mPaintView'", PaintPureView.class);
    view = Utils.findRequiredView(source, R.id.tv_paint_cancel, "field 'mCancelView' and method 'onViewClicked'");
    target.mCancelView = Utils.castView(view, R.id.tv_paint_cancel, "field 'mCancelView'", ImageView.class);
    cancelClickView = view;
    // The debouncing listener ignores rapid repeated taps, so a quick double tap on cancel is
    // handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_paint_save, "field 'mSaveView' and method 'onViewClicked'");
    target.mSaveView = Utils.castView(view, R.id.tv_paint_save, "field 'mSaveView'", ImageView.class);
    saveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_paint_reset, "field 'mResetView' and method 'onViewClicked'");
    target.mResetView = Utils.castView(view, R.id.tv_paint_reset, "field 'mResetView'", TextView.class);
    resetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mMosaicController = Utils.findRequiredViewAsType(source, R.id.mosaic_controller, "field 'mMosaicController'", MosaicSizePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaintRootView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, dismiss is the only PaintRootView method shown that checks mPaintView for null;
    // the others dereference these fields directly.
    target.mPaintView = null;
    target.mCancelView = null;
    target.mSaveView = null;
    target.mResetView = null;
    target.mMosaicController = null;

    // Removing the listeners stops the anonymous classes from keeping the target reachable through
    // the buttons.
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    resetClickView.setOnClickListener(null);
    resetClickView = null;
  }
}
