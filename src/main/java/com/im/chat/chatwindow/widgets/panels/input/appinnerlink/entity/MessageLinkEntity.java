/*
 * Resolves a link to one message, given a dialog id and a server message id, into a preview titled
 * with the conversation and summarised with the message's preview text. resolve looks up the
 * conversation and the message synchronously, fills title and summary, and fetches the sender name
 * asynchronously to put before the title. It then subscribes to name changes: a chat-info monitor
 * for one-to-one chats, or a group rename push for group chats. The owner passes in deletions,
 * edits, recalls and uuid removals through the public on* methods, which clear, update or reset
 * the preview and notify the listener. unregister removes whichever subscription was made.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.AppLinkParser;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils2;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import java.util.List;
import java.util.Map;

public class MessageLinkEntity extends LinkPreviewEntity {

  /**
   * Set by resolve and replaced by onMessageUpdated; null before resolving and after clearMessage.
   */
  private DefaultImplMessage message;
  /**
   * Becomes -1 after clearMessage.
   */
  private long msgServerId;
  private String dialogId;
  /**
   * Created lazily in registerListeners and reused afterwards; once non-null, unregister removes
   * the monitor.
   */
  private ChatInfoManager.ChatInfoListener conversationListener;
  /**
   * Created lazily for group chats; once non-null, unregister removes the push subscription.
   */
  private EventBus.EventCallback groupListener;

  /**
   * Rebuilt from the class name and the current time on each group subscription, so unregister
   * removes only the most recent key.
   */
  private String pushKey;

  public MessageLinkEntity(LinkPreviewInfo info) {
    super(info);
    type = TYPE_MESSAGE;
  }



  /**
   * Resets to the loading title with the link URL as summary, then notifies.
   */
  private void reloadTitle() {
    loadTitle();
    if (listener != null) listener.onChanged();
  }

  private boolean isSameMessage(DefaultImplMessage message) {
    // Matches on the dialog id, ignoring case, and on the server id; returns false if either
    // message is null.
    return null != message && null != this.message && this.message.getDialogId().equalsIgnoreCase(message.getDialogId()) && this.message.getMsgServerId() == message.getMsgServerId();
  }


  private void registerListeners() {
    if (conversation != null) {
      // One-to-one chats get a chat-info name monitor; group chats get the rename push
      // subscription in the else branch.
      if (!conversation.isGroupChat()) {
        if (conversationListener == null) {
          conversationListener = new ChatInfoManager.ChatInfoListener() {

            @Override
            public void onUserTypeMapChanged(String dialogId, Map map) {
              ChatInfoNotifier.notifyUserTypeMapChanged(this, dialogId, map);
            }

            @Override
            public void onCertifiedMapChanged(String dialogId, Map map) {
              ChatInfoNotifier.notifyCertifiedMapChanged(this, dialogId, map);
            }

            @Override
            public void onAppLogicIdMapChanged(String dialogId, Map map) {
              ChatInfoNotifier.notifyAppLogicIdMapChanged(this, dialogId, map);
            }

            @Override
            public void onNameMapChanged(@NonNull String dialogId, @NonNull Map<Integer, String> map) {
              // The new title is the map entry at the conversation's read time cast to int; with
              // no such entry the title becomes null.
              if (dialogId.equalsIgnoreCase(conversation.getNormalizedDialogId())) {
                title = map.get((int) conversation.getReadTime());
                if (listener != null) listener.onChanged();
              }
            }

            @Override
            public void onSuspiciousMapChanged(String dialogId, Map map) {
              ChatInfoNotifier.notifySuspiciousMapChanged(this, dialogId, map);
            }

          };
        }
        if (conversation.isGroupChat()) {
          ChatInfoManager.getInstance().registerGroupChatMonitor(conversation.getUserId(), (int) conversation.getReadTime(), conversationListener);
        } else {
          ChatInfoManager.getInstance().registerSingleChatMonitor(conversation.getUserId(), conversation.getNormalizedDialogId(), conversationListener);
        }
      } else {
        if (groupListener == null) {
          groupListener = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
              // Handles only GroupPushBean payloads whose delay equals the conversation's user id
              // and whose dialog id matches this conversation.
              if (null != event && conversation != null && event.delay == conversation.getUserId() && event.payload instanceof GroupPushBean) {
                final GroupPushBean groupPushBean = (GroupPushBean) event.payload;
                if (groupPushBean.getDialogId().equals(conversation.getNormalizedDialogId())) {
                  title = groupPushBean.getFileName();
                  if (listener != null) listener.onChanged();
                }
              }
            }

            @Override
            public void onObserverException(String s) {

            }
          };
        }
        pushKey = MessageLinkEntity.class.getSimpleName() + System.currentTimeMillis();
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-NAME", pushKey, false, groupListener);
      }
    }
  }


  private void clearMessage() {
    this.message = null;
    summary = "";
    msgServerId = -1;
    title = "";
    // Marks the preview invalid and empties every field, so a deleted message shows as an empty,
    // invalid link.
    valid = false;
    if (listener != null) listener.onChanged();
  }

  public void onMessagesDeleted(String dialogId, List<Long> mids) {
    if (mids != null && null != message) {
      if (this.message.getDialogId().equalsIgnoreCase(dialogId)) {
        // contains boxes msgServerId to a Long and compares by value.
        if (mids.contains(msgServerId)) {
          clearMessage();
        }
      }
    }
  }

  public void onUserRecalled(long uid) {
    // Long.valueOf gives a Long that is unboxed to compare with uid, so values are compared; a
    // recall by the sender puts the preview back into its loading state.
    if (null != message && Long.valueOf(message.getFromUserId()) == uid) reloadTitle();
  }

  @Override
  public void unregister() {
    if (conversationListener != null) {
      // conversation is set whenever a listener exists, because registerListeners creates
      // listeners only when conversation is non-null.
      if (conversation.isGroupChat()) {
        ChatInfoManager.getInstance().unregisterGroupChatMonitor(conversation.getUserId(), (int) conversation.getReadTime(), conversationListener);
      } else {
        ChatInfoManager.getInstance().unregisterSingleChatMonitor(conversation.getUserId(), conversation.getNormalizedDialogId(), conversationListener);
      }
    }
    if (groupListener != null) {
      EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-NAME", pushKey);
    }
  }

  @Override
  protected boolean resolve() {
    final ConversationRouter conversationRouter = ConversationRouter.getInstance(CurrentUser.getUserId());
    // When no conversation is found the message is not loaded, and resolve returns true with the
    // loading title left in place.
    final Conversation found = conversationRouter.getConversation(dialogId, false);
    if (null != found) {
      message = MsgManager.getInstance(CurrentUser.getUserId()).getMessage(dialogId, msgServerId, null, MsgManager.GetMsgFromServerType.common);
      if (null != message) {
        // conversation is replaced only when the message is found too.
        conversation = found;
        // Hidden messages keep the loading title and get no listeners, but their validity still
        // comes from the ttl check below.
        if (!message.isNotVisible(false)) {
          // A conversation whose read time equals the current user id gets the my_storage string
          // as title.
          if (conversation.getReadTime() == CurrentUser.getUserId()) {
            title = MyApplication.getInstance4().getResources().getString(R.string.my_storage);
          } else {
            // Topic conversations show as "#topic(root name)"; if the root cannot be resolved, the
            // title keeps the loading text.
            if (conversation.isTopicConversation()) {
              Conversation rootConversation = RecentConversationKt.resolveRootConversation(conversation);
              if (null != rootConversation) {
                title = "#" + RecentConversationKt.getConversationName(conversation) + "(" + rootConversation.getDisplayName() + ")";
              }
            } else {
              title = RecentConversationKt.getConversationName(conversation);
            }
          }
          summary = PinMsgUtils2.buildPreviewText(conversation.getUserId(), null, conversation, message);
          // The callback may come later and puts the sender before the current title, so a title
          // "Team" becomes "sender name->Team".
          AppLinkParser.fetchSenderName(message, conversation, new AppLinkParser.SuccessCallback() {
            @Override
            public void onSuccess(String name) {
              title = name + "->" + title;
              if (listener != null) listener.onChanged();
            }
          });
          registerListeners();
        }
        // A positive ttl makes the preview invalid; zero or a negative value keeps it valid.
        return message.getTtl() <= 0;
      }
      return true;
    }
    return true;
  }

  @Override
  public void parseArgs(String[] args) {
    if (args == null || args.length < 2) return;
    try {
      dialogId = args[0];
      // A non-numeric id is logged and leaves msgServerId at its earlier value, 0 by default.
      msgServerId = Long.valueOf(args[1]);
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }

  public void onUuidsRemoved(String dialogId, List<String> uuids) {
    if (uuids != null && null != message) {
      if (this.message.getDialogId().equalsIgnoreCase(dialogId)) {
        // A removed uuid puts the preview back into its loading state instead of clearing it.
        if (uuids.contains(message.getUuid())) {
          reloadTitle();
        }
      }
    }
  }

  public void onMessageUpdated(DefaultImplMessage message) {
    if (isSameMessage(message)) {
      this.message = message;
      // Messages that are not visible get an empty summary.
      if (message != null && !message.isNotVisible(false)) {
        summary = ImMessageUtils.getPreviewTextWithCaption(this.message, true);
      } else {
        summary = "";
      }
      if (listener != null) listener.onChanged();
    }
  }


}
