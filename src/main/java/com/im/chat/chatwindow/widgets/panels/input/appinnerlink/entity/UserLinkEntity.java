/*
 * Resolves a user link into a preview titled with the contact's nickname. parseArgs keeps the
 * first argument; resolve blocks while ContactManager searches by that value, then sets title and
 * summary and binds the matching conversation. Binding subscribes to the conversation's name
 * changes so that a rename updates the title, and unregister removes that monitor. resolve returns
 * true whether or not the contact was found, so an unknown user keeps the loading title yet stays
 * valid.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class UserLinkEntity extends LinkPreviewEntity
{

  /**
   * Created once in bindConversation and reused; while it is non-null, unregister removes the
   * monitor.
   */
  private ChatInfoManager.ChatInfoListener conversationListener;

  private ContactBean contact;
  private String userId;

  public UserLinkEntity(LinkPreviewInfo info)
  {
    super(info);
    type = TYPE_USER;
  }

  private void bindConversation()
  {
    if (contact == null) return;
    // Looks up the conversation by the contact's numeric id; with no conversation there are no
    // name updates.
    conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).findByIdOrNull(contact.getContactIdL(), false);
    if (conversation != null)
    {
      if (conversationListener == null)
      {
        conversationListener = new ChatInfoManager.ChatInfoListener()
        {

          @Override
          public void onUserTypeMapChanged(String dialogId, Map map)
          {
            ChatInfoNotifier.notifyUserTypeMapChanged(this, dialogId, map);
          }

          @Override
          public void onCertifiedMapChanged(String dialogId, Map map)
          {
            ChatInfoNotifier.notifyCertifiedMapChanged(this, dialogId, map);
          }

          @Override
          public void onAppLogicIdMapChanged(String dialogId, Map map)
          {
            ChatInfoNotifier.notifyAppLogicIdMapChanged(this, dialogId, map);
          }

          @Override
          public void onNameMapChanged(@NonNull String dialogId, @NonNull Map<Integer, String> map)
          {
            // Only name changes for this conversation's dialog id update the title; with no entry
            // at the read-time key the title becomes null.
            if (dialogId.equalsIgnoreCase(conversation.getNormalizedDialogId()))
            {
              title = map.get((int) conversation.getReadTime());
              if (listener != null) listener.onChanged();
            }
          }

          @Override
          public void onSuspiciousMapChanged(String dialogId, Map map)
          {
            ChatInfoNotifier.notifySuspiciousMapChanged(this, dialogId, map);
          }

        };
      }
      // Group chats are monitored by their read time cast to int, single chats by the normalized
      // dialog id; unregister must use the same keys.
      if (conversation.isGroupChat())
      {
        ChatInfoManager.getInstance().registerGroupChatMonitor(conversation.getUserId(), (int) conversation.getReadTime(), conversationListener);
      }
      else
      {
        ChatInfoManager.getInstance().registerSingleChatMonitor(conversation.getUserId(), conversation.getNormalizedDialogId(), conversationListener);
      }
    }
  }


  @Override
  public void unregister()
  {
    if (conversationListener != null)
    {
      if (conversation.isGroupChat())
      {
        ChatInfoManager.getInstance().unregisterGroupChatMonitor(conversation.getUserId(), (int) conversation.getReadTime(), conversationListener);
      }
      else
      {
        ChatInfoManager.getInstance().unregisterSingleChatMonitor(conversation.getUserId(), conversation.getNormalizedDialogId(), conversationListener);
      }
    }
  }


  @Override
  protected boolean resolve()
  {
    try
    {
      // A one-element array so the anonymous callback can hand the nickname back to this method.
      final String[] nick = {""};
      final CountDownLatch latch = new CountDownLatch(1);
      ContactManager.getInstance(CurrentUser.getUserId()).searchContactByName(userId, false, new ContactManager.UserSearchCallback()
      {
        @Override
        public void onSearchSuccess(ContactBean bean, String str, String str2)
        {
          contact = bean;
          nick[0] = bean.getNick();
          latch.countDown();
        }

        @Override
        public void onSearchFail(boolean z, int i)
        {
          latch.countDown();
          // Clearing contact on failure makes the check below skip the title, summary and binding.
          contact = null;
        }

      });
      // Waits with no timeout on the caller's thread; an interrupt is logged and the title keeps
      // its loading text.
      latch.await();
      if (contact != null)
      {
        title = nick[0];
        summary = ApplicationUtil.getResString(R.string.chat_link_user);
        bindConversation();
      }
    }
    catch (InterruptedException e)
    {
      LogUtils.logException(e);
    }
    return true;
  }

  @Override
  public void parseArgs(String[] args)
  {
    if (args == null || args.length <= 0) return;
    userId = args[0];
  }

}
