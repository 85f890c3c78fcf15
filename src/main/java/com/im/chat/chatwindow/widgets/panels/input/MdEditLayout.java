/*
 * Container around an MdEditText field that adds @-mention and hashtag suggestion popups for the
 * current conversation. init inflates the layout and binds the field and two overlay containers.
 * setData then takes the conversation, draft text and priority member ids, rebuilds both helpers,
 * subscribes to group membership events and finally attaches the helpers as text watchers. The
 * helpers read conversation, members and groupId lazily through the delegate and host callbacks.
 * Detaching from the window releases the helpers and drops every event subscription, so setData
 * must run again after reattaching.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.ait.AitSupport;
import com.im.chat.chatwindow.helper.input.hashtag.HashTagHelper;
import com.im.chat.chatwindow.helper.input.hashtag.HashTagUtilsKt;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MdEditLayout extends FrameLayout {
    /**
     * Holds the current user's id, set in init; it serves as the owner id in group lookups and to
     * match membership events.
     */
    private long groupId; // 当前的账号的id
    /**
     * Built from this instance's hashCode, so each layout subscribes and unsubscribes under its
     * own key.
     */
    private String observerKey; // 注册观察者的id
    private Conversation conversation;
    /**
     * Replaced by setData and may become null there; getPriorityUids returns an empty list in that
     * case.
     */
    private List<String> members = new ArrayList<>();

    @BindView(R.id.md_edit)
    MdEditText mMdEditText;

    @BindView(R.id.ait_container)
    FrameLayout mAitContainer;

    @BindView(R.id.hashtag_container)
    FrameLayout mHashtagContainer;

    private AitHelper aitHelper;
    private HashTagHelper hashTagHelper;

    public MdEditLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public MdEditLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MdEditLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs last in setData, after setText, so loading the draft does not pass through either
     * helper's text watching.
     */
    private void bindHelpers() {
        mMdEditText.addTextChangedListener(aitHelper);

        mMdEditText.addTextChangedListener(hashTagHelper);
    }

    private void setupAitHelper() {
        aitHelper = new AitHelper(mMdEditText);
        registerGroupListeners();
        aitHelper.setDelegate(new AitHelper.AitDelegate() {


            @Override
            public int getAitCount() {
                // Reports the field's top y on screen, the same value that showAt uses as the
                // popup height.
                return getMdEditTopPosition();
            }

            @Override
            public List<String> getPriorityUids() {
                return members != null ? members : Collections.emptyList();
            }

            @Override
            public boolean shouldUsePopup() {
                return AitSupport.isSupported(this);
            }

            @Override
            public boolean isDark() {
                return SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(null);
            }

            @Override
            public boolean canSuggest() {
                // Only group chats get suggestions, and a secured group grants them without the
                // role check below.
                if (conversation == null || !conversation.isGroupChat()) {
                    return false;
                }

                if (conversation.isSecured()) {
                    return true;
                }

                // 群聊需要判断是否是群主或管理员
                boolean creator = false;
                boolean manager = false;
                IMTeam IMTeam = null;
                try {
                    IMTeam = GroupManager.getInstance().getGroupWithOption(groupId, conversation.getChatId(), true);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                if (IMTeam != null) {
                    // The current user counts as creator when the group's creator id equals the
                    // user id as text, for example creator 1001 and user 1001.
                    creator = IMTeam.getCreator().equals(String.valueOf(groupId));
                }

                // Failed lookups are logged and leave both flags false, so suggestions are
                // refused; a creator skips the member lookup entirely.
                if (!creator) {
                    IMTeamMember member = null;
                    try {
                        member = GroupMemberUtils.findSelfMember(groupId, IMTeam);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    if (member != null) {
                        manager = member.getMemberType() == TeamMemberType.Manager.getValue();
                    }
                }

                return creator || manager;
            }

            @Override
            public void onAtTyped() {

            }

            @Override
            public void showAt(ViewGroup atView) {
                LayoutParams layoutParams;

                // The popup fills the width and is as tall as the screen distance above the field,
                // bottom-aligned in the mention container: with the field top at y 1400, the popup
                // is 1400 px tall.
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getMdEditTopPosition());
                layoutParams.gravity = Gravity.BOTTOM;
                mAitContainer.addView(atView, layoutParams);
            }

            @Override
            public String getLastKeyword() {
                if (conversation != null) {
                    // The chat id as text serves as the keyword, matching what the membership
                    // event callbacks pass to updateKeyword.
                    return String.valueOf(conversation.getChatId());
                }
                return null;
            }

            @Override
            public boolean isSearching() {
                return conversation.isGroupChat() && !conversation.isSecured();
            }

            @Override
            public boolean canMention(IMTeamMember user) {
                if (conversation == null) {
                    return false;
                }

                // Mentions are refused for subscribe state 2, when every uid in the group is
                // hidden, or when this member is hidden.
                if (conversation.getSubscribeState() == 2) {
                    return false;
                }

                boolean allHidden = GroupMemberUtils.isAllUidHidden(groupId, (int) conversation.getChatId());
                if (allHidden) {
                    return false;
                }

                boolean isHidden = GroupMemberUtils.isMemberHidden(groupId, (int) conversation.getChatId(), user);
                return !isHidden;
            }

            @Override
            public boolean allowsAll() {
                // Returns true exactly in the subscribe state where canMention refuses individual
                // members.
                return conversation != null && conversation.getSubscribeState() == 2;
            }

            @Override
            public int getSelectedOrder() {
                return R.layout.item_ait;
            }

            @Override
            public boolean hasMembers() {
                // Answered by the per-user slow-send manager's hidden-members flag for this chat.
                return (SlowSendManager.getInstance(CurrentUser.getUserId())
                        .isMembersHidden(conversation.getChatId()));
            }
        });

        aitHelper.bindConversation(conversation);
        aitHelper.setEnabled(true);
    }

    private int getMdEditTopPosition() {
        int[] location = new int[2];
        mMdEditText.getLocationOnScreen(location);
        // Index 1 is the y coordinate; it is read fresh on each call rather than cached.
        return location[1];
    }

    private void setupHashTagHelper() {
        hashTagHelper = new HashTagHelper(mMdEditText);
        hashTagHelper.setHost(new HashTagHelper.HashTagHost() {
            @Override
            public int getMaxHeight() {
                return getMdEditTopPosition();
            }

            @Override
            public boolean isPopupMode() {
                return HashTagUtilsKt.isHostBusy(this);
            }

            @Override
            public boolean isDarkMode() {
                return SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(null);
            }

            @Override
            public void onDismissed() {

            }

            @Override
            public void attachTo(ViewGroup view) {
                LayoutParams layoutParams;

                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getMdEditTopPosition());
                layoutParams.gravity = Gravity.BOTTOM;
                mHashtagContainer.addView(view, layoutParams);
            }

            @Override
            public boolean isComposing() {
                // Reports whether the mention popup is showing, letting the hashtag helper see
                // when the other popup is open.
                return aitHelper != null && aitHelper.isShowing();
            }
        });

        hashTagHelper.attach();
        hashTagHelper.setTagEnabled(true);
    }

    private void init() {
        // Read once per instance, so a later change of current user is not seen by this layout.
        groupId = CurrentUser.getUserId();
        observerKey = EventBus.makeKey(MdEditLayout.class, hashCode() + "");

        final Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.layout_md_edit_layout, this);
        ButterKnife.bind(this);

        // Moves this layout to the end of its parent's child order so its popups draw above the
        // siblings.
        bringToFront();
    }

    private void registerGroupListeners() {
        // Only group chats subscribe; groupIdText captures the chat id at registration, so a new
        // conversation needs a fresh registration.
        if (conversation != null && conversation.isGroupChat()) {
            final String groupIdText = String.valueOf(conversation.getChatId());

            // The four subscriptions below share one pattern: an event whose delay field equals
            // the current user's id refreshes the mention keyword with this chat's id, and bus
            // exceptions are ignored.
            EventBus.getInstance().subscribe("GROUP-PUSH-OTHER-LEAVED", observerKey, false, new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    if (event != null && event.delay == groupId) {
                        // 当群组的成员发生变化时，刷新@弹层的文案
                        aitHelper.updateKeyword(groupIdText);
                    }
                }

                @Override
                public void onObserverException(String message) {

                }
            });

            EventBus.getInstance().subscribe("GROUP-REMOVE-MEMBER-MANUALLY", observerKey, false, new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    if (event != null && event.delay == groupId) {
                        // 当群组的成员发生变化时，刷新@弹层的文案
                        aitHelper.updateKeyword(groupIdText);
                    }
                }

                @Override
                public void onObserverException(String message) {

                }
            });

            EventBus.getInstance().subscribe("GROUP-PUSH-OTHER-ADDED", observerKey, false, new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    if (event != null && event.delay == groupId) {
                        // 当群组的成员发生变化时，刷新@弹层的文案
                        aitHelper.updateKeyword(groupIdText);
                    }
                }

                @Override
                public void onObserverException(String message) {

                }
            });

            EventBus.getInstance().subscribe("GROUP-ADD-MEMBER-MANUALLY", observerKey, false, new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    if (event != null && event.delay == groupId) {
                        // 当群组的成员发生变化时，刷新@弹层的文案
                        aitHelper.updateKeyword(groupIdText);
                    }
                }

                @Override
                public void onObserverException(String message) {

                }
            });
        }
    }

    /**
     * Empty hook run after setData has installed the helpers and listeners.
     */
    private void onContentSet() {

    }

    /**
     * Detaches the mention helper from the field and resets it, releases the hashtag helper, and
     * nulls both so a later setData builds new ones; it does nothing when neither exists.
     */
    private void releaseHelpers() {
        if (aitHelper != null) {
            mMdEditText.removeTextChangedListener(aitHelper);
            aitHelper.reset();
            aitHelper = null;
        }

        if (hashTagHelper != null) {
            hashTagHelper.release();
            hashTagHelper = null;
        }
    }

    public CharSequence getText() {
        return mMdEditText.getText();
    }

    public void setData(Conversation conversation, CharSequence text, List<String> members) {
        this.conversation = conversation;
        this.members = members;

        // The old mention helper is removed before setText, so the new draft is not fed to it.
        releaseHelpers();

        // A null draft becomes empty text, clearing the previous conversation's content.
        CharSequence txt = text != null ? text : "";
        mMdEditText.setText(txt);
        setupAitHelper();

        setupHashTagHelper();

        registerGroupListeners();

        onContentSet();

        bindHelpers();
    }

    private void unregisterGroupListeners() {
        EventBus.getInstance().unsubscribe("GROUP-PUSH-OTHER-LEAVED", observerKey);
        EventBus.getInstance().unsubscribe("GROUP-REMOVE-MEMBER-MANUALLY", observerKey);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-OTHER-ADDED", observerKey);
        EventBus.getInstance().unsubscribe("GROUP-ADD-MEMBER-MANUALLY", observerKey);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        releaseHelpers();
        // Unsubscribes all four event names unconditionally, which also covers non-group chats
        // that never subscribed.
        unregisterGroupListeners();
    }
}
