/*
 * Binds MainActivity's view fields to views found under a root view, and routes clicks on four of
 * them to the activity's onViewClicked through debouncing listeners. The constructor does every
 * lookup and listener hookup. unbind reverses this by nulling the activity's fields and detaching
 * the listeners, and it works once only: a second call throws IllegalStateException.
 */
package com.im.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to tell that the bindings are
   * already cleared.
   */
  private MainActivity target;

  /**
   * This and the three view fields below keep the clickable views so unbind can remove their
   * listeners after the activity's fields are nulled.
   */
  private View readAllView;

  private View archiveView;

  private View deleteView;

  private View editOkView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws here, and the quoted text names the field in
    // the error.
    target.mViewPagerMain = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'mViewPagerMain'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.nv_main, "field 'mTabLayout'", MainTabLayout.class);
    target.mEditModeView = Utils.findRequiredViewAsType(source, R.id.edit_mode_v, "field 'mEditModeView'", ViewGroup.class);
    target.mEditModeTitleView = Utils.findRequiredViewAsType(source, R.id.edit_mode_title_v, "field 'mEditModeTitleView'", ViewGroup.class);
    target.mEditSelectedCountTv = Utils.findRequiredViewAsType(source, R.id.edit_select_count_tv, "field 'mEditSelectedCountTv'", TextView.class);
    // The view is found and cast in two steps because the uncast view is also stored and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.read_all_tv, "field 'mReadAllView' and method 'onViewClicked'");
    target.mReadAllView = Utils.castView(view, R.id.read_all_tv, "field 'mReadAllView'", TextView.class);
    readAllView = view;
    // The debouncing listener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four views call the same onViewClicked, so the activity must tell them apart by the
        // view it receives.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_archive_tv, "field 'mArchiveView' and method 'onViewClicked'");
    target.mArchiveView = Utils.castView(view, R.id.main_archive_tv, "field 'mArchiveView'", TextView.class);
    archiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_iv, "field 'mDeleteView' and method 'onViewClicked'");
    target.mDeleteView = Utils.castView(view, R.id.delete_iv, "field 'mDeleteView'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ok_iv, "field 'mEditOkView' and method 'onViewClicked'");
    target.mEditOkView = Utils.castView(view, R.id.edit_ok_iv, "field 'mEditOkView'", TextView.class);
    editOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSplash = Utils.findRequiredView(source, R.id.splash, "field 'mSplash'");
    target.mUpdateProgress = Utils.findRequiredViewAsType(source, R.id.update_progress, "field 'mUpdateProgress'", ProgressBar.class);
    target.mUpdateHint = Utils.findRequiredViewAsType(source, R.id.update_hint, "field 'mUpdateHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind fails at the check above.
    this.target = null;

    target.mViewPagerMain = null;
    target.mTabLayout = null;
    target.mEditModeView = null;
    target.mEditModeTitleView = null;
    target.mEditSelectedCountTv = null;
    target.mReadAllView = null;
    target.mArchiveView = null;
    target.mDeleteView = null;
    target.mEditOkView = null;
    target.mSplash = null;
    target.mUpdateProgress = null;
    target.mUpdateHint = null;

    // Removing the listeners stops the views from keeping references to the target after unbind.
    readAllView.setOnClickListener(null);
    readAllView = null;
    archiveView.setOnClickListener(null);
    archiveView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    editOkView.setOnClickListener(null);
    editOkView = null;
  }
}
