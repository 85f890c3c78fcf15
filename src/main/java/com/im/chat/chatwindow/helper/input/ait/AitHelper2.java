/*
 * Keeps the @-mention candidate list for one group and runs keyword searches against that group's
 * members. attach or update parses the group id and asks SearchHelper for members with an empty
 * keyword. buildMembers turns the reply into AitMember entries, dropping records without a member
 * and the user's own entry, and puts an @all entry first when the AitConfig callback allows it.
 * Keyword searches use the same builder, but they never add @all and go straight to the caller
 * instead of into the cache. The constructor subscribes to an event bus key, and detach removes
 * that subscription.
 */
package com.im.chat.chatwindow.helper.input.ait;

import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.RankedSearchItem;
import com.im.search.SearchHelper;
import com.im.search.SearchResultComparator;

import im.UserLastSeen;
import im.group.SearchGroupMembersReq;
import im.notif.AtAllPermitUpdatedNotif;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AitHelper2 {
    private final String tag = AitHelper2.class.getSimpleName();
    private final List<AitMember> members = new ArrayList<>();
    /**
     * Set only after update parses a valid id. queryMembers reads it, so a search before any
     * successful update uses the default 0.
     */
    private int groupId;
    private AitConfig callback;
    // 通知observer类型
    private String notifyKey;
    // 观察者
    private String observerKey;

    public AitHelper2() {
        registerListener();
    }

    private String matchPrefix(String name, String key) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return null;
        }
        if (key.length() > name.length()) {
            return null;
        }
        return name.substring(0, key.length()).toLowerCase();
    }

    private void notifyResult(CallbackUtils.Callback2 resultCallback, Boolean success, List list) {
        List<AitMember> membersSearch = buildMembers(success, list, false);
        resultCallback.onCallBack(membersSearch);
    }

    /**
     * The cache is cleared before adding, so a failed load (success false) leaves it empty rather
     * than holding the previous group's members.
     */
    private void onMembersLoaded(Boolean success, List list) {
        members.clear();
        members.addAll(buildMembers(success, list, true));
    }

    private void queryMembers(String keyword, CallbackUtils.BiCallback<Boolean, List<MemberItemModel>> listener) {
        // Uses the MENTIONS filter for the current user. The result arrives through the listener,
        // not as a return value.
        SearchHelper.searchGroupMember(CurrentUser.getUserId(), groupId, keyword, SearchGroupMembersReq.Filter.MENTIONS, listener::accept);
    }

    private List<AitMember> buildMembers(boolean success, List<MemberItemModel> list, boolean isGroup) {
        if (!success) {
            return Collections.emptyList();
        }
        List<AitMember> result = new ArrayList<>();
        // -1 means the user's own uid in this team is not known yet. It is looked up from the
        // first record that has a member and reused for the rest of the loop; if the lookup
        // throws, it stays -1 and is tried again on the next record.
        int myUid = -1;
        boolean isTeamMode = false;
        if (callback != null) {
            isTeamMode = callback.isTeamMode();
        }
        for (MemberItemModel model : list) {
            // 获取成员信息
            if (model.getMember() == null) continue;
            // 处理获取当前用户
            if (isTeamMode) {
                if (myUid < 0) {
                    try {
                        // The tid string is parsed as an int here. A non-numeric tid throws, is
                        // logged, and that member is then compared against -1.
                        myUid = GroupMemberUtils.findUidOfSelf(CurrentUser.getUserId(), Integer.parseInt(model.getMember().getTid()));
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
                if (myUid == model.getMember().getUid()) {
                    continue;
                }
            } else {
                // Outside team mode the self check compares directly with the logged-in user id
                // instead of a per-team uid.
                if (model.getMember().getUid() == CurrentUser.getUserId()) {
                    // 忽略自己
                    continue;
                }
            }
            // 加入结果
            AitMember aitMember = new AitMember(model.getMember(), false);
            result.add(aitMember);
        }
        if (isGroup) {
            boolean isAllShow = false;
            if (callback != null) {
                isAllShow = callback.isAllShown();
            }
            // Index 0 matters: getMembers, isAllFirst and AitView each inspect only the first
            // entry to find the @all row.
            if (isAllShow) {
                // 顶部添加
                result.add(0, new AitMember(null, true));
            }
        }
        return result;
    }

    private void registerListener() {
        // 监听@all次数变化
        notifyKey = "TCP_NTF_RS_84";
        // detach hands notifyKey and observerKey back to unsubscribe, so both must be set here.
        // The constructor guarantees this by calling registerListener.
        observerKey = EventBus.makeKey(AtAllPermitManager.class, tag + CurrentUser.getUserId());
        EventBus.getInstance().subscribe(notifyKey, observerKey, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event evt) throws InterruptedException {
                try {
                    AtAllPermitUpdatedNotif.parseFrom(((Packet) evt.payload).getContent());
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onObserverException(String s) {

            }
        });
    }

    public void attach(String groupId, AitConfig allShow) {
        LogUtils.debug(tag, "attach");
        callback = allShow;
        update(groupId);
    }

    public void detach() {
        EventBus.getInstance().unsubscribe(notifyKey, observerKey);
    }

    public List<AitMember> getMembers() {
        if (!members.isEmpty() && callback != null &&
                !callback.isAllShown()) {
            if (members.get(0) != null && members.get(0).isAll()) {
                members.remove(0);
            }
        }
        return members;
    }

    /**
     * An empty or null keyword returns without ever calling the listener, so the listener fires
     * only for non-empty keywords.
     */
    public void search(String keyword, CallbackUtils.Callback2<List<AitMember>> listener) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        queryMembers(keyword, (found, list) -> notifyResult(listener, found, list));
    }

    public boolean isAllFirst() {
        if (!members.isEmpty() && members.get(0) != null) {
            return members.get(0).isAll();
        } else {
            return false;
        }
    }

    /**
     * Empty or non-numeric ids are ignored and leave the previous groupId and cache in place.
     * Example: "123" sets groupId to 123 and reloads, while "abc" is logged and nothing changes.
     */
    public void update(String groupId) {
        LogUtils.debug(tag, "update");
        if (TextUtils.isEmpty(groupId)) return;
        LogUtils.debug(tag, "attach");
        Integer gid = null;
        try {
            gid = Integer.valueOf(groupId);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        if (gid == null) return;
        this.groupId = gid;
        queryMembers("", (found, list) -> onMembersLoaded(found, list));
    }

    /**
     * Queried whenever members are built or read, so changed answers take effect on the next build
     * or getMembers call.
     */
    public interface AitConfig {
        boolean isTeamMode();

        boolean isAllShown();
    }

    public static class AitMember implements RankedSearchItem {
        private String displayName;
        private boolean all;
        private IMTeamMember member;
        /**
         * These defaults (weight MAX_VALUE, matchType -1) hold until setWeight or setMatchType
         * change them. SearchResultComparator reads them through the RankedSearchItem methods.
         */
        private int weight = Integer.MAX_VALUE;
        private int matchType = -1;
        /**
         * The text a selection inserts. Unlike displayName, it never takes the contact remark.
         */
        private String searchText;
        private String nick; // 用户昵称，无备注显示
        private String teamNick;

        public String getTeamNick() {
            return teamNick;
        }

        public IMTeamMember getMember() {
            return member;
        }

        public String getNick() {
            return nick;
        }

        public String getRemark() {
            return remark;
        }

        private String remark;
        private long lastSeen;

        public AitMember(IMTeamMember member, boolean all) {
            this.all = all;
            this.member = member;
            if (all) {
                // The @all label comes from a string resource, while its searchText is the fixed
                // word "all".
                this.displayName = "@" + ApplicationUtil.getContext().getString(R.string.ait_all);
                searchText = "all";
            } else {
                // 显示名称
                String nick = null;
                String teamNick = null;
                String remark = null;
                if (member != null) {
                    teamNick = member.getTeamNick();
                    // The remark is looked up by member uid in the current user's contacts; a
                    // missing contact leaves it null.
                    ContactBean contact = ContactManager.getInstance(CurrentUser.getUserId()).getAnyContact(member.getUid());
                    if (contact != null) {
                        remark = contact.getRemark();
                    }
                    nick = member.getNick();
                    UserLastSeen seenInfo = member.getLastSeen();
                    if (seenInfo != null) {
                        lastSeen = seenInfo.getLastSeenTimestamp();
                    }
                }
                // Later checks override earlier ones, so displayName prefers teamNick, then
                // remark, then nick, while searchText skips the remark. Example: nick "Ann",
                // remark "Boss" and an empty teamNick give displayName "Boss" and searchText
                // "Ann". When all three are empty, both stay null.
                if (!TextUtils.isEmpty(nick)) {
                    displayName = nick;
                    searchText = nick;
                }
                if (!TextUtils.isEmpty(remark)) {
                    displayName = remark;
                }
                if (!TextUtils.isEmpty(teamNick)) {
                    displayName = teamNick;
                    searchText = teamNick;
                }
                this.teamNick = teamNick;
                this.remark = remark;
                this.nick = nick;
            }
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setAll(boolean all) {
            this.all = all;
        }

        public void setMember(IMTeamMember member) {
            this.member = member;
        }

        public String getDisplayName() {
            return displayName;
        }

        public boolean isAll() {
            return all;
        }

        public String getSearchText() {
            return searchText;
        }

        public void setTeamNick(String teamNick) {
            this.teamNick = teamNick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        @Override
        public int hashCode() {
            return member != null ? member.hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AitMember aitMember = (AitMember) o;
            return Objects.equals(this.member, aitMember.member);
        }

        @Override
        public int compareRank(RankedSearchItem o) {
            return SearchResultComparator.compareByRank(this, o);
        }

        @Override
        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        @Override
        public int compareTo(Object o) {
            return SearchResultComparator.compareWith(this, o);
        }

        @Override
        public int getMatchType() {
            return matchType;
        }

        public void setMatchType(int matchType) {
            this.matchType = matchType;
        }

        @Override
        public int getOrderId() {
            // Uses the member uid cast to int; the @all entry, or any entry without a member,
            // gives 0.
            return member != null ? (int) member.getUid() : 0;
        }

        public void setSearchText(String searchText) {
            this.searchText = searchText;
        }
    }
}
