/*
 * Base for pin-list rows. It owns the shared header (avatar, sender name, date), a container that
 * receives each subclass's content layout, and a status line that can replace that content. The
 * constructor inflates the layout from getLayoutId into the container, and subclass constructors
 * then look up their own views. bind fills the header, then either shows a status text or makes
 * the content visible and calls bindMessage. boundItem records the last bound item, so
 * asynchronous name results for an older item are dropped once the holder is reused.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.chat.message.pinMsg.pinlist.baseui.BaseViewHolder2;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseMessageHolder extends BaseViewHolder2<PinListItem> {

    HeadImageView avatarView;
    EmojiAppCompatTextView usernameView;
    TextView dateView;
    FrameLayout containerView;
    View rootView;
    View contentView;
    LinearLayout rightTopLayout;
    EmojiAppCompatTextView unreadReceiptView;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Last item passed to bind. Async callbacks compare against it to detect that the holder was
     * rebound.
     */
    private PinListItem boundItem;

    public BaseMessageHolder(View view) {
        super(view);
        rootView = view;
        avatarView = view.findViewById(R.id.pin_item_top_avatar);
        usernameView = view.findViewById(R.id.pin_item_top_username);
        dateView = view.findViewById(R.id.pin_item_top_date);
        containerView = view.findViewById(R.id.pin_item_container);
        rightTopLayout = view.findViewById(R.id.pin_item_right_top);
        unreadReceiptView = view.findViewById(R.id.unread_receipt_textview);
        // getLayoutId runs here, during construction, before subclass fields are assigned, so
        // implementations must not depend on instance state. Subclass constructors run after this,
        // so their findViewById calls can reach the inflated content.
        inflateContent(getLayoutId(), this.containerView);
    }

    /**
     * Hides the content and shows the given text in its place; the header stays as bound.
     */
    private void showStatusText(String statusRemind) {
        contentView.setVisibility(View.GONE);
        unreadReceiptView.setVisibility(View.VISIBLE);
        unreadReceiptView.setText(statusRemind);
    }


    /**
     * No parent is passed to inflate, so layout_ attributes on the XML root are not applied, and
     * addView gives the child the container's default layout params. contentView is the child this
     * method adds, and both showStatusText and bind toggle it.
     */
    protected void inflateContent(int layoutResID, ViewGroup parent) {
        ViewGroup root = parent;
        View child = LayoutInflater.from(root.getContext()).inflate(layoutResID, null, false);
        contentView = child;
        root.addView(child);
    }

    @Override
    public void bind(final PinListItem item) {
        boundItem = item;
        DefaultImplMessage msg = item.getMessage();
        // Looked up once and used both for sender resolution and for the NSFW check below; may be
        // null.
        Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(item.getDialogId(), false);
        if (msg != null) {
            try {
                String fromUserId = msg.getFromUserId();
                String name = null;
                // This branch applies in a one-to-one chat when the current user id equals the
                // conversation's read-time value. The sender then comes from the message's source
                // data instead of fromUserId. A positive user id replaces fromUserId; otherwise a
                // non-empty nick switches to the name-only path by setting the id to "0". An empty
                // nick keeps the original fromUserId.
                if (conversation != null && CurrentUser.getUserId() == conversation.getReadTime() &&
                        !conversation.isGroupChat()) {
                    int id = msg.getImContentData().getSourceData().getUserId();
                    if (id > 0) {
                        fromUserId = String.valueOf(id);
                    } else {
                        name = msg.getImContentData().getSourceData().getUserNick();
                        if (!TextUtils.isEmpty(name)) {
                            fromUserId = "0";
                        }
                    }
                }
                // "0" marks a sender with no user id. In that case a generated avatar and the
                // plain name are shown, and no lookup is made.
                if (!fromUserId.equalsIgnoreCase("0")) {
                    if (fromUserId.equalsIgnoreCase("" + CurrentUser.getUserId())) {
                        avatarView.loadOwnerAvatar(false);
                    } else {
                        avatarView.loadAvatarByIdOnly(fromUserId, false);
                    }
                    final String buddyId = fromUserId;
                    // The name arrives through a callback. onNameResolved posts to the UI thread
                    // and writes the name only if this holder still shows the same item.
                    PinMsgUtils.resolveSenderName(item.getDialogId(), fromUserId, new PinMsgUtils.PinCallback() {
                        @Override
                        public void onFailed() {
                            // The raw id is shown first and replaced if the contact loads with a
                            // non-empty name. The lookup uses the same sender id that is shown.
                            usernameView.setText(buddyId);
                            PinMsgUtils.loadContactInfo(Long.valueOf(buddyId), new ContactManager.ContactLoadCallback() {
                                @Override
                                public void onLoaded(final ContactBean contact, Object tag) {
                                    final String text = contact.getDisplayName();
                                    if (!TextUtils.isEmpty(text)) {
                                        // Sets the text directly when already on the main thread;
                                        // otherwise it posts the update there.
                                        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
                                            usernameView.setText(text);
                                        } else {
                                            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    usernameView.setText(text);
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onError(String errorMsg) {
                                }
                            });
                        }

                        @Override
                        public void onNameResolved(final String name) {
                            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (boundItem == item) {
                                        usernameView.setText(name);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    avatarView.setImageDrawable(new AvatarDrawable(name, 0, false));
                    usernameView.setText(name);
                }
                // Formats with the device's default locale and time zone. An empty result leaves
                // the previous date text in place.
                final String d = new Date(msg.getTime()).toLocaleString();
                if (!TextUtils.isEmpty(d)) {
                    dateView.setText(d);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // The NSFW block is checked before the unread receipt, so a blocked conversation always
        // shows the NSFW text. Both branches return without calling bindMessage.
        if (conversation != null && ConversationUtils.isNsfwBlocked(conversation)) {
            showStatusText(ApplicationUtil.getResString(R.string.pornographic_materials));
            return;
        }
        if (msg != null && msg.isReceiptUnread()) {
            String statusRemind = "[" + ApplicationUtil.getResString(R.string.receipt_message) + "]";
            showStatusText(statusRemind);
            return;
        }
        // Resets both views, because a reused holder may still show a status text from an earlier
        // item.
        unreadReceiptView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        bindMessage(item);
    }

    /**
     * Fills the content view. It is called only when neither status text applies, and the item's
     * message may be null here.
     */
    protected abstract void bindMessage(PinListItem item);

    /**
     * Layout that is inflated into the container; called from the constructor.
     */
    protected abstract int getLayoutId();
}
