/*
 * Tracks the slow-send state of one account in one team: the interval, one send record per
 * conversation holding its last send time and exempt users, and a set of permission flags.
 * refreshSendInterval reads the team's interval and resets records whose window has passed.
 * refreshTeamSettings re-queries GroupPermissionManager, sets each flag and notifies listeners
 * only for flags that changed. The constructor runs both once with no listeners, so records and
 * flags start from the team's current state. Fields are volatile and the maps concurrent, so
 * updates are visible across threads.
 */
package com.im.chat.chatwindow.widgets.panels.input.slowsend;

import android.text.TextUtils;

import com.im.chat.group.model.IMTeam;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.recent.RecentSessionManager;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.GroupManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SlowSendController {
    
    /**
     * Both ids stay -1 when the constructor rejects a non-positive id. In that case no refresh
     * runs and every flag keeps its default.
     */
    private long accountId = -1;
    private long teamId = -1;

    /**
     * Set from isCreatorOrManagerInGroup in refreshTeamSettings. While true, slow send is off and
     * every permission flag is forced to true.
     */
    public volatile boolean muted = false;
    public volatile Map<String, SendRecord> sendRecords = new ConcurrentHashMap<String, SendRecord>();
    /**
     * Interval in milliseconds, taken as the team value times 1000. slowSendEnabled is true
     * exactly when this is positive.
     */
    public volatile int sendInterval = 0;
    public volatile boolean slowSendEnabled = false;
    public volatile boolean allowInvite = true;
    public volatile boolean allowUpdateInfo = true;
    public volatile boolean allowTop = true;
    public volatile boolean allowMemberMute = true;
    public volatile boolean allowNotify = true;
    public volatile boolean allowReadReceipt = true;
    public volatile boolean allowSendAll = true;
    public volatile boolean allowPin = true;
    public volatile boolean allowSendVideo = true;

    public SlowSendController(long accountId, long teamId){
        if (accountId <= 0 || teamId <= 0){
            return;
        }

        this.accountId = accountId;
        this.teamId = teamId;

        // The interval is loaded first, while muted is still false. If refreshTeamSettings then
        // flips muted, it reruns refreshSendInterval.
        refreshSendInterval();
        refreshTeamSettings(null);
    }

    public void addExemptUsers(String conversationId, List<String> userIds){
        if (TextUtils.isEmpty(conversationId) || userIds == null){
            return;
        }

        // A missing record is created first, seeded from the recent session's last send time, so
        // exemptions can be added before any send.
        if (!sendRecords.containsKey(conversationId)){
            createSendRecord(conversationId);
        }

        Map<String, Integer> exemptUsers = sendRecords.get(conversationId).exemptUsers;
        if (exemptUsers == null){
            return;
        }

        for (String userId : userIds){
            // The value 1 only marks presence; adding the same user twice leaves one entry.
            exemptUsers.put(userId, 1);
        }
    }

    public void clearExemptUsers(){
        // Records stay in place and keep their last send times; only their exempt maps are
        // emptied.
        for (SendRecord sendRecord:sendRecords.values()){
            Map<String, Integer> exemptUsers = sendRecord.exemptUsers;
            if (exemptUsers == null){
                continue;
            }
            exemptUsers.clear();
        }
    }

    public long getRemainingWaitTime(String conversationId){
        if (TextUtils.isEmpty(conversationId) ||
                !slowSendEnabled ||
                !sendRecords.containsKey(conversationId)){
            return 0;
        }

        SendRecord sendRecord = sendRecords.get(conversationId);
        // Example: lastSendTime 100000, interval 30000 and server time 110000 give 20000 ms to
        // wait. Once server time passes 130000 the result is negative. Callers get 0 only for the
        // early-return cases.
        long waitTime = sendRecord.lastSendTime + sendInterval - TcpClient.getInstance(this.accountId).getServerTime();
        return waitTime;
    }

    public long getLastSendTime(String conversationId){
        if (TextUtils.isEmpty(conversationId) || !sendRecords.containsKey(conversationId)){
            return 0;
        }
        return sendRecords.get(conversationId).lastSendTime;
    }

    public boolean hasSendRecord(String conversationId){
        return sendRecords.containsKey(conversationId);
    }

    public boolean isLimited(String conversationId){
        if (TextUtils.isEmpty(conversationId) || !slowSendEnabled ||
                !sendRecords.containsKey(conversationId)){
            return false;
        }

        SendRecord sendRecord = sendRecords.get(conversationId);
        // True only when slow send is on, a record exists and its exempt map has at least one
        // entry. An unknown conversation is never limited.
        return sendRecord.exemptUsers.size() > 0;
    }

    public void createSendRecord(String conversationId){
        if (TextUtils.isEmpty(conversationId)){
            return;
        }

        if (!sendRecords.containsKey(conversationId)){
            // The seed subtracts the interval. Example: last send 100000 and interval 30000 store
            // 70000, so getRemainingWaitTime computes 70000 + 30000 - now.
            SendRecord sendRecord = new SendRecord(RecentSessionManager.getInstance(accountId).getLastSendTime(conversationId) - sendInterval);
            sendRecords.put(conversationId, sendRecord);
        }
    }

    public void refreshTeamSettings(List<SlowSendManager.SlowSendListener> listeners){
        IMTeam team = GroupManager.getInstance().getGroup(accountId, teamId);
        if (team == null){
            return;
        }

        boolean preValue = muted;
        muted = GroupPermissionManager.getInstance().isCreatorOrManagerInGroup(accountId, Integer.parseInt(team.getId()));
        // A change in muted recomputes the interval before listeners hear onSlowModeChanged, so
        // they read the new state.
        if (muted != preValue){
            refreshSendInterval();
            if (listeners != null){
                for (SlowSendManager.SlowSendListener listener:listeners){
                    listener.onSlowModeChanged();
                }
            }
        }

        preValue = allowInvite;
        // Each flag below follows the same pattern: it is forced to true while muted, otherwise
        // taken from one permission query. Its listener runs only when the value changed and
        // listeners is non-null. parseInt throws NumberFormatException if the team id is not
        // numeric.
        allowInvite = muted ? true : GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preValue != allowInvite){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onMuteAllChanged(allowInvite);
            }
        }

        boolean preUpdateInfo = allowUpdateInfo;
        allowUpdateInfo = muted ? true : GroupPermissionManager.getInstance().hasPhotoPermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preUpdateInfo != allowUpdateInfo){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onImageAllowedChanged(allowUpdateInfo);
            }
        }

        boolean preTop = allowTop;
        allowTop = muted ? true : GroupPermissionManager.getInstance().hasVideoPermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preTop != allowTop){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onVideoAllowedChanged(allowTop);
            }
        }

        // Runs if either of the two flags changed. It reports true only when both are now false.
        if (listeners != null && (preUpdateInfo != allowUpdateInfo || preTop != allowTop)) {
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onMediaRestrictionChanged(!allowUpdateInfo && !allowTop);
            }
        }

        boolean preMemberMute = allowMemberMute;
        allowMemberMute = muted ? true : GroupPermissionManager.getInstance().hasMusicPermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preMemberMute != allowMemberMute){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onMusicAllowedChanged(allowMemberMute);
            }
        }

        boolean preNotify = allowNotify;
        allowNotify = muted ? true : GroupPermissionManager.getInstance().hasSendFilePermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preNotify != allowNotify){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onFileAllowedChanged(allowNotify);
            }
        }

        // Same combined rule as above for the two flags just refreshed: it fires on either change
        // and reports true only when both are false.
        if (listeners != null && (preMemberMute != allowMemberMute || preNotify != allowNotify)) {
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onDocumentRestrictionChanged(!allowMemberMute && !allowNotify);
            }
        }

        preValue = allowReadReceipt;
        allowReadReceipt = muted ? true : GroupPermissionManager.getInstance().hasVoicePermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preValue != allowReadReceipt){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onAudioAllowedChanged(allowReadReceipt);
            }
        }

        preValue = allowPin;
        allowPin = muted ? true : GroupPermissionManager.getInstance().hasSendStickerPermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preValue != allowPin){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onStickerAllowedChanged(allowPin);
            }
        }

        preValue = allowSendVideo;
        allowSendVideo = muted ? true : GroupPermissionManager.getInstance().hasSendPollPermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preValue != allowSendVideo){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onPollAllowedChanged(allowSendVideo);
            }
        }

        preValue = allowSendAll;
        allowSendAll = muted ? true : GroupPermissionManager.getInstance().hasSendLotteryPermissionInGroup(accountId, Integer.parseInt(team.getId()));
        if (listeners != null && preValue != allowSendAll){
            for (SlowSendManager.SlowSendListener listener:listeners){
                listener.onLotteryAllowedChanged(allowSendAll);
            }
        }
    }

    public void refreshSendInterval(){
        IMTeam team = GroupManager.getInstance().getGroup(accountId, teamId);
        if (team == null){
            return;
        }

        if (!muted){
            int lastInterval = sendInterval;
            // The team value is in seconds; 30 becomes 30000 ms.
            sendInterval = team.getSendMessageInterval() * 1000;
            slowSendEnabled = sendInterval > 0;

            Collection<SendRecord> sendRecordCollection = sendRecords.values();
            for (SendRecord sendRecord : sendRecordCollection){
                if (!slowSendEnabled) {
                    // With slow send off, every record loses its exemptions and its time, so no
                    // wait carries over.
                    sendRecord.exemptUsers.clear();
                    sendRecord.lastSendTime = 0;
                    continue;
                }

                // Uses the previous interval. Example: last 100000, old interval 30000 and now
                // 120000 give 130000 > 120000, so the record keeps its time. At now 140000 the
                // time resets to 0.
                if (sendRecord.lastSendTime + lastInterval > TcpClient.getInstance(accountId).getServerTime()){
                    continue;
                }
                sendRecord.lastSendTime = 0;
            }
        }
        else {
            sendInterval = 0;
            slowSendEnabled = false;

            // While muted, times are cleared only if the team itself has no interval. Otherwise
            // they are kept for when muted turns off.
            if (team.getSendMessageInterval() <= 0){
                Collection<SendRecord> sendRecordCollection = sendRecords.values();
                for (SendRecord sendRecord : sendRecordCollection){
                    sendRecord.lastSendTime = 0;
                }
            }
        }
    }

    /**
     * Unlike addExemptUsers, this ignores an unknown conversation and creates no record.
     */
    public void removeExemptUsers(String conversationId, List<String> userIds){
        if (TextUtils.isEmpty(conversationId) ||
                userIds == null ||
                !sendRecords.containsKey(conversationId)){
            return;
        }

        Map<String, Integer> exemptUsers = sendRecords.get(conversationId).exemptUsers;
        if (exemptUsers == null){
            return;
        }

        for (String userId : userIds){
            exemptUsers.remove(userId);
        }
    }

    /**
     * Creates a record with the given time if none exists. Otherwise the time only moves forward:
     * stored 5000 and new 4000 leaves 5000.
     */
    public void updateLastSendTime(String conversationId, long lastSendTime){
        if (TextUtils.isEmpty(conversationId)){
            return;
        }

        SendRecord sendRecord = sendRecords.get(conversationId);
        if (sendRecord == null){
            sendRecord = new SendRecord(lastSendTime);
            sendRecords.put(conversationId, sendRecord);
            return;
        }

        SendRecord exsitedRecord = sendRecords.get(conversationId);
        if (exsitedRecord.lastSendTime >= lastSendTime){
            return;
        }
        sendRecord.lastSendTime = lastSendTime;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's argument replaces
     * the -1 default.
     */
    public static class SendRecord{
        public SendRecord(long lastSendTime){
            this.lastSendTime = lastSendTime;
        }

        public volatile long lastSendTime = -1;
        public volatile Map<String, Integer> exemptUsers = new ConcurrentHashMap<String, Integer>();
    }
}
