/*
 * Connects a CallFragment to its inflated layout. Each required view is looked up and stored in
 * the fragment's fields. Clicks on seven views are routed to target.onClick through debouncing
 * listeners. Those seven views are also kept here, so unbind can detach their listeners after
 * clearing the fragment's fields.
 */
package com.im.chat.call.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.CircleView;

public class CallFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind. That null marks the bindings as cleared.
   */
  private CallFragment target;

  /**
   * The views below are kept only so that unbind can remove their click listeners.
   */
  private View roomTitleView;

  private View raiseHandView;

  private View sendMessageView;

  private View endCallView;

  private View encryptionMaskView;

  private View switchCameraView;

  private View mirrorCameraView;

  /**
   * source must be the inflated root. A required view that is missing, or has the wrong type,
   * makes the lookup fail. The quoted description is used in that failure message.
   */
  @UiThread
  public CallFragment_ViewBinding(final CallFragment target, View source) {
    this.target = target;

    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.view_main, "field 'mContentViewPager'", ViewPager2.class);
    target.mIvSwitchCamera = Utils.findRequiredViewAsType(source, R.id.iv_switch_camera, "field 'mIvSwitchCamera'", ImageView.class);
    target.mSwitchCamera = Utils.findRequiredView(source, R.id.switch_camera_bg, "field 'mSwitchCamera'");
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_talk_time, "field 'mTvTime'", TextView.class);
    View view;
    // This view is stored in a fragment field and also receives a click listener, so it is cast
    // after the lookup instead of being looked up as a typed view.
    view = Utils.findRequiredView(source, R.id.tv_room_title, "field 'mTvRoomTitle' and method 'onClick'");
    target.mTvRoomTitle = Utils.castView(view, R.id.tv_room_title, "field 'mTvRoomTitle'", TextView.class);
    roomTitleView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, then
    // passes the clicked view to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTopPanel = Utils.findRequiredView(source, R.id.top_panel, "field 'mTopPanel'");
    target.mBottomPanel = Utils.findRequiredView(source, R.id.bottom_panel, "field 'mBottomPanel'");
    target.mCameraHandleView = Utils.findRequiredView(source, R.id.camera_handle, "field 'mCameraHandleView'");
    target.mTvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'mTvMore'", TextView.class);
    target.mViewBadge = Utils.findRequiredView(source, R.id.view_badge, "field 'mViewBadge'");
    target.mLayoutSelectFlag = Utils.findRequiredView(source, R.id.layout_select_flag, "field 'mLayoutSelectFlag'");
    target.mSelectFlag1 = Utils.findRequiredViewAsType(source, R.id.select_flag_1, "field 'mSelectFlag1'", CircleView.class);
    target.mSelectFlag2 = Utils.findRequiredViewAsType(source, R.id.select_flag_2, "field 'mSelectFlag2'", CircleView.class);
    view = Utils.findRequiredView(source, R.id.raise_hand, "field 'mRaiseHand' and method 'onClick'");
    target.mRaiseHand = Utils.castView(view, R.id.raise_hand, "field 'mRaiseHand'", TintTextView.class);
    raiseHandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_message, "field 'mSendMessage' and method 'onClick'");
    target.mSendMessage = Utils.castView(view, R.id.send_message, "field 'mSendMessage'", TextView.class);
    sendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // End call, encryption mask, switch camera and mirror camera only get click listeners. They
    // have no fragment field, so only the local copy here keeps them reachable for unbind.
    view = Utils.findRequiredView(source, R.id.tv_end_call, "method 'onClick'");
    endCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.encryption_mask, "method 'onClick'");
    encryptionMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_camera, "method 'onClick'");
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mirror_camera, "method 'onClick'");
    mirrorCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses that override this must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    CallFragment target = this.target;
    // A second call throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field set in the constructor, so the fragment keeps no views after its
    // layout is gone.
    target.mContentViewPager = null;
    target.mIvSwitchCamera = null;
    target.mSwitchCamera = null;
    target.mTvTime = null;
    target.mTvRoomTitle = null;
    target.mTopPanel = null;
    target.mBottomPanel = null;
    target.mCameraHandleView = null;
    target.mTvMore = null;
    target.mViewBadge = null;
    target.mLayoutSelectFlag = null;
    target.mSelectFlag1 = null;
    target.mSelectFlag2 = null;
    target.mRaiseHand = null;
    target.mSendMessage = null;

    // Detaching listeners stops the views from holding the fragment through the click callbacks.
    roomTitleView.setOnClickListener(null);
    roomTitleView = null;
    raiseHandView.setOnClickListener(null);
    raiseHandView = null;
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
    endCallView.setOnClickListener(null);
    endCallView = null;
    encryptionMaskView.setOnClickListener(null);
    encryptionMaskView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    mirrorCameraView.setOnClickListener(null);
    mirrorCameraView = null;
  }
}
