/*
 * A contact model that holds profile, avatar file, status and search-ranking fields. The display
 * name is derived in order: a storage label, then a remark, then the nickname, with a
 * deleted-account suffix where needed. Remarks come first from the ContactManager chosen by
 * ACCOUNT_ID, then from the local note name for friends. Status text is hidden once its expiry
 * passes the TcpClient server time. clone gives a shallow copy with its own BotCommands.
 */
package com.im.contact.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.ContactManager;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.search.RankedSearchItem;
import com.im.search.SearchResultComparator;
import com.im.user.uinfo.UserAccountManager2;

import im.BotCommands;
import im.UserStatus;

public class ContactBean implements IContact, UserTypeInfo, Cloneable, RankedSearchItem {
    protected long contactId;
    private int contactType;
    private String nick;
    private String referer;
    private String bio;
    private String userName;
    private String photoFileId;
    private String photoFileType;
    private String photoFileDecryptKey;
    private String photoFileChecksum;
    private String localNoteName;   // 本地备注名
    private String highPhotoFile;
    private String photoFilePath;
    private String newPhotoFilePath;
    private long updateTime; // 更新时间
    private boolean isInBlackList;
    private boolean isUserDeleted;
    private int certified;//未验证为0,认证为1
    private long clickTime;
    private int userType;

    private long focusUntil;

    private long suspiciousUntil;

    private BotCommands botCommands;

    /**
     * This stays at Integer.MAX_VALUE until setSearchMatchType assigns a value from a search.
     */
    private int matchType = Integer.MAX_VALUE;

    private int orderWeight = Integer.MAX_VALUE;

    private UserStatus userStatus;

    /**
     * Fixed at construction; it selects which ContactManager instance getRemark queries.
     */
    public final long ACCOUNT_ID;

    public static class ContactTypes {
        /**
         * These constants are long while contactType is int, so comparisons widen the int.
         */
        public static final long SYSTEM_ACCOUNT_ID = -20600;
        public static final long TYPE_FRIEND = 1;
        public static final long TYPE_OFFICIAL = 2;
        public static final long TYPE_GROUP = 3;
        public static final long TYPE_MY_STORAGE = 5;

        /**
         * Throws so the holder cannot be instantiated, even by reflection.
         */
        private ContactTypes() {
            throw new UnsupportedOperationException("");
        }

        /**
         * Returns true for every value except 2 and 5; for example, 1 and 3 both return true.
         */
        public static boolean isPersonal(long id) {
            return id != TYPE_OFFICIAL && id != TYPE_MY_STORAGE;
        }
    }

    public ContactBean(long accountId) {
        ACCOUNT_ID = accountId;
    }

    public String getContactId() {
        // The long id is written in decimal; for example, 42 becomes "42".
        return contactId + "";
    }

    public long getContactIdL() {
        return contactId;
    }

    @IContact.Type
    public int getContactType() {
        return contactType;
    }

    public String getDisplayName() {
        // The storage label wins over any remark or nick. With a remark, the deleted suffix is
        // appended to it. With no remark, a deleted user with an empty nick shows only the deleted
        // label. A user who is not deleted shows the nick, which may be null.
        if (contactType == ContactTypes.TYPE_MY_STORAGE) {
            return MyApplication.getInstance4().getString(R.string.my_storage);
        }
        String remark = getRemark();
        if (!TextUtils.isEmpty(remark)) {
            if (isUserDeleted()) {
                return remark + "(" + MyApplication.getInstance4().getString(R.string.deleted_account) + ")";
            } else {
                return remark;
            }
        } else {
            if (isUserDeleted()) {
                return TextUtils.isEmpty(getNick()) ? MyApplication.getInstance4().getString(R.string.deleted_account)
                        : getNick() + "(" + MyApplication.getInstance4().getString(R.string.deleted_account) + ")";
            }
            return getNick();
        }
    }

    public String getSearchDisplayName() {
        return getSearchDisplayName(true);
    }

    public String getSearchDisplayName(boolean andUsername) {
        StringBuilder result = new StringBuilder();
        result.append(getDisplayName());
        // Match type 12 appends the username in parentheses when andUsername is true. Otherwise,
        // weight 2 appends the nick when it differs from the display name; for example, remark
        // "Ann" and nick "Annie" give "Ann (Annie)".
        if (getMatchType() == 12) {
            if (andUsername) {
                result.append(" (").append(getUserName()).append(")");
            }
        } else if (getWeight() == 2 && !TextUtils.equals(getDisplayName(), getNick())) {
            // nickname
            result.append(" (").append(getNick()).append(")");
        }
        return result.toString();
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setContactType(@Type int contactType) {
        this.contactType = contactType;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getReferer() {
        return referer;
    }

    /**
     * Despite the parameter name, this sets userName.
     */
    public void setUserName(String accountId) {
        this.userName = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public String getOriginalId() {
        return ContactHelper.getContactId(this);
    }

    public int getSelfStyle() {
        return ContactHelper.getDefaultType(this);
    }

    /**
     * The phone is always empty, and setPhone discards its argument.
     */
    public String getPhone() {
        return "";
    }

    public void setPhone(String phone) {
        //不该单独给 phone 设入值逇方法
    }

    public String getBio() {
        return bio;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getCertified() {
        return certified;
    }

    public void setCertified(int certified) {
        this.certified = certified;
    }

    public void setCertified(boolean isCertified) {
        if (isCertified) {
            this.certified = 1;
        } else {
            this.certified = 0;
        }
    }

    @Override
    public boolean isCertified() {
        // A contact counts as certified if the flag is non-zero or userType is 2, even when
        // certified is 0.
        return this.certified != 0 || userType == 2;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public int getUserType() {
        return userType;
    }

    public void setLocalNoteName(String localNoteName) {
        // Stored after EmojiTextHelper.identity, as setNick also does.
        this.localNoteName = EmojiTextHelper.identity(localNoteName);
    }

    public String getRemark() {
        // The ContactManager remark takes precedence. The local note name is used only for
        // friends. The result is a non-empty string or null, never an empty string.
        String remark = ContactManager.getInstance(ACCOUNT_ID).getRemark(contactId);
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        if (getContactType() == ContactTypes.TYPE_FRIEND && !TextUtils.isEmpty(this.getLocalNoteName())) {
            return this.getLocalNoteName();
        }
        return null;
    }

    public String getLocalNoteName() {
        return localNoteName;
    }

    @Override
    public void loadHead(ImageView imageView) {
        ContactHelper.bindHead(this, imageView);
    }

    public void setHighPhotoFile(String highPhotoFile) {
        this.highPhotoFile = highPhotoFile;
    }

    public String getHighPhotoFile() {
        return highPhotoFile;
    }

    public String getNick() {
        return nick;
    }

    @Override
    public int getOrderId() {
        // The cast keeps only the low 32 bits of the id; for example, 4294967297 becomes 1.
        return (int) contactId;
    }

    public void setNick(String nick) {
        this.nick = EmojiTextHelper.identity(nick);
    }

    public String getPhotoFileDecryptKey() {
        return photoFileDecryptKey;
    }

    public void setPhotoFileDecryptKey(String photoFileDecryptKey) {
        this.photoFileDecryptKey = photoFileDecryptKey;
    }

    public String getPhotoFileChecksum() {
        return photoFileChecksum;
    }

    public void setPhotoFileChecksum(String photoFileChecksum) {
        this.photoFileChecksum = photoFileChecksum;
    }

    public String getPhotoFileId() {
        return photoFileId;
    }

    public void setPhotoFileId(String photoFileId) {
        this.photoFileId = photoFileId;
    }

    public String getPhotoFileType() {
        return photoFileType;
    }

    public void setPhotoFileType(String photoFileType) {
        this.photoFileType = photoFileType;
    }

    @Override
    public int compareTo(Object another) {
        return SearchResultComparator.compareWith(this, another);
    }

    @Override
    public int getMatchType() {
        return matchType;
    }

    public void setSearchMatchType(int matchType) {
        this.matchType = matchType;
    }

    @Override
    public int getWeight() {
        return orderWeight;
    }

    public void setSearchOrderWeight(int weigth) {
        this.orderWeight = weigth;
    }

    @Override
    public int compareRank(RankedSearchItem rankedSearchItem) {
        return SearchResultComparator.compareByRank(this, rankedSearchItem);
    }

    public String getNewPhotoFilePath() {
        return newPhotoFilePath;
    }

    public void setNewPhotoFilePath(long creatorId, String photoFilePath) {
        this.newPhotoFilePath = photoFilePath;
    }

    public String getPhotoFilePath() {
        return photoFilePath;
    }

    public void setPhotoFilePath(String photoFilePath) {
        this.photoFilePath = photoFilePath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isInBlackList() {
        return isInBlackList;
    }

    public void setInBlackList(boolean inBlackList) {
        isInBlackList = inBlackList;
    }

    public boolean isUserDeleted() {
        return isUserDeleted;
    }

    public void setUserDeleted(boolean userDeleted) {
        isUserDeleted = userDeleted;
    }

    public long getFocusUntil() {
        return focusUntil;
    }

    public void setFocusUntil(long focusUntil) {
        this.focusUntil = focusUntil;
    }

    public long getSuspiciousUntil() {
        return suspiciousUntil;
    }

    public void setSuspiciousUntil(long suspiciousUntil) {
        this.suspiciousUntil = suspiciousUntil;
    }

    public BotCommands getBotCommands() {
        return botCommands;
    }

    public void setBotCommands(BotCommands botCommands) {
        this.botCommands = botCommands;
    }

    @Nullable
    public String getStatusMessage() {
        if (userStatus != null) {
            return userStatus.getMessage();
        } else {
            return null;
        }
    }

    @NonNull
    public UserStatus getUserStatus() {
        // Lazily filled with the default instance so callers never get null. getStatusMessage does
        // not take this path and still returns null while unset.
        if (userStatus == null) {
            userStatus = UserStatus.getDefaultInstance();
        }
        return userStatus;
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    // 获取状态 emoji
    public String getStatusEmoji() {
        // An expired status yields "" here, as in getStatusDesc.
        if (isUserStatusExpire()) {
            return "";
        }
        return userStatus != null ? userStatus.getEmoji() : "";
    }

    // 获取状态 desc
    public String getStatusDesc() {
        if (isUserStatusExpire()) {
            return "";
        }
        return userStatus != null ? userStatus.getDesc() : "";
    }

    // 获取用户状态过期时间
    public long getStatusExpire() {
        return userStatus != null ? userStatus.getExpire() : 0;
    }

    // 是否在勿扰状态
    public boolean isStatusBusy() {
        return userStatus != null && userStatus.getBusy();
    }

    // 获取状态 emoji 和 desc 拼接样式
    @Deprecated
    public String getDisplayUserStatusText(Context context) {
        // The same expiry test as the no-argument overload. When a context is given, this variant
        // also schedules a status update notification at the expiry time. Any failure is logged
        // and does not stop the text from being returned.
        if (TextUtils.isEmpty(getStatusDesc()) || (getStatusExpire() != 0 && getStatusExpire() <= TcpClient.getInstance(CurrentUser.getUserId()).getServerTime())) {
            return "";
        }
        try {
            if (context != null) {
                // 创建一个定时 user_status 更新通知
                UserAccountManager2.getInstance().postNotification(context, getStatusExpire(), getContactId());
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("BF109", "failed to start user status alarm", e);
        }
        return getDisplayUserStatusText();
    }

    public String getDisplayUserStatusText() {
        // This uses <=, while isUserStatusExpire uses <. When expire equals the server time, this
        // returns "" although getStatusEmoji and getStatusDesc still return values. An expire of 0
        // never hides the text.
        if (TextUtils.isEmpty(getStatusDesc()) || (getStatusExpire() != 0 && getStatusExpire() <= TcpClient.getInstance(CurrentUser.getUserId()).getServerTime())) {
            return "";
        } else {
            // Emoji and description are joined by a tab; for example, emoji E and desc "Away" give
            // "E\tAway".
            return getStatusEmoji() + "\t" + getStatusDesc();
        }
    }


    @Override
    public ContactBean clone() {
        ContactBean cb = null;
        try {
            // Object.clone copies every field by reference, including userStatus.
            cb = (ContactBean) super.clone();
            if (botCommands != null) {
                // The builder round trip gives the copy its own BotCommands instance.
                cb.botCommands = BotCommands.newBuilder(botCommands).build();
            }
        } catch (CloneNotSupportedException e) {
            // The exception is only logged, so null would be returned.
            LogUtils.logException(e);
        }
        return cb;
    }

    private boolean isUserStatusExpire(){
        // An expire of 0 means the status never expires. Otherwise it has expired once the expiry
        // is strictly before the server time.
        return getStatusExpire() > 0 && getStatusExpire() < TcpClient.getInstance(CurrentUser.getUserId()).getServerTime();
    }
}
