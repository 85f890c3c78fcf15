/*
 * Shows the subtitle status of a conversation: text from ContactStatusUtils for groups, and for
 * one-to-one chats either the contact's custom status with a sticker or emoji, or a last-seen
 * line. While attached it listens on four EventBus topics with one shared callback, and
 * handleEvent decides whether a refresh is quiet. refreshStatus builds the text and StatusInfo,
 * and showStatus applies them to the text view and sticker view. updateStatus flips lastSeenMode
 * between the two one-to-one displays and records the choice in ContactStatusUtils.
 */
package com.im.chat.chatwindow.widgets.title;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowCustomEmojiPack;
import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.StickerMappingKt;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.group.model.GroupPeopleNum;
import com.im.common.string.StringUtils2;
import com.im.common.view.tintview.TintSelectTextView;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.LastSeenManager;
import com.im.contact.utils.ContactStatusUtils;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;

import im.CustomEmoji;
import im.Sticker;
import im.UserLastSeen;

import javax.annotation.Nullable;

public class TitleConversationStatusView extends RelativeLayout {

  /**
   * Built from TitleLastSeenView's name and used as the prefix of observerKey.
   */
  private final String tag = TitleLastSeenView.class.getSimpleName();
  @BindView(R.id.user_status_sticker_view)
  StickerCustomEmojiView mUserStatusStickerView;
  private Conversation conversation;
  private PriorityViewProvider listener;

  @BindView(R.id.conversation_status_textview)
  TintSelectTextView mConversationStatusTextview;
  private String observerKey;
  /**
   * When false, refreshStatus tries the contact's custom status before last seen; when true it
   * shows last seen only. Attach restores it from ContactStatusUtils and updateStatus flips it.
   */
  private volatile boolean lastSeenMode;
  /**
   * Stays true until an attach finds the contact database ready; while true, a CTT-DATABASE_INIT
   * event triggers a quiet refresh.
   */
  private boolean initialLoad = true;

  /**
   * One callback object is registered for all four topics; unsubscribing works by key.
   */
  private final EventBus.EventCallback eventListener = new ConversationStatusListener(this);

  public TitleConversationStatusView(Context context, Conversation conversation, PriorityViewProvider listener) {
    super(context);
    this.conversation = conversation;
    this.listener = listener;
    initView();
  }

  /**
   * Runs handleEvent and lets any throwable, including the checked InterruptedException, propagate
   * without being declared.
   */
  public static void onEventSafe(final TitleConversationStatusView view, EventBus.Event event) {
    try {
      view.handleEvent(event);
    } catch (Throwable throwable) {
      // rethrows checked exceptions without declaring them
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Returns null for contacts of user type 1 or certified contacts, and when no last-seen record
   * exists. With getLastSeen true and a sticker or custom emoji set, returns that status; a status
   * with neither, or with empty text, falls through to last seen.
   */
  @Nullable
  private StatusInfo buildStatus(boolean getLastSeen) {
    String statusText = null;
    ContactBean contactBean = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(conversation.getReadTime());
    if (contactBean != null && (contactBean.getUserType() == 1 || contactBean.isCertified())) {
      // contacts of user type 1 and certified contacts get no status
    } else {
      if (getLastSeen) {
        // Single-pass loop: each break skips straight to the last-seen lookup.
        do {
          if (contactBean == null) break;

          CustomEmoji customEmoji = contactBean.getUserStatus().getCustomEmoji();
          Sticker sticker = contactBean.getUserStatus().getSticker();

          boolean hasSticker = sticker != null && !TextUtils.isEmpty(sticker.getStickerFileId());
          boolean hasCustomEmoji = customEmoji != null && customEmoji.getCustomEmojiId() > 0;

          if (hasSticker || hasCustomEmoji) {
            // With a sticker or emoji the raw status description is used; otherwise the display
            // text is ellipsized.
            statusText = contactBean.getStatusDesc();
          } else {
            String newStatusText = contactBean.getDisplayUserStatusText(BaseApplication.getInstance());
            statusText = ContactStatusUtils.ellipsizeText(newStatusText, false);
          }

          if (TextUtils.isEmpty(statusText)) break;

          if (hasSticker) {
            StickerInfo stickerInfo = sticker == null || StringUtils2.isBlank(sticker.getStickerFileId()) ? null : new StickerInfo(sticker.getStickerPackId(), sticker);
            return new StatusInfo(stickerInfo, statusText);
          } else if (hasCustomEmoji) {
            RowCustomEmojiPack.RowCustomEmoji customEmojis = StickerMappingKt.toDbCustomEmoji(customEmoji);
            return new StatusInfo(customEmojis, statusText);
          }
        } while (false);
      }

      // The read time serves as the contact's user id here, as in the contact lookup above.
      UserLastSeen lastSeen = LastSeenManager.getInstance(CurrentUser.getUserId()).getOrEmpty((int) conversation.getReadTime());

      if (lastSeen != null) {
        String lastSeenStr = LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType());
        return new StatusInfo(lastSeenStr);
      }
    }

    return null;
  }

  /**
   * inflate returns this view, so ButterKnife binds this view's fields before they are styled
   * below.
   */
  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View rootView = inflater.inflate(R.layout.layout_title_conversation_status_view, this);
    ButterKnife.bind(rootView);
    setGravity(Gravity.CENTER);
    mConversationStatusTextview.setTextColor(ContextCompat.getColor(getContext(), R.color.prompt_text));
    mConversationStatusTextview.setGravity(Gravity.CENTER);
    mConversationStatusTextview.setTextAppearance(getContext(), R.style.title_font_prompt_12);
    setVisibility(INVISIBLE);
  }

  /**
   * Group head-count events refresh only when the group id equals the read time; user status
   * events always refresh; the other topics need event.delay to equal the current user id.
   */
  private void handleEvent(EventBus.Event event) throws InterruptedException {
    if (event == null)
      return;

    if (event.target.equals("GROUP-UPDATE-PEOPLE-NUM")) {
      GroupPeopleNum peopleNum = (GroupPeopleNum) event.payload;
      if (conversation == null || peopleNum == null || conversation.getReadTime() != peopleNum.getGroupId())
        return;

      refreshStatus(false);
      return;
    } else if (event.target.toString().endsWith("-CTT-UPDT-USER-STATUS")) {
      refreshStatus(false);
      return;
    }

    if (event.delay != CurrentUser.getUserId())
      return;

    // Quiet only for a database-init event that arrives before the first ready load.
    refreshStatus("CTT-DATABASE_INIT".equals(event.target) && initialLoad);
  }

  private void refreshStatus(boolean refreshQuiet) {
    if (listener != null) {
      listener.getPriorityView();
    }

    String statusText = null;
    StatusInfo statusInfo = null;
    // Quiet refreshes and group chats take their text from ContactStatusUtils and carry no sticker
    // info.
    if (refreshQuiet || conversation.isGroupChat()) {
      statusText = ContactStatusUtils.getStatusTextWithFlag(CurrentUser.getUserId(), conversation.isGroupChat(), (int) conversation.getReadTime(), refreshQuiet, true);
    } else {
      // Negated because buildStatus's flag asks for the custom status, which applies when
      // last-seen mode is off.
      statusInfo = buildStatus(!lastSeenMode);
      if (statusInfo != null) {
        statusText = statusInfo.statusText;
      }
    }

    showStatus(statusText, statusInfo);
  }

  private void showStatus(String statusText, StatusInfo statusInfo) {
    // Empty text keeps the previous text; the view is marked selected only when the text equals
    // the online string.
    if (!TextUtils.isEmpty(statusText)) {
      mConversationStatusTextview.setSelected(getResources().getString(R.string.time_online).equals(statusText));
      mConversationStatusTextview.setText(statusText);
    }

    // A null StatusInfo leaves the sticker view as it was; otherwise the view is hidden unless a
    // sticker or emoji is present.
    if (statusInfo != null) {
      StickerInfo stickerInfo = statusInfo.sticker;
      RowCustomEmojiPack.RowCustomEmoji stickerCustomEmoji = statusInfo.emoji;
      mUserStatusStickerView.setVisibility(stickerInfo == null && stickerCustomEmoji == null
              ? View.GONE : View.VISIBLE);
      if (stickerInfo != null)
        mUserStatusStickerView.setSticker(stickerInfo);
      if (stickerCustomEmoji != null)
        mUserStatusStickerView.setCustomEmoji(stickerCustomEmoji);
    }
  }

  /**
   * Builds the display for the opposite mode, then flips: from false, buildStatus(false) gives
   * last seen, the mode becomes true and the uid is added; from true, a non-empty custom status
   * sets it false and removes the uid, while empty text keeps it true. A null result leaves the
   * mode unchanged.
   */
  public void updateStatus() {
    if (conversation == null || conversation.isGroupChat())
      return;

    StatusInfo statusInfo = buildStatus(lastSeenMode);
    if (statusInfo == null) {
      return;
    }

    String statusText = statusInfo.statusText;
    lastSeenMode = !lastSeenMode || TextUtils.isEmpty(statusText);

    if (!lastSeenMode) {
      ContactStatusUtils.removeUid((int) CurrentUser.getUserId(), (int) conversation.getReadTime());
    } else {
      ContactStatusUtils.addUid((int) CurrentUser.getUserId(), (int) conversation.getReadTime());
    }

    showStatus(statusText, statusInfo);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (conversation == null)
      return;

    // Built on each attach; detach unsubscribes with this same value.
    observerKey = tag + CurrentUser.getUserId() + hashCode();
    EventBus.getInstance().subscribe(conversation.getReadTime() + "-CTT-UPDT-OL-STATE", observerKey, false, eventListener);
    EventBus.getInstance().subscribe("GROUP-UPDATE-PEOPLE-NUM", observerKey, false, eventListener);
    EventBus.getInstance().subscribe(conversation.getReadTime() + "-CTT-UPDT-USER-STATUS", observerKey, false, eventListener);
    EventBus.getInstance().subscribe("CTT-DATABASE_INIT", observerKey, false, eventListener);

    // Group chats never use lastSeenMode.
    if (!conversation.isGroupChat()) {
      lastSeenMode = ContactStatusUtils.isLastSeenHidden((int) CurrentUser.getUserId(), (int) conversation.getReadTime());
    }

    ContactManager mng = ContactManager.getInstance(CurrentUser.getUserId());
    // If the database is not ready, the first load waits for the CTT-DATABASE_INIT event.
    if (mng.isDbReady()) {
      initialLoad = false;
      refreshStatus(true);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (conversation == null)
      return;

    EventBus.getInstance().unsubscribe(conversation.getReadTime() + "-CTT-UPDT-OL-STATE", observerKey);
    EventBus.getInstance().unsubscribe("GROUP-UPDATE-PEOPLE-NUM", observerKey);
    EventBus.getInstance().unsubscribe(conversation.getReadTime() + "-CTT-UPDT-USER-STATUS", observerKey);
    EventBus.getInstance().unsubscribe("CTT-DATABASE_INIT", observerKey);
  }

  /**
   * The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
   * return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Holds the text plus at most one of a sticker or a custom emoji, set by whichever constructor
   * is used.
   */
  private static class StatusInfo {
    StickerInfo sticker;
    String statusText;
    private RowCustomEmojiPack.RowCustomEmoji emoji;

    public StatusInfo(StickerInfo sticker, String statusText) {
      this.sticker = sticker;
      this.statusText = statusText;
    }

    public StatusInfo(RowCustomEmojiPack.RowCustomEmoji customEmoji, String statusText) {
      this.emoji = customEmoji;
      this.statusText = statusText;
    }

    public StatusInfo(String statusText) {
      this.statusText = statusText;
    }

  }

}
