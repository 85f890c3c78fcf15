/*
 * Converts contacts between three forms: protobuf messages from the server (User, Contact,
 * ContactRequest), the in-memory ContactBean, and the Contact2 and RowRequestInfoStore database
 * rows. Row columns carry bean fields under unrelated names, so contactToRow, beanToRow and
 * rowToContactBean must agree on one column mapping; for example, seq holds the contact id and
 * createTime the update time. requestToRow and rowToContactRequest form a matching pair for
 * contact requests. Bot commands and photo keys are stored as Base64 text, and referers and
 * request photos as JSON.
 */
package com.im.contact.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Contact2;
import com.zenlenix.database.RowRequestInfoStore;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.util.json.JsonUtil;
import com.im.contact.model.ContactBean;
import com.im.user.uinfo.util.UserSessionHelper;

import im.BotCommands;
import im.Contact;
import im.ContactRequest;
import im.Photo;
import im.PhotoSet;
import im.User;
import im.UserReferer;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Convert User to ContactBean and ContactBean to DB Row, and vice versa.
 */
public class ContactConverter {
    private static final String TAG = "BF109";

    /**
     * Delegates entirely to ContactMapper, passing true as its third argument; the old bean may be
     * null.
     */
    public static ContactBean userToContactBean(long curUserIdL, Boolean online, @Nullable ContactBean oldContactBean, User user) {
        return ContactMapper.toContactBean(user, curUserIdL, true, online, oldContactBean);
    }

    /**
     * Rebuilds a bean from a stored row using the mapping beanToRow writes: unreadCount holds the
     * contact type, pinyin the nick, initial the local note name, remark the phone and starred the
     * blacklist flag. Always returns a bean, because a corrupt bot-command column is logged and
     * skipped rather than failing the conversion.
     */
    @NonNull
    public static ContactBean rowToContactBean(long userIdL, Contact2 contact) {
        ContactBean bean = new ContactBean(userIdL);
        bean.setContactId(contact.getSeq());
        bean.setContactType(contact.getUnreadCount());
        bean.setUserName(contact.getName());
        bean.setNick(contact.getPinyin());
        bean.setLocalNoteName(contact.getInitial());
        bean.setUserType(contact.getType());
        bean.setBio(contact.getSignature());
        ContactMapper.setContactStatusFromRow(bean, contact);
        // The bio column holds the bot commands as Base64 (NO_WRAP) protobuf bytes written by
        // contactToRow or beanToRow; an empty column means there are no commands.
        if (!TextUtils.isEmpty(contact.getBio())) {
            try {
                bean.setBotCommands(BotCommands.parseFrom(
                        Base64.decode(contact.getBio(), Base64.NO_WRAP)
                ));
            } catch (Exception e) {
                LogUtils.error(TAG,
                        "convert RowContact to ContactBean: setBotCommands error " + e.getMessage());
            }
        }
        ContactUtils.fillPhotoFromJson(bean, contact.getAvatar(), contact.getNickname());
        bean.setReferer(contact.getSource());
        bean.setClickTime(contact.getUpdateTime());
        bean.setUpdateTime(contact.getCreateTime());
        bean.setUserDeleted(contact.getVerified());
        bean.setSuspiciousUntil(contact.getLastMessageTime());
        bean.setFocusUntil(contact.getLastReadTime());
        bean.setPhone(contact.getRemark());
        bean.setInBlackList(contact.getStarred());
        // The decrypted low-resolution image is expected at the user's file path for this contact
        // and photo file id, with a .dec suffix.
        String loResImgPath = UserSessionHelper.buildUserFilePath(userIdL,
                bean.getContactIdL(), bean.getPhotoFileId()) + ".dec";
        File file;
        // The path is kept only when a file id and a decrypt key are known and a regular file
        // exists there. Otherwise both photo paths become null, so callers never point at a
        // missing image. The assignment inside the condition runs only after both null checks
        // pass.
        if (bean.getPhotoFileId() == null || bean.getPhotoFileDecryptKey() == null
                || !(file = new File(loResImgPath)).exists() || !file.isFile()) {
            loResImgPath = null;
        }
        bean.setPhotoFilePath(loResImgPath);
        bean.setNewPhotoFilePath(userIdL, loResImgPath);
        return bean;
    }

    /**
     * Reverses requestToRow by rebuilding the sender User and its PhotoSet from the row, then
     * wrapping the sender in a ContactRequest. Each JSON column is parsed leniently and on its
     * own, so a bad photo, hi-res photo or referer is logged and left unset.
     */
    public static ContactRequest rowToContactRequest(RowRequestInfoStore contactRequest) {
        User.Builder builder = User.newBuilder();
        PhotoSet.Builder photosBuilder = PhotoSet.newBuilder();
        builder.setUserId((int) contactRequest.getUserId())
                .setImId(contactRequest.getImId())
                .setName(contactRequest.getName())
                .setTypeValue(contactRequest.getUserType())
                .setDeleted(contactRequest.isDeleted())
                .setSuspiciousUntil(contactRequest.getSuspiciousUntil())
                .setFocusUntil(contactRequest.getFocusUntil());
        if (!TextUtils.isEmpty(contactRequest.getBio())) {
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the toStringUtf8 used by requestToRow.
            builder.setBio(ByteString.copyFrom(contactRequest.getBio().getBytes()));
        }
        ContactMapper.setStatusFromRequestInfo(builder, contactRequest);
        // The low-resolution photo fills both the user's single photo field and the lo-res slot of
        // the photo set.
        if (contactRequest.getPhoto() != null) {
            try {
                Photo.Builder photoBuilder = Photo.newBuilder();
                JsonUtil.parser().lenient().merge(contactRequest.getPhoto(), photoBuilder);
                Photo photo = photoBuilder.build();
                builder.setPhoto(photo);
                photosBuilder.setLoRes(photo);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        if (contactRequest.getHiResPhoto() != null) {
            try {
                Photo.Builder photoBuilder = Photo.newBuilder();
                JsonUtil.parser().lenient().merge(contactRequest.getHiResPhoto(), photoBuilder);
                photosBuilder.setHiRes(photoBuilder.build());
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // The photo set is attached even when both photos are absent or failed to parse, which
        // leaves an empty set.
        builder.setPhotoSet(photosBuilder);
        builder.setUpdateTime(contactRequest.getUpdateTime());

        ContactRequest.Builder builder2 = ContactRequest.newBuilder();
        try {
            UserReferer.Builder sb = UserReferer.newBuilder();
            // A malformed referer string throws here and is only logged, so the request is still
            // built without a referer.
            JsonUtil.parser().lenient().merge(contactRequest.getReferer(), sb);
            builder2.setReferer(sb.build());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        builder2.setStateValue(contactRequest.getState())
                .setSender(builder.build())
                .setDesc(contactRequest.getDesc() != null ? contactRequest.getDesc() : "")
                .setDifferentRegion(contactRequest.getDifferentRegion())
                .setUpdateTime(contactRequest.getUpdateTime());
        return builder2.build();
    }

    /**
     * Treats a null collection the same as an empty one.
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Writes a server Contact into a row, creating one when none is passed and otherwise updating
     * the given row in place. The contact type is always stored as 1. createTime gets the later of
     * the user's and the contact's update times (for example, 100 and 250 give 250), and
     * rowToContactBean reads it back as the bean's update time.
     */
    public static Contact2 contactToRow(long userIdL,
                                        @Nullable Contact2 contact2,
                                        Contact contact_pb) {
        if (contact2 == null) {
            contact2 = new Contact2();
        }
        User user_pb = contact_pb.getUser();
        contact2.setFirstSeen(userIdL);
        contact2.setSeq(user_pb.getUserId());
        contact2.setUnreadCount(1);
        contact2.setName(user_pb.getImId());
        contact2.setVerified(user_pb.getDeleted());
        contact2.setPinyin(user_pb.getName());
        contact2.setInitial(contact_pb.getAlias());
        long updatetime = Math.max(user_pb.getUpdateTime(), contact_pb.getUpdateTime());
        contact2.setCreateTime(updatetime);
        contact2.setType(contact_pb.getUser().getTypeValue());
        contact2.setSignature(contact_pb.getUser().getBio().toStringUtf8());
        ContactMapper.fillContactRowFromStatus(contact2, contact_pb.getUser().getStatus());
        contact2.setLastMessageTime(contact_pb.getUser().getSuspiciousUntil());
        contact2.setLastReadTime(contact_pb.getUser().getFocusUntil());
        // Bot commands are written only when present; unlike beanToRow, this method does not clear
        // the bio column when they are absent.
        if (contact_pb.getUser().hasCommands()) {
            try {
                contact2.setBio(Base64.encodeToString(
                        contact_pb.getUser().getCommands().toByteArray(),
                        Base64.NO_WRAP));
            } catch (Exception e) {
                LogUtils.error(TAG,
                        "convert contact to RowContact: setBotCommands error " + e.getMessage());
            }
        }
        PhotoSet photos = user_pb.getPhotoSet();
        Pair<String, String> photo = ContactUtils.getPhotoSetPair(photos);
        // A null pair clears both photo columns, so a reused row does not keep an old avatar.
        if (photo == null) {
            contact2.setAvatar(null);
            contact2.setNickname(null);
        } else {
            contact2.setAvatar(photo.first);
            contact2.setNickname(photo.second);
        }
        // The low-resolution file id, type and Base64 decrypt key go into the phone, email and
        // wechat columns, the same columns beanToRow fills from the bean's photo file fields. They
        // are written only when a lo-res photo exists.
        if (photos.hasLoRes()) {
            contact2.setPhone(photos.getLoRes().getFileId());
            contact2.setEmail(photos.getLoRes().getType());
            contact2.setWechat(Base64.encodeToString(photos.getLoRes().getKey().toByteArray(),
                    Base64.NO_WRAP));
        }
        String json = null;
        UserReferer referer = contact_pb.getReferer();
        // If printing fails, the error is logged and the source column is set to null.
        try {
            json = JsonUtil.printer().print(referer);
        } catch (InvalidProtocolBufferException e) {
            LogUtils.logException(e);
        }
        contact2.setSource(json);
        return contact2;
    }

    /**
     * Mirror of rowToContactBean: writes each bean field back to the column it is read from,
     * creating a row when none is passed. Unlike contactToRow, absent bot commands and photos
     * clear their columns, and the click time is stored in updateTime.
     */
    public static Contact2 beanToRow(long curUserIdL,
                                     @Nullable Contact2 contact2,
                                     ContactBean bean) {
        if (contact2 == null) {
            contact2 = new Contact2();
        }
        contact2.setFirstSeen(curUserIdL);
        contact2.setSeq(bean.getContactIdL());
        contact2.setUnreadCount(bean.getContactType());
        contact2.setName(bean.getUserName());
        contact2.setVerified(bean.isUserDeleted());
        contact2.setPinyin(bean.getNick());
        contact2.setInitial(bean.getLocalNoteName());
        contact2.setPhone(bean.getPhotoFileId());
        contact2.setEmail(bean.getPhotoFileType());
        contact2.setWechat(bean.getPhotoFileDecryptKey());
        contact2.setRemark(bean.getPhone());
        contact2.setType(bean.getUserType());
        contact2.setSignature(bean.getBio());
        ContactMapper.fillContactRowFromBean(contact2, bean);
        if (null != bean.getBotCommands()) {
            try {
                contact2.setBio(Base64.encodeToString(
                        bean.getBotCommands().toByteArray(),
                        Base64.NO_WRAP));
            } catch (Exception e) {
                LogUtils.error(TAG,
                        "convert ContactBean to RowContact: setBotCommands error " + e.getMessage());
            }
        } else {
            contact2.setBio(null);
        }
        Pair<String, String> photo = ContactUtils.getContactPhotoPair(bean);
        if (photo == null) {
            contact2.setAvatar(null);
            contact2.setNickname(null);
        } else {
            contact2.setAvatar(photo.first);
            contact2.setNickname(photo.second);
        }
        contact2.setLastMessageTime(bean.getSuspiciousUntil());
        contact2.setLastReadTime(bean.getFocusUntil());
        contact2.setSource(bean.getReferer());
        contact2.setUpdateTime(bean.getClickTime());
        contact2.setCreateTime(bean.getUpdateTime());
        contact2.setStarred(bean.isInBlackList());
        return contact2;
    }

    /**
     * Stores a contact request for the owner userIdL, creating a row when none is passed. The
     * sender's bio is stored as UTF-8 text. The photo pair is split into the photo and hiResPhoto
     * columns, which rowToContactRequest parses back as the lo-res and hi-res photos.
     */
    public static RowRequestInfoStore requestToRow(long userIdL,
                                                   @Nullable RowRequestInfoStore requestInfo,
                                                   ContactRequest request) {
        User user = request.getSender();
        if (requestInfo == null) {
            requestInfo = new RowRequestInfoStore();
        }
        requestInfo.setUpdateTime(request.getUpdateTime());
        requestInfo.setOwnerId(userIdL);
        requestInfo.setUserId(user.getUserId());
        requestInfo.setDesc(request.getDesc());
        requestInfo.setImId(user.getImId());
        requestInfo.setName(user.getName());
        requestInfo.setUserType(user.getTypeValue());
        requestInfo.setDeleted(user.getDeleted());
        requestInfo.setBio(user.getBio().toStringUtf8());
        ContactMapper.fillRequestInfoRowFromStatus(requestInfo, user.getStatus());
        requestInfo.setSuspiciousUntil(user.getSuspiciousUntil());
        requestInfo.setFocusUntil(user.getFocusUntil());
        requestInfo.setDifferentRegion(request.getDifferentRegion());
        Pair<String, String> photo = ContactUtils.getPhotoSetPair(user.getPhotoSet());
        if (photo == null) {
            requestInfo.setPhoto(null);
            requestInfo.setHiResPhoto( null);
        } else {
            requestInfo.setPhoto(photo.first);
            requestInfo.setHiResPhoto( photo.second);
        }
        String json = null;
        UserReferer referer = request.getReferer();
        try {
            json = JsonUtil.printer().print(referer);
        } catch (InvalidProtocolBufferException e) {
            LogUtils.logException(e);
        }
        requestInfo.setReferer(json);
        // The request state is stored as its raw enum number, which rowToContactRequest restores
        // with setStateValue.
        requestInfo.setState(request.getStateValue());
        return requestInfo;
    }
}
