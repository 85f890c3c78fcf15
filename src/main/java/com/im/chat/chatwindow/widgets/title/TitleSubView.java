/*
 * Stacks the title child views in one FrameLayout: connection, updating, typing, conversation
 * status, anonymous and topic parent name, and shows at most one of them. Which children exist
 * depends on displayMode and conversationType. Each child holds the shared PriorityViewProvider
 * and calls it when its own state changes. That call runs getHighestPriorityView and then
 * showOnly. Anonymity is decided during construction, sometimes asynchronously.
 */
package com.im.chat.chatwindow.widgets.title;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.contact.GroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 2音视频连接中、群成员最近更新中、输入中、在线状态、匿名
 */
public class TitleSubView extends FrameLayout {

  private final String TAG = TitleSubView.class.getSimpleName();
  /**
   * conversationType：会话的类型，如果是2 就是多人的聊天
   */
  private int conversationType;
  /**
   * Mode 0 builds the status child, plus the anonymous child for type 2, and mode 6 builds the
   * topic child. Modes 2, 3, 4, 5 and 8 hide everything ranked below updating.
   */
  private int displayMode;

  private boolean isAnonymous = false;
  /**
   * Filled once in addChildViews, it holds every child that was built; showOnly walks it.
   */
  private List<View> childViews;

  private TitleConnectView connectView;
  private TitleUpdatingView updatingView;
  private TitleTypeView typeView;
  private TitleConversationStatusView conversationStatusView;
  private TitleAnonymousView anonymousView;
  private SubTitleTopicParentNameView topicParentNameView;

  public TitleSubView(@NonNull Context context, Conversation conversation, int type, int displayMode) {
    super(context);
    this.conversationType = type;
    this.displayMode = displayMode;
    init(context, conversation, type);
  }

  private void addChildViews(Conversation conversation) {
    // The single provider shared by all children; calling it both picks the child and applies
    // visibility.
    PriorityViewProvider childViewProvider = new PriorityViewProvider() {
      @Override
      public View getPriorityView() {
        View priorityView = getHighestPriorityView();
        showOnly(priorityView);
        return priorityView;
      }
    };

    Context ctx = getContext();
    childViews = new ArrayList<>();
    FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    connectView = new TitleConnectView(ctx, childViewProvider);
    updatingView = new TitleUpdatingView(ctx, conversation, childViewProvider);
    typeView = new TitleTypeView(ctx, conversation, childViewProvider);
    // For example, mode 0 with type 2 adds the anonymous and status children, and type 1 adds
    // status only. Any other combination adds neither, so the status fallback is null.
    if (displayMode == 0) {
      if (conversationType == 2) {
        anonymousView = new TitleAnonymousView(ctx, conversation, childViewProvider);
        conversationStatusView = new TitleConversationStatusView(ctx, conversation, childViewProvider);
      } else if (conversationType == 1) {
        conversationStatusView = new TitleConversationStatusView(ctx, conversation, childViewProvider);
      }
    } else if (displayMode == 6) {
      topicParentNameView = new SubTitleTopicParentNameView(ctx, conversation);
    }

    childViews.add(connectView);
    childViews.add(updatingView);
    childViews.add(typeView);
    if (conversationStatusView != null) {
      childViews.add(conversationStatusView);
    }
    if (anonymousView != null) {
      childViews.add(anonymousView);
    }
    if (topicParentNameView != null) {
      childViews.add(topicParentNameView);
    }

    // All children share MATCH_PARENT params and overlap, so only their visibility decides what is
    // shown.
    for (View childView : childViews) {
      addView(childView, childParams);
    }
  }

  /**
   * Applies only to type 2. A subscribe state of 2 means anonymous, and any other non-zero state
   * means not anonymous. A state of 0 triggers an async group lookup, which may set the flag
   * later; the change takes effect on the next provider call.
   */
  private void checkAnonymous(Conversation conversation, int typeEnum) {
    if (typeEnum == 2) {
      if (conversation.getSubscribeState() != 0) {
        if (conversation.getSubscribeState() == 2) {
          this.isAnonymous = true;
        }
      } else {
        TeamUtils.getGroupInfoAsync(conversation.getUserId(), (int) conversation.getReadTime(), new GroupManager.GroupInfoCallback() {
          @Override
          public void onGroupInfoGetSuccess(IMTeam groupInfo, Object object) {
            if (groupInfo.isAnonymous()) {
              TitleSubView.this.isAnonymous = true;
            }
          }

          @Override
          public void onGroupInfoGetError(String errorMsg) {
            //do nothing
          }
        });
      }
    }
  }

  /**
   * A null target matches no child, so every child becomes GONE.
   */
  private void showOnly(View targetView) {
    for (View childView : childViews) {
      if (targetView == childView) {
        childView.setVisibility(View.VISIBLE);
      } else {
        childView.setVisibility(View.GONE);
      }
    }
  }

  private void init(Context context, Conversation conversation, int type) {
    checkAnonymous(conversation, type);

    addChildViews(conversation);
  }

  /**
   * Priority runs disconnected, then updating, then null for the hidden modes, then typing,
   * anonymous, topic parent (mode 6) and status. For example, mode 3 with active typing returns
   * null and everything is hidden.
   */
  private View getHighestPriorityView() {
    if (connectView != null && connectView.isDisconnected()) {
      return connectView;
    }
    if (updatingView != null && updatingView.isUpdating()) {
      return updatingView;
    }
    //特殊页面下 在线状态隐藏
    if (displayMode == 4 || displayMode == 2 || displayMode == 5 || displayMode == 3 || displayMode == 8) {
      return null;
    }
    if (typeView != null && typeView.hasTyping()) {
      return typeView;
    }
    // When anonymous but no anonymous child exists, which is outside mode 0, this returns null.
    if (isAnonymous) {
      return anonymousView;
    }
    if (displayMode == 6 && topicParentNameView != null) {
      return topicParentNameView;
    }
    return conversationStatusView;
  }

  /**
   * Name layout of the anonymous title view, or null when it is not attached.
   *
   * @return Layout
   */
  public Layout getTitleAnonymousViewLayout() {
    if (anonymousView != null) {
      if (anonymousView.isAttachedToWindow()) {
        return anonymousView.getNameLayout();
      }
    }
    return null;
  }

  // Horizontal offset that centers the anonymous name layout inside its view.
  public int getTvTitleLeft() {
    if (anonymousView != null) {
      if (anonymousView.isAttachedToWindow()) {
        if (anonymousView.getNameLayout() != null) {
          // Half of the spare width, computed with a shift. For example, a measured width of 300
          // and a layout width of 180 give 60.
          return (anonymousView.getMeasuredWidth() - anonymousView.getNameLayout().getWidth()) >> 1;
        }
      }
    }
    return 0;
  }

  public void refreshConversationStatus() {
    // Refreshes only while the status view is the one currently shown.
    if (conversationStatusView != null && conversationStatusView.getVisibility() == View.VISIBLE) {
      conversationStatusView.updateStatus();
    }
  }

  /**
   * Passes the hide-info flag on to the anonymous view.
   *
   * @param hideInfo hideInfo
   */
  public void setHideInfo(boolean hideInfo) {
    if (anonymousView != null) {
      anonymousView.setHideInfo(hideInfo);
    }
  }
}
