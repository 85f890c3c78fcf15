/*
 * Displays the current user's anonymous name in a group as "<anonymous_name>:<name>", starting
 * invisible. Each attach reloads the name from local group data and subscribes to self-identity
 * updates, which replace the name with the nick of the pushed member; detach unsubscribes with the
 * same key. setHideInfo copies the current laid-out text into nameLayout before changing the flag,
 * so callers can keep drawing the old name.
 */
package com.im.chat.chatwindow.widgets.title;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;

import java.util.UUID;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.ChatInfoManager;
import com.im.common.view.EmojiAppCompatTextView;

@SuppressLint("AppCompatCustomView")
public class TitleAnonymousView extends EmojiAppCompatTextView {

    private final PriorityViewProvider listener;
    private final Conversation conversation;

    /**
     * Each instance has its own observer key.
     */
    private final String observerKey = TitleAnonymousView.class.getSimpleName() + "-" + UUID.randomUUID();
    private Layout nameLayout;
    private boolean hideInfo;

    public TitleAnonymousView(Context context, Conversation conversation, PriorityViewProvider listener) {
        super(context);
        this.conversation = conversation;
        this.listener = listener;
        initView();

    }

    private void initView() {

        Context context = getContext();

        setGravity(Gravity.CENTER);
        setTextAppearance(context, R.style.title_font_prompt_12);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        // Starts invisible; nothing in this class makes it visible.
        setVisibility(INVISIBLE);

    }

    private void loadAnonymousName() {
        // The read time, narrowed to int, and the user id find the own member uid; -1 means not
        // found and leaves the text unchanged.
        int selfUid = GroupMemberUtils.findUidOfSelf(conversation.getUserId(), (int) conversation.getReadTime());
        if (selfUid == -1) {
            return;
        }
        String callName = ChatInfoManager.getInstance().getSingleNameFromGroup(conversation.getUserId(), (int) conversation.getReadTime(), selfUid, true);
        String sms = getContext().getString(R.string.anonymous_name) + ":" + callName;
        setText(sms);
    }

    /**
     * Asks the listener for its priority view before loading the name; showNickName does the same.
     */
    private void refreshName() {
        if (listener != null) {
            listener.getPriorityView();
        }
        loadAnonymousName();
    }

    private void showNickName(String nickName) {
        if (listener != null) {
            listener.getPriorityView();
        }
        String sms = getContext().getString(R.string.anonymous_name) + ":" + nickName;
        setText(sms);

    }

    public Layout getNameLayout() {
        return nameLayout;
    }

    public boolean isHideInfo() {
        return hideInfo;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshName();

        EventBus.getInstance().subscribe("GROUP-SELF-IDENTITY-UPDATED", observerKey, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // Accepts only events whose delay equals the conversation's user id, then only a
                // member whose tid equals the read time written as a decimal string.
                if (event.delay != conversation.getUserId()) {
                    return;
                }
                try {
                    // A payload of another type or a null member throws here and is logged by the
                    // catch instead of escaping.
                    Pair<?, IMTeamMember> teamMemberPair = (Pair<?, IMTeamMember>) event.payload;
                    if (teamMemberPair.second.getTid().equals(String.valueOf(conversation.getReadTime()))) {
                        showNickName(teamMemberPair.second.getTeamNick());
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onObserverException(String msg) {
                // An observer failure shows the literal nick "error".
                showNickName("error");
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unsubscribe("GROUP-SELF-IDENTITY-UPDATED", observerKey);
    }

    public void setHideInfo(boolean hidden) {
        // Repeated calls with the same value do nothing, so the snapshot is taken only on a
        // change.
        if (hideInfo == hidden)
            return;

        // Without a layout or with empty text, nameLayout keeps whatever it held before.
        if (getLayout() != null && !TextUtils.isEmpty(getLayout().getText())) {
            nameLayout = new TextLayoutBuilder().setTextSize((int) getTextSize()).setText(getLayout().getText()).setTextColor(getTextColors()).setWidth(getMeasuredWidth(), 2).build();
        }
        hideInfo = hidden;

    }

}
