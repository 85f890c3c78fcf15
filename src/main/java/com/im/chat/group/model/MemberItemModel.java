/*
 * Turns an `IMTeamMember` into a row for group member lists and member search. It resolves the
 * display name, including the real-name bracket shown in partially anonymous groups, and the
 * lowercase spellings used for matching. It also sets the status text and colour and the role
 * label. The constructors go through `updateByIMTeamMember`, which loads the group and contact,
 * then calls `updateName`, fills the status fields and finally `updateIdentity`. A searcher sets
 * `searchMatchType` and `searchOrderWeight`, and `resetSearchData` clears them. `getName` and
 * `getBracketMatchTypeWeightStr` read those search fields to decide what to show. `obtainMoreItem`
 * builds a row with no member, so only `itemType` is meaningful for it.
 */
package com.im.chat.group.model;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ChineseConverter;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.typing.BaseTypingData;
import com.im.chat.group.constant.GroupOnlineStatus;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.common.util.PinyinConverter;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.search.RankedSearchItem;
import com.im.search.SearchResultComparator;
import com.im.setting.manager.SettingManager;

import im.UserLastSeen;

import java.io.Serializable;

public class MemberItemModel implements Serializable, RankedSearchItem {

    private static final String TAG = MemberItemModel.class.getSimpleName();

    /**
     * `itemType` uses these values: a normal member row, or the "more" placeholder row made by
     * `obtainMoreItem`.
     */
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_MORE = 1;

    private String fullSpellStr;
    private String groupNickName;
    private String id;
    private String identity;
    private boolean isSelected;


    /**
     * {@link UserLastSeen#getType()}
     */
    private UserLastSeen.Type lastSeenType;
    private IMTeamMember member;
    private int memberType;
    /**
     * 优先显示 群昵称（备注名）  >群昵称  >好友备注名   >昵称（服务器端下发）
     */
    private String name;
    private String nameInBracket;
    private String nickName;
    private String noteName;

    private String simpleSpellStr;

    private String state;
    private int stateColor;
    private long statusTime;
    private BaseTypingData typingData;
    private int onlineStatus;
    private boolean enable = true;
    private UserLastSeen lastSeen;
    /**
     * Read once when the object is created. Every lookup in this model runs against the user who
     * was current at that moment.
     */
    private final long ownerUid = CurrentUser.getUserId();

    //搜索相关参数
    private int searchMatchType = -1;
    /**
     * -1 and `Integer.MAX_VALUE` mean "no search match". `resetSearchData` restores both.
     */
    private int searchOrderWeight = Integer.MAX_VALUE; //0:群昵称；  1：备注；  2：nick普通昵称
    private boolean canShowIdentity;
    private int itemType = TYPE_NORMAL;

    public MemberItemModel(IMTeamMember member) {
        updateByIMTeamMember(member);
    }

    public MemberItemModel(IMTeamMember member, boolean withoutUpdateStatus) {
        updateByIMTeamMember(member, withoutUpdateStatus);
    }

    /**
     * Uses the private constructor, so `member`, `name` and `id` stay null. Methods that
     * dereference `member`, such as `updateIdentity` and `updateUserLastSeen`, must not be called
     * on this row.
     */
    public static MemberItemModel obtainMoreItem() {
        MemberItemModel model = new MemberItemModel();
        model.itemType = TYPE_MORE;
        return model;
    }

    private MemberItemModel() {
    }

    /**
     * Also fills the two search spellings. A name without Chinese is lowercased into both, so
     * "Bob" gives "bob" and "bob". A name with Chinese uses the pinyin pair: `first` goes to the
     * short form and `second` to the full form. If conversion fails, both become empty and the
     * failure is logged.
     */
    private void setName(String name) {
        this.name = name;

        if (!ChineseConverter.containsChinese(name)) {
            simpleSpellStr = !TextUtils.isEmpty(name) ? name.toLowerCase() : "";
            fullSpellStr = !TextUtils.isEmpty(name) ? name.toLowerCase() : "";
        } else {
            Pair<String, String> simpleFullSpell = PinyinConverter.getInstance().getPinyinPair(name);
            if (simpleFullSpell != null) {
                simpleSpellStr = simpleFullSpell.first.toLowerCase();
                fullSpellStr = simpleFullSpell.second.toLowerCase();
            } else {
                simpleSpellStr = "";
                fullSpellStr = "";
                LogUtils.error(TAG, "setName getSimpleFullSpell failed, name: " + name);
            }

        }
    }

    /**
     * team 为获取到的群信息
     * team-nick > team-nick(realName) > nickName:如果是匿名群需要返回 xxx(真实用户名)
     * 在群内显示界面如果是匿名群需要单独显示真实用户名，存储仍存储team-nick
     */
    private void updateName(IMTeam team, ContactBean contact, String note) {
        // Both anonymity flags must be true for the bracket path, and a null team counts as not
        // anonymous.
        boolean isAnony = team != null && team.isAnonymous();
        boolean isPartialAnony = team != null && team.isPartialAnonymous();
        long currUid = ownerUid;

        // Cleared on every call, so a name from an earlier call never keeps a stale bracket.
        nameInBracket = "";
        // Without a remark, the contact's display name fills in as the note.
        if (TextUtils.isEmpty(note) && contact != null) {
            if (!TextUtils.isEmpty(contact.getDisplayName())) {
                note = contact.getDisplayName();
            }
        }

        // Partially anonymous group with a known real user. The name shown is the group nickname
        // plus the real identity in brackets.
        if (isAnony && isPartialAnony && member.getRealUserId() > 0) {
            if (currUid == member.getRealUserId()) {
                // The current user's own row puts the localized "you" text in the bracket.
                nameInBracket = BaseApplication.getInstance().getString(R.string.group_you);
                setName(member.getTeamNick() + "(" + nameInBracket + ")");
            } else {
                if (!TextUtils.isEmpty(note)) {
                    nameInBracket = note;
                    setName(member.getTeamNick() + "(" + nameInBracket + ")");
                } else {
                    // With no note, the bare group nickname is shown for now. An async contact
                    // load then fills the bracket when it succeeds.
                    setName(member.getTeamNick());

                    ContactManager.getInstance(ownerUid).loadContactWithCallback(currUid, member.getRealUserId(), null, false, new ContactManager.ContactLoadCallback() {
                        @Override
                        public void onError(String s) {
                            LogUtils.error(TAG, "onGetContactInfoError: member.getRealUserId() " + member.getRealUserId() + " error " + s);
                        }


                        @Override
                        public void onLoaded(com.im.contact.model.ContactBean contact, Object context) {
                            // The contact's id must match the member's current real user id. This
                            // drops a late callback if `member` has since been replaced by another
                            // `updateByIMTeamMember` call.
                            if (contact != null && member != null && contact.getContactIdL() == member.getRealUserId()) {
                                if (TextUtils.isEmpty(contact.getDisplayName())) {
                                    LogUtils.error(TAG, "onGetContactInfoSuccess: error TextUtils.isEmpty(contact.getDisplayName()), uid " + contact.getContactIdL());
                                } else {
                                    nameInBracket = contact.getDisplayName();
                                    setName(member.getTeamNick() + "(" + nameInBracket + ")");
                                    // Pushes the bracketed name into the member's show-name
                                    // override once the contact arrives.
                                    member.updateShowName(name);
                                }
                            }
                        }
                    });
                }
                // Runs before the async callback can fire, so the member first gets the bare or
                // note-bracketed name, and the callback may overwrite it later.
                member.updateShowName(this.name);
            }
        } else {
            // Only logs the inconsistent case. Naming then continues through the normal path
            // below.
            if (isAnony && isPartialAnony && member.getRealUserId() <= 0) {
                LogUtils.error(TAG, "updateName: error isAnony && isPartialAnony && member.getRealUserId() <= 0 " + "groupid " +
                        member.getTid() + " uid " + member.getUid() + " realuid " + member.getRealUserId());
            }

            // The current user's own row gets the "you" text. This branch does not touch the
            // member's show-name override.
            if (member.getUid() == currUid || member.getRealUserId() == currUid) {
                setName(BaseApplication.getInstance().getString(R.string.group_you));
            } else {
                // The order is group nickname, then note (remark or contact display name), then
                // server nickname. The chosen name is also stored on the member as its show name.
                if (!TextUtils.isEmpty(member.getTeamNick())) {
                    setName(member.getTeamNick());
                    member.updateShowName(name);
                } else {
                    if (!TextUtils.isEmpty(note)) {
                        setName(note);
                    } else {
                        setName(member.getNick());
                    }
                    member.updateShowName(name);
                }
            }
        }
    }

    @Override
    public int compareRank(RankedSearchItem item) {
        // Ordering among search results is delegated to `SearchResultComparator`, using
        // `getMatchType`, `getWeight` and `getOrderId`.
        return SearchResultComparator.compareByRank(this, item);
    }

    @Override
    public int compareTo(Object o) {
        return SearchResultComparator.compareWith(this, o);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by `id`, the member uid as a string set in `updateByIMTeamMember`. A row
        // whose `id` was never set, such as the "more" row, equals nothing.
        MemberItemModel item = (MemberItemModel) o;
        if (item != null && item.id != null) {
            return item.id.equals(id);
        } else {
            return false;
        }
    }

    /**
     * Builds the " (x)" suffix that shows which name matched the search, chosen by
     * `searchOrderWeight`. It is empty when no match is set or when the matched name equals the
     * displayed one. For example, with weight 1, name "Alice" and noteName "Al", the result is "
     * (Al)". Weight 0 shows the group nickname only on the current user's own row. Match type 12
     * shows the member's app logic id instead.
     */
    public String getBracketMatchTypeWeightStr() {
        String bracketShowStr = "";
        if (!(searchMatchType == -1 || searchMatchType == 12)) {
            switch (searchOrderWeight) {
                case 0:
                    if (member != null && member.getUid() == ownerUid && !TextUtils.isEmpty(groupNickName)) {
                        if (!name.equals(groupNickName)) {
                            bracketShowStr = groupNickName;
                        }
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(noteName)) {
                        if (!name.equals(noteName)) {
                            bracketShowStr = noteName;
                        }
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(nickName)) {
                        if (!name.equals(nickName)) {
                            bracketShowStr = nickName;
                        }
                    }
                    break;
                default:
                    bracketShowStr = "";
            }
        } else if (searchMatchType == 12) {
            bracketShowStr = (member != null && !TextUtils.isEmpty(member.getAppLogicId())) ? member.getAppLogicId() : "";
        }
        // Wraps a non-empty value with a leading space and parentheses, so callers can append the
        // result straight after the name.
        bracketShowStr = TextUtils.isEmpty(bracketShowStr) ? "" : " (" + bracketShowStr + ")";
        return bracketShowStr;
    }

    public String getFullSpellStr() {
        return fullSpellStr;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public String getId() {
        return id;
    }

    /**
     * {@link GroupMemberUtils#canViewMemberRoleByGroupId(long, Integer)}
     */
    public String getIdentity() {
        return identity;
    }

    public int getItemType() {
        return itemType;
    }

    public UserLastSeen getLastSeen() {
        return lastSeen;
    }

    public UserLastSeen.Type getLastSeenType() {
        return lastSeenType;
    }

    @Override
    public int getMatchType() {
        return searchMatchType;
    }

    public IMTeamMember getMember() {
        return member;
    }

    public int getMemberType() {
        return memberType;
    }

    /**
     * for display
     */
    public String getName() {
        // When both an anonymity bracket and a search bracket would show, the anonymity bracket is
        // cut off. For "Cat(Bob)" with nameInBracket "Bob", the last "(Bob)" starts at 3 and
        // substring(0, 3) gives "Cat".
        if (TextUtils.isEmpty(nameInBracket) || TextUtils.isEmpty(getBracketMatchTypeWeightStr())) {
            return name;
        } else {
            // The last occurrence is used, so a group nickname that itself contains the same
            // bracket text keeps its earlier copy.
            int fromIndex = name.lastIndexOf("(" + nameInBracket + ")");
            return name.substring(0, fromIndex);
        }
    }

    public String getNameInBracket() {
        return nameInBracket;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNoteName() {
        return noteName;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    @Override
    public int getOrderId() {
        if (member != null) {
            // The 64-bit uid is narrowed to int here, so uids outside the int range wrap around.
            return (int) member.getUid();
        }
        return 0;
    }

    public String getSimpleSpellStr() {
        return simpleSpellStr;
    }

    public String getState() {
        return state;
    }

    public int getStateColor() {
        return stateColor;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public BaseTypingData getTypingData() {
        return typingData;
    }

    @Override
    public int getWeight() {
        return searchOrderWeight;
    }

    public boolean isCanShowIdentity() {
        return canShowIdentity;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Called between searches. With these defaults `getBracketMatchTypeWeightStr` returns empty
     * and `getName` keeps the anonymity bracket.
     */
    public void resetSearchData() {
        searchMatchType = -1;
        searchOrderWeight = Integer.MAX_VALUE;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSearchMatchType(int searchMatchType) {
        this.searchMatchType = searchMatchType;
    }

    public void setSearchOrderWeight(int searchOrderWeight) {
        this.searchOrderWeight = searchOrderWeight;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    public void setTypingData(BaseTypingData typingData) {
        this.typingData = typingData;
    }

    public void updateByIMTeamMember(IMTeamMember member) {
        updateByIMTeamMember(member, false);
    }

    /**
     * Whether roles may be shown depends on the group's rules for the current user, so
     * `member.getTid()` is parsed back to an int. Only Manager and Owner get a label. Every other
     * member type gets an empty string.
     */
    public void updateIdentity(int type) {
        canShowIdentity = GroupMemberUtils.canViewMemberRoleByGroupId(ownerUid, Integer.valueOf(member.getTid()));
        memberType = type;

        if (memberType == TeamMemberType.Manager.getValue()) {
            identity = BaseApplication.getInstance().getString(R.string.group_admin);
        } else if (memberType == TeamMemberType.Owner.getValue()) {
            identity = BaseApplication.getInstance().getString(R.string.group_creator);
        } else {
            identity = "";
        }
    }

    /**
     * 手动更新用户最后在线时间
     */
    public void updateUserLastSeen(UserLastSeen lastSeen) {
        if (lastSeen == null) {
            return;
        }
        stateColor = BaseApplication.getInstance().getResources().getColor(R.color.prompt_text);
        state = LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType());

        if (lastSeen.getType() == UserLastSeen.Type.ONLINE) {
            // Online members use the user's theme colour. Every other state keeps the prompt
            // colour set above.
            stateColor = SettingManager.getInstance(ownerUid).getThemeColor();
        }
        statusTime = lastSeen.getLastSeenTimestamp();
        lastSeenType = lastSeen.getType();
        onlineStatus = GroupOnlineStatus.toWeight(lastSeen.getType());

        // Runs after the presence text is set, so bot and official accounts always show their
        // account label. `statusTime`, `lastSeenType` and `onlineStatus` still reflect real
        // presence for sorting.
        if (member.getUserType() == 1) {
            state = BaseApplication.getInstance().getString(R.string.bot_account);
            stateColor = BaseApplication.getInstance().getResources().getColor(R.color.prompt_text);
        } else if (member.isCertified()) {
            state = BaseApplication.getInstance().getString(R.string.official_account);
            stateColor = BaseApplication.getInstance().getResources().getColor(R.color.prompt_text);
        }
        this.lastSeen = lastSeen;
    }

    public void updateByIMTeamMember(IMTeamMember member, boolean withoutUpdateStatus) {
        this.member = member;
        // The uid string becomes the identity used by `equals`.
        id = member.getUid() + "";

        IMTeam team = null;
        // If the group lookup or the tid parse fails, the error is swallowed and `team` stays
        // null. Naming then falls back to the non-anonymous path.
        try {
            team = GroupManager.getInstance().getGroupWithOption(ownerUid, Integer.parseInt(member.getTid()), true);
        } catch (Exception e) {
        }
        // In partially anonymous groups the contact is looked up by the real user id. Otherwise it
        // is looked up by the group uid.
        ContactBean contact = team != null && team.isAnonymous() && team.isPartialAnonymous() ? ContactManager.getInstance(ownerUid).getAnyContact(member.getRealUserId()) : ContactManager.getInstance(ownerUid).getAnyContact(member.getUid());
        // Without a contact, the remark is still looked up by uid through `ContactManager`.
        String note = contact != null ? contact.getRemark() : ContactManager.getInstance(ownerUid).getRemark(member.getUid());

        // Must run after `this.member` is assigned above, because `updateName` and its async
        // callback read `member`.
        updateName(team, contact, note);
        groupNickName = member.getTeamNick();
        noteName = note;
        // The contact's own nickname wins over the member's server nickname. This value feeds the
        // weight-2 search bracket.
        nickName = (contact != null && !TextUtils.isEmpty(contact.getNick())) ? contact.getNick() : member.getNick();


        // When `withoutUpdateStatus` is true, the status fields keep their earlier values, or
        // their defaults on a new object. The bot and official override below still applies.
        if (!withoutUpdateStatus) {
            stateColor = BaseApplication.getInstance().getResources().getColor(R.color.prompt_text);
            state = member.getShowStatusTimeStr();

            if (member.getLastSeen().getType() == UserLastSeen.Type.ONLINE) {
                stateColor = SettingManager.getInstance(ownerUid).getThemeColor();
            }
            statusTime = member.getLastSeen().getLastSeenTimestamp();
            lastSeen = member.getLastSeen();
            lastSeenType = member.getLastSeen().getType();
            onlineStatus = member.getStatusEnum();
        }


        if (member.getUserType() == 1) {
            state = BaseApplication.getInstance().getString(R.string.bot_account);
            stateColor = BaseApplication.getInstance().getResources().getColor(R.color.prompt_text);
        } else if (member.isCertified()) {
            state = BaseApplication.getInstance().getString(R.string.official_account);
            stateColor = BaseApplication.getInstance().getResources().getColor(R.color.prompt_text);
        }
        // Always runs last, so the role label matches the member type passed in this call.
        updateIdentity(member.getMemberType());
    }
}
