/*
 * Resolves a meeting link from an id and a code into a preview titled with the meeting name.
 * parseArgs takes both values from the first two arguments. resolve blocks until the meeting
 * service answers and then puts a bracketed localized label before the name. It holds no
 * subscriptions, and resolve returns true whatever the answer, so the preview always stays valid.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;

import im.meeting.GetMeetingLinkResp;

import java.util.concurrent.CountDownLatch;

public class MeetingLinkEntity extends LinkPreviewEntity
{

  private static final String ID_PREFIX = "ID: ";
  /**
   * Built once when the class loads, so it uses the resource string as it stood then.
   */
  private static final String MEETING_PREFIX = "[" + ApplicationUtil.getResString(R.string.av_call_meeting) + "] ";

  private String meetingId;
  private String meetingCode;

  public MeetingLinkEntity(LinkPreviewInfo info)
  {
    super(info);
    type = LinkPreviewEntity.TYPE_USER;
  }

  @Override
  public void unregister()
  {
    //noop
  }

  @Override
  protected boolean resolve()
  {
    try
    {
      final CountDownLatch latch = new CountDownLatch(1);
      CallManager.getInstance().getMeetingService()
          .getMeetingLink(CurrentUser.getUserId(), meetingId, meetingCode, null, false, new CallListeners.ResultCallback<GetMeetingLinkResp>()
          {

            @Override
            public void onError(int ret, Packet packet, Throwable throwable, boolean request)
            {
              // Puts the title back to the loading text when the lookup fails.
              latch.countDown();
              title = ApplicationUtil.getResString(R.string.load_ing);
            }

            @Override
            public void onSuccess(GetMeetingLinkResp resp)
            {
              // Without a meeting link in the reply the title keeps its loading text.
              if (resp != null && resp.hasMeetingLink())
              {
                title = MEETING_PREFIX + resp.getMeetingLink().getName();
              }
              latch.countDown();
            }

          });
      // Waits with no timeout; an interrupt is logged and resolve still returns true.
      latch.await();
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
    if (null != args && args.length >= 2)
    {
      // With fewer than two arguments both fields stay null and go to the request that way.
      meetingId = args[0];
      meetingCode = args[1];
    }
  }

}
