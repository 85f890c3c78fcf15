/*
 * Stands in for unrecognised links: it keeps the first argument as token and holds no
 * subscriptions, and resolve returns false, so reload marks it invalid while the title keeps its
 * loading text.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity;

import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;

public class UnknownLinkEntity extends LinkPreviewEntity
{

  private String token;

  public UnknownLinkEntity(LinkPreviewInfo info)
  {
    super(info);
    type = TYPE_OTHER;
  }

  @Override
  public void unregister()
  {
    //noop
  }

  @Override
  protected boolean resolve()
  {
    return false;
  }

  @Override
  public void parseArgs(String[] args)
  {
    if (args == null || args.length <= 0) return;
    token = args[0];
  }

}
