/*
 * Base class for in-app link previews: it holds the type, title, summary and URL a view shows and
 * tells one UpdateListener when they change. The constructor puts up a loading title with the URL
 * as summary, then schedules a main-thread callback 300 ms later that fires onChanged unless
 * cancelTimeout removes it first. Subclasses supply parseArgs, resolve and unregister. reload runs
 * resolve on the caller's thread, stores the result in valid, cancels the pending timeout and
 * notifies the listener. refresh cancels the timeout and drops the subclass subscriptions.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity;

import android.os.Handler;
import android.os.Looper;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;

public abstract class LinkPreviewEntity {

  public static final int TYPE_NONE = 0;
  public static final int TYPE_USER = 1;
  public static final int TYPE_GROUP = 2;
  public static final int TYPE_MESSAGE = 3;
  public static final int TYPE_LINK = 4;
  public static final int TYPE_OTHER = 5;

  protected int type = TYPE_NONE;
  protected Conversation conversation;
  protected LinkPreviewInfo previewInfo;
  protected String title = "";
  protected CharSequence summary = "";
  protected String url;
  /**
   * volatile so that a write on one thread, as in reload, is seen by readers on other threads.
   */
  protected volatile boolean valid = true;
  protected Handler handler;
  protected Runnable timeoutTask;
  protected UpdateListener listener;

  public LinkPreviewEntity(LinkPreviewInfo info) {
    this.previewInfo = info;
    this.url = info.mUrl;
    loadTitle();
    timeoutTask = new Runnable() {
      @Override
      public void run() {
        if (listener != null) listener.onChanged();
      }
    };
    handler = new Handler(Looper.getMainLooper());
    // Fires onChanged with the loading state after 300 ms unless cancelled first; if no listener
    // is set by then, it does nothing.
    handler.postDelayed(timeoutTask, 300);
  }

  public void cancelTimeout() {
    // Nulling both fields turns later calls into no-ops, so cancelling twice is harmless.
    if (handler != null && timeoutTask != null) {
      handler.removeCallbacks(timeoutTask);
      handler = null;
      timeoutTask = null;
    }
  }

  public Conversation getConversation() {
    return conversation;
  }

  public LinkPreviewInfo getPreviewInfo() {
    return previewInfo;
  }

  public CharSequence getSummary() {
    return summary;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public int getType() {
    return type;
  }

  public boolean isValid() {
    return valid;
  }

  public void refresh() {
    cancelTimeout();
    unregister();
  }

  public void setConversation(Conversation conversation) {
    this.conversation = conversation;
  }

  public void disable() {
    if (null != previewInfo) {
      previewInfo.mIsDisable = true;
    }
  }

  public void setPreviewInfo(LinkPreviewInfo info) {
    // Carries the disabled flag over from the old info so a replacement does not re-enable a
    // disabled preview; info must be non-null whenever an old info exists.
    if (previewInfo != null) {
      info.mIsDisable = previewInfo.mIsDisable;
    }
    previewInfo = info;
  }


  public void setListener(UpdateListener listener) {
    this.listener = listener;
  }

  protected void loadTitle() {
    title = ApplicationUtil.getResString(R.string.load_ing);
    // Needs previewInfo to be set; the constructor assigns it before calling this.
    summary = previewInfo.mUrl;
  }

  public void setSummary(CharSequence summary) {
    this.summary = summary;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public abstract void parseArgs(String[] args);

  protected abstract void unregister();

  protected abstract boolean resolve();

  /**
   * Same effect as setType.
   */
  public void setLinkType(int type) {
    this.type = type;
  }

  public void reload() {
    // resolve runs on the caller's thread and the timeout is cancelled only after it returns, so
    // if resolve takes more than 300 ms the listener has already been notified once with the
    // loading state.
    valid = resolve();
    cancelTimeout();
    if (listener != null) listener.onChanged();
  }

  public interface UpdateListener {
    void onChanged();
  }
}
