/*
 * Models one row in contact and conversation search results, building on ContactBean with a dialog
 * id, a cached Conversation, a member count and selection, online and pin flags. Static factories
 * fill rows from a local Conversation, a contact search hit, an IMTeam or the current user. The
 * dialog id and the conversation are filled in from each other through ConversationRouter:
 * setDialogId looks up the conversation at once, while getConversation and getDialogId do it
 * lazily. Equality and hashing use only contactId, isGroup, dialogId and topicParent.
 */
package com.im.search;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.topic.ui.TopicColorHelper;
import com.im.common.string.StringUtils2;
import com.im.contact.model.ContactBean;
import com.im.contact.model.HeadLoader;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.AppAppearance;

import java.util.Objects;

import kotlin.Pair;

/**
 * 搜索到的联系人
 */
public class SearchContactItem extends ContactBean {

    private String lastSeen;
    private String dialogId;
    /**
     * 团播的成员数量，接收消息的联系人数量
     */
    private int count;
    private boolean isGroup;

    private boolean isEnd;
    private boolean selected;
    private boolean disabledSelect;
    private boolean halfSelect;
    /**
     * Defaults to true and is passed to every ConversationRouter lookup, so it must be set before
     * setDialogId runs; it also takes part in equals and hashCode.
     */
    private boolean topicParent = true;
    private boolean online;
    private boolean isPin;

    /**
     * Cache filled by setDialogId or on first getConversation; getOriginalId of topic rows reads
     * it through getConversation.
     */
    private Conversation conversation;

    /**
     * Returns an anonymous subclass whose getSelfStyle reports the given style, which
     * getDisplayName uses to pick a label. Because equals compares getClass(), such an item never
     * equals a plain SearchContactItem, even when the fields match.
     */
    public static SearchContactItem createSelfContact(@IContact.SelfStyle int type) {
        SearchContactItem item = new SearchContactItem() {
            @Override
            @IContact.SelfStyle
            public int getSelfStyle() {
                return type;
            }
        };
        item.setContactId(CurrentUser.getUserId());
        item.setContactType(1);
        item.setGroup(false);
        return item;
    }

    /**
     * Builds a topic row: the constructor sets topicParent to false before setDialogId runs, so
     * the lookup resolves the topic itself rather than its parent. The contact type is 7 and the
     * original id is the conversation's normalized dialog id.
     */
    public static SearchContactItem parseTopicInstance(Conversation conversation, HeadLoader headLoader) {
        SearchContactItem item = new SearchContactItem(conversation.getUserId(), false) {
            @Override
            public String getOriginalId() {
                return getConversation().getNormalizedDialogId();
            }

            @Override
            public void loadHead(ImageView view) {
                // The head is drawn only when a loader is given: a topic icon tinted with the
                // conversation's icon color on an oval of its background color, then the loader is
                // run on the same view.
                if (headLoader != null) {
                    view.setImageResource(R.drawable.topic_wells);
                    Pair<Integer, Integer> colors = TopicColorHelper.INSTANCE.getIconColors(view.getContext(),
                            conversation, AppAppearance.loadCurrent());
                    int iconColor = colors.getFirst();
                    int backgroundColor = colors.getSecond();
                    GradientDrawable background = new GradientDrawable();
                    background.setShape(GradientDrawable.OVAL);
                    background.setColor(ColorStateList.valueOf(backgroundColor));
                    view.setBackground(background);
                    view.setImageTintList(ColorStateList.valueOf(iconColor));
                    headLoader.loadHead(view);
                }
            }
        };
        item.setNick(RecentConversationKt.getTopicTitle(conversation));
        item.setContactId(conversation.getReadTime());
        item.setGroup(conversation.isGroupChat());
        item.setContactType(7);
        item.setDialogId(conversation.getNormalizedDialogId());
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchContactItem that = (SearchContactItem) o;
        // Nick, contact type and selection state are left out, so two rows for the same contact,
        // group flag, dialog and topic level count as equal.
        return contactId == that.contactId && isGroup == that.isGroup && TextUtils.equals(dialogId, that.dialogId)
                && topicParent == that.topicParent;
    }

    public int getCount() {
        return count;
    }

    public String getDialogId() {
        // An empty id triggers a lookup that may fill dialogId from the conversation found by
        // contact id; if nothing is found, the result is still empty or null.
        if (TextUtils.isEmpty(dialogId)) {
            getConversation(); //只使用dialogId 是需要加载一次数据库的
        }
        return dialogId;
    }

    @Override
    public String getDisplayName() {
        // Style 2 shows the "mention me" label; the account's own id with style 0 shows the
        // storage label; every other case falls back to the nick.
        if (this.getSelfStyle() == 2) {
            return ApplicationUtil.getResString(R.string.mention_me);
        } else if (ACCOUNT_ID == contactId && getSelfStyle() == 0) {
            return ApplicationUtil.getResString(R.string.my_storage);
        } else {
            return getNick();
        }
    }

    public String getLastSeen() {
        return lastSeen;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal items land in the same hash
        // bucket.
        return Objects.hash(contactId, isGroup, dialogId, topicParent);
    }

    public boolean isDisabledSelect() {
        return disabledSelect;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isHalfSelect() {
        return halfSelect;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isPin() {
        return isPin;
    }

    public boolean isSelected() {
        return selected;
    }


    public boolean isTopicParent() {
        return topicParent;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDialogId(String dialogId) {
        // The lookup runs eagerly on every non-empty id. An empty id only clears dialogId and
        // leaves any cached conversation in place.
        this.dialogId = dialogId;
        if (!TextUtils.isEmpty(dialogId)) {
            conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, topicParent);
        }
    }

    public void setDisabledSelect(boolean disabledSelect) {
        this.disabledSelect = disabledSelect;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPin(boolean pin) {
        isPin = pin;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Status 2 sets the half-selected mark only; 1 clears the half mark and sets selected; any
     * other value clears the half mark and leaves selected unchanged. For example, 1 followed by 0
     * ends with selected true and halfSelect false.
     */
    public void setTopicSelectStatus(int topicSelectStatus) {
        if (topicSelectStatus == 2) {
            this.halfSelect = true;
        } else {
            this.halfSelect = false;
            if (topicSelectStatus == 1) {
                this.selected = true;
            }
        }
    }

    /**
     * 可能是UserInfo ，群组 {@link IMTeam}
     */
    public SearchContactItem() {
        // The owner is the signed-in user.
        super(CurrentUser.getUserId());
    }

    public SearchContactItem(long ownerId) {
        super(ownerId);
    }


    public SearchContactItem(long ownerId, boolean topicParent) {
        super(ownerId);
        this.topicParent = topicParent;
    }

    public SearchContactItem(long ownerId, long userId) {
        super(ownerId);
        // Sets contactId directly without going through the setter.
        this.contactId = userId;
    }

    //将本地的数据转为搜索项
    public static SearchContactItem parseInstance(Conversation local) {
        // The owner comes from the conversation's user id and the contact id from its read-time
        // value. The type is 3 for group chats and 0 otherwise. setDialogId comes last, so the
        // conversation lookup runs with topicParent still true.
        SearchContactItem item = new SearchContactItem(local.getUserId());
        item.setNick(local.getDisplayName());
        item.setContactId(local.getReadTime());
        item.setGroup(local.isGroupChat());
        item.setContactType(local.isGroupChat() ? 3 : 0);
        item.setDialogId(local.getNormalizedDialogId());
        return item;
    }

    /**
     * Copies the search hit's weight and match type so the results can be ordered. The contact id
     * arrives in another form and is converted to a Long; no dialog id is set, so the conversation
     * is found later by contact id.
     */
    public static SearchContactItem parseInstance(long currentOwnerId, ContactBean resultBean) {
        SearchContactItem sisterItem = new SearchContactItem(currentOwnerId);
        sisterItem.setNick(resultBean.getSearchDisplayName(false));
        sisterItem.setContactId(StringUtils2.convert(resultBean.getContactId(), Long.class));
        sisterItem.setContactType(resultBean.getContactType());
        sisterItem.setGroup(false);
        sisterItem.setSearchOrderWeight(resultBean.getWeight());
        sisterItem.setSearchMatchType(resultBean.getMatchType());
        return sisterItem;
    }

    //媒体页面用
    public static SearchContactItem parseInstanceForMedia(long currentOwnerId, ContactBean resultBean) {
        SearchContactItem sisterItem = new SearchContactItem(currentOwnerId);
        sisterItem.setNick(resultBean.getDisplayName());
        sisterItem.setContactId(StringUtils2.convert(resultBean.getContactId(), Long.class));
        sisterItem.setContactType(resultBean.getContactType());
        sisterItem.setGroup(false);
        sisterItem.setLocalNoteName(resultBean.getRemark());
        sisterItem.setNick(resultBean.getNick());
        sisterItem.setUserName(resultBean.getUserName());
        return sisterItem;
    }

    /**
     * Setting the team's dialog id looks up its conversation at once; the member count fills the
     * count field shown for groups.
     */
    public static SearchContactItem parseInstance(long currentOwnerId, IMTeam team) {
        SearchContactItem teamInfo = new SearchContactItem(currentOwnerId);
        teamInfo.setSearchOrderWeight(team.getWeight());
        teamInfo.setSearchMatchType(team.getMatchType());
        teamInfo.setNick(TeamUtils.getTeamDisplayName(team));
        teamInfo.setContactId(StringUtils2.convert(team.getId(), Long.class));
        teamInfo.setContactType(3);
        teamInfo.setCount(team.getMemberCount());
        teamInfo.setDialogId(team.getDialogId());
        teamInfo.setGroup(true);
        return teamInfo;
    }

    //媒体页面用
    public static SearchContactItem parseInstanceForMedia(long currentOwnerId, IMTeam team) {
        SearchContactItem teamInfo = new SearchContactItem(currentOwnerId);
        teamInfo.setNick(team.getName());
        teamInfo.setContactId(StringUtils2.convert(team.getId(), Long.class));
        teamInfo.setContactType(3);
        teamInfo.setCount(team.getMemberCount());
        teamInfo.setGroup(true);
        teamInfo.setLocalNoteName(team.getName());
        return teamInfo;
    }

    /**
     * Resolves at most once while a result is cached: by dialog id when one is known, otherwise by
     * contact id and group flag. A conversation found that way also fills in the missing dialogId.
     * A null result is not cached, so the next call tries again.
     */
    public Conversation getConversation() {
        if (conversation == null) {
            if (!TextUtils.isEmpty(dialogId)) {
                conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, topicParent);
            } else {
                conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).findByIdOrNull(getContactIdL(), isGroup());
                if (conversation != null) {
                    dialogId = conversation.getNormalizedDialogId();
                }
            }
        }
        return conversation;
    }
}
