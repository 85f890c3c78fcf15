/*
 * Collects, behind one process-wide singleton, the chat-screen lookups of user names and user info
 * plus the registration of listeners for changes to that info. Every public method first resolves
 * the UserInfoCacheManager module that belongs to the given ownerUid through ModuleManager, then
 * delegates to it. When no module exists for that owner, the method falls back: name lookups
 * return "", info lookups return null, and the other calls do nothing. All of these except the two
 * unregister methods also log an error. UserSimpleInfo is the value object that carries one user's
 * name, type, certification, app logic ID, suspicious-until value and display flags.
 */
package com.im.chat;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.ModuleManager;
import com.im.chat.group.model.IMTeamMember;
import com.im.contact.model.ContactBean;
import com.im.contact.model.UserTypeInfo;

import java.util.List;
import java.util.Map;

/**
 * 负责把聊天内UI显示相关的内容放在一起
 */
public class ChatInfoManager {

    private static final String TAG = "k";

    /**
     * Declared volatile so that the double-checked locking in getInstance cannot hand another
     * thread a reference to an object that is only partly constructed.
     */
    private static volatile ChatInfoManager INSTANCE;

    /**
     * The module is looked up again on every call rather than cached in this singleton, so each
     * call sees the module currently registered for ownerUid. The result can be null, and every
     * caller checks for that before delegating.
     */
    private UserInfoCacheManager getInner(long ownerUid) {
        return  ModuleManager.Companion.getLazyInstance().getModule(ownerUid , UserInfoCacheManager.class);
    }

    private ChatInfoManager() {

    }

    /**
     * Uses double-checked locking. The unsynchronized check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that raced past the first check from each
     * creating an instance.
     */
    public static ChatInfoManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ChatInfoManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChatInfoManager();
                }
            }
        }
        return INSTANCE;
    }

    public interface ChatInfoListener {
        /**
         * 用户名有更新，有可能是非对应用户的更新，所以返回值是map
         * @param dialogOrGroupId 会话（群）ID
         * @param nameMap 有更新的用户ID到用户名的映射
         */
        void onNameMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, String> nameMap);
        /**
         * Maps each changed user ID to that user's new user type; the remaining callbacks below
         * follow the same shape for certification, suspicious-until and app logic ID.
         */
        void onUserTypeMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Integer> usertypeMap);
        void onCertifiedMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Boolean> certifiedMap);
        void onSuspiciousMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Long> suspiciousMap);
        void onAppLogicIdMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, String> appLogicIdMap);
    }

    /**
     * 该类主要存储utype, certified, appLogicId, hidden,sepcial,friend,blocked
     */
    public static class UserSimpleInfo implements UserTypeInfo {
        protected String name;
        private boolean certified;
        /**
         * Starts at -1, and only the no-argument constructor leaves it there. Every other
         * constructor overwrites it with a passed or contact-derived value.
         */
        private int userType = -1;
        private String appLogicId;
        private boolean isHidden;
        private boolean isFriend;
        private boolean isSpecial;
        private boolean isOfficial;
        private boolean isBlocked;
        private long suspiciousUntil;

        public UserSimpleInfo(){
        }
        /**
         * Delegates with enableAll set to true, so an object built this way has special, friend,
         * hidden and blocked all set to true.
         */
        public UserSimpleInfo(String name, boolean certified, int userType, String appLogicId,long suspiciousUntil){
            this(name,certified,userType,appLogicId,suspiciousUntil,true);
        }

        public UserSimpleInfo(String name, boolean certified, int userType, String appLogicId, long suspiciousUntil, boolean enableAll){
            this.name = name;
            this.certified = certified;
            this.userType = userType;
            this.appLogicId = appLogicId;
            this.suspiciousUntil = suspiciousUntil;

            // When enableAll is false, the four flags keep the default false. isOfficial is never
            // touched here, so it can only become true through setOfficial.
            if (enableAll){
                this.enableAllFlags();
            }
        }

        public UserSimpleInfo(@NonNull ContactBean contactBean){
            this(contactBean,true);
        }

        public UserSimpleInfo(@NonNull ContactBean contactBean,boolean enableAll){
            // Takes the name from the contact's display name. Use the (contactBean, name)
            // constructors to supply a different name.
            this(contactBean,contactBean.getDisplayName(),enableAll);
        }

        public UserSimpleInfo(@NonNull ContactBean contactBean,@NonNull String name){
            this(contactBean,name,true);
        }

        public UserSimpleInfo(@NonNull ContactBean contactBean,@NonNull String name,boolean enableAll){
            this.name = name;
            this.certified = contactBean.isCertified();
            this.userType = contactBean.getUserType();
            // The app logic ID is filled from the contact's user name, not from a separate field.
            this.appLogicId = contactBean.getUserName();
            this.suspiciousUntil = contactBean.getSuspiciousUntil();

            if (enableAll){
                this.enableAllFlags();
            }
        }

        /**
         * Private, and within this class it is only called from enableAllFlags, so outside code
         * cannot change the friend flag after construction.
         */
        private void setFriend(boolean friend) {
            isFriend = friend;
        }

        private void setUserType(int userType) {
            this.userType = userType;
        }

        private void setBlocked(boolean blocked) {
            isBlocked = blocked;
        }

        public String getAppLogicId(){
            return this.appLogicId;
        }

        public String getName() {
            return name;
        }

        public long getSuspiciousUntil(){
            return this.suspiciousUntil;
        }

        protected boolean isHidden() {
            return isHidden;
        }

        protected boolean isFriend() {
            return isFriend;
        }

        protected boolean isSpecial() {
            return isSpecial;
        }

        public boolean isOfficial() {
            return isOfficial;
        }

        @Override
        public int getUserType() {
            return userType;
        }

        protected boolean isBlocked() {
            return isBlocked;
        }

        /**
         * Sets special, friend, hidden and blocked to true, but leaves official, certified and
         * user type as they are. It is protected so subclasses can re-apply the flags.
         */
        protected void enableAllFlags(){
            setSpecial(true);
            setFriend(true);
            setHidden(true);
            setBlocked(true);
        }

        @Override
        public boolean isCertified() {
            return certified;
        }

        public void setAppLogicId(String appLogicId) {
            this.appLogicId = appLogicId;
        }

        public void setHidden(boolean hidden) {
            isHidden = hidden;
        }

        public void setCertified(boolean certified) {
            this.certified = certified;
        }

        protected void setName(String name) {
            this.name = name;
        }

        public void setSpecial(boolean special) {
            isSpecial = special;
        }

        public void setSuspiciousUntil(long suspiciousUntil){
            this.suspiciousUntil = suspiciousUntil;
        }

        public void setOfficial(boolean sOfficial) {
            this.isOfficial = sOfficial;
        }

        @Override
        public String toString() {
            // Only the core fields are printed; none of the boolean flags appear in the output.
            return "UserSimpleInfo{" +
                    "name='" + name + '\'' +
                    ", isCertified=" + certified +
                    ", userType=" + userType +
                    ", appLogicId='" + appLogicId + '\'' +
                    ", suspiciousUtil=" + suspiciousUntil +
                    '}';
        }
    }

    /**
     * 根据dialogID获取该会话（群）内用对应用户ID的用户名
     * @param ownerUid 所属用户ID
     * @param teamId 群ID
     * @param uId 用户ID
     * @param needFetch 如果缓存没有中存储，是否从服务器获取
     */
    public String getSingleNameFromGroup(long ownerUid,int teamId, int uId , boolean needFetch){
        // Synchronous lookup; needFetch is passed straight through. Without a module for ownerUid,
        // the caller gets "" and cannot tell this apart from a user who has no name.
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            return inner.getSingleNameFromGroup(teamId,uId,needFetch);
        }else {
            LogUtils.error(TAG,"getSingleNameFromGroup: error inner == null, ownerUid " + ownerUid);
            return "";
        }
    }

    /**
     * 根据dialogID获取对应用户ID的用户名
     * @param teamId 群ID
     * @param uId  用户ID
     * @param listener 回调
     */
    public void getSingleNameFromGroupAsync(long ownerUid,int teamId, int uId , @NonNull ChatInfoListener listener){
        // Without a module for ownerUid, the listener is never called, so callers waiting on it
        // receive no answer.
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.getSingleNameFromGroupAsync(teamId,uId ,listener);
        }else {
            LogUtils.error(TAG,"getSingleNameFromGroupAsync: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * 获取单聊UserId的用户名
     * @param dialogId 会话ID
     */
    public String getSingleNameFromSingleChat(long ownerUid,@NonNull String dialogId, int senderType, boolean needFetch){
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            // Routes to the module's chat-level lookup, with dialogId and senderType selecting the
            // user.
            return inner.getSingleNameFromChat(dialogId,senderType, needFetch);
        }else {
            LogUtils.error(TAG,"getSingleNameFromSingleChat: error inner == null, ownerUid " + ownerUid);
            return "";
        }
    }

    public void getSingleNameFromSingleChatAsync(long ownerUid, String dialogId, int senderType, @NonNull ChatInfoListener listener){
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.getSingleNameFromChatAsync(dialogId,senderType,listener);
        }else {
            LogUtils.error(TAG,"getSingleNameFromSingleChatAsync: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * 获取Single消息中Receiver的用户信息
     * @param dialogId dialogID
     * @param senderType receiver类型
     * @return userSimpleInfo 不存在返回空
     */
    public UserSimpleInfo getUserInfoFromSingleChat(long ownerUid,@NonNull String dialogId, int senderType, boolean request){
        // The request flag is passed through unchanged. A null return here can mean either that
        // the owner has no module or that the module had no entry.
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            return inner.getUserInfoFromSingleChat(dialogId,senderType,request);
        }else {
            LogUtils.error(TAG,"getUserInfoFromSingleChat: error inner == null, ownerUid " + ownerUid);
            return null;
        }
    }

    public UserSimpleInfo getUserInfoMapFromGroup(long ownerUid, int dialogId, int senderId, boolean request){
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            // Returns a single UserSimpleInfo for senderId within the group dialogId, not a map.
            return inner.getUserInfoFromGroup(dialogId,senderId,request);
        }else {
            LogUtils.error(TAG,"getUserInfoMapFromGroup: error inner == null, ownerUid " + ownerUid);
            return null;
        }
    }

    /**
     * Pushes updated member info, keyed by int user ID, into the owner's module. The same update
     * also arrives in two other shapes: 304 takes a map keyed by long and 313 takes a list.
     */
    public void notifyGroupMemberInfoChange(long ownerUid, int dialogId, @NonNull Map<Integer, UserSimpleInfo> userInfoMap) {
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.dispatchUserInfoMap(dialogId,userInfoMap);
        }else {
            LogUtils.error(TAG,"notifyGroupMemberInfoChange: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * Same role as notifyGroupMemberInfoChange, but takes IMTeamMember values keyed by long member
     * ID and routes them to the module's team-based dispatch.
     */
    public void notifyGroupMemberInfoChange2(long ownerUid, int dialogId, @NonNull Map<Long, IMTeamMember> userInfoMap) {
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.dispatchUserInfoMapFromTeam(dialogId,userInfoMap);
        }else {
            LogUtils.error(TAG,"notifyGroupMemberInfoChange2: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * Takes an unkeyed list of IMTeamMember, which the module's list-based dispatch processes.
     */
    public void notifyGroupMemberInfoChange3(long ownerUid, int dialogId, @NonNull List<IMTeamMember> memberList) {
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.dispatchUserInfoMapFromList(dialogId,memberList);
        }else {
            LogUtils.error(TAG,"notifyGroupMemberInfoChange3: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * Registration is held by the owner's module. Pair each call with unregisterGroupChatMonitor
     * using the same ownerUid, dialogId and listener, so the module stops holding the listener.
     */
    public void registerGroupChatMonitor(long ownerUid, int dialogId, @NonNull ChatInfoListener chatInfoListener){
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.registerGroupChatMonitor(dialogId,chatInfoListener);
        }else{
            LogUtils.error(TAG,"registerGroupChatMonitor: error inner == null, ownerUid " + ownerUid);
        }
    }

    public void registerSingleChatMonitor(long ownerUid, @NonNull String dialogId, @NonNull ChatInfoListener chatInfoListener){
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.registerDialogMonitor(dialogId,chatInfoListener);
        }else {
            LogUtils.error(TAG,"registerSingleChatMonitor: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * When no module exists for the owner, this returns without logging, unlike the registration
     * methods.
     */
    public void unregisterGroupChatMonitor(long ownerUid, int dialogId, @NonNull ChatInfoListener chatInfoListener){
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.unRegisterGroupChatMonitor(dialogId,chatInfoListener);
        }
    }

    public void unregisterSingleChatMonitor(long ownerUid, @NonNull String dialogId, @NonNull ChatInfoListener chatInfoListener){
        UserInfoCacheManager inner = getInner(ownerUid);
        if (inner != null){
            inner.unRegisterDialogMonitor(dialogId,chatInfoListener);
        }
    }
}
