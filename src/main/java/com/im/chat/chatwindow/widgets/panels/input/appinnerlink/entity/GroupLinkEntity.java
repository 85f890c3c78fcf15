/*
 * Turns a group link token into a preview by asking the server for the group and filling title and
 * summary from the reply. parseArgs strips the first character of the first argument to get the
 * token. resolve blocks the calling thread while a TCP request looks the group up, then subscribes
 * to group rename pushes so a later rename updates the title and notifies the listener. unregister
 * drops that subscription through the per-instance push key. The group field is the shared state:
 * the push handler acts only once it is set, and resolve reports success by whether it is
 * non-null.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity;

import android.text.TextUtils;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.group.model.GroupPushBean;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.Utilities;

import im.Group;
import im.group.GetGroupByTokenResp;

import java.util.concurrent.CountDownLatch;

public class GroupLinkEntity extends LinkPreviewEntity
{

  /**
   * Made from the class name and this object's hash code, so each instance subscribes and
   * unsubscribes its own callback on the shared event bus.
   */
  private final String pushKey;

  /**
   * Set by parseArgs and stays null if no usable first argument was given; it is passed to the
   * lookup as it stands.
   */
  private String groupToken;
  /**
   * Filled only by a successful lookup; while it is null, resolve returns false and the rename
   * handler ignores every event.
   */
  private Group group;

  public GroupLinkEntity(LinkPreviewInfo info)
  {
    super(info);
    type = TYPE_GROUP;
    pushKey = GroupLinkEntity.class.getSimpleName() + this.hashCode();
  }

  private void registerNameListener()
  {
    EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-NAME", pushKey, false, new EventBus.EventCallback()
    {
      @Override
      public void onEvent(final EventBus.Event event) throws InterruptedException
      {
        // Handles only events whose delay equals the current user id and whose payload is a
        // GroupPushBean.
        if (event != null && event.delay == CurrentUser.getUserId() && event.payload instanceof GroupPushBean)
        {
          if (group != null)
          {
            final GroupPushBean groupPushBean = (GroupPushBean) event.payload;
            // Group ids are compared by value, so only pushes for the resolved group change the
            // title, which is read from getFileName.
            if (groupPushBean.getGroupId() == group.getGroupId())
            {
              title = groupPushBean.getFileName();
              if (listener != null) listener.onChanged();
            }
          }
        }
      }

      @Override
      public void onObserverException(String msg)
      {

      }
    });
  }

  @Override
  public void unregister()
  {
    // Must use the same event name and key as registerNameListener for that callback to be
    // removed.
    EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-NAME", pushKey);
  }


  /**
   * Blocks until one of onCanceled, onError, onException or onSuccess counts the latch down.
   * Returns true only when a group was found for the token.
   */
  @Override
  protected boolean resolve()
  {
    try
    {
      // One count, so whichever callback fires first releases the await below.
      final CountDownLatch latch = new CountDownLatch(1);
      ReqManager.getInstance(CurrentUser.getUserId()).getGroupByToken(groupToken, new TcpReqObserver(false)
      {


        @Override
        public void onCanceled()
        {
          super.onCanceled();
          latch.countDown();
        }

        @Override
        public void onError(int ret, Packet errorMsg)
        {
          super.onError(ret, errorMsg);
          latch.countDown();
        }

        @Override
        public void onException(Throwable ex, boolean request)
        {
          // Unlike onCanceled and onError it skips super and only releases the waiting thread.
          latch.countDown();
        }

        @Override
        public void onSuccess(Object obj)
        {
          final GetGroupByTokenResp resp = (GetGroupByTokenResp) obj;
          // A reply without a group leaves group null, so resolve returns false.
          if (resp != null && resp.hasGroup())
          {
            group = resp.getGroup();
            title = group.getName();
            summary = ApplicationUtil.getResString(R.string.chat_link_group);
          }
          // Counted down after the fields are written so the waiting thread sees them.
          latch.countDown();
        }

        @Override
        public Object parseFromPB(Packet msg) throws InvalidProtocolBufferException
        {
          GetGroupByTokenResp resp = null;
          try
          {
            // A parse failure is logged and null is returned, which onSuccess treats like a reply
            // with no group.
            resp = GetGroupByTokenResp.parseFrom(msg.getContent());
          }
          catch (InvalidProtocolBufferException e)
          {
            Utilities.e(e);
          }
          return resp;
        }
      });
      // Waits with no timeout; running this on the main thread would freeze the UI until the
      // server answers.
      latch.await();
      // title may still hold the loading text from loadTitle, so a non-empty title does not by
      // itself mean a group was found; the rename handler still checks group.
      if (!TextUtils.isEmpty(title))
      {
        registerNameListener();
      }

    }
    catch (Exception e)
    {
      // Any failure, including an interrupted wait, is logged and falls through to the group
      // check.
      LogUtils.logException(e);
    }
    return group != null;
  }

  @Override
  public void parseArgs(String[] args)
  {
    if (args == null || args.length <= 0) return;
    if (args[0] != null && args[0].length() > 0)
    {
      // For example "/abc" gives the token "abc"; a null or empty first argument leaves groupToken
      // unset.
      groupToken = args[0].substring(1);
    }
  }


}
