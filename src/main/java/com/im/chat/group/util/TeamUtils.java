/*
 * Static helpers for group chats. They convert groups, members and pending join requests between
 * server protobuf messages, the in-memory IMTeam and IMTeamMember models and database rows; they
 * also sort member lists, build invite tokens and links, and copy message links to the clipboard.
 * The row conversions come in mirrored pairs (fillRowGroup with fillTeamFromRow, fillRowMember
 * with rowMemberToTeamMember, pendingMemberToRow with pendingRowToMember), and each pair stores
 * every field in a fixed row column, so a change to one side needs the same change on the other.
 * Cached groups come from GroupManager and member presence from LastSeenManager. Avatar handling
 * looks for a decrypted ".dec" file next to the header cache path and asks GroupManager to
 * download the photo when that file is missing.
 */
package com.im.chat.group.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.GroupMember2;
import com.zenlenix.database.RowGroup;
import com.zenlenix.database.RowGroupPendingMember;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamItem;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.CustomException.EmptyDataException;
import com.im.common.CustomException.InvalidDataException;
import com.im.common.CustomException.InvalidProtocolBufferException2;
import com.im.common.CustomException.RequestTimeoutException;
import com.im.common.CustomException.ResponseDataException;
import com.im.common.CustomException.ResponseTimeoutException;
import com.im.common.CustomException.ThreadInterruptedException;
import com.im.common.media.HeadPhoto;
import com.im.common.network.tcp.TcpClient;
import com.im.common.string.StringUtils2;
import com.im.common.util.json.JsonUtil;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactBean;
import com.im.main.MyApplication;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import im.BotCommands;
import im.Group;
import im.GroupInviteToken;
import im.GroupMember;
import im.PendingGroupMember;
import im.Photo;
import im.User;
import im.UserLastSeen;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class TeamUtils {
    /**
     * Tag passed to every log call made by this class.
     */
    private static final String TAG = "a";

    /**
     * The member list counts as complete only when the cached group's loaded member map is as
     * large as the server's member count; for example, a count of 10 with 8 loaded members gives
     * false. A group missing from the cache, or one with no member map, also gives false.
     */
    public static boolean isTeamMembersComplete(long loginUid, int tid) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(loginUid, tid, true);
        return imTeam != null && imTeam.getMembers() != null && imTeam.getMemberCount() == imTeam.getMembers().size();
    }

    /**
     * A malformed dialog id parses to group id 0, and the cache lookup below then decides the
     * result.
     */
    public static boolean isTeamMembersCompleteByDialogId(long loginUid, String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }
        int tid = parseGroupId(dialogId);
        return isTeamMembersComplete(loginUid, tid);
    }

    public static boolean isTeamOwnerById(long loginUid, int tid) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(loginUid, tid, true);
        if (imTeam != null) {
            return isTeamOwner(loginUid, imTeam);
        }
        return false;
    }

    /**
     * Ownership is checked in two steps: first against the creator string, then against the member
     * type of the login user's own member entry. The second step runs only when the member map has
     * been loaded.
     */
    public static boolean isTeamOwner(long loginUid, IMTeam imTeam) {
        if (imTeam == null) {
            return false;
        }

        // The creator is kept as a decimal string, so a creator of "1001" matches loginUid 1001.
        if (!TextUtils.isEmpty(imTeam.getCreator()) && imTeam.getCreator().equals("" + loginUid)) {
            return true;
        }

        if (imTeam.getMembers() != null) {
            IMTeamMember owner = GroupMemberUtils.findSelfMember(loginUid, imTeam);
            return owner != null && owner.getMemberType() == TeamMemberType.Owner.getValue();
        }

        return false;
    }

    public static boolean isPositiveId(int tid) {
        return tid > 0;
    }

    /**
     * Passing null makes fillRowGroup create a fresh row instead of updating an existing one.
     */
    public static RowGroup teamToRow(long loginUid, IMTeam pbGroup) {
        return fillRowGroup(loginUid, pbGroup, null);
    }

    /**
     * Passing null makes fillTeamFromRow create a fresh IMTeam.
     */
    public static IMTeam rowToTeam(long loginUid, RowGroup row) {
        return fillTeamFromRow(loginUid, row, null);
    }

    /**
     * Passing null makes fillRowMember create a fresh row; like that method, this one returns null
     * for a null member or a zero loginUid.
     */
    public static GroupMember2 memberToRow(IMTeamMember pbMember, long loginUid) {
        return fillRowMember(pbMember, loginUid, null);
    }

    /**
     * Copies a pending join request into a row, creating the row when none is given. When the
     * request or its user info is missing, or encoding fails, the row passed in comes back
     * unchanged (possibly null). pendingRowToMember reads the same columns back.
     */
    public static RowGroupPendingMember pendingMemberToRow(PendingGroupMember pbPendingMember, RowGroupPendingMember row) {
        if (pbPendingMember == null || pbPendingMember.getUserInfo() == null) {
            LogUtils.error(TAG, "pb2RowPendingMember: pendingGroupMember == null || pendingGroupMember.getUserInfo() == null");
            return row;
        }

        if (row == null) {
            row = new RowGroupPendingMember();
        }

        try {
            // The whole user protobuf is stored as Base64 text without line breaks in the member
            // name column, and pendingRowToMember decodes it with the same flag.
            row.setMemberName(android.util.Base64.encodeToString(pbPendingMember.getUserInfo().toByteArray(), android.util.Base64.NO_WRAP));
        } catch (Exception e) {
            LogUtils.error(TAG, "pb2RowPendingMember: parse user info exception: " + e.getMessage());
            return row;
        }
        // Each request field has a fixed row column: group id in state, user id in role, type in
        // unread count, description in avatar, question in remark, state in join type, inviter in
        // mute flag and operator in level.
        row.setState(pbPendingMember.getGroupId());
        row.setRole(pbPendingMember.getUserInfo().getUserId());
        row.setCreateTime(pbPendingMember.getCreateTime());
        row.setUnreadCount(pbPendingMember.getTypeValue());
        row.setAvatar(pbPendingMember.getDesc());
        row.setRemark(pbPendingMember.getQuestion());
        row.setJoinType(pbPendingMember.getStateValue());
        row.setMuteFlag(pbPendingMember.getInviterId());
        row.setLevel(pbPendingMember.getOperator());

        return row;
    }

    /**
     * Rebuilds the protobuf from a row written by pendingMemberToRow. It returns null when the row
     * or its encoded user is missing or the user bytes cannot be parsed, because a request without
     * a user is not rebuilt.
     */
    public static PendingGroupMember pendingRowToMember(RowGroupPendingMember rowGroupPendingMember) {
        if (rowGroupPendingMember == null) {
            LogUtils.error(TAG, "rowPendingMember2Pb: rowGroupPendingMember == null");
            return null;
        }

        PendingGroupMember.Builder builder = PendingGroupMember.newBuilder();

        builder.setGroupId(rowGroupPendingMember.getState());

        if (TextUtils.isEmpty(rowGroupPendingMember.getMemberName())) {
            LogUtils.error(TAG, "rowPendingMember2Pb: TextUtils.isEmpty(rowGroupPendingMember.getUserInfo())");
            return null;
        }
        try {
            byte[] uBytes = android.util.Base64.decode(rowGroupPendingMember.getMemberName(), android.util.Base64.NO_WRAP);
            User pbUser = User.parseFrom(uBytes);
            if (pbUser == null) {
                LogUtils.error(TAG, "rowPendingMember2Pb: user == null");
                return null;
            }
            builder.setUserInfo(pbUser);
        } catch (Exception e) {
            LogUtils.error(TAG, "rowPendingMember2Pb: parse user info exception: " + e.getMessage());
            return null;
        }

        builder.setCreateTime(rowGroupPendingMember.getCreateTime());
        // Type and state are stored as their enum numbers and turned back into enum constants with
        // forNumber.
        builder.setType(PendingGroupMember.Type.forNumber(rowGroupPendingMember.getUnreadCount()));
        // Description and question are set only when present, since protobuf builders do not take
        // null strings.
        if (rowGroupPendingMember.getAvatar() != null) {
            builder.setDesc(rowGroupPendingMember.getAvatar());
        }
        if (rowGroupPendingMember.getRemark() != null) {
            builder.setQuestion(rowGroupPendingMember.getRemark());
        }
        builder.setState(PendingGroupMember.State.forNumber(rowGroupPendingMember.getJoinType()));
        builder.setInviterId(rowGroupPendingMember.getMuteFlag());
        builder.setOperator(rowGroupPendingMember.getLevel());
        return builder.build();
    }

    public interface ValueFilter<T> {
        boolean matches(T value);
    }

    // Values the filter matches are left out of the result
    public static <K, V> List<V> filterValues(Map<K, V> map, ValueFilter<V> filter) {
        // A null map gives null rather than an empty list; a null filter keeps every value.
        if (map == null) {
            return null;
        }
        List<V> result = new ArrayList<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            V value = entry.getValue();
            if (filter != null && filter.matches(value)) {
                continue;
            }
            result.add(value);
        }
        return result;
    }

    /**
     * Sets the member's avatar fields from the server user. The low-resolution photo of a photo
     * set comes first, then the single legacy photo. When a decrypted copy is already cached it is
     * used at once; otherwise a download is started with the callback. Nothing happens when the
     * member, the message or its user info is missing.
     */
    public static void fillMemberPhoto(long loginUid, IMTeamMember teamMember, GroupMember pbMember, Object callback) {
        if (teamMember == null || pbMember == null || !pbMember.hasUserInfo()) {
            return;
        }

        // A photo set takes precedence over the single photo field, and only the photo set can
        // supply a high-resolution photo.
        if (pbMember.getUserInfo().hasPhotoSet()) {
            if (pbMember.getUserInfo().getPhotoSet().hasLoRes()) {
                Photo loRes = pbMember.getUserInfo().getPhotoSet().getLoRes();
                teamMember.setPhotoFileId(loRes.getFileId());
                teamMember.setPhotoFileType(loRes.getType());
                // The decryption key is kept as Base64 text without line breaks, the same form
                // that fillRowMember decodes when it builds the photo JSON.
                teamMember.setPhotoFileDecryptKey(android.util.Base64.encodeToString(loRes.getKey().toByteArray(), android.util.Base64.NO_WRAP));

                String photoPath = GroupManager.getInstance().getHeaderCachePath(loginUid, teamMember.getUid(), teamMember.getPhotoFileId());
                String decryptPath = photoPath + ".dec"; // 文件解密后存储的文件标识。

                // Only a non-empty file id with a key can point to a cached file; otherwise the
                // new photo path is cleared so no stale image is shown.
                if (!TextUtils.isEmpty(teamMember.getPhotoFileId()) && teamMember.getPhotoFileDecryptKey() != null) {
                    File file = new File(decryptPath);
                    if (file.exists() && file.isFile()) {
                        teamMember.setNewPhotoFilePath(loginUid, decryptPath);
                        teamMember.setPhotoFilePath(decryptPath);
                    } else {
                        // No local path is set on this branch; downloadMemberPhoto receives both
                        // the encrypted and the decrypted target paths along with the caller's
                        // callback.
                        GroupManager.getInstance().downloadMemberPhoto(loginUid, teamMember, teamMember.getPhotoFileId(),
                                teamMember.getPhotoFileType(), teamMember.getPhotoFileDecryptKey(),
                                photoPath, decryptPath, callback);
                    }
                } else {
                    teamMember.setNewPhotoFilePath(loginUid, null);
                }
            } else {
                // A photo set without a low-resolution entry clears every low-resolution field,
                // while the high-resolution photo is still handled just below.
                teamMember.setPhotoFileId(null);
                teamMember.setPhotoFileType(null);
                teamMember.setPhotoFilePath(null);
                teamMember.setPhotoFileDecryptKey(null);
                teamMember.setNewPhotoFilePath(loginUid, null);
            }
            if (pbMember.getUserInfo().getPhotoSet().hasHiRes()) {
                teamMember.setHighPhoto(new HeadPhoto(pbMember.getUserInfo().getPhotoSet().getHiRes()));
            } else {
                teamMember.setHighPhoto(null);
            }
        } else if (pbMember.getUserInfo().hasPhoto()) {
            Photo photo = pbMember.getUserInfo().getPhoto();

            teamMember.setPhotoFileId(photo.getFileId());
            teamMember.setPhotoFileType(photo.getType());
            teamMember.setPhotoFileDecryptKey(android.util.Base64.encodeToString(photo.getKey().toByteArray(), android.util.Base64.NO_WRAP));

            String photoPath = GroupManager.getInstance().getHeaderCachePath(loginUid, teamMember.getUid(), teamMember.getPhotoFileId());
            String decryptPath = photoPath + ".dec"; // 文件解密后存储的文件标识。

            if (!TextUtils.isEmpty(teamMember.getPhotoFileId()) && teamMember.getPhotoFileDecryptKey() != null) {
                File file = new File(decryptPath);
                if (file.exists() && file.isFile()) {
                    teamMember.setNewPhotoFilePath(loginUid, decryptPath);
                    teamMember.setPhotoFilePath(decryptPath);
                } else {
                    GroupManager.getInstance().downloadMemberPhoto(loginUid, teamMember, teamMember.getPhotoFileId(),
                            teamMember.getPhotoFileType(), teamMember.getPhotoFileDecryptKey(),
                            photoPath, decryptPath, callback);
                }
            } else {
                teamMember.setNewPhotoFilePath(loginUid, null);
            }
        } else {
            // With no photo at all, every photo field is cleared, including the high-resolution
            // photo.
            teamMember.setPhotoFileId(null);
            teamMember.setPhotoFilePath(null);
            teamMember.setPhotoFileDecryptKey(null);
            teamMember.setPhotoFileType(null);
            teamMember.setHighPhoto(null);
            teamMember.setNewPhotoFilePath(loginUid, null);
        }
    }


    /**
     * Copies group settings and members from src into dest, but only when src is at least as new
     * as dest. Dest keeps its own members that src lacks, and src entries replace dest entries
     * with the same uid. Fields not listed here, such as the bio, stay as they were in dest.
     */
    public static void mergeTeam(IMTeam destImTeam, IMTeam srcImTeam) {
        if (destImTeam == null || srcImTeam == null) {
            return;
        }

        // Src is ignored when any of its three progress markers is behind dest, or when it carries
        // no members. For example, src with lastUpdateTime 5 against dest with 7 leaves dest
        // untouched even if src's member offsets are larger.
        if (srcImTeam.getLastUpdateTime() < destImTeam.getLastUpdateTime() ||
                srcImTeam.getMemberOffsets() < destImTeam.getMemberOffsets() ||
                srcImTeam.getMemberUpdateTimeWaitToDB() < destImTeam.getMemberUpdateTimeWaitToDB() ||
                srcImTeam.getMembers() == null || srcImTeam.getMembers().size() <= 0) {
            return;
        }

        destImTeam.setName(srcImTeam.getGroupName());
        destImTeam.setLocalNoteName(srcImTeam.getLocalNoteName());
        destImTeam.setGroupType(srcImTeam.getGroupType());
        destImTeam.setLastUpdateTime(srcImTeam.getLastUpdateTime());
        destImTeam.setAllIsAdmin(srcImTeam.isAllIsAdmin());
        destImTeam.setCreator(srcImTeam.getCreator());
        destImTeam.setCreateTime(srcImTeam.getCreateTime());
        destImTeam.setLeftTime(srcImTeam.getLeftTime());
        destImTeam.setDeleted(srcImTeam.isDeleted());
        destImTeam.setProtected(srcImTeam.isProtected());
        destImTeam.setHideMembers(srcImTeam.isHideMembers());
        destImTeam.setVisibleRangeForMemberJoin(srcImTeam.getVisibleRangeForMemberJoin());
        destImTeam.setVisibleRangeForMemberLeft(srcImTeam.getVisibleRangeForMemberLeft());
        destImTeam.setGlobalPermissions(srcImTeam.getGlobalPermissions());
        destImTeam.setVerification(srcImTeam.getVerification());
        destImTeam.setForMeeting(srcImTeam.isForMeeting());
        destImTeam.setSuspicious(srcImTeam.isSuspicious());
        destImTeam.setDisallowViewHistory(srcImTeam.isDisallowViewHistory());
        destImTeam.setSendMessageInterval(srcImTeam.getSendMessageInterval());
        destImTeam.setAntiSpam(srcImTeam.isAntiSpam());
        destImTeam.setSupportTopic(srcImTeam.isSupportTopic());
        destImTeam.setDismissAt(srcImTeam.getDismissAt());
        destImTeam.setShowAdmins(srcImTeam.isShowAdmins());
        destImTeam.setMemberUpdateTime(srcImTeam.getMemberUpdateTime());
        destImTeam.setMemberUpdateTimeWaitToDB(srcImTeam.getMemberUpdateTimeWaitToDB());
        destImTeam.setMemberOffsets(srcImTeam.getMemberOffsets());

        destImTeam.setPhotoFileDecryptKey(srcImTeam.getPhotoFileDecryptKey());
        destImTeam.setPhotoFileId(srcImTeam.getPhotoFileId());
        destImTeam.setPhotoFileType(srcImTeam.getPhotoFileType());
        destImTeam.setPhotoFilePath(srcImTeam.getPhotoFilePath());
        destImTeam.setNewPhotoFilePath(srcImTeam.getNewPhotoFilePath());

        destImTeam.setFaceBlur(srcImTeam.isFaceBlur());
        destImTeam.setPendingMembersUpdateTime(srcImTeam.getPendingMembersUpdateTime());
        destImTeam.setPendingMembersUpdateTimeOnline(srcImTeam.getPendingMembersUpdateTimeOnline());
        destImTeam.setRestricted(srcImTeam.isRestricted());
        destImTeam.setRemark(srcImTeam.getRemark());
        destImTeam.setAllowReaction(srcImTeam.isAllowReaction());

        // The high photo is copied field by field into dest's existing HeadPhoto object, or into a
        // new one, and is cleared when src has none.
        if (srcImTeam.getHighPhoto() == null) {
            destImTeam.setHighPhoto(null);
        } else {
            if (destImTeam.getHighPhoto() == null) {
                destImTeam.setHighPhoto(new HeadPhoto());
            }

            destImTeam.getHighPhoto().setPhotoFileId(srcImTeam.getHighPhoto().getPhotoFileId());
            destImTeam.getHighPhoto().setPhotoFileType(srcImTeam.getHighPhoto().getPhotoFileType());
            destImTeam.getHighPhoto().setPhotoFileDecryptKey(srcImTeam.getHighPhoto().getPhotoFileDecryptKey());
        }

        destImTeam.setMemberCount(srcImTeam.getMemberCount());

        // The member map is created lazily so that putAll has a target.
        if (destImTeam.getMembers() == null) {
            destImTeam.setMembers(new ConcurrentHashMap<Long, IMTeamMember>());
        }

        destImTeam.getMembers().putAll(srcImTeam.getMembers());
    }

    /**
     * Fills a cached group from a server Group message. The group id becomes both the string id
     * and the "G-" dialog id, and both the name and the local note name are set to the server
     * name. The login user's own member entry is added only when the message has it and the group
     * does not have one yet.
     */
    public static void fillTeamFromGroup(long loginUid, @NonNull Group pbGroup, @NonNull IMTeam imTeam) {
        if (pbGroup == null || imTeam == null) {
            return;
        }

        int teamId = pbGroup.getGroupId();
        String dialogId = buildGroupDialogId(teamId);
        imTeam.setId(teamId + "");
        imTeam.setDialogId(dialogId);
        imTeam.setName(pbGroup.getName());
        imTeam.setLocalNoteName(pbGroup.getName());

        // This block needs the group's member map to exist, because the new self member is put
        // straight into it.
        if (pbGroup.hasMe() && GroupMemberUtils.findSelfMember(loginUid, imTeam) == null) {
            IMTeamMember imTeamMember = TeamUtils.fillTeamMember(loginUid, pbGroup.getGroupId(), pbGroup.getMe(), null, null);
            imTeam.setSelfMember(imTeamMember);
            imTeam.setSelfUid(pbGroup.getMe().getUserId());
            imTeam.getMembers().put(imTeamMember.getUid(), imTeamMember);
        }
        imTeam.setGroupType(pbGroup.getTypeValue());
        imTeam.setCreateTime(pbGroup.getCreateTime());
        imTeam.setAllIsAdmin(pbGroup.getAllIsAdmin());
        imTeam.setMemberCount(pbGroup.getMemberCount());
        imTeam.setCreator("" + pbGroup.getOwnerUid());
        imTeam.setLeftTime(pbGroup.getLeftTime());
        imTeam.setDeleted(pbGroup.getDeleted());
        imTeam.setCertified(pbGroup.getCertified());

        // The server's member update time goes to the wait-to-DB field. mergeTeam compares
        // that field to decide whether a newer copy wins.
        imTeam.setMemberUpdateTimeWaitToDB(pbGroup.getMembersUpdateTime());

        imTeam.setBio(pbGroup.getBio().toStringUtf8());

        imTeam.setProtected(pbGroup.getProtected());
        imTeam.setHideMembers(pbGroup.getHideMembers());
        imTeam.setVisibleRangeForMemberJoin(pbGroup.getVisibleRangeForMembersJoinValue());
        imTeam.setVisibleRangeForMemberLeft(pbGroup.getVisibleRangeForMembersLeftValue());
        imTeam.setVerification(pbGroup.getVerification());
        imTeam.setForMeeting(pbGroup.getForMeeting());
        imTeam.setSuspicious(pbGroup.getSuspicious());
        imTeam.setDisallowViewHistory(pbGroup.getDisallowViewHistory());
        imTeam.setSendMessageInterval(pbGroup.getSendMessageInterval());
        imTeam.setAntiSpam(pbGroup.getAntiSpam());
        imTeam.setSupportTopic(pbGroup.getSupportTopic());
        imTeam.setDismissAt(pbGroup.getDismissAt());
        imTeam.setShowAdmins(pbGroup.getShowAdmins());
        // The anonymous flags are set twice with the same values; the second pair has no further
        // effect.
        imTeam.setAnonymous(pbGroup.getAnonymous());
        imTeam.setPartialAnonymous(pbGroup.getPartialAnonymous());

        // 匿名群
        imTeam.setAnonymous(pbGroup.getAnonymous());
        imTeam.setPartialAnonymous(pbGroup.getPartialAnonymous());

        imTeam.setFaceBlur(pbGroup.getFaceBlur());
        imTeam.setRestricted(pbGroup.getRestricted());
        imTeam.setAllowReaction(pbGroup.getAllowReaction());

        // The low-resolution photo is preferred for the main avatar, and the high-resolution one
        // is used when it is the only one; the HeadPhoto object is built only from the
        // high-resolution photo.
        if (pbGroup.hasPhotoSet()) {
            if (pbGroup.getPhotoSet().hasLoRes() || pbGroup.getPhotoSet().hasHiRes()) {
                Photo photo;
                if (pbGroup.getPhotoSet().hasLoRes()) {
                    photo = pbGroup.getPhotoSet().getLoRes();
                } else {
                    photo = pbGroup.getPhotoSet().getHiRes();
                }
                imTeam.setPhotoFileId(photo.getFileId());
                imTeam.setPhotoFileDecryptKey(android.util.Base64.encodeToString(photo.getKey().toByteArray(), android.util.Base64.NO_WRAP));
                imTeam.setPhotoFileType(photo.getType());
            }

            if (pbGroup.getPhotoSet().hasHiRes()) {
                imTeam.setHighPhoto(new HeadPhoto(pbGroup.getPhotoSet().getHiRes()));
            } else {
                imTeam.setHighPhoto(null);
            }
        } else {
            // Without a photo set, the local avatar path is cleared only for groups that are not
            // deleted, so a deleted group keeps its last image.
            if (!pbGroup.getDeleted()) {
                imTeam.setNewPhotoFilePath(null);
            }
        }
    }

    /**
     * Updates the given member, or creates one, from the server message; a null message returns
     * null. When destMembers is given, it collects name and IM id data per uid. Every new member
     * is added there, but an existing one only when its name or IM id changed.
     */
    public static IMTeamMember fillTeamMember(long loginUid, int teamId, GroupMember pbGroupMember, IMTeamMember imTeamMember, Map<Integer, ChatInfoManager.UserSimpleInfo> destMembers) {
        if (pbGroupMember == null) {
            return null;
        }

        boolean isAdd = false;
        if (imTeamMember == null) {
            imTeamMember = new IMTeamMember();
            isAdd = true;
        }

        // Name and IM id changes are collected before the setters below overwrite teamNick, nick
        // and appLogicId; moving this block after them would compare the new values with
        // themselves and never report a change.
        if (destMembers != null) {
            if (isAdd) {
                // A new member's display name is its group nickname, or its account name when the
                // nickname is empty.
                String destName = TextUtils.isEmpty(pbGroupMember.getNickname()) ? pbGroupMember.getUserInfo().getName() : pbGroupMember.getNickname();
                ChatInfoManager.UserSimpleInfo memberInfo = new ChatInfoManager.UserSimpleInfo(destName, false, 0, pbGroupMember.getUserInfo().getImId(), pbGroupMember.getUserInfo().getSuspiciousUntil());
                destMembers.put(pbGroupMember.getUserId(), memberInfo);
            } else {
                String nick = null;
                // A changed group nickname wins. An empty new nickname falls back to the contact
                // display name and then to the account name. If the nickname did not change but
                // the account name did, the account name is reported.
                if (pbGroupMember.getNickname() != null && !StringUtils2.isEqual(pbGroupMember.getNickname(), imTeamMember.getTeamNick())) {
                    nick = pbGroupMember.getNickname();
                    if (TextUtils.isEmpty(nick)) {
                        nick = getContactDisplayName(loginUid, pbGroupMember.getUserId());
                        if (TextUtils.isEmpty(nick)) {
                            nick = pbGroupMember.getUserInfo().getName();
                        }
                    }
                } else if (!StringUtils2.isEqual(pbGroupMember.getUserInfo().getName(), imTeamMember.getNick())) {
                    nick = pbGroupMember.getUserInfo().getName();
                }
                boolean isNewImId = !StringUtils2.isEqual(pbGroupMember.getUserInfo().getImId(), imTeamMember.getAppLogicId());
                // An entry is written only on a change; it is marked special when a name changed
                // and hidden when the IM id changed, and both can hold at once.
                if (isNewImId || nick != null) {
                    ChatInfoManager.UserSimpleInfo memberInfo = new ChatInfoManager.UserSimpleInfo(nick, false, 0, pbGroupMember.getUserInfo().getImId(), pbGroupMember.getUserInfo().getSuspiciousUntil(), false);
                    memberInfo.setSpecial(nick != null);
                    memberInfo.setHidden(isNewImId);
                    destMembers.put(pbGroupMember.getUserId(), memberInfo);
                }
            }
        }

        imTeamMember.setUid(pbGroupMember.getUserId());
        imTeamMember.setTid(teamId);
        imTeamMember.setUid(pbGroupMember.getUserId());
        imTeamMember.setMemberType(pbGroupMember.getTypeValue());
        // The login user is always shown as online. For others a last seen of UNRECOGNIZED, or
        // none, leaves the member's earlier value in place.
        if (imTeamMember.getUid() == loginUid) {
            imTeamMember.setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
        } else {
            UserLastSeen lastSeen = LastSeenManager.getInstance(loginUid).getFriendLastSeen(pbGroupMember.getUserId());
            if (lastSeen != null && lastSeen.getType() != UserLastSeen.Type.UNRECOGNIZED) {
                imTeamMember.setLastSeen(lastSeen);
            }
        }
        imTeamMember.setInviterId(pbGroupMember.getInviter());

        fillMemberPhoto(loginUid, imTeamMember, pbGroupMember, null);

        imTeamMember.setTeamNick(pbGroupMember.getNickname());
        imTeamMember.setNick(pbGroupMember.getUserInfo().getName());
        imTeamMember.setAppLogicId(pbGroupMember.getUserInfo().getImId());

        // A type value outside Owner, Manager and Normal leaves the member's type enum as it was,
        // although the raw member type above is still updated.
        if (pbGroupMember.getTypeValue() == TeamMemberType.Owner.getValue()) {
            imTeamMember.setType(TeamMemberType.Owner);
        } else if (pbGroupMember.getTypeValue() == TeamMemberType.Manager.getValue()) {
            imTeamMember.setType(TeamMemberType.Manager);
        } else if (pbGroupMember.getTypeValue() == TeamMemberType.Normal.getValue()) {
            imTeamMember.setType(TeamMemberType.Normal);
        }
        imTeamMember.setCertified(pbGroupMember.getUserInfo().getCertified());

        imTeamMember.setUserType(pbGroupMember.getUserInfo().getTypeValue());
        imTeamMember.setUpdateTime(pbGroupMember.getUpdateTime());
        imTeamMember.setPrivateMode(pbGroupMember.getPrivate());
        imTeamMember.setRealUserId(pbGroupMember.getUserInfo().getRealUserId());
        imTeamMember.setJoinTime(pbGroupMember.getCreateTime());

        // Bot commands are replaced only when the user has them, so an existing member keeps old
        // commands if the server sends none.
        if (pbGroupMember.getUserInfo().hasCommands()) {
            imTeamMember.setBotCommands(pbGroupMember.getUserInfo().getCommands());
        }
        return imTeamMember;
    }

    /**
     * Builds a plain member from a contact, for showing a contact as part of a group. The member
     * is always marked Normal with member type GroupManager.STATE_ONE; its high photo is parsed
     * from the contact's stored photo JSON and its last seen comes from LastSeenManager by contact
     * id.
     */
    public static IMTeamMember contactToTeamMember(long loginUid, @NonNull ContactBean contactBean, int teamId) {
        if (contactBean == null) {
            return null;
        }
        IMTeamMember imTeamMember = new IMTeamMember();
        imTeamMember.setTid(teamId);
        imTeamMember.setUid(contactBean.getContactIdL());
        imTeamMember.setNick(contactBean.getNick());
        imTeamMember.setPhotoFileId(contactBean.getPhotoFileId());
        imTeamMember.setPhotoFileType(contactBean.getPhotoFileType());
        imTeamMember.setPhotoFileDecryptKey(contactBean.getPhotoFileDecryptKey());
        imTeamMember.setMemberType(GroupManager.STATE_ONE);
        imTeamMember.setAppLogicId(contactBean.getUserName());
        imTeamMember.setHighPhoto(parsePhoto(contactBean.getHighPhotoFile()));
        imTeamMember.setLastSeen(LastSeenManager.getInstance(loginUid).getFriendLastSeen(Integer.valueOf(contactBean.getContactId())));
        imTeamMember.setType(TeamMemberType.Normal);
        imTeamMember.setCertified(contactBean.isCertified());
        imTeamMember.setUserType(contactBean.getUserType());
        imTeamMember.setBotCommands(contactBean.getBotCommands());
        return imTeamMember;
    }

    /**
     * Reads back a member row written by fillRowMember, using the same column for each field: tid
     * from the join time column, uid from the group id column, photo fields from nickname, role
     * and email, and so on. A null row is logged with a stack trace and yields null.
     */
    public static IMTeamMember rowMemberToTeamMember(long loginUid, int selfUid, GroupMember2 rowGroupMember) {
        if (rowGroupMember == null) {
            LogUtils.error(TAG, "convertRowMemberToImTeamMember error rowGroupMember == null, selfUid: + " + selfUid + ", stack:\n" + GroupLogUtil.getStackTrace());
            return null;
        }
        IMTeamMember imTeamMember = new IMTeamMember();
        imTeamMember.setTid((int) rowGroupMember.getJoinTime());
        imTeamMember.setUid(rowGroupMember.getGroupId());
        imTeamMember.setTeamNick(rowGroupMember.getBadge());
        imTeamMember.setNick(rowGroupMember.getMemberName());
        imTeamMember.setAppLogicId(rowGroupMember.getNote());

        imTeamMember.setMemberType(rowGroupMember.getStatus());
        imTeamMember.setType(TeamMemberType.typeOfValue(rowGroupMember.getStatus()));

        imTeamMember.setPhotoFileId(rowGroupMember.getMemberNickname());
        imTeamMember.setPhotoFileType(rowGroupMember.getMemberRole());
        imTeamMember.setPhotoFileDecryptKey(rowGroupMember.getMemberEmail());

        imTeamMember.setInviterId(rowGroupMember.getLastReadTime());
        imTeamMember.setCertified(rowGroupMember.getPinned());
        imTeamMember.setUserType(rowGroupMember.getSortLevel());
        imTeamMember.setUpdateTime(rowGroupMember.getScore());
        imTeamMember.setPrivateMode(rowGroupMember.getHidden());
        imTeamMember.setRealUserId(rowGroupMember.getUnreadCount());
        imTeamMember.setJoinTime(rowGroupMember.getMemberId());

        // The high photo is rebuilt only when its file id column is set.
        if (!TextUtils.isEmpty(rowGroupMember.getBgImage())) {
            imTeamMember.setHighPhoto(new HeadPhoto(rowGroupMember.getBgImage(), rowGroupMember.getBackground(), rowGroupMember.getAlias()));
        }

        // Bot commands are stored as Base64 protobuf bytes; a parse failure is logged and the
        // member keeps no commands.
        if (!TextUtils.isEmpty(rowGroupMember.getSourceName())) {
            try {
                BotCommands botCommands;
                byte[] bytes = android.util.Base64.decode(rowGroupMember.getSourceName(), android.util.Base64.NO_WRAP);
                botCommands = BotCommands.parseFrom(bytes);
                imTeamMember.setBotCommands(botCommands);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "convertRowMemberToImTeamMember: setBotCommands error " + e.getMessage());
            }
        }

        // selfUid is compared with the member uid to mark the login user online. For others, the
        // row's stored last seen is used only when LastSeenManager has no recognized value.
        if (rowGroupMember.getGroupId() == selfUid) {
            imTeamMember.setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
        } else {
            UserLastSeen lastSeen = LastSeenManager.getInstance(loginUid).getFriendLastSeen((int) rowGroupMember.getGroupId());
            if (lastSeen != null && lastSeen.getType() != UserLastSeen.Type.UNRECOGNIZED) {
                imTeamMember.setLastSeen(lastSeen);
            } else if (!TextUtils.isEmpty(rowGroupMember.getInviter())) {
                // The inviter column holds the last-seen type as a decimal string written by
                // fillRowMember, and the expire time column holds its timestamp; for example "1"
                // with 5000 gives type value 1 at timestamp 5000. Integer.MIN_VALUE marks an
                // unreadable value, and then no last seen is set.
                int type = Integer.MIN_VALUE;
                try {
                    type = Integer.valueOf(rowGroupMember.getInviter());
                } catch (Exception e) {
                    type = Integer.MIN_VALUE;
                }
                if (type != Integer.MIN_VALUE) {
                    imTeamMember.setLastSeen(UserLastSeen.newBuilder().setTypeValue(type).setLastSeenTimestamp(rowGroupMember.getExpireTime()).build());
                }
            }
        }

        // Unlike fillMemberPhoto, no download is started here: the new photo path is cleared on
        // every branch, and only the plain photo path is set, and only when the decrypted file
        // exists.
        String photoPath = GroupManager.getInstance().getHeaderCachePath(loginUid, imTeamMember.getUid(), imTeamMember.getPhotoFileId());
        String decryptPath = photoPath + ".dec"; // 文件解密后存储的文件标识。

        if (imTeamMember.getPhotoFileId() != null && imTeamMember.getPhotoFileDecryptKey() != null) {
            File file = new File(decryptPath);
            if (file.exists() && file.isFile()) {
                imTeamMember.setNewPhotoFilePath(loginUid, null);
                imTeamMember.setPhotoFilePath(decryptPath);
            } else {
                imTeamMember.setNewPhotoFilePath(loginUid, null);
            }
        } else {
            imTeamMember.setNewPhotoFilePath(loginUid, null);
        }

        // Permissions are stored comma-separated in the remark column; for example "1,3" becomes
        // [1, 3].
        imTeamMember.setPermissions(parseIntArray(rowGroupMember.getRemark()));
        return imTeamMember;
    }

    /**
     * Reads a cached group from a row written by fillRowGroup, filling the given IMTeam or a new
     * one. Each IMTeam field comes from one fixed row column, so column choices must stay in step
     * with fillRowGroup. A null row returns null.
     */
    public static IMTeam fillTeamFromRow(long loginUid, RowGroup rowGroup, IMTeam imTeam) {
        if (rowGroup == null) {
            GroupLogUtil.error(TAG, "convertRowGroupToIMTeam error rowGroup == null");
            return null;
        }

        if (imTeam == null) {
            imTeam = new IMTeam();
        }

        imTeam.setId("" + rowGroup.getSeqNo());
        imTeam.setDialogId(rowGroup.getName());
        imTeam.setName(rowGroup.getDisplayName());
        imTeam.setLocalNoteName(rowGroup.getSummary());
        imTeam.setGroupType(rowGroup.getPriority());

        imTeam.setPhotoFileId(rowGroup.getOwner());
        imTeam.setPhotoFileType(rowGroup.getOwnerId());
        imTeam.setPhotoFileDecryptKey(rowGroup.getGroupCode());

        // The decrypted avatar path is built from the group id (seq no) and the photo file id;
        // both paths are set when that file exists, and the new path is cleared otherwise.
        String decryptPath = GroupManager.getInstance().getHeaderCachePath(loginUid, rowGroup.getSeqNo(), imTeam.getPhotoFileId()) + ".dec";
        if (imTeam.getPhotoFileId() != null && imTeam.getPhotoFileDecryptKey() != null) {
            File file = new File(decryptPath);
            if (file.exists() && file.isFile()) {
                imTeam.setNewPhotoFilePath(decryptPath);
                imTeam.setPhotoFilePath(decryptPath);
            } else {
                imTeam.setNewPhotoFilePath(null);
            }
        } else {
            imTeam.setNewPhotoFilePath(null);
        }

        // The high photo is set only when its file id column is non-empty, so a reused IMTeam
        // keeps any earlier high photo otherwise.
        if (!TextUtils.isEmpty(rowGroup.getExtra())) {
            imTeam.setHighPhoto(new HeadPhoto(rowGroup.getExtra(), rowGroup.getTag(), rowGroup.getSubtitle()));
        }

        imTeam.setAllIsAdmin(rowGroup.getEnabled());
        imTeam.setMemberCount(rowGroup.getStatus());
        imTeam.setCreateTime(rowGroup.getCreatedAt());
        imTeam.setLeftTime(rowGroup.getLastSyncTime());
        imTeam.setCertified(rowGroup.getHidden());
        imTeam.setMemberUpdateTime(rowGroup.getDuration());
        imTeam.setMemberOffsets(rowGroup.getStartTime());
        // The creator uid is stored as a number in the update time column and turned back into the
        // string form that isTeamOwner compares.
        imTeam.setCreator("" + rowGroup.getUpdateTime());
        imTeam.setBio(rowGroup.getKeyword());
        imTeam.setProtected(rowGroup.getSelected());
        imTeam.setHideMembers(rowGroup.getFavorite());
        imTeam.setVisibleRangeForMemberJoin(rowGroup.getOrderNo());
        imTeam.setVisibleRangeForMemberLeft(rowGroup.getWeight());
        imTeam.setGlobalPermissions(rowGroup.getLevel());
        imTeam.setAnonymous(rowGroup.getLocked());
        imTeam.setPartialAnonymous(rowGroup.getPinned());
        imTeam.setSelfUid(rowGroup.getRank());
        imTeam.setFaceBlur(rowGroup.getDeleted());
        // Both pending-member update times come from the single modified-at column, since
        // fillRowGroup stores only the local one.
        imTeam.setPendingMembersUpdateTime(rowGroup.getModifiedAt());
        imTeam.setPendingMembersUpdateTimeOnline(rowGroup.getModifiedAt());
        imTeam.setRestricted(rowGroup.getVisible());
        imTeam.setRemark(rowGroup.getMemo());
        imTeam.setAllowReaction(rowGroup.getSigned());

        // The verification settings are a Base64-encoded protobuf in the nickname column; a decode
        // or parse error is logged and leaves the verification as it was.
        if (!TextUtils.isEmpty(rowGroup.getNickname())) {
            try {
                byte[] verificationBytes = android.util.Base64.decode(rowGroup.getNickname(), android.util.Base64.NO_WRAP);
                imTeam.setVerification(Group.Verification.parseFrom(verificationBytes));
            } catch (Exception e) {
                LogUtils.error(TAG, "convertRowGroupToIMTeam verification error: " + e.getMessage());
            }
        }

        imTeam.setForMeeting(rowGroup.getArchived());
        imTeam.setSuspicious(rowGroup.getExpanded());
        imTeam.setDisallowViewHistory(rowGroup.getShared());
        imTeam.setSendMessageInterval(rowGroup.getTypeCode());
        imTeam.setAntiSpam(rowGroup.getChecked());
        imTeam.setSupportTopic(rowGroup.getStarred());
        imTeam.setDismissAt(rowGroup.getVersionTag());
        imTeam.setShowAdmins(rowGroup.getSynced());
        return imTeam;
    }

    /**
     * Writes a group into a row, creating one when none is given; fillTeamFromRow reads the same
     * columns back. The group id and creator must be decimal strings, because both go through
     * Long.parseLong. The sort key column holds the login uid, which ties the row to that account.
     */
    public static RowGroup fillRowGroup(long loginUid, IMTeam imTeam, RowGroup rowGroup) {
        if (imTeam == null) {
            return null;
        }

        if (rowGroup == null) {
            rowGroup = new RowGroup();
        }

        rowGroup.setSortKey(loginUid);
        rowGroup.setSeqNo(Long.parseLong(imTeam.getId()));
        rowGroup.setName(imTeam.getDialogId());
        rowGroup.setUpdateTime(Long.parseLong(imTeam.getCreator()));
        rowGroup.setDisplayName(imTeam.getGroupName());
        rowGroup.setSummary(imTeam.getLocalNoteName());

        rowGroup.setOwner(imTeam.getPhotoFileId());
        rowGroup.setOwnerId(imTeam.getPhotoFileType());
        rowGroup.setGroupCode(imTeam.getPhotoFileDecryptKey());

        rowGroup.setCreatedAt(imTeam.getCreateTime());
        rowGroup.setStatus(imTeam.getMemberCount());
        rowGroup.setPriority(imTeam.getGroupType());
        rowGroup.setEnabled(imTeam.isAllIsAdmin());
        rowGroup.setLastSyncTime(imTeam.getLeftTime());
        rowGroup.setHidden(imTeam.isCertified());

        rowGroup.setKeyword(imTeam.getBio());
        rowGroup.setSelected(imTeam.isProtected());
        rowGroup.setFavorite(imTeam.isHideMembers());
        rowGroup.setOrderNo(imTeam.getVisibleRangeForMemberJoin());
        rowGroup.setWeight(imTeam.getVisibleRangeForMemberLeft());
        rowGroup.setLevel(imTeam.getGlobalPermissions());
        rowGroup.setLocked(imTeam.isAnonymous());
        rowGroup.setPinned(imTeam.isPartialAnonymous());
        rowGroup.setRank(imTeam.getSelfUid());
        rowGroup.setDeleted(imTeam.isFaceBlur());
        rowGroup.setModifiedAt(imTeam.getPendingMembersUpdateTime());
        rowGroup.setVisible(imTeam.isRestricted());
        rowGroup.setSigned(imTeam.isAllowReaction());

        // An absent verification is stored as an empty string, which fillTeamFromRow skips when
        // reading.
        if (imTeam.getVerification() != null) {
            try {
                byte[] verificationBytes = imTeam.getVerification().toByteArray();
                rowGroup.setNickname(android.util.Base64.encodeToString(verificationBytes, android.util.Base64.NO_WRAP));
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "convertIMTeamToRowGroup verification error", e);
            }
        } else {
            rowGroup.setNickname("");
        }

        rowGroup.setArchived(imTeam.isForMeeting());

        rowGroup.setExpanded(imTeam.isSuspicious());
        rowGroup.setShared(imTeam.isDisallowViewHistory());
        rowGroup.setTypeCode(imTeam.getSendMessageInterval());
        rowGroup.setChecked(imTeam.isAntiSpam());
        rowGroup.setStarred(imTeam.isSupportTopic());
        rowGroup.setVersionTag(imTeam.getDismissAt());
        rowGroup.setSynced(imTeam.isShowAdmins());

        // fill remark
        String remark = GroupPermissionManager.getInstance().getGroupRemark(loginUid, Integer.valueOf(imTeam.getId()));
        if (remark != null) {
            imTeam.setRemark(remark);
        }
        rowGroup.setMemo(imTeam.getRemark());

        // The high photo is stored twice: as three plain columns that fillTeamFromRow reads, and
        // as protobuf JSON in the remark column. The key is decoded from Base64 to rebuild the
        // Photo message.
        if (imTeam.getHighPhoto() != null) {
            rowGroup.setExtra(imTeam.getHighPhoto().getPhotoFileId());
            rowGroup.setTag(imTeam.getHighPhoto().getPhotoFileType());
            rowGroup.setSubtitle(imTeam.getHighPhoto().getPhotoFileDecryptKey());

            Photo photo = Photo.newBuilder().setKey(ByteString.copyFrom(android.util.Base64.decode(imTeam.getHighPhoto().getPhotoFileDecryptKey(), android.util.Base64.NO_WRAP))).setType(imTeam.getHighPhoto().getPhotoFileType()).
                    setFileId(imTeam.getHighPhoto().getPhotoFileId()).build();

            try {
                String json = JsonUtil.printer().print(photo);
                rowGroup.setRemark(json);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "convertIMTeamToRowGroup: error 1 " + e.getMessage());
            }
        }

        // The main avatar is also saved as protobuf JSON in the color column, and only when it has
        // a file id.
        if (!TextUtils.isEmpty(imTeam.getPhotoFileId())) {
            Photo photo = Photo.newBuilder().setKey(ByteString.copyFrom(android.util.Base64.decode(imTeam.getPhotoFileDecryptKey(), android.util.Base64.NO_WRAP))).setType(imTeam.getPhotoFileType()).
                    setFileId(imTeam.getPhotoFileId()).build();
            try {
                String json = JsonUtil.printer().print(photo);
                rowGroup.setColor(json);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "convertIMTeamToRowGroup: error 2 " + e.getMessage());
            }
        }

        return rowGroup;
    }

    /**
     * Writes a member into a row, creating one when none is given, with the columns that
     * rowMemberToTeamMember reads. It returns null for a null member or a loginUid of 0, and
     * stores the login uid in the sort order column.
     */
    public static GroupMember2 fillRowMember(IMTeamMember imTeamMember, long loginUid, GroupMember2 rowGroupMember) {
        if (imTeamMember == null) {
            return null;
        }

        if (loginUid == 0) {
            return null;
        }

        if (rowGroupMember == null) {
            rowGroupMember = new GroupMember2();
        }

        rowGroupMember.setSortOrder(loginUid);

        rowGroupMember.setJoinTime(Long.parseLong(imTeamMember.getTid()));
        rowGroupMember.setGroupId(imTeamMember.getUid());

        rowGroupMember.setMemberName(imTeamMember.getNick());
        rowGroupMember.setNote(imTeamMember.getAppLogicId());
        rowGroupMember.setBadge(imTeamMember.getTeamNick());

        rowGroupMember.setMemberNickname(imTeamMember.getPhotoFileId());
        rowGroupMember.setMemberRole(imTeamMember.getPhotoFileType());
        rowGroupMember.setMemberEmail(imTeamMember.getPhotoFileDecryptKey());

        rowGroupMember.setStatus(imTeamMember.getMemberType());
        rowGroupMember.setLastReadTime(imTeamMember.getInviterId());
        rowGroupMember.setScore(imTeamMember.getUpdateTime());
        rowGroupMember.setPinned(imTeamMember.isCertified());
        rowGroupMember.setSortLevel(imTeamMember.getUserType());
        rowGroupMember.setScore(imTeamMember.getUpdateTime());

        rowGroupMember.setHidden(imTeamMember.isPrivateMode());

        rowGroupMember.setUnreadCount(imTeamMember.getRealUserId());
        rowGroupMember.setMemberId(imTeamMember.getJoinTime());

        // The high photo is stored only when it has a non-empty key, because the key must be
        // Base64-decoded to build the JSON kept in the tag list column.
        if (imTeamMember.getHighPhoto() != null && !TextUtils.isEmpty(imTeamMember.getHighPhoto().getPhotoFileDecryptKey())) {
            rowGroupMember.setBgImage(imTeamMember.getHighPhoto().getPhotoFileId());
            rowGroupMember.setBackground(imTeamMember.getHighPhoto().getPhotoFileType());
            rowGroupMember.setAlias(imTeamMember.getHighPhoto().getPhotoFileDecryptKey());

            Photo photo = Photo.newBuilder().setKey(ByteString.copyFrom(android.util.Base64.decode(imTeamMember.getHighPhoto().getPhotoFileDecryptKey(), android.util.Base64.NO_WRAP))).setType(imTeamMember.getHighPhoto().getPhotoFileType()).
                    setFileId(imTeamMember.getHighPhoto().getPhotoFileId()).build();

            try {
                String json = JsonUtil.printer().print(photo);
                rowGroupMember.setTagList(json);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "convertIMTeamMemberToRowGroupMember: setHighphoto error " + e.getMessage());
            }
        }

        if (imTeamMember.getBotCommands() != null) {
            try {
                byte[] bytes = imTeamMember.getBotCommands().toByteArray();
                rowGroupMember.setSourceName(android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP));
            } catch (Exception e) {
                LogUtils.error(TAG, "convertIMTeamMemberToRowGroupMember: setBotCommands error " + e.getMessage());
            }
        }

        // The last seen is split into its type number as text and its timestamp; with no last
        // seen, both columns keep what the row already held.
        if (imTeamMember.getLastSeen() != null) {
            rowGroupMember.setInviter("" + imTeamMember.getLastSeen().getTypeValue());
            rowGroupMember.setExpireTime(imTeamMember.getLastSeen().getLastSeenTimestamp());
        }

        // Permissions are joined as "1,3"; an empty or null array stores null.
        rowGroupMember.setRemark(joinIntArray(imTeamMember.getPermissions()));

        if (!TextUtils.isEmpty(imTeamMember.getPhotoFileId())) {
            Photo photo = Photo.newBuilder().setKey(ByteString.copyFrom(android.util.Base64.decode(imTeamMember.getPhotoFileDecryptKey(), android.util.Base64.NO_WRAP))).setType(imTeamMember.getPhotoFileType()).
                    setFileId(imTeamMember.getPhotoFileId()).build();

            try {
                String json = JsonUtil.printer().print(photo);
                rowGroupMember.setMemberAvatar(json);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "convertIMTeamMemberToRowGroupMember: error setPhoto " + e.getMessage());
            }
        }
        return rowGroupMember;
    }

    /**
     * Parses a protobuf Photo from JSON, skipping unknown fields. It returns null for empty input
     * or a parse error.
     */
    public static HeadPhoto parsePhoto(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.error(TAG, "convertJsonStrToGroupPhoto: error TextUtils.isEmpty(jsonStr)");
            return null;
        }
        Photo.Builder builder = Photo.newBuilder();
        try {
            JsonUtil.parser().ignoringUnknownFields().merge(jsonStr, builder);
            Photo photo = builder.build();
            return new HeadPhoto(photo);
        } catch (Exception e) {
            LogUtils.error(TAG, "convertJsonStrToGroupPhoto: error exception " + e.getMessage());
            return null;
        }
    }

    /**
     * A self model at index 0 stays in place. The new model goes before the first later model that
     * compares higher, or is appended if there is none. A model with an empty name compares equal
     * and never sets the insert point.
     */
    public static void insertMemberModel(long loginUid, List<MemberItemModel> appModels, MemberItemModel memberItemModel) {
        // For example, with [self, Bob, Dan] and a new Carl, the scan starts at Bob, finds Dan
        // greater than Carl at index 2, and inserts there, giving [self, Bob, Carl, Dan].
        boolean isSkipSelf = !appModels.isEmpty() && appModels.get(0).getMember() != null && appModels.get(0).getMember().getUid() == loginUid;
        int startIndex = isSkipSelf ? 1 : 0;
        int insertIndex = appModels.size();

        for (int i = startIndex; i < appModels.size(); i++) {
            if (compareMemberModels(appModels.get(i), memberItemModel) > 0) {
                insertIndex = i;
                break;
            }
        }
        appModels.add(insertIndex, memberItemModel);
    }

    /**
     * A null activity counts as destroyed, so callers can skip UI work with one check.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null ? true : (activity.isFinishing() || activity.isDestroyed() ? true : false);
    }

    /**
     * A group counts as invalid once it is deleted or the user has left it (a positive left time);
     * a null group returns false.
     */
    public static boolean isTeamInvalid(@NonNull IMTeam imTeam) {
        if (imTeam == null) {
            return false;
        }

        return imTeam.isDeleted() || imTeam.getLeftTime() > 0;
    }

    /**
     * Returns true only for the status enum numbers 3 through 6; other types and null give false.
     */
    public static boolean isRecentlyOnline(UserLastSeen.Type onlineStatus) {
        if (onlineStatus == null) {
            return false;
        }

        switch (onlineStatus.getNumber()) {
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }

    /**
     * The owner always qualifies. In an anonymous group that is not partly anonymous nobody else
     * does. A Manager qualifies only when GroupPermissionManager grants the manage-link permission
     * for this group, and members of any other type do not.
     */
    public static boolean isTeamManager(int loginUid, @NonNull IMTeam imTeam) {
        if (imTeam == null) {
            return false;
        }

        if (isTeamOwner(loginUid, imTeam)) {
            return true;
        }

        // 普通匿名群
        if (imTeam.isAnonymous() && !imTeam.isPartialAnonymous()) {
            return false;
        }

        IMTeamMember self = GroupMemberUtils.findSelfMember(loginUid, imTeam);
        if (self == null) {
            return false;
        }
        // The group id must be a decimal string, since Integer.valueOf throws otherwise.
        int teamId = Integer.valueOf(imTeam.getId());

        if (self.getMemberType() == TeamMemberType.Manager.getValue()) {
            return GroupPermissionManager.getInstance().hasManageLinkPermissionInGroup(loginUid, teamId);
        }
        return false;
    }

    /**
     * Returns null when the group is not cached; otherwise the token is built at the current
     * server time.
     */
    public static GroupInviteToken.Builder buildInviteTokenBuilderById(long loginUid, int teamId) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(loginUid, teamId, true);
        if (imTeam == null) {
            return null;
        }
        return buildInviteTokenBuilder(loginUid, imTeam);
    }

    public static GroupInviteToken.Builder buildInviteTokenBuilder(long loginUid, @NonNull IMTeam imTeam) {
        // Server time is used rather than the device clock, so the expiry matches the server's
        // clock.
        long now = TcpClient.getInstance(loginUid).getServerTime();
        return buildInviteTokenBuilderAt(loginUid, imTeam, now);
    }

    /**
     * Group type 0 gets a timed expiry and any other type gets 0; capacity is always set to 0.
     */
    public static GroupInviteToken.Builder buildInviteTokenBuilderAt(long loginUid, @NonNull IMTeam imTeam, long inviteTime) {
        GroupInviteToken.Builder inviteTokenBuilder = GroupInviteToken.newBuilder();
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(inviteTime);

        // Ordinary groups: one day for anonymous groups, seven days otherwise
        if (imTeam.getGroupType() == 0) {
            long second = imTeam.isAnonymous() ? 86400L : 604800L;
            // For example, inviteTime 1,000,000 ms in a non-anonymous group gives 1,000,000 +
            // 604,800 × 1000 = 605,800,000 ms.
            inviteTokenBuilder.setExpire(cd.getTimeInMillis() + second * 1000);
        } else {
            inviteTokenBuilder.setExpire(0);
        }

        inviteTokenBuilder.setCapacity(0);
        return inviteTokenBuilder;
    }

    /**
     * Same rule as buildInviteTokenBuilderAt, but the milliseconds are dropped first; for example,
     * server time 1,234,567 ms in an anonymous type-0 group gives 1,234,000 + 86,400,000 =
     * 87,634,000 ms.
     */
    public static long computeInviteExpireTime(int groupType, boolean isAndroidAnonymous, long serverTime) {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(serverTime);
        cd.set(Calendar.MILLISECOND, 0);

        if (groupType == 0) {
            long second = isAndroidAnonymous ? 86400L : 604800L;
            return cd.getTimeInMillis() + second * 1000;
        } else {
            return 0;
        }
    }

    /**
     * Builds an https link from the user's link host, "/+" and the token. An empty string means
     * failure: an empty token, an unknown user or an empty host.
     */
    public static String buildInviteLink(long loginUid, String token) {
        if (TextUtils.isEmpty(token)) {
            LogUtils.warn(TAG, "obtainLinkToken: warning TextUtils.isEmpty(token)");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(loginUid);
        if (userInfo == null) {
            LogUtils.error(TAG, "obtainLinkToken: error userInfo == null, ownerUid " + loginUid);
            return "";
        }
        String linkBaseHost = userInfo.getLinkBaseHost();
        sb.append("https://").append(linkBaseHost).append("/+").append(token);
        if (TextUtils.isEmpty(linkBaseHost)) {
            LogUtils.error(TAG, "obtainLinkToken: error TextUtils.isEmpty(linkBaseHost)");
            return "";
        }
        LogUtils.debug(TAG, "obtainLinkToken linkBaseHost: " + linkBaseHost + "\nhole link token: " + sb.toString());
        return sb.toString();
    }

    public static String buildInviteLinkWithoutScheme(long loginUid, String token) {
        String link = buildInviteLink(loginUid, token);
        return !TextUtils.isEmpty(link) ? link.replaceFirst("https://", "") : link;
    }

    /**
     * Maps an error to a localized message, using the application context when none is given. A
     * null error, or one with no localized message, gets the generic network text before its type
     * is checked, so even a timeout without a message shows that text.
     */
    public static String getErrorMessageForThrowable(Context context, Throwable e) {
        if (e == null || TextUtils.isEmpty(e.getLocalizedMessage())) {
            return context == null ? BaseApplication.getInstance().getString(R.string.net_err) : context.getString(R.string.net_err);
        }

        // Data and parsing failures, including thread interruption, share the group data error
        // text.
        if (e instanceof ResponseDataException || e instanceof EmptyDataException
                || e instanceof InvalidProtocolBufferException2 || e instanceof InvalidDataException
                || e instanceof ThreadInterruptedException) {
            return context == null ? BaseApplication.getInstance().getString(R.string.group_data_error) : context.getString(R.string.group_data_error);
        }

        if (e instanceof RequestTimeoutException || e instanceof ResponseTimeoutException) {
            return context == null ? BaseApplication.getInstance().getString(R.string.net_req_timeout) : context.getString(R.string.net_req_timeout);
        }

        return context == null ? BaseApplication.getInstance().getString(R.string.net_err) : context.getString(R.string.net_err);
    }

    /**
     * Counts online members, leaving out members with user type 1. The super-group shortcut
     * applies only when the member map exists and the stored count is not negative; for example an
     * online count of -1 falls through to counting.
     */
    public static int countOnlineMembers(IMTeam imTeam) {
        int count = 0;
        if (imTeam != null && imTeam.getMembers() != null) {
            // Super groups carry the online count themselves
            if (imTeam.getGroupType() == 1 && imTeam.getOnlineCount() >= 0) {
                return imTeam.getOnlineCount();
            }
            Map<Long, IMTeamMember> members = imTeam.getMembers();
            for (Long uid : members.keySet()) {
                // Members with userType 1 are never counted. A member without a last seen counts
                // as offline.
                if (members.get(uid).getUserType() != 1 && members.get(uid).getLastSeen() != null
                        && members.get(uid).getLastSeen().getType() == UserLastSeen.Type.ONLINE) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds the name shown for a group; the server group name is appended in parentheses only
     * when a remark is set and the weight equals 3.
     */
    public static String getTeamDisplayName(@NonNull IMTeam imTeam) {
        if (imTeam == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(imTeam.getName());
        if (!TextUtils.isEmpty(imTeam.getRemark()) && 3 == imTeam.getWeight()) {
            sb.append("(").append(imTeam.getGroupName()).append(")");
        }
        return sb.toString();
    }

    /**
     * Same rule as getTeamDisplayName, reading the remark from the item's group and the weight
     * from the item.
     */
    public static String getItemDisplayName(@NonNull IMTeamItem imTeamItem) {
        if (imTeamItem == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(imTeamItem.getName());
        if (!TextUtils.isEmpty(imTeamItem.getImTeam().getRemark()) && 3 == imTeamItem.getWeight()) {
            sb.append("(").append(imTeamItem.getGroupName()).append(")");
        }
        return sb.toString();
    }

    /**
     * A null list gives null; elements are widened one by one.
     */
    public static List<Long> toLongList(List<Integer> intList) {
        if (intList == null) {
            return null;
        }
        List<Long> longList = new ArrayList<>();
        for (Integer integer : intList) {
            longList.add(integer.longValue());
        }
        return longList;
    }

    /**
     * Each Long is narrowed with intValue, which keeps only the low 32 bits, so 4294967297 becomes
     * 1.
     */
    public static List<Integer> toIntList(List<Long> longList) {
        if (longList == null) {
            return null;
        }
        List<Integer> intList = new ArrayList<>();
        for (Long aLong : longList) {
            intList.add(aLong.intValue());
        }
        return intList;
    }

    /**
     * Picks the shown name in this order: the localized "you" for the login user, the group
     * nickname, a contact display name, the account name, and finally the uid as text.
     */
    public static String getMemberDisplayName(long loginUid, IMTeamMember teamMember) {
        if (teamMember == null) {
            return "";
        }

        if (teamMember.getUid() == loginUid) {
            return BaseApplication.getInstance().getString(R.string.group_you);
        }

        if (!TextUtils.isEmpty(teamMember.getTeamNick())) {
            return teamMember.getTeamNick();
        }

        ContactBean contactBean = ContactManager.getInstance(loginUid).getAnyContact(teamMember.getUid());
        if (contactBean != null && !TextUtils.isEmpty(contactBean.getDisplayName())) {
            return contactBean.getDisplayName();
        }

        if (!TextUtils.isEmpty(teamMember.getNick())) {
            return teamMember.getNick();
        }

        return "" + teamMember.getUid();
    }

    /**
     * Looks only at contacts already in memory and returns an empty string when the contact is not
     * there.
     */
    public static String getContactDisplayName(long loginUid, int uid) {
        ContactBean contactBean = ContactManager.getInstance(loginUid).getContactInMemory(uid);
        if (contactBean != null) {
            return contactBean.getDisplayName();
        }
        return "";
    }

    /**
     * Sorts in place with compareMemberModels, so models with an empty name compare equal to
     * everything.
     */
    private static void sortMembersByName(List<MemberItemModel> members) {
        if (members == null || members.size() <= 0) {
            return;
        }
        // 根据文字描述的大小升序排序
        Collections.sort(members, new Comparator<MemberItemModel>() {
            @Override
            public int compare(MemberItemModel lhs, MemberItemModel rhs) {
                return compareMemberModels(lhs, rhs);
            }
        });
    }

    /**
     * Sorts the list in place and keeps the login user's model at the head. Sorting by name orders
     * all other models alphabetically. Otherwise they are split into online (status 1), user type
     * 1 and the rest, each part ordered by sortByStatusTime, then joined in that order. For
     * example, [self, A online t5, B offline, C type 1, D online t9] becomes [self, D, A, C, B].
     */
    public static void sortMemberList(long loginUid, List<MemberItemModel> memberModels, boolean sortedByName) {
        if (memberModels == null || memberModels.isEmpty()) {
            return;
        }

        MemberItemModel owner = null;
        // Only a model already at index 0 is treated as the login user's; its member must not be
        // null.
        if (memberModels.get(0).getMember().getUid() == loginUid) {
            owner = memberModels.get(0);
        }

        if (owner != null) {
            memberModels.remove(0);
        }

        if (sortedByName) {
            sortMembersByName(memberModels);
        } else if (!memberModels.isEmpty()) {
            List<MemberItemModel> syncSpecialModels = new ArrayList<>();
            // The capacities are only a sizing guess and do not limit the lists.
            List<MemberItemModel> syncOnlineModels = new ArrayList<>(memberModels.size() > 2 ? memberModels.size() / 2 : memberModels.size());
            List<MemberItemModel> syncOfflineModels = new ArrayList<>(memberModels.size() > 2 ? memberModels.size() / 2 : memberModels.size());

            for (MemberItemModel model : memberModels) {
                if (model.getMember().getUserType() == 1) {
                    syncSpecialModels.add(model);
                } else {
                    if (model.getOnlineStatus() == 1) {
                        syncOnlineModels.add(model);
                    } else {
                        syncOfflineModels.add(model);
                    }
                }
            }

            // 根据最后在线时间降序排序
            sortByStatusTime(syncOnlineModels);
            sortByStatusTime(syncSpecialModels);
            sortByStatusTime(syncOfflineModels);
            // The list is rebuilt in place so the caller's reference sees the new order.
            memberModels.clear();
            memberModels.addAll(syncOnlineModels);
            memberModels.addAll(syncSpecialModels);
            memberModels.addAll(syncOfflineModels);
        }

        if (owner != null) {
            memberModels.add(0, owner);
        }
    }

    /**
     * Compares the full spell strings when both models have one, and the names otherwise; either
     * name empty gives 0. For example "li" against "wang" is negative. String.compareTo orders by
     * character code, so upper case sorts before lower case.
     */
    private static int compareMemberModels(MemberItemModel lhs, MemberItemModel rhs) {
        if (TextUtils.isEmpty(lhs.getName()) || TextUtils.isEmpty(rhs.getName())) {
            return 0;
        } else {
            if (!TextUtils.isEmpty(lhs.getFullSpellStr()) && !TextUtils.isEmpty(rhs.getFullSpellStr())) {
                return lhs.getFullSpellStr().compareTo(rhs.getFullSpellStr());
            } else {
                return lhs.getName().compareTo(rhs.getName());
            }
        }
    }

    // 根据时间排序
    private static void sortByStatusTime(List<MemberItemModel> members) {
        if (members == null || members.size() <= 0) {
            return;
        }

        Collections.sort(members, new Comparator<MemberItemModel>() {
            @Override
            public int compare(MemberItemModel lhs, MemberItemModel rhs) {
                if (rhs.getStatusTime() > lhs.getStatusTime()) {
                    return 1;
                } else if (rhs.getStatusTime() < lhs.getStatusTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        Collections.sort(members, new Comparator<MemberItemModel>() {
            @Override
            public int compare(MemberItemModel lhs, MemberItemModel rhs) {
                if (rhs.getOnlineStatus() > lhs.getOnlineStatus()) {
                    return 1;
                } else if (rhs.getOnlineStatus() < lhs.getOnlineStatus()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Regroups the list in place: the owner, then managers ordered by online status and time, then
     * everyone else. The others are sorted only when isByTime is set and keep their input order
     * otherwise.
     */
    public static void sortMembersByRole(List<MemberItemModel> apiModels, boolean isByTime) {
        if (apiModels == null || apiModels.size() <= 0) {
            return;
        }

        // 群主
        MemberItemModel owner = null;
        List<MemberItemModel> managers = new ArrayList<>();
        List<MemberItemModel> others = new ArrayList<>();

        // Every model must carry a member, since its member type decides the group.
        for (MemberItemModel item : apiModels) {
            if (item.getMember().getMemberType() == TeamMemberType.Owner.getValue()) {
                owner = item;
            } else if (item.getMember().getMemberType() == TeamMemberType.Manager.getValue()) {
                managers.add(item);
            } else {
                others.add(item);
            }
        }

        // 按在线状态与在线时间降序排序
        sortByStatusTime(managers);

        if (isByTime) {
            sortByStatusTime(others);
        }

        apiModels.clear();

        if (owner != null) {
            apiModels.add(owner);
        }
        if (managers.size() > 0) {
            apiModels.addAll(managers);
        }
        if (others.size() > 0) {
            apiModels.addAll(others);
        }
    }

    /**
     * Sends a cached group to the callback at once, or queues a network query through
     * GroupPermissionManager. Group ids of 1 or less report a data error straight away.
     */
    public static void getGroupInfoAsync(long loginUid, int groupId, @NonNull GroupManager.GroupInfoCallback callback) {
        if (groupId <= 1) {
            LogUtils.warn(TAG, "getGroupInfoAsyncFrequently invalid groupId: " + groupId + ", stack\n" + GroupLogUtil.getStackTrace());
            callback.onGroupInfoGetError(BaseApplication.getInstance().getString(R.string.group_data_error));
            return;
        }

        // A lastStatus in the range 1 to 2224 forces a network fetch even when a cached copy
        // exists.
        if (MyApplication.getInstance4().lastStatus > 0 && MyApplication.getInstance4().lastStatus <= 2224) {
            callback.setForceUpdateFromNet(true);
        }

        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(loginUid, groupId, true);
        // A cached group with a last update time of 0 or less has never been filled from the
        // server, so it is fetched as well.
        if (imTeam == null || imTeam.getLastUpdateTime() <= 0 || callback.isForceUpdateFromNet()) {
            GroupPermissionManager.getInstance().enqueueQueryGroupListener(loginUid, groupId, callback);
        } else {
            callback.onGroupInfoGetSuccess(imTeam, null);
        }
    }

    /**
     * A code with no matching enum constant gives null from valueOf, which getErrorText maps to
     * the group data error text.
     */
    public static String getErrorMessageByCode(int errorCode) {
        return getErrorText(im.Error.valueOf(errorCode));
    }

    /**
     * Maps server errors to localized messages; BAD_REQUEST and NOT_FOUND share one message, and
     * unlisted errors show the constant's toString text.
     */
    public static String getErrorText(im.Error error) {
        if (error == null) {
            return BaseApplication.getInstance().getString(R.string.group_data_error);
        }
        switch (error) {
            case NOT_MUTUAL_CONTACT:
                return BaseApplication.getInstance().getString(R.string.group_not_mutual_contact);
            case NOT_IN_SAME_GROUP:
                return BaseApplication.getInstance().getString(R.string.group_not_in_same_group);
            case BAD_REQUEST:
            case NOT_FOUND:
                return BaseApplication.getInstance().getString(R.string.group_bad_request);
            case INVALID_TOKEN:
                return BaseApplication.getInstance().getString(R.string.group_the_link_expired);
            case CAPACITY_EXCEEDED:
                return BaseApplication.getInstance().getString(R.string.group_capacity_exceeded);
            case FORBIDDEN:
                return BaseApplication.getInstance().getString(R.string.group_forbidden);
            case TOO_MANY_REQUESTS:
                return BaseApplication.getInstance().getString(R.string.common_too_many_requests);
            case INVALID_NAME:
                return BaseApplication.getInstance().getString(R.string.group_groupnick_format_error);
            case ALL_MEMBERS_BLOCKED:
                return BaseApplication.getInstance().getString(R.string.group_all_member_blocks);
            case USER_BLOCKED:
                return BaseApplication.getInstance().getString(R.string.group_user_block_tip);
            default:
                return error.toString();
        }
    }

    /**
     * Builds a group dialog id; for example 42 gives "G-42", which parseGroupId turns back into
     * 42.
     */
    public static String toGroupDialogId(String partnerId) {
        return "G-" + partnerId;
    }

    public static String buildGroupDialogId(int partnerId) {
        return "G-" + partnerId;
    }

    public static int getTeamId(String dialogId) {
        return parseGroupId(dialogId);
    }

    /**
     * Reads the number after "G-" up to the next dash; for example "G-123-5" gives 123. Text that
     * does not start with the case-sensitive "G-", text of length 2 or less, and text that is not
     * a number (such as "G-abc") all give 0.
     */
    public static int parseGroupId(String dialogId) {
        int groupId = 0;
        if (TextUtils.isEmpty(dialogId) || dialogId.length() <= 2 || !dialogId.startsWith("G-")) {
            return groupId;
        }

        try {
            groupId = Integer.valueOf(dialogId.substring(2, dialogId.length()).split("-")[0]);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "convertDialogIdToGroupId dialogId: " + dialogId, e);
            groupId = 0;
        }

        return groupId;
    }

    /**
     * Keeps one row per group id (seq no) and deletes the others from the group database in one
     * transaction. The scan runs from the end, so the last occurrence wins and the kept list is
     * reversed. For example, [A1, B, A2] becomes [A2, B] and A1 is deleted.
     */
    public static void removeDuplicateGroupRows(long loginUid, List<RowGroup> rowList) {
        if (rowList == null || rowList.size() <= 1) {
            return;
        }

        List<Long> checkedIds = new ArrayList<>();
        List<RowGroup> temp = new ArrayList<>(rowList.size());
        List<RowGroup> waitingDel = new ArrayList<>();
        for (int i = rowList.size() - 1; i >= 0; i--) {
            RowGroup rowGroup = rowList.get(i);
            if (!checkedIds.contains(rowGroup.getSeqNo())) {
                checkedIds.add(rowGroup.getSeqNo());
                temp.add(rowGroup);
            } else {
                waitingDel.add(rowList.get(i));
            }
        }
        rowList.clear();
        rowList.addAll(temp);
        if (waitingDel.size() > 0) {
            LogUtils.debug(TAG, "deduplicationRowGroupList has repeat group yet, " + waitingDel.get(0).getSeqNo() + ", name: " + waitingDel.get(0).getDisplayName());
            // The extra rows are deleted only when a group database session exists for this
            // account; the in-memory list is deduplicated either way.
            DaoSession userSession = DatabaseHelper.getUserSession(loginUid, DatabaseHelper.DBCategory.group.name());
            if (userSession != null) {
                userSession.getRowGroupDao().deleteInTx(waitingDel);
            }
        }
    }

    /**
     * Same procedure as removeDuplicateGroupRows, keyed on the pair of join time and group id
     * columns, which fillRowMember fills with the group id and the member uid. Pair equality
     * compares both values, so only the same member in the same group counts as a duplicate.
     */
    public static void removeDuplicateMemberRows(long loginUid, List<GroupMember2> rowList) {
        if (rowList == null || rowList.size() <= 1) {
            return;
        }

        List<Pair<Long, Long>> checkedIds = new ArrayList<>();
        List<GroupMember2> temp = new ArrayList<>(rowList.size());
        List<GroupMember2> waitingDel = new ArrayList<>();
        for (int i = rowList.size() - 1; i >= 0; i--) {
            GroupMember2 rowGroupMember = rowList.get(i);
            Pair<Long, Long> checkId = new Pair<>(rowGroupMember.getJoinTime(), rowGroupMember.getGroupId());
            if (!checkedIds.contains(checkId)) {
                checkedIds.add(new Pair<>(rowGroupMember.getJoinTime(), rowGroupMember.getGroupId()));
                temp.add(rowGroupMember);
            } else {
                waitingDel.add(rowList.get(i));
            }
        }
        rowList.clear();
        rowList.addAll(temp);
        if (waitingDel.size() > 0) {
            LogUtils.debug(TAG, "deduplicationRowMemberList has repeat member yet, " + waitingDel.get(0).getJoinTime() + ", uid: " + waitingDel.get(0).getGroupId()
                    + ", nick: " + waitingDel.get(0).getMemberName()
            );
            DaoSession userSession = DatabaseHelper.getUserSession(loginUid, DatabaseHelper.DBCategory.group.name());
            if (userSession != null) {
                userSession.getRowGroupMemberDao().deleteInTx(waitingDel);
            }
        }
    }

    /**
     * Builds the preference key for a group's remark, for example "remark_42".
     */
    public static String buildRemarkKey(int teamId) {
        return "remark_" + teamId;
    }

    public static final String concatWithId(@NonNull String prefix, int teamId) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix).append(teamId);
        return builder.toString();
    }

    // Deletes the group preferences of every numeric database name not in the given list
    public static void deleteStaleGroupDatabases(List<Long> pinnedGroupIds) {
        // This set holds the ids to keep, as decimal strings to match database names.
        Set<String> deletedDbNames = new HashSet<>();
        if (pinnedGroupIds != null) {
            for (Long gid : pinnedGroupIds) {
                deletedDbNames.add(gid + "");
            }
        }

        String[] dbNames = MyApplication.getInstance4().databaseList();
        if (dbNames == null || dbNames.length == 0) {
            return;
        }

        // Only names that are positive integers without leading zeros match; for example, with
        // names "123", "0", "abc" and "77" and the kept list [77], only group 123's preferences
        // are deleted.
        Pattern dbNamePattern = Pattern.compile("^[1-9]\\d*$");
        for (String dbName : dbNames) {
            if (!TextUtils.isEmpty(dbName) && !deletedDbNames.contains(dbName) && dbNamePattern.matcher(dbName).matches()) {
                try {
                    // A numeric name too large for an int makes Integer.valueOf throw, and that
                    // name is skipped.
                    deleteGroupPreferences(Integer.valueOf(dbName));
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    /**
     * Deletes three preference files for a group: recent use, configuration and data, each ending
     * in the group id.
     */
    public static void deleteGroupPreferences(int gid) {
        Context context = MyApplication.getInstance4();

        Set<String> deletedDbNames = new HashSet<>();
        deletedDbNames.add(concatWithId("recent_use_groups-", gid));
        deletedDbNames.add(concatWithId("group_configuration-", gid));
        deletedDbNames.add(concatWithId("group_data-", gid));
        // From Android N on, the platform's deleteSharedPreferences is used; older versions delete
        // the matching XML files by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String dbName : deletedDbNames) {
                context.deleteSharedPreferences(dbName);
            }
        } else {
            // The preferences folder is taken as "shared_prefs" beside the cache folder inside the
            // app's data directory.
            File spDir = new File(context.getCacheDir().getParent(), "shared_prefs");
            if (spDir.exists() && spDir.isDirectory()) {
                File[] files = spDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (!TextUtils.isEmpty(file.getName())) {
                            int dotIndex = file.getName().lastIndexOf(".");
                            // A file matches when its name before the last dot is one of the three
                            // names, so "group_data-5.xml" matches "group_data-5".
                            if (dotIndex >= 0 && deletedDbNames.contains(file.getName().substring(0, dotIndex))) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses a comma-separated list of ints and skips parts that are not numbers. For example
     * "1,x,3" gives [1, 3], while an empty, null or wholly unreadable string gives null rather
     * than an empty array.
     */
    private static Integer[] parseIntArray(String remark) {
        if (remark != null && remark.length() > 0) {
            List<Integer> list = null;

            if (remark.contains(",")) {
                String[] rms = remark.split(",");
                for (String rm : rms) {
                    try {
                        int level = Integer.parseInt(rm);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(level);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "transferString2IntArray: 1 error " + e.getMessage());
                    }
                }
            } else {
                try {
                    int level = Integer.parseInt(remark);
                    list = new ArrayList<>();
                    list.add(level);
                } catch (Exception e) {
                    LogUtils.error(TAG, "transferString2IntArray: 2 error " + e.getMessage());
                }
            }

            if (list != null && list.size() > 0) {
                Integer[] as = new Integer[list.size()];
                list.toArray(as);
                return as;
            }
        }
        return null;
    }

    /**
     * Joins the values with commas, for example [1, 3] becomes "1,3"; a null or empty array gives
     * null, which parseIntArray reads back as null.
     */
    public static String joinIntArray(Integer[] levels) {
        String remark = null;
        if (levels != null && levels.length > 0) {
            for (int level : levels) {
                if (remark == null) {
                    remark = level + "";
                } else {
                    remark = remark + "," + level;
                }
            }
        }
        return remark;
    }

    /**
     * Lists the members whose last seen should be requested one by one. An empty group and a super
     * group (type 1) give null. Otherwise, since super groups have already returned, every member
     * that is not deleted and is not the login user is listed, with its uid narrowed to int.
     */
    public static List<Integer> getUserIdsNeedLastSeenUpdate(long loginUid, IMTeam imTeam) {
        if (imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().isEmpty()) {
            LogUtils.error(TAG, "obtainNeedUpdateLastSeenUsers: error imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().isEmpty()");
            return null;
        }

        if (imTeam.getGroupType() == 1) {
            LogUtils.warn(TAG, "obtainNeedUpdateLastSeenUsers super group no need to update last seen respectively");
            return null;
        }

        List<Integer> needUpdateUserIds = new ArrayList<>();

        for (Map.Entry<Long, IMTeamMember> entry : imTeam.getMembers().entrySet()) {
            long uid = entry.getKey();
            IMTeamMember imTeamMember = entry.getValue();
            if (!imTeamMember.isDeleted() && uid != loginUid &&
                    (imTeam.getGroupType() != 1 || imTeamMember.getLastSeen() == null || imTeamMember.getLastSeen().getType() == UserLastSeen.Type.UNRECOGNIZED)
                    ) {
                needUpdateUserIds.add((int) uid);
            }
        }

        return needUpdateUserIds;
    }

    /**
     * Copies a shareable link to a message. In the replies dialog the link points to the
     * referenced original message, and whether that is a group link is taken from the original's
     * session type instead of from isTeam.
     */
    public static void copyMessageLink(long loginUid, boolean isTeam, boolean inTeam, @NonNull DefaultImplMessage imMessage) {
        if (imMessage == null) {
            LogUtils.error(TAG, "copyMsgLink: defaultImplMessage == null");
            return;
        }

        String dialogId = imMessage.getDialogId();
        if (TextUtils.isEmpty(dialogId)) {
            LogUtils.error(TAG, "copyMsgLink: TextUtils.isEmpty(defaultImplMessage.getDialogId())");
            return;
        }

        // Messages in the replies dialog link to the message they reference
        if (dialogId.equals("c-2-" + loginUid) || dialogId.equals("C-2-" + loginUid)) {
            // Only messages whose server type is "REFERENCE" can be linked from the replies
            // dialog; any other type is logged and nothing is copied.
            if (!TextUtils.isEmpty(imMessage.getServerType()) && imMessage.getServerType().equals("REFERENCE")) {
                long msgServerId = imMessage.getMsgServerId();

                DefaultImplMessage referenceMessage = ImMessageCache.getInstance(loginUid).getMsgByServerIdOrDb(imMessage.getReferenceDialogId(), imMessage.getReferenceMsgId());
                if (referenceMessage == null) {
                    LogUtils.error(TAG, "copyMsgLink: reference defaultImplMessage == null, msgId: " + msgServerId + ", dialogId: " + dialogId);
                    return;
                }

                copyMessageLinkInner(loginUid, referenceMessage.getSessionTypeEnum() == SessionTypeEnum.Team, inTeam, referenceMessage);
            } else {
                LogUtils.error(TAG, "copyMsgLink Replies Dialog's msg server type error: " + imMessage.getServerType());
            }
        } else {
            copyMessageLinkInner(loginUid, isTeam, inTeam, imMessage);
        }
    }

    /**
     * Works out the session id, the other party's id and the message id for the link, then hands
     * them on. The session id must parse as an int or nothing is copied.
     */
    private static void copyMessageLinkInner(long loginUid, boolean isTeam, boolean inTeam, DefaultImplMessage imMessage) {
        if (TextUtils.isEmpty(imMessage.getSessionId())) {
            LogUtils.error(TAG, "copyMsgLinkInner: TextUtils.isEmpty(defaultImplMessage.getSessionId())");
            return;
        }

        int sid = 0;
        try {
            sid = Integer.parseInt(imMessage.getSessionId());
        } catch (Exception e) {
            LogUtils.error(TAG, "copyMsgLinkInner: Integer.parseInt(defaultImplMessage.getSessionId()) exception: " + e.getMessage() + ", msgId: " + imMessage.getMsgServerId() + ", dialogId: " + imMessage.getDialogId());
            return;
        }

        String dialogId = imMessage.getDialogId();
        if (TextUtils.isEmpty(dialogId)) {
            LogUtils.error(TAG, "copyMsgLinkInner: TextUtils.isEmpty(defaultImplMessage.getDialogId())");
            return;
        }

        // The other party defaults to the login user, narrowed to int.
        int oid = (int) loginUid;
        long msgId = imMessage.getMsgServerId();

        // Inside a group view the link uses the referenced message id. For a one-to-one chat, a
        // dialog id with three dash-separated parts supplies both ids; for example "c-5-9" gives
        // session 5 and other party 9.
        if (inTeam) {
            msgId = imMessage.getReferenceMsgId();
        } else if (!isTeam) {
            String[] ids = dialogId.split("-");
            if (ids != null && ids.length == 3) {
                try {
                    sid = Integer.valueOf(ids[1]);
                    oid = Integer.valueOf(ids[2]);
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "copyMsgLinkInner: error parse id from dialogId", e);
                }
            }
        }

        copyMessageLinkInternal(loginUid, isTeam, inTeam, sid, oid, msgId, dialogId);
    }

    /**
     * Builds the link from the user's link host and copies it to the clipboard with a success
     * toast. An empty host shows a data error toast instead.
     */
    private static void copyMessageLinkInternal(long loginUid, boolean isTeam, boolean inTeam, int sid, int oid, long msgId, String dialogId) {
        String sessionDomain;
        UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(loginUid);
        String linkHost = userInfo.getLinkBaseHost();
        if (TextUtils.isEmpty(linkHost)) {
            LogUtils.error(TAG, "copyMsgLink error TextUtils.isEmpty(linkHost)");
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            return;
        }

        linkHost = "https://" + linkHost;
        // Three link forms are used: "/g/" with the session id for messages inside a group view,
        // "/g/" with the dialog id minus its first two characters for group chats (so "G-42" gives
        // "42"), and "/c/" with session and other-party ids joined by a dash for one-to-one chats.
        if (inTeam) {
            sessionDomain = linkHost + "/g/" + sid + "/" + msgId;
        } else {
            if (isTeam) {
                if (TextUtils.isEmpty(dialogId) || dialogId.length() <= 2) {
                    LogUtils.error(TAG, "copyMsgLink error group TextUtils.isEmpty(dialogId) || dialogId.length() <= 2, dialogId: " + dialogId);
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                } else {
                    sessionDomain = linkHost + "/g/" + dialogId.substring(2) + "/" + msgId;
                }
            } else {
                sessionDomain = linkHost + "/c/" + sid + "-" + oid + "/" + msgId;
            }
        }

        StatusBarUtil.copyToClipboard(sessionDomain);
        PopTipUtils.showShortToastRes(R.string.copy_success);
    }
}
