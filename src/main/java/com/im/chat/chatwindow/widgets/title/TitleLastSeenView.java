/*
 * Single-line title text showing a group's status, or a contact's status text or last-seen time.
 * On attach it subscribes to four bus topics, several keyed by conversation.getReadTime(), and on
 * detach it unsubscribes from the same topics. Events reach it through LastSeenListener, then
 * handleEvent, handleBusEvent and finally refreshText. Before changing the text, refreshText calls
 * the PriorityViewProvider so the container can re-pick its visible child. The lastSeenEnabled
 * flag chooses between status text and last-seen time; toggleLastSeen flips the flag and records
 * the choice through ContactStatusUtils.
 */
package com.im.chat.chatwindow.widgets.title;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.chat.group.model.GroupPeopleNum;
import com.im.common.view.tintview.TintSelectTextView;
import com.im.contact.ContactManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactStatusUtils;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;

import im.UserLastSeen;

import javax.annotation.Nullable;

public class TitleLastSeenView extends TintSelectTextView {

  private final String TAG = TitleLastSeenView.class.getSimpleName();

  /**
   * Stays true until onAttachedToWindow finds the contact database ready. Only while it is true
   * does a database-init event force a refresh.
   */
  private boolean firstLoad = true;
  private final EventBus.EventCallback eventListener = new LastSeenListener(this);
  private String listenerKey;
  /**
   * Set on attach from isLastSeenHidden, and only for one-to-one chats. When false, refreshText
   * asks getLastSeenText for the long status text first.
   */
  private boolean lastSeenEnabled;
  private Conversation conversation;
  private PriorityViewProvider callback;

  public TitleLastSeenView(Context context) {
    super(context);
  }

  /**
   * Only this constructor sets the conversation and styles the view. With the one-argument
   * constructor, conversation stays null, so attach, detach and toggleLastSeen return early.
   */
  public TitleLastSeenView(Context context, Conversation mConversation, PriorityViewProvider cb) {
    super(context);
    this.conversation = mConversation;
    this.callback = cb;
    initView();
  }

  // Forwards bus events and rethrows checked exceptions from the handler unchanged.
  public static void handleEvent(TitleLastSeenView view, EventBus.Event event) {
    try {
      view.handleBusEvent(event);
    } catch (Throwable throwable) {
      // rethrow never returns normally, so the throw here only satisfies the compiler. The checked
      // InterruptedException from handleBusEvent escapes without being wrapped.
      throw rethrow(throwable);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  @Nullable
  private String getLastSeenText(boolean showLongText) {
    ContactBean contactInfo = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(conversation.getReadTime());
    boolean isBot = contactInfo != null && (contactInfo.getUserType() == 1 ||
        contactInfo.isCertified());
    if (isBot) {
      return null;
    }

    if (showLongText) {
      if (contactInfo == null) {
        return null;
      }
      String rs = ContactStatusUtils.ellipsizeText(contactInfo.getDisplayUserStatusText(BaseApplication.getInstance()), false);
      if (!TextUtils.isEmpty(rs)) {
        return rs;
      }
    }

    UserLastSeen lastSeen = LastSeenManager.getInstance(CurrentUser.getUserId()).getOrEmpty((int) conversation.getReadTime());
    return lastSeen != null ? LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType()) : null;
  }

  private void initView() {
    Context mContext = getContext();
    setTextColor(ContextCompat.getColor(mContext, R.color.prompt_text));
    setGravity(Gravity.CENTER);
    setTextAppearance(mContext, R.style.title_font_prompt_12);
    setSingleLine(true);
    setEllipsize(TextUtils.TruncateAt.END);
    setVisibility(View.INVISIBLE);
  }

  private void handleBusEvent(EventBus.Event event) throws InterruptedException {
    if (null == event) {
      return;
    }

    // String.valueOf turns a null target into "null", so the equals and endsWith checks below
    // never throw.
    String target = String.valueOf(event.target);
    Object json = event.payload;
    long uidRecv = event.delay;
    // A group-size update refreshes only when its group id equals this conversation's
    // getReadTime(). A user-status update refreshes for any sender. Both branches return before
    // the user-id check.
    if (target.equals("GROUP-UPDATE-PEOPLE-NUM")) {
      GroupPeopleNum groupPeopleNum = (GroupPeopleNum) json;
      if (conversation != null) {
        if (groupPeopleNum != null && conversation.getReadTime() == groupPeopleNum.getGroupId()) {
          refreshText(false);
        }
      }
      return;
    } else if (target.toString().endsWith("-CTT-UPDT-USER-STATUS")) {
      refreshText(false);
      return;
    }
    // The remaining topics, online state and database init, are ignored unless event.delay equals
    // the current user id.
    if (uidRecv != CurrentUser.getUserId()) {
      return;
    }
    // A database-init event forces a refresh only if the database was not yet ready at attach
    // time, so firstLoad is still true.
    boolean force = "CTT-DATABASE_INIT".equals(target) && firstLoad;
    refreshText(force);
  }

  private void refreshText(boolean force) {
    // Lets the container re-pick its visible child before the text changes; the returned view is
    // ignored.
    if (null != callback) {
      callback.getPriorityView();
    }

    String tvText;
    // Forced refreshes and group chats use ContactStatusUtils' status text. A normal one-to-one
    // refresh uses getLastSeenText, asking for long text unless lastSeenEnabled is set.
    if (force || conversation.isGroupChat()) {
      tvText = ContactStatusUtils.getStatusTextWithFlag(CurrentUser.getUserId(), conversation.isGroupChat(), (int) conversation.getReadTime(), force, true);
    } else {
      tvText = getLastSeenText(!lastSeenEnabled);
    }
    // A null or empty result keeps whatever text is already shown.
    if (TextUtils.isEmpty(tvText)) {
      return;
    }
    Resources resource = getResources();
    // The view is marked selected exactly when its text equals the time_online string, so a
    // selector can style the online state.
    setSelected(resource.getString(R.string.time_online).equals(tvText));
    setText(tvText);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (conversation == null) {
      return;
    }

    // The key joins the class name and the user id. Unsubscribe needs the same key.
    listenerKey = TAG + CurrentUser.getUserId();
    //离线状态 和群人数更新
    EventBus.getInstance().subscribe(conversation.getReadTime() + "-CTT-UPDT-OL-STATE", listenerKey, false, eventListener);
    EventBus.getInstance().subscribe("GROUP-UPDATE-PEOPLE-NUM", listenerKey, false, eventListener);
    // 最后一次离线时间改变
    EventBus.getInstance().subscribe(conversation.getReadTime() + "-CTT-UPDT-USER-STATUS", listenerKey, false, eventListener);
    // 数据库初始化
    EventBus.getInstance().subscribe("CTT-DATABASE_INIT", listenerKey, false, eventListener);
    if (!conversation.isGroupChat()) {
      lastSeenEnabled = ContactStatusUtils.isLastSeenHidden((int) CurrentUser.getUserId(), (int) conversation.getReadTime());
    }
    ContactManager privacyManager = ContactManager.getInstance(CurrentUser.getUserId());
    // If the database is already ready, the view refreshes immediately with force. It also clears
    // firstLoad, so a later database-init event does not force a second refresh.
    if (privacyManager.isDbReady()) {
      firstLoad = false;
      refreshText(true);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (conversation == null) {
      return;
    }

    // These topics must match the ones subscribed on attach exactly, or the callback stays
    // registered.
    EventBus.getInstance().unsubscribe(conversation.getReadTime() + "-CTT-UPDT-OL-STATE", listenerKey);
    EventBus.getInstance().unsubscribe("GROUP-UPDATE-PEOPLE-NUM", listenerKey);
    EventBus.getInstance().unsubscribe(conversation.getReadTime() + "-CTT-UPDT-USER-STATUS", listenerKey);
    EventBus.getInstance().unsubscribe("CTT-DATABASE_INIT", listenerKey);
  }

  // Switches between the user's status text and the last-seen time.
  public void toggleLastSeen() {
    if (conversation == null) {
      return;
    }
    if (conversation.isGroupChat()) {
      return;
    }

    // Passing the current flag fetches the text for the opposite mode from the one refreshText
    // shows. A null result leaves the flag unchanged.
    final String lastSeen = getLastSeenText(lastSeenEnabled);
    if (lastSeen == null) {
      return;
    }
    // lastSeen is non-null here, so the flag becomes false only if it was true and the text is
    // non-empty. For example, true with "Busy" gives false, true with "" stays true, and false
    // always gives true.
    lastSeenEnabled = lastSeenEnabled && !TextUtils.isEmpty(lastSeen) ? false : true;
    if (!lastSeenEnabled) {
      // The choice is stored per pair of current user and contact id.
      ContactStatusUtils.removeUid((int) CurrentUser.getUserId(), (int) conversation.getReadTime());
    } else {
      ContactStatusUtils.addUid((int) CurrentUser.getUserId(), (int) conversation.getReadTime());
    }
    Resources resource = TitleLastSeenView.this.getResources();
    TitleLastSeenView.this.setSelected(resource.getString(R.string.time_online).equals(lastSeen));
    TitleLastSeenView.this.setText(lastSeen);
  }
}
