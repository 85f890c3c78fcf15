/*
 * Shows the gallery picker inside the brief input panel and sends the chosen media either as one
 * group or as separate messages. bind stores a host and a callback, then initPicker creates or
 * refreshes a BriefMediaPanel whose listener routes picker events back to those two objects.
 * Selection changes reach updateSendButtons, which reports the count and shows the matching send
 * buttons. The button handler converts the selected beans into send items, after asking for a time
 * when the message is scheduled, and hideAfterSend then resets the gallery and closes the panel.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.utils.NetworkUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.input.msg.MediaItemConverter;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.common.media.MediaManager;
import com.im.common.view.tintview.TintTextView;

import app.item.CommentItem;
import app.item.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 相冊
 */
public class BriefMediaView extends RelativeLayout {
  @BindView(R.id.media_list_container)
  FrameLayout mMediaListContainer;
  @BindView(R.id.send_media_group_view)
  TintTextView mSendGroupView;
  @BindView(R.id.send_media_separate_view)
  TintTextView mSendSeparateView;
  @BindView(R.id.send_type_separtor)
  View mSeparatorLine;

  /**
   * Created on the first initPicker call and reused afterwards. The getters and send paths below
   * expect bind to have run so that it exists.
   */
  private BriefMediaPanel mPicker;
  /**
   * May be null. Without a host the picker falls back to MODE_SINGLE with empty ids and chat name.
   */
  private BriefInputMoreDialog.Host mMoreDialog;
  private MediaCallback mMediaCallback;
  /**
   * Toggled by the picker through setMediaEnabled and copied into the flagged field of each
   * outgoing comment item.
   */
  private boolean mOriginalImage = false;

  public BriefMediaView(Context context) {
    super(context);
    initView();
  }

  public BriefMediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public BriefMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * The reset argument is true when there is no host, or when the start mode is neither
   * MODE_MULTI_DIRECT nor MODE_GROUP. For example, a host started in MODE_GROUP passes false.
   * Without a host only the reset happens.
   */
  private void hideAfterSend(){
    mPicker.gallery.reset(mMoreDialog == null || !(mMoreDialog.getStartType() == GalleryMediaManager.MODE_MULTI_DIRECT
            || mMoreDialog.getStartType() == GalleryMediaManager.MODE_GROUP));
    if(mMoreDialog == null){
      return;
    }
    // Closing the tab and dismissing through the callback both need a bound host and callback.
    mMoreDialog.closeTab();
    mMediaCallback.dismiss();
  }

  /**
   * Runs on every bind. An existing picker only receives the new filter; its mode, ids and chat
   * name keep the values from the first bind.
   */
  private void initPicker() {
    // The filter pairs false with the full media title list from MediaManager.
    Pair2 filter = new Pair2<>(false, MediaManager.INSTANCE.getAllMediaTitle());
    if (mPicker != null) {
      mPicker.updateFilter(filter);
    } else {
      mPicker = new BriefMediaPanel(getContext(),
              mMoreDialog == null ? GalleryMediaManager.MODE_SINGLE : mMoreDialog.getStartType(),
              true,
              (mMoreDialog == null ? "" : mMoreDialog.getDialogId()),
              (mMoreDialog == null ? "" : mMoreDialog.getTargetId() + ""),
              (mMoreDialog == null ? "" : mMoreDialog.getChatName()),
              filter,
              new BriefMediaPanel.MediaPanelListener() {
                @Override
                public BrowserTab getInputPanel() {
                  return mMoreDialog != null ? mMoreDialog.getMessageContext() : null;
                }

                @Override
                public List<String> getRecentUsers() {
                  return new ArrayList<>();
                }

                @Override
                public boolean isSendGroupMedia() {
                  return mMoreDialog != null ? mMoreDialog.canSendMedia() : false;
                }

                @Override
                public void onShowPopup(Point p, int w, int h) {
                  mMediaCallback.setCameraPosition(p, w, h);
                }

                @Override
                public List<VideoImageBean> getVideoItems() {
                  return mMoreDialog != null ? mMoreDialog.getSelectedImages() : null;
                }

                @Override
                public boolean isOnlyImage() {
                  if (mMoreDialog != null) return mMoreDialog.isOnlyImage();
                  return false;
                }

                @Override
                public boolean isLongClickOptionsEnabled() {
                  return false;
                }

                @Override
                public boolean isMultiSelectEnabled() {
                  return true;
                }

                @Override
                public int getMediaQualityLevel() {
                  // Returns quality level 2 on Wi-Fi and 1 otherwise; the send path applies the
                  // same rule to the selection.
                  return NetworkUtils.isWifi() ? 2 : 1;
                }

                @Override
                public void setMediaQuality(int value) {
                }

                @Override
                public boolean isMediaSpoiler() {
                  return mOriginalImage;
                }

                @Override
                public void setMediaEnabled(boolean original) {
                  // Refreshes the list only when the value actually changes, so repeated calls
                  // with the same flag do nothing.
                  if (mOriginalImage != original) {
                    mOriginalImage = original;
                    refreshPicker();
                  }
                }

                @Override
                public void onMediaClicked() {
                  mMediaCallback.onReset();
                }

                @Override
                public void onScrolled(int w, int h) {
                  mMediaCallback.setCameraSize(w, h);
                }

                @Override
                public void updateEdit() {
                  if (mMoreDialog != null) mMoreDialog.updateEdit();
                }

                @Override
                public MediaUnifiedCommentsBean getComments() {
                  return mMediaCallback.getUnifiedComments();
                }

                @Override
                public void sendMsg(MessageSender.SendItem item) {
                  if (mMoreDialog != null) mMoreDialog.sendMsg(item);
                  // Runs even without a host, so the gallery is still reset after a single send.
                  hideAfterSend();
                }

                @Override
                public boolean sendMsgList(List<MessageSender.SendItem> items, int sendCombine) {
                  // Hides the panel only when the host reports that it accepted the list.
                  // Otherwise false goes back to the picker and the selection stays.
                  if (mMoreDialog != null && mMoreDialog.sendMsgList(items, sendCombine)) {
                    hideAfterSend();
                    return true;
                  }
                  return false;
                }

                @Override
                public void onSelectionChanged() {
                  updateSendButtons(mPicker.gallery.getSelectedCount());
                }
              });
    }
    // Adds the picker's list only when it is not already a child of this container, so a second
    // bind does not attach it twice.
    if (mPicker.mediaView.getParent() != mMediaListContainer) {
      mMediaListContainer.addView(mPicker.mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_brief_mediaview, this);
    ButterKnife.bind(this);
  }

  private void refreshPicker() {
    mPicker.mediaView.refreshAdapter();
  }

  public Point getFakeCameraViewPos() {
    return mPicker.mediaView.getFakeCameraViewPos();
  }

  public Size getFakeCameraViewSize() {
    return mPicker.mediaView.getFakeCameraViewSize();
  }

  /**
   * Both fields must be set before initPicker, because the picker's construction and the first
   * button update read the host and the callback.
   */
  public void bind(BriefInputMoreDialog.Host moreDialog, MediaCallback mediaCallback) {
    mMoreDialog = moreDialog;
    mMediaCallback = mediaCallback;
    initPicker();
    updateSendButtons(mPicker.gallery.getSelectedCount());
  }

  /**
   * Needs a bound callback, since the count is reported before any button changes. Zero or fewer
   * hides all three views, 1 shows only the group button, and 2 or more shows both buttons and the
   * divider. With 3 selected, the group button gets the send_photos plural text for 3.
   */
  public void updateSendButtons(int selectedCount) {
    mMediaCallback.updateCount(selectedCount);
    if (selectedCount <= 0) {
      mSendGroupView.setVisibility(GONE);
      mSendSeparateView.setVisibility(GONE);
      mSeparatorLine.setVisibility(GONE);
    } else {
      if (selectedCount == 1) {
        mSendGroupView.setVisibility(VISIBLE);
        mSendSeparateView.setVisibility(GONE);
        mSeparatorLine.setVisibility(GONE);
      } else {
        mSendGroupView.setVisibility(VISIBLE);
        mSendSeparateView.setVisibility(VISIBLE);
        mSeparatorLine.setVisibility(VISIBLE);
      }
      mSendGroupView.setText(getContext().getResources().getQuantityString(R.plurals.send_photos, selectedCount, selectedCount));
    }
  }

  /**
   * Both buttons share this handler. The group button sets the combine flag and falls through into
   * the shared default path, while the separate button enters that path with the flag still false.
   */
  @OnClick({R.id.send_media_group_view, R.id.send_media_separate_view})
  void onClick(View view) {
    if (mMoreDialog.isMenuLocked())
      return;
    boolean isSendCombine = false;
    switch (view.getId()) {
      case R.id.send_media_group_view:
        isSendCombine = true;
      default:
        // A null or empty selection sends nothing and leaves the panel open.
        List selectedList = mPicker.gallery.getSelectedBeans();
        if (selectedList != null && selectedList.size() > 0) {
          // Sets the quality of every selected bean before conversion: 2 on Wi-Fi, 1 otherwise.
          ImageSizeEstimator.setQualityForAll(selectedList, NetworkUtils.isWifi() ? 2 : 1);
          // type 4 means the message is sent at a scheduled time
          boolean isScheduleMsg = mMoreDialog != null && mMoreDialog.getMessageContext().type == 4;
          Item item = new Item();
          // For a scheduled message nothing is sent until the user picks a time in the dialog; the
          // send then happens in the dialog's callback.
          if (isScheduleMsg) {
            // Copied into a local that is effectively final so the anonymous listener can capture
            // it.
            boolean finalIsSendCombine = isSendCombine;
            ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
              @Override
              public void onTimeSelected(long sendingTime) {
                // The chosen sending time becomes the comment item's third argument, alongside the
                // host's unified comments.
                Item unifiedComment = new CommentItem(4096, false, sendingTime, mMoreDialog.getUnifiedComments());
                unifiedComment.flagged = mOriginalImage;
                List<MessageSender.SendItem> items = MediaItemConverter.toMediaItems(selectedList, false, unifiedComment);
                if (mMoreDialog != null) {
                  // 10: send as one group, 9: send separately
                  mMoreDialog.sendMsgList(items, finalIsSendCombine ? 10 : 9);
                  mMoreDialog.closeTab();
                  hideAfterSend();
                }
              }
            });
          } else {
            // For an immediate send, the comment item takes its index, selected and timestamp
            // values from a newly created Item instead of a chosen time.
            Item unifiedComment = new CommentItem(item.index, item.selected, item.timestamp, mMoreDialog.getUnifiedComments());
            unifiedComment.flagged = mOriginalImage;
            List<MessageSender.SendItem> items = MediaItemConverter.toMediaItems(selectedList, false, unifiedComment);
            if (mMoreDialog != null) {
              // closeTab runs here and again inside hideAfterSend, which also resets the gallery
              // and dismisses through the callback.
              mMoreDialog.sendMsgList(items, isSendCombine ? 10 : 9);
              mMoreDialog.closeTab();
              hideAfterSend();
            }
          }
        }
        break;
    }
  }

  /**
   * Implemented by the owner of this view. It receives the selected count, the camera
   * placeholder's position and size, and dismiss and reset requests, and it supplies the unified
   * comments read by the picker.
   */
  public interface MediaCallback {
    void updateCount(int i);

    void setCameraPosition(Point fakeCameraViewPos, int fakeCameraViewWidth, int fakeCameraViewHeight);

    void dismiss();

    MediaUnifiedCommentsBean getUnifiedComments();

    void onReset();

    void setCameraSize(int width, int height);
  }
}
