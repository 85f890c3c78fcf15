/*
 * Shows a single-line, centred caption of the form "<search_in> <group name>" for a conversation's
 * group. The constructor builds the text view and fetches the name once. While attached, the view
 * listens for group name pushes and fetches the name again when one matches this conversation.
 * Subscribe and unsubscribe share observerKey, so each attach is undone by the following detach.
 */
package com.im.chat.chatwindow.widgets.title;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.chat.chatwindow.widgets.ChatTitlesView;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.GroupManager;

public class SubTitleTopicParentNameView extends FrameLayout {

    private final EmojiAppCompatTextView nameText;
    private final String observerKey;
    private final Conversation conversation;

    public SubTitleTopicParentNameView(Context context, Conversation conv) {
        super(context);
        this.conversation = conv;
        nameText = new EmojiAppCompatTextView(context);
        // The dimension is already in pixels, so the unit is px to keep it from being scaled
        // twice.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_12));
        nameText.setTextColor(ApplicationUtil.getColor(R.color.color_ff909399_ff909399));
        nameText.setSingleLine(true);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(nameText, params);
        // Mixes the conversation's user id with this instance's hash, so two views of one
        // conversation get different keys.
        observerKey = ChatTitlesView.class.getSimpleName() + conv.getUserId() + this.hashCode();
        refreshName();
    }

    private void refreshName() {
        // Looks the group up by the conversation's user id and read time; an error or a null team
        // leaves the previous text in place.
        GroupManager.getInstance().getGroupLocalAndNet(conversation.getUserId(), conversation.getReadTime(), false, new GroupManager.GroupInfoCallback() {
            @Override
            public void onGroupInfoGetError(String msg) {

            }

            @Override
            public void onGroupInfoGetSuccess(IMTeam team, Object data) {
                if (null != team) {
                    SubTitleTopicParentNameView.this.nameText.setText(ApplicationUtil.getResString(R.string.search_in) + " " + team.getName());
                }
            }
        });
    }

    /**
     * Always true; this view has no condition that hides it.
     */
    public boolean canShowTitle() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-NAME", observerKey, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // Drops events whose delay field differs from the conversation's user id, then
                // needs a GroupPushBean whose dialog id equals the conversation's preview name or
                // dialog id.
                if (event == null
                        || conversation == null
                        || event.delay != conversation.getUserId()) {
                    return;
                }

                if (event.payload instanceof GroupPushBean) {
                    GroupPushBean groupPushBean = (GroupPushBean) event.payload;
                    if (groupPushBean.getDialogId().equals(conversation.getPreviewNameOrDialogId())) {
                        refreshName();
                    }
                }
            }

            @Override
            public void onObserverException(String msg) {

            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same topic and key as the subscribe in onAttachedToWindow.
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-NAME", observerKey);
    }


}
