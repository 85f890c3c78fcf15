/*
 * Connects a BriefInputMoreDialog to its layout. The constructor finds each required view by id,
 * casts it, and stores it into the dialog's fields. It also gives the ten menu entries click
 * listeners that all forward to the dialog's single onclick handler, which tells them apart by the
 * clicked view. References to those ten clickable views are kept here so unbind can remove the
 * listeners, and unbind clears every field it set and may run only once.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraView;

public class BriefInputMoreDialog_ViewBinding implements Unbinder {
  /**
   * The bound dialog. It becomes null after unbind, which is how a second unbind is detected.
   */
  private BriefInputMoreDialog target;

  /**
   * Each view* field holds a view that received a click listener, so unbind can still detach it
   * after the dialog's own fields are cleared.
   */
  private View viewAlbum;

  private View viewFile;

  private View viewContact;

  private View viewLocation;

  private View viewSelfDestroy;

  private View viewCall;

  private View viewVote;

  private View viewLottery;

  private View viewQuickReply;

  private View viewCancel;

  /**
   * Uses the dialog window's decor view as the search root, so the window must already hold the
   * inflated content when this runs.
   */
  @UiThread
  public BriefInputMoreDialog_ViewBinding(BriefInputMoreDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup here is required. A missing id or a view of the wrong type fails at once with an
   * error naming the field from the description string, instead of leaving the field null.
   */
  @UiThread
  public BriefInputMoreDialog_ViewBinding(final BriefInputMoreDialog target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.more_container_scrollView, "field 'mScrollView'", BriefScrollView.class);
    target.mMediaView = Utils.findRequiredViewAsType(source, R.id.brief_media_view, "field 'mMediaView'", BriefMediaView.class);
    target.mMenuContainer = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'mMenuContainer'", LinearLayout.class);
    // Fetched as a plain View first because it is both stored in a field, after a checked cast to
    // LinearLayout, and given a click listener.
    view = Utils.findRequiredView(source, R.id.brief_more_album, "field 'mAlbumView' and method 'onclick'");
    target.mAlbumView = Utils.castView(view, R.id.brief_more_album, "field 'mAlbumView'", LinearLayout.class);
    viewAlbum = view;
    // The debouncing listener ignores clicks that arrive too quickly after one it has just
    // handled, then passes the view to onclick. The same pattern repeats for the other nine
    // entries below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_more_file, "field 'mFileView' and method 'onclick'");
    target.mFileView = Utils.castView(view, R.id.brief_more_file, "field 'mFileView'", LinearLayout.class);
    viewFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_more_contact, "field 'mContactView' and method 'onclick'");
    target.mContactView = Utils.castView(view, R.id.brief_more_contact, "field 'mContactView'", LinearLayout.class);
    viewContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_more_location, "field 'mLocationView' and method 'onclick'");
    target.mLocationView = Utils.castView(view, R.id.brief_more_location, "field 'mLocationView'", LinearLayout.class);
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_more_selftdestroy, "field 'mSelfDestroyView' and method 'onclick'");
    target.mSelfDestroyView = Utils.castView(view, R.id.brief_more_selftdestroy, "field 'mSelfDestroyView'", LinearLayout.class);
    viewSelfDestroy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_more_call, "field 'mCallView' and method 'onclick'");
    target.mCallView = Utils.castView(view, R.id.brief_more_call, "field 'mCallView'", LinearLayout.class);
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_more_vote, "field 'mVoteView' and method 'onclick'");
    target.mVoteView = Utils.castView(view, R.id.brief_more_vote, "field 'mVoteView'", LinearLayout.class);
    viewVote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_more_lottery, "field 'mLotteryView' and method 'onclick'");
    target.mLotteryView = Utils.castView(view, R.id.brief_more_lottery, "field 'mLotteryView'", LinearLayout.class);
    viewLottery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_more_quick_reply, "field 'mQRView' and method 'onclick'");
    target.mQRView = Utils.castView(view, R.id.brief_more_quick_reply, "field 'mQRView'", LinearLayout.class);
    viewQuickReply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    // The cancel entry also goes through onclick, so closing the menu is handled in the same
    // method as the other actions.
    view = Utils.findRequiredView(source, R.id.brief_more_cancel, "field 'mCancelView' and method 'onclick'");
    target.mCancelView = Utils.castView(view, R.id.brief_more_cancel, "field 'mCancelView'", LinearLayout.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    // The remaining views get no click handling, so they are only assigned here and only nulled in
    // unbind.
    target.mMoreContainer = Utils.findRequiredViewAsType(source, R.id.more_container, "field 'mMoreContainer'", LinearLayout.class);
    target.mCameraContainer = Utils.findRequiredViewAsType(source, R.id.cameraview_container, "field 'mCameraContainer'", CardView.class);
    target.mCameraContainerRoot = Utils.findRequiredViewAsType(source, R.id.cameraview_container_root, "field 'mCameraContainerRoot'", FrameLayout.class);
    // A layout that puts a class other than CameraView at this id fails the type check here.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.cameraview, "field 'mCameraView'", CameraView.class);
  }

  /**
   * Clears state in a fixed order. The target reference goes first, so a repeat call throws; then
   * the dialog's fields are nulled; then the click listeners are removed.
   */
  @Override
  @CallSuper
  public void unbind() {
    BriefInputMoreDialog target = this.target;
    // Throws on a repeat call, so callers must unbind exactly once after binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mMediaView = null;
    target.mMenuContainer = null;
    target.mAlbumView = null;
    target.mFileView = null;
    target.mContactView = null;
    target.mLocationView = null;
    target.mSelfDestroyView = null;
    target.mCallView = null;
    target.mVoteView = null;
    target.mLotteryView = null;
    target.mQRView = null;
    target.mCancelView = null;
    target.mMoreContainer = null;
    target.mCameraContainer = null;
    target.mCameraContainerRoot = null;
    target.mCameraView = null;

    // Each anonymous listener captures the dialog, so removing it stops the view from keeping a
    // callback into the dialog.
    viewAlbum.setOnClickListener(null);
    viewAlbum = null;
    viewFile.setOnClickListener(null);
    viewFile = null;
    viewContact.setOnClickListener(null);
    viewContact = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewSelfDestroy.setOnClickListener(null);
    viewSelfDestroy = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
    viewVote.setOnClickListener(null);
    viewVote = null;
    viewLottery.setOnClickListener(null);
    viewLottery = null;
    viewQuickReply.setOnClickListener(null);
    viewQuickReply = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
