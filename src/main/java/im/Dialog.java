/*
 * Holds one immutable dialog record as a protocol buffers message, and a Builder that creates and
 * edits copies of it. Bytes come in through PARSER, whose parsePartialFrom runs the private stream
 * constructor. That constructor reads tagged fields until tag 0 and keeps unrecognised ones in
 * unknownFields. writeTo sends the fields back out in field-number order, after getSerializedSize
 * has cached the total size and each packed list's payload length. A Builder starts from
 * DEFAULT_INSTANCE or from an existing Dialog, is edited through setters, mergeFrom and nested
 * field builders, and is frozen by buildPartial, which hands its lists to the new message as
 * unmodifiable views. Scalars equal to 0, false or an empty string are never written, and a
 * message field counts as present whenever its reference is non-null.
 */
package im;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * After construction or buildPartial, the message's own methods write only caches: the dialogId_
 * form (String or UTF-8 ByteString), the memoized total and packed-list sizes, the hash and the
 * initialization flag. Equality and hashing compare field values plus unknown fields, so a parsed
 * message and a built message with the same content are equal.
 */
public final class Dialog extends
        GeneratedMessageV3 implements
        DialogOrBuilder {

    /**
     * A single all-default message created by the no-arg constructor and shared by the whole
     * class. newBuilder and toBuilder start from it, and Builder.mergeFrom compares against it by
     * identity to skip work.
     */
    private static final Dialog DEFAULT_INSTANCE = new Dialog();
    /**
     * A stateless parser shared by every static parseFrom overload and by Builder.mergeFrom.
     * parsePartialFrom builds a new Dialog straight from the stream without an initialization
     * check. On a read error, the thrown exception carries the partly filled message.
     */
    private static final Parser<Dialog> PARSER = new AbstractParser<Dialog>() {
        public Dialog parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Dialog(input, extensionRegistry);
        }
    };
    /**
     * Wire field numbers. hashCode uses them to mix each field's identity into the hash. The same
     * numbers appear as literals in getSerializedSize and writeTo, and, shifted left by three and
     * combined with the wire type, as the parser's case labels. A change here must be matched in
     * all of those places.
     */
    public static final int ANONYMOUS_IDENTITY_FIELD_NUMBER = 28;
    public static final int DELETED_FIELD_NUMBER = 13;
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int FIRST_MESSAGE_ID_FIELD_NUMBER = 7;
    public static final int FIRST_MESSAGE_KEY_VER_FIELD_NUMBER = 20;
    public static final int FLAGS_FIELD_NUMBER = 5;
    public static final int KEY_EXPIRE_FIELD_NUMBER = 30;
    public static final int KEY_ITER_FIELD_NUMBER = 4;
    public static final int KEY_VER_FIELD_NUMBER = 3;
    public static final int LAST_MESSAGE_EXTRA_FIELD_NUMBER = 26;
    public static final int LAST_MESSAGE_FIELD_NUMBER = 17;
    public static final int LAST_MESSAGE_ID_FIELD_NUMBER = 6;
    public static final int MARKED_TIME_FIELD_NUMBER = 36;
    public static final int MAX_ACK_MESSAGE_ID_FIELD_NUMBER = 27;
    public static final int MAX_CHECKED_MESSAGE_ID_FIELD_NUMBER = 8;
    public static final int MAX_READ_MESSAGE_FIELD_NUMBER = 18;
    public static final int MAX_READ_MESSAGE_ID_FIELD_NUMBER = 9;
    public static final int MEMBERS_VER_FIELD_NUMBER = 16;
    public static final int MENTIONED_MSG_IDS_FIELD_NUMBER = 15;
    public static final int MESSAGE_DRAFT_FIELD_NUMBER = 14;
    public static final int MESSAGE_LIMIT_FIELD_NUMBER = 33;
    public static final int MUTE_UNTIL_FIELD_NUMBER = 25;
    public static final int NEXT_SEND_MESSAGE_TIME_FIELD_NUMBER = 32;
    public static final int NSFW_FIELD_NUMBER = 29;
    public static final int ORDER_FIELD_NUMBER = 19;
    public static final int PINNED_MESSAGE_IDS_FIELD_NUMBER = 22;
    public static final int REACTED_MSG_IDS_FIELD_NUMBER = 31;
    public static final int REFERER_FIELD_NUMBER = 10;
    public static final int SELF_DESTRUCT_TIME_FIELD_NUMBER = 21;
    public static final int TARGET_ID_FIELD_NUMBER = 2;
    public static final int TOPIC_FIELD_NUMBER = 35;
    public static final int TOPIC_METADATA_FIELD_NUMBER = 34;
    public static final int UNREAD_COUNT_FIELD_NUMBER = 11;
    public static final int UNREAD_INVISIBLE_MESSAGE_IDS_FIELD_NUMBER = 24;
    public static final int UPDATE_TIME_FIELD_NUMBER = 12;

    private static final long serialVersionUID = 0L;
    /**
     * Builder.buildPartial assigns this 0. While parsing, list ownership is tracked in the local
     * mutable_bitField0_ instead.
     */
    private int bitField0_;
    /**
     * Holds either a String or a UTF-8 ByteString. getDialogId and getDialogIdBytes each convert
     * on demand and store the converted form back here, so repeated calls of the same getter skip
     * re-encoding.
     */
    private Object dialogId_;
    private int targetId_;
    private int keyVer_;
    private int keyIter_;
    private int flags_;
    private int lastMessageId_;
    private int firstMessageId_;
    private int maxCheckedMessageId_;
    private int maxReadMessageId_;
    /**
     * Null means the field is absent. getReferer then returns UserReferer's default instance, and
     * hasReferer, equals, hashCode, getSerializedSize and writeTo all test this null rather than
     * the content.
     */
    private UserReferer referer_;
    private int unreadCount_;
    private long updateTime_;
    private boolean deleted_;
    /**
     * Null-for-absent like referer_. A present draft is written even when its own fields are all
     * defaults.
     */
    private MessageDraft messageDraft_;
    /**
     * After construction this is either the shared Collections.emptyList or an unmodifiable view,
     * from the parser's finally block or from buildPartial. Callers of getMentionedMsgIdsList
     * therefore cannot change it.
     */
    private List<Integer> mentionedMsgIds_;
    /**
     * Byte length of the packed int32 payload of mentionedMsgIds_, without tag or length prefix.
     * getSerializedSize fills it and writeTo writes it as the length prefix. It stays -1 until the
     * size is first computed.
     */
    private int mentionedMsgIdsMemoizedSerializedSize = -1;
    private int membersVer_;
    /**
     * Holds the message stored under field 17; null when absent. maxReadMessage_ below is the same
     * type and follows the same presence rule, under field 18.
     */
    private Message lastMessage_;
    private Message maxReadMessage_;
    private int order_;
    private int firstMessageKeyVer_;
    private int selfDestructTime_;
    /**
     * Packed ids under field 22. They follow the same immutability and memoized-size scheme as
     * mentionedMsgIds_, with the cached payload length in the next field.
     */
    private List<Integer> pinnedMessageIds_;
    private int pinnedMessageIdsMemoizedSerializedSize = -1;
    /**
     * Packed ids under field 24, with their own memoized payload length.
     */
    private List<Integer> unreadInvisibleMessageIds_;
    private int unreadInvisibleMessageIdsMemoizedSerializedSize = -1;
    private long muteUntil_;
    /**
     * Repeated nested messages under field 26. Unlike the int lists they have no packed form, so
     * each element is written as its own length-delimited field and no payload size is cached.
     */
    private List<Message> lastMessageExtra_;
    private int maxAckMessageId_;
    private AnonymousIdentity anonymousIdentity_;
    private boolean nsfw_;
    private long keyExpire_;
    /**
     * Packed ids under field 31, with their own memoized payload length.
     */
    private List<Integer> reactedMsgIds_;
    private int reactedMsgIdsMemoizedSerializedSize = -1;
    private long nextSendMessageTime_;
    private DialogMessageLimit messageLimit_;
    private TopicMetadata topicMetadata_;
    private Topic topic_;
    private long markedTime_;

    /**
     * Caches the isInitialized answer: -1 unknown, 0 false, 1 true. This message has no required
     * fields, so the first call stores 1.
     */
    private byte memoizedIsInitialized = -1;

    public static Dialog getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Dialog> parser() {
        return PARSER;
    }


    /**
     * The reflection descriptor taken from DeviceMessageDescriptors. hashCode mixes its hash in
     * first, so equal field values in messages of different types still start from different
     * seeds.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_Dialog_descriptor;
    }

    /**
     * Compares field by field. A message field must agree on presence before its contents are
     * compared, so an absent field and an explicitly set default instance are unequal. Scalars
     * compare only by value, so a 0 that was never set equals a 0 that was set.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // A non-Dialog argument falls back to the superclass comparison instead of returning false
        // directly.
        if (!(obj instanceof Dialog)) {
            return super.equals(obj);
        }
        Dialog other = (Dialog) obj;

        boolean result = true;
        // getDialogId may decode and cache a ByteString as a String on either side. The comparison
        // is of the decoded text, not of the stored form.
        result = result && getDialogId().equals(other.getDialogId());
        result = result && (getTargetId() == other.getTargetId());
        result = result && (getKeyVer() == other.getKeyVer());
        result = result && (getKeyIter() == other.getKeyIter());
        result = result && (getFlags() == other.getFlags());
        result = result && (getLastMessageId() == other.getLastMessageId());
        result = result && (getFirstMessageId() == other.getFirstMessageId());
        result = result && (getMaxCheckedMessageId() == other.getMaxCheckedMessageId());
        result = result && (getMaxReadMessageId() == other.getMaxReadMessageId());
        // Both sides must agree on presence first. Contents are compared only when this side has
        // the field, and by then the other side has it too.
        result = result && (hasReferer() == other.hasReferer());
        if (hasReferer()) {
            result = result && getReferer().equals(other.getReferer());
        }
        result = result && (getUnreadCount() == other.getUnreadCount());
        result = result && (getUpdateTime() == other.getUpdateTime());
        result = result && (getDeleted() == other.getDeleted());
        result = result && (hasMessageDraft() == other.hasMessageDraft());
        if (hasMessageDraft()) {
            result = result && getMessageDraft().equals(other.getMessageDraft());
        }
        // List equality is element-wise and order-sensitive, so [1, 2] and [2, 1] differ.
        result = result && getMentionedMsgIdsList().equals(other.getMentionedMsgIdsList());
        result = result && (getMembersVer() == other.getMembersVer());
        result = result && (hasLastMessage() == other.hasLastMessage());
        if (hasLastMessage()) {
            result = result && getLastMessage().equals(other.getLastMessage());
        }
        result = result && (hasMaxReadMessage() == other.hasMaxReadMessage());
        if (hasMaxReadMessage()) {
            result = result && getMaxReadMessage().equals(other.getMaxReadMessage());
        }
        result = result && (getOrder() == other.getOrder());
        result = result && (getFirstMessageKeyVer() == other.getFirstMessageKeyVer());
        result = result && (getSelfDestructTime() == other.getSelfDestructTime());
        result = result && getPinnedMessageIdsList().equals(other.getPinnedMessageIdsList());
        result = result && getUnreadInvisibleMessageIdsList().equals(other.getUnreadInvisibleMessageIdsList());
        result = result && (getMuteUntil() == other.getMuteUntil());
        result = result && getLastMessageExtraList().equals(other.getLastMessageExtraList());
        result = result && (getMaxAckMessageId() == other.getMaxAckMessageId());
        result = result && (hasAnonymousIdentity() == other.hasAnonymousIdentity());
        if (hasAnonymousIdentity()) {
            result = result && getAnonymousIdentity().equals(other.getAnonymousIdentity());
        }
        result = result && (getNsfw() == other.getNsfw());
        result = result && (getKeyExpire() == other.getKeyExpire());
        result = result && getReactedMsgIdsList().equals(other.getReactedMsgIdsList());
        result = result && (getNextSendMessageTime() == other.getNextSendMessageTime());
        result = result && (hasMessageLimit() == other.hasMessageLimit());
        if (hasMessageLimit()) {
            result = result && getMessageLimit().equals(other.getMessageLimit());
        }
        result = result && (hasTopicMetadata() == other.hasTopicMetadata());
        if (hasTopicMetadata()) {
            result = result && getTopicMetadata().equals(other.getTopicMetadata());
        }
        result = result && (hasTopic() == other.hasTopic());
        if (hasTopic()) {
            result = result && getTopic().equals(other.getTopic());
        }
        result = result && (getMarkedTime() == other.getMarkedTime());
        // Unknown fields kept from parsing also take part. Two messages read from bytes that
        // differ only in unrecognised fields are unequal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    /**
     * Never returns null. An absent identity reads as AnonymousIdentity's default instance, so use
     * hasAnonymousIdentity to tell absence apart from an empty value.
     */
    public AnonymousIdentity getAnonymousIdentity() {
        return anonymousIdentity_ == null
                ? AnonymousIdentity.getDefaultInstance() : anonymousIdentity_;
    }

    /**
     * An immutable message serves as its own OrBuilder view, so this returns exactly what
     * getAnonymousIdentity returns.
     */
    public AnonymousIdentityOrBuilder getAnonymousIdentityOrBuilder() {
        return getAnonymousIdentity();
    }

    public boolean getDeleted() {
        return deleted_;
    }

    /**
     * When the stored value is a ByteString, as left by the parser, it is decoded to a String once
     * and stored back, so later calls return the cached String without decoding.
     */
    public String getDialogId() {
        Object ref = dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            dialogId_ = s;
            return s;
        }
    }


    /**
     * Mirror of getDialogId: a String is encoded to UTF-8 once and the ByteString cached.
     * getSerializedSize and writeTo call this only to test for emptiness, which leaves dialogId_
     * in ByteString form afterwards.
     */
    public ByteString
    getDialogIdBytes() {
        Object ref = dialogId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            dialogId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public int getFirstMessageId() {
        return firstMessageId_;
    }

    public int getFirstMessageKeyVer() {
        return firstMessageKeyVer_;
    }

    public int getFlags() {
        return flags_;
    }

    public long getKeyExpire() {
        return keyExpire_;
    }

    public int getKeyIter() {
        return keyIter_;
    }

    public int getKeyVer() {
        return keyVer_;
    }

    /**
     * Never null. An absent last message reads as Message's default instance, so presence must be
     * checked with hasLastMessage.
     */
    public Message getLastMessage() {
        return lastMessage_ == null ? Message.getDefaultInstance() : lastMessage_;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count minus 1, as List.get does.
     */
    public Message getLastMessageExtra(int index) {
        return lastMessageExtra_.get(index);
    }

    public int getLastMessageExtraCount() {
        return lastMessageExtra_.size();
    }

    /**
     * Returns the internal list itself. It is the shared empty list or an unmodifiable view, so
     * attempts to change it throw.
     */
    public List<Message> getLastMessageExtraList() {
        return lastMessageExtra_;
    }

    /**
     * Elements are immutable messages that are their own OrBuilder views, so this returns the same
     * object as getLastMessageExtra(index).
     */
    public MessageOrBuilder getLastMessageExtraOrBuilder(
            int index) {
        return lastMessageExtra_.get(index);
    }

    /**
     * Same list as getLastMessageExtraList, typed for read-only OrBuilder access.
     */
    public List<? extends MessageOrBuilder>
    getLastMessageExtraOrBuilderList() {
        return lastMessageExtra_;
    }

    public int getLastMessageId() {
        return lastMessageId_;
    }

    public MessageOrBuilder getLastMessageOrBuilder() {
        return getLastMessage();
    }

    public long getMarkedTime() {
        return markedTime_;
    }

    public int getMaxAckMessageId() {
        return maxAckMessageId_;
    }

    public int getMaxCheckedMessageId() {
        return maxCheckedMessageId_;
    }

    /**
     * Never null. An absent value yields Message's default instance, so hasMaxReadMessage is the
     * only way to see whether field 18 was set.
     */
    public Message getMaxReadMessage() {
        return maxReadMessage_ == null ? Message.getDefaultInstance() : maxReadMessage_;
    }

    public int getMaxReadMessageId() {
        return maxReadMessageId_;
    }

    public MessageOrBuilder getMaxReadMessageOrBuilder() {
        return getMaxReadMessage();
    }

    public int getMembersVer() {
        return membersVer_;
    }

    /**
     * Unboxes the stored Integer. An index outside the list throws IndexOutOfBoundsException.
     */
    public int getMentionedMsgIds(int index) {
        return mentionedMsgIds_.get(index);
    }

    public int getMentionedMsgIdsCount() {
        return mentionedMsgIds_.size();
    }

    public List<Integer>
    getMentionedMsgIdsList() {
        return mentionedMsgIds_;
    }

    /**
     * Never null. An absent draft reads as MessageDraft's default instance.
     */
    public MessageDraft getMessageDraft() {
        return messageDraft_ == null ? MessageDraft.getDefaultInstance() : messageDraft_;
    }

    public MessageDraftOrBuilder getMessageDraftOrBuilder() {
        return getMessageDraft();
    }

    /**
     * Never null. An absent limit reads as DialogMessageLimit's default instance.
     */
    public DialogMessageLimit getMessageLimit() {
        return messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : messageLimit_;
    }

    public DialogMessageLimitOrBuilder getMessageLimitOrBuilder() {
        return getMessageLimit();
    }

    public long getMuteUntil() {
        return muteUntil_;
    }

    public long getNextSendMessageTime() {
        return nextSendMessageTime_;
    }

    public boolean getNsfw() {
        return nsfw_;
    }

    public int getOrder() {
        return order_;
    }


    /**
     * Returns the same shared PARSER as the static parser(), for callers that hold only an
     * instance.
     */
    public Parser<Dialog> getParserForType() {
        return PARSER;
    }

    public int getPinnedMessageIds(int index) {
        return pinnedMessageIds_.get(index);
    }

    public int getPinnedMessageIdsCount() {
        return pinnedMessageIds_.size();
    }

    public List<Integer>
    getPinnedMessageIdsList() {
        return pinnedMessageIds_;
    }

    public int getReactedMsgIds(int index) {
        return reactedMsgIds_.get(index);
    }

    public int getReactedMsgIdsCount() {
        return reactedMsgIds_.size();
    }

    public List<Integer>
    getReactedMsgIdsList() {
        return reactedMsgIds_;
    }

    /**
     * Never null. An absent referer reads as UserReferer's default instance.
     */
    public UserReferer getReferer() {
        return referer_ == null ? UserReferer.getDefaultInstance() : referer_;
    }

    public UserRefererOrBuilder getRefererOrBuilder() {
        return getReferer();
    }

    public int getSelfDestructTime() {
        return selfDestructTime_;
    }

    /**
     * Sums the encoded length of every non-default field and caches the total in memoizedSize, so
     * later calls return it at once; nothing here resets that cache. As a side effect, it stores
     * each packed list's payload length in its MemoizedSerializedSize field, which writeTo needs
     * as that list's length prefix.
     */
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // An empty dialog id is skipped. computeStringSize accepts either the String or the
        // ByteString form. Example: the id "abc" costs 1 tag byte, 1 length byte and 3 data bytes,
        // 5 in all.
        if (!getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, dialogId_);
        }
        // computeInt32Size counts a one-byte tag for fields 1 to 15 plus the varint value. A
        // negative int32 is sign-extended to ten varint bytes, so a targetId of -1 costs 11 bytes
        // while 5 costs 2.
        if (targetId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, targetId_);
        }
        if (keyVer_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, keyVer_);
        }
        if (keyIter_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, keyIter_);
        }
        if (flags_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, flags_);
        }
        if (lastMessageId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(6, lastMessageId_);
        }
        if (firstMessageId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(7, firstMessageId_);
        }
        if (maxCheckedMessageId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(8, maxCheckedMessageId_);
        }
        if (maxReadMessageId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(9, maxReadMessageId_);
        }
        // A message field costs its tag, a length varint and the nested size. A present but empty
        // sub-message still costs 2 bytes here, a tag and a zero length, because presence depends
        // on the reference and not on the content.
        if (referer_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(10, getReferer());
        }
        if (unreadCount_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(11, unreadCount_);
        }
        // An int64 is a varint of 1 to 10 bytes. Example: an updateTime of 1000 needs 2 value
        // bytes plus 1 tag byte.
        if (updateTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(12, updateTime_);
        }
        // A boolean costs its tag plus one byte when true, and nothing when false.
        if (deleted_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(13, deleted_);
        }
        if (messageDraft_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(14, getMessageDraft());
        }
        {
            // Packed encoding: dataSize sums the varint lengths of the ids, with no per-element
            // tags. Example: ids [1, 300] give 1 + 2 = 3 data bytes, then 1 tag byte (122) and 1
            // length byte, 5 bytes in all.
            int dataSize = 0;
            for (int i = 0; i < mentionedMsgIds_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(mentionedMsgIds_.get(i));
            }
            size += dataSize;
            // The tag and length prefix are added only for a non-empty list. This matches writeTo,
            // which writes nothing at all for an empty list.
            if (!getMentionedMsgIdsList().isEmpty()) {
                size += 1;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            // Stored even when zero, so writeTo always reads a value computed from the same list
            // it is about to write.
            mentionedMsgIdsMemoizedSerializedSize = dataSize;
        }
        // Field 16 has tag 128, which needs two varint bytes. computeInt32Size accounts for this,
        // and every later field number here also has a two-byte tag.
        if (membersVer_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(16, membersVer_);
        }
        if (lastMessage_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(17, getLastMessage());
        }
        if (maxReadMessage_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(18, getMaxReadMessage());
        }
        if (order_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(19, order_);
        }
        if (firstMessageKeyVer_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(20, firstMessageKeyVer_);
        }
        if (selfDestructTime_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(21, selfDestructTime_);
        }
        {
            // Field 22 is packed under tag 178 (22 shifted left by 3, plus wire type 2). That is
            // at least 128 and so takes two varint bytes, hence size += 2 rather than the 1 used
            // for field 15.
            int dataSize = 0;
            for (int i = 0; i < pinnedMessageIds_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(pinnedMessageIds_.get(i));
            }
            size += dataSize;
            if (!getPinnedMessageIdsList().isEmpty()) {
                size += 2;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            pinnedMessageIdsMemoizedSerializedSize = dataSize;
        }
        {
            // Field 24 is packed under tag 194, again a two-byte tag, added only when the list has
            // elements.
            int dataSize = 0;
            for (int i = 0; i < unreadInvisibleMessageIds_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(unreadInvisibleMessageIds_.get(i));
            }
            size += dataSize;
            if (!getUnreadInvisibleMessageIdsList().isEmpty()) {
                size += 2;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            unreadInvisibleMessageIdsMemoizedSerializedSize = dataSize;
        }
        if (muteUntil_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(25, muteUntil_);
        }
        // Each element is its own length-delimited field 26 with tag 210. An empty element
        // therefore still adds 3 bytes: two for the tag and one for a zero length.
        for (int i = 0; i < lastMessageExtra_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(26, lastMessageExtra_.get(i));
        }
        if (maxAckMessageId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(27, maxAckMessageId_);
        }
        if (anonymousIdentity_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(28, getAnonymousIdentity());
        }
        if (nsfw_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(29, nsfw_);
        }
        if (keyExpire_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(30, keyExpire_);
        }
        {
            // Field 31 is packed under tag 250, a two-byte tag like fields 22 and 24.
            int dataSize = 0;
            for (int i = 0; i < reactedMsgIds_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(reactedMsgIds_.get(i));
            }
            size += dataSize;
            if (!getReactedMsgIdsList().isEmpty()) {
                size += 2;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            reactedMsgIdsMemoizedSerializedSize = dataSize;
        }
        if (nextSendMessageTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(32, nextSendMessageTime_);
        }
        if (messageLimit_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(33, getMessageLimit());
        }
        if (topicMetadata_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(34, getTopicMetadata());
        }
        if (topic_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(35, getTopic());
        }
        if (markedTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(36, markedTime_);
        }
        // Unknown fields are written back verbatim after the known ones, so their bytes count
        // toward the total too.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    public int getTargetId() {
        return targetId_;
    }

    /**
     * Never null. An absent topic reads as Topic's default instance.
     */
    public Topic getTopic() {
        return topic_ == null ? Topic.getDefaultInstance() : topic_;
    }

    /**
     * Never null. An absent topic metadata reads as TopicMetadata's default instance.
     */
    public TopicMetadata getTopicMetadata() {
        return topicMetadata_ == null ? TopicMetadata.getDefaultInstance() : topicMetadata_;
    }

    public TopicMetadataOrBuilder getTopicMetadataOrBuilder() {
        return getTopicMetadata();
    }

    public TopicOrBuilder getTopicOrBuilder() {
        return getTopic();
    }

    public final UnknownFieldSet
    getUnknownFields() {
        return unknownFields;
    }

    public int getUnreadCount() {
        return unreadCount_;
    }

    public int getUnreadInvisibleMessageIds(int index) {
        return unreadInvisibleMessageIds_.get(index);
    }

    public int getUnreadInvisibleMessageIdsCount() {
        return unreadInvisibleMessageIds_.size();
    }

    public List<Integer>
    getUnreadInvisibleMessageIdsList() {
        return unreadInvisibleMessageIds_;
    }

    public long getUpdateTime() {
        return updateTime_;
    }

    /**
     * Presence is a non-null reference. A sub-message parsed from a zero-length field still counts
     * as present, because the parser stores whatever readMessage returns.
     */
    public boolean hasAnonymousIdentity() {
        return anonymousIdentity_ != null;
    }

    public boolean hasLastMessage() {
        return lastMessage_ != null;
    }

    public boolean hasMaxReadMessage() {
        return maxReadMessage_ != null;
    }


    public boolean hasMessageDraft() {
        return messageDraft_ != null;
    }

    public boolean hasMessageLimit() {
        return messageLimit_ != null;
    }

    public boolean hasReferer() {
        return referer_ != null;
    }

    public boolean hasTopic() {
        return topic_ != null;
    }

    public boolean hasTopicMetadata() {
        return topicMetadata_ != null;
    }

    /**
     * Mixes in the descriptor hash, then for each field its number times 37 and its value times
     * 53, and finally the unknown fields times 29. The result is cached in memoizedHashCode, where
     * 0 means not yet computed, so a hash that comes out as exactly 0 is recomputed on every call.
     */
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // Scalar fields are mixed in even when 0. Message fields and lists are mixed in only when
        // present or non-empty, matching what equals compares.
        hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDialogId().hashCode();
        hash = (37 * hash) + TARGET_ID_FIELD_NUMBER;
        hash = (53 * hash) + getTargetId();
        hash = (37 * hash) + KEY_VER_FIELD_NUMBER;
        hash = (53 * hash) + getKeyVer();
        hash = (37 * hash) + KEY_ITER_FIELD_NUMBER;
        hash = (53 * hash) + getKeyIter();
        hash = (37 * hash) + FLAGS_FIELD_NUMBER;
        hash = (53 * hash) + getFlags();
        hash = (37 * hash) + LAST_MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getLastMessageId();
        hash = (37 * hash) + FIRST_MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getFirstMessageId();
        hash = (37 * hash) + MAX_CHECKED_MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getMaxCheckedMessageId();
        hash = (37 * hash) + MAX_READ_MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getMaxReadMessageId();
        if (hasReferer()) {
            hash = (37 * hash) + REFERER_FIELD_NUMBER;
            hash = (53 * hash) + getReferer().hashCode();
        }
        hash = (37 * hash) + UNREAD_COUNT_FIELD_NUMBER;
        hash = (53 * hash) + getUnreadCount();
        hash = (37 * hash) + UPDATE_TIME_FIELD_NUMBER;
        // Internal.hashLong folds the 64-bit value into an int, and hashBoolean maps true and
        // false to two fixed constants.
        hash = (53 * hash) + Internal.hashLong(
                getUpdateTime());
        hash = (37 * hash) + DELETED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getDeleted());
        if (hasMessageDraft()) {
            hash = (37 * hash) + MESSAGE_DRAFT_FIELD_NUMBER;
            hash = (53 * hash) + getMessageDraft().hashCode();
        }
        // A list's hashCode depends on element order, just as its equals does.
        if (getMentionedMsgIdsCount() > 0) {
            hash = (37 * hash) + MENTIONED_MSG_IDS_FIELD_NUMBER;
            hash = (53 * hash) + getMentionedMsgIdsList().hashCode();
        }
        hash = (37 * hash) + MEMBERS_VER_FIELD_NUMBER;
        hash = (53 * hash) + getMembersVer();
        if (hasLastMessage()) {
            hash = (37 * hash) + LAST_MESSAGE_FIELD_NUMBER;
            hash = (53 * hash) + getLastMessage().hashCode();
        }
        if (hasMaxReadMessage()) {
            hash = (37 * hash) + MAX_READ_MESSAGE_FIELD_NUMBER;
            hash = (53 * hash) + getMaxReadMessage().hashCode();
        }
        hash = (37 * hash) + ORDER_FIELD_NUMBER;
        hash = (53 * hash) + getOrder();
        hash = (37 * hash) + FIRST_MESSAGE_KEY_VER_FIELD_NUMBER;
        hash = (53 * hash) + getFirstMessageKeyVer();
        hash = (37 * hash) + SELF_DESTRUCT_TIME_FIELD_NUMBER;
        hash = (53 * hash) + getSelfDestructTime();
        if (getPinnedMessageIdsCount() > 0) {
            hash = (37 * hash) + PINNED_MESSAGE_IDS_FIELD_NUMBER;
            hash = (53 * hash) + getPinnedMessageIdsList().hashCode();
        }
        if (getUnreadInvisibleMessageIdsCount() > 0) {
            hash = (37 * hash) + UNREAD_INVISIBLE_MESSAGE_IDS_FIELD_NUMBER;
            hash = (53 * hash) + getUnreadInvisibleMessageIdsList().hashCode();
        }
        hash = (37 * hash) + MUTE_UNTIL_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getMuteUntil());
        if (getLastMessageExtraCount() > 0) {
            hash = (37 * hash) + LAST_MESSAGE_EXTRA_FIELD_NUMBER;
            hash = (53 * hash) + getLastMessageExtraList().hashCode();
        }
        hash = (37 * hash) + MAX_ACK_MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getMaxAckMessageId();
        if (hasAnonymousIdentity()) {
            hash = (37 * hash) + ANONYMOUS_IDENTITY_FIELD_NUMBER;
            hash = (53 * hash) + getAnonymousIdentity().hashCode();
        }
        hash = (37 * hash) + NSFW_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getNsfw());
        hash = (37 * hash) + KEY_EXPIRE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getKeyExpire());
        if (getReactedMsgIdsCount() > 0) {
            hash = (37 * hash) + REACTED_MSG_IDS_FIELD_NUMBER;
            hash = (53 * hash) + getReactedMsgIdsList().hashCode();
        }
        hash = (37 * hash) + NEXT_SEND_MESSAGE_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getNextSendMessageTime());
        if (hasMessageLimit()) {
            hash = (37 * hash) + MESSAGE_LIMIT_FIELD_NUMBER;
            hash = (53 * hash) + getMessageLimit().hashCode();
        }
        if (hasTopicMetadata()) {
            hash = (37 * hash) + TOPIC_METADATA_FIELD_NUMBER;
            hash = (53 * hash) + getTopicMetadata().hashCode();
        }
        if (hasTopic()) {
            hash = (37 * hash) + TOPIC_FIELD_NUMBER;
            hash = (53 * hash) + getTopic().hashCode();
        }
        hash = (37 * hash) + MARKED_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getMarkedTime());
        // The unknown fields use a different multiplier from the known fields, and they are mixed
        // in last.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Binds the reflection accessors to this class and its Builder on first use. Reflective calls
     * such as getField depend on this table.
     */
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_Dialog_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        Dialog.class, Dialog.Builder.class);
    }

    /**
     * No field of this message is required, so the check can only succeed. The byte cache only
     * spares repeating it.
     */
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in ascending field-number order and skips defaults exactly as
     * getSerializedSize does, so the number of bytes written equals the size computed there.
     */
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Called first for its side effect: it fills the memoized payload sizes of the packed
        // lists, which serve as length prefixes below. Without this call, a fresh message would
        // write -1 as a length.
        getSerializedSize();
        // getDialogIdBytes caches the ByteString form, and writeString accepts that cached object
        // as it stands.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, dialogId_);
        }
        if (targetId_ != 0) {
            output.writeInt32(2, targetId_);
        }
        if (keyVer_ != 0) {
            output.writeInt32(3, keyVer_);
        }
        if (keyIter_ != 0) {
            output.writeInt32(4, keyIter_);
        }
        if (flags_ != 0) {
            output.writeInt32(5, flags_);
        }
        if (lastMessageId_ != 0) {
            output.writeInt32(6, lastMessageId_);
        }
        if (firstMessageId_ != 0) {
            output.writeInt32(7, firstMessageId_);
        }
        if (maxCheckedMessageId_ != 0) {
            output.writeInt32(8, maxCheckedMessageId_);
        }
        if (maxReadMessageId_ != 0) {
            output.writeInt32(9, maxReadMessageId_);
        }
        if (referer_ != null) {
            output.writeMessage(10, getReferer());
        }
        if (unreadCount_ != 0) {
            output.writeInt32(11, unreadCount_);
        }
        if (updateTime_ != 0L) {
            output.writeInt64(12, updateTime_);
        }
        if (deleted_ != false) {
            output.writeBool(13, deleted_);
        }
        if (messageDraft_ != null) {
            output.writeMessage(14, getMessageDraft());
        }
        // Raw tag 122 is field 15 with wire type 2 (15 shifted left by 3, plus 2). It is written
        // untagged-style because the elements follow without their own tags, and the length is the
        // payload size cached by getSerializedSize.
        if (getMentionedMsgIdsList().size() > 0) {
            output.writeUInt32NoTag(122);
            output.writeUInt32NoTag(mentionedMsgIdsMemoizedSerializedSize);
        }
        // Elements carry no per-element tag. The loop runs zero times for an empty list, so
        // nothing at all is written for field 15 then.
        for (int i = 0; i < mentionedMsgIds_.size(); i++) {
            output.writeInt32NoTag(mentionedMsgIds_.get(i));
        }
        if (membersVer_ != 0) {
            output.writeInt32(16, membersVer_);
        }
        if (lastMessage_ != null) {
            output.writeMessage(17, getLastMessage());
        }
        if (maxReadMessage_ != null) {
            output.writeMessage(18, getMaxReadMessage());
        }
        if (order_ != 0) {
            output.writeInt32(19, order_);
        }
        if (firstMessageKeyVer_ != 0) {
            output.writeInt32(20, firstMessageKeyVer_);
        }
        if (selfDestructTime_ != 0) {
            output.writeInt32(21, selfDestructTime_);
        }
        // Raw tag 178 is field 22 with wire type 2, followed by the cached payload length.
        if (getPinnedMessageIdsList().size() > 0) {
            output.writeUInt32NoTag(178);
            output.writeUInt32NoTag(pinnedMessageIdsMemoizedSerializedSize);
        }
        for (int i = 0; i < pinnedMessageIds_.size(); i++) {
            output.writeInt32NoTag(pinnedMessageIds_.get(i));
        }
        // Raw tag 194 is field 24 with wire type 2, followed by the cached payload length.
        if (getUnreadInvisibleMessageIdsList().size() > 0) {
            output.writeUInt32NoTag(194);
            output.writeUInt32NoTag(unreadInvisibleMessageIdsMemoizedSerializedSize);
        }
        for (int i = 0; i < unreadInvisibleMessageIds_.size(); i++) {
            output.writeInt32NoTag(unreadInvisibleMessageIds_.get(i));
        }
        if (muteUntil_ != 0L) {
            output.writeInt64(25, muteUntil_);
        }
        // Nested messages are not packed. writeMessage emits tag 210, the element's length and its
        // bytes, once per element.
        for (int i = 0; i < lastMessageExtra_.size(); i++) {
            output.writeMessage(26, lastMessageExtra_.get(i));
        }
        if (maxAckMessageId_ != 0) {
            output.writeInt32(27, maxAckMessageId_);
        }
        if (anonymousIdentity_ != null) {
            output.writeMessage(28, getAnonymousIdentity());
        }
        if (nsfw_ != false) {
            output.writeBool(29, nsfw_);
        }
        if (keyExpire_ != 0L) {
            output.writeInt64(30, keyExpire_);
        }
        // Raw tag 250 is field 31 with wire type 2, followed by the cached payload length.
        if (getReactedMsgIdsList().size() > 0) {
            output.writeUInt32NoTag(250);
            output.writeUInt32NoTag(reactedMsgIdsMemoizedSerializedSize);
        }
        for (int i = 0; i < reactedMsgIds_.size(); i++) {
            output.writeInt32NoTag(reactedMsgIds_.get(i));
        }
        if (nextSendMessageTime_ != 0L) {
            output.writeInt64(32, nextSendMessageTime_);
        }
        if (messageLimit_ != null) {
            output.writeMessage(33, getMessageLimit());
        }
        if (topicMetadata_ != null) {
            output.writeMessage(34, getTopicMetadata());
        }
        if (topic_ != null) {
            output.writeMessage(35, getTopic());
        }
        if (markedTime_ != 0L) {
            output.writeInt64(36, markedTime_);
        }
        // Unknown fields always come after every known field, regardless of their own numbers.
        unknownFields.writeTo(output);
    }

    /**
     * Reads the whole stream into a new message, looping on readTag until it returns 0 or
     * parseUnknownFieldProto3 signals an end-group tag. A repeated scalar tag overwrites the
     * earlier value, a repeated message tag merges into it, and repeated list tags append. A null
     * extensionRegistry is rejected before anything is read.
     */
    private Dialog(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local bits, using the Builder's mask values, mark which lists have been replaced by
        // fresh ArrayLists during this parse. The finally block wraps exactly those lists as
        // unmodifiable.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of input or at the end of an enclosing limit,
                    // which finishes this message.
                    case 0:
                        done = true;
                        break;
                    // Unrecognised tags are kept in unknownFields so they survive
                    // re-serialization. A false return means an end-group tag was met, which also
                    // stops the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Each case label is the field number shifted left by three plus the wire
                    // type: 10 is field 1 length-delimited, 16 is field 2 as a varint.
                    // readStringRequireUtf8 throws on malformed UTF-8.
                    case 10: {
                        dialogId_ = input.readStringRequireUtf8();
                        break;
                    }
                    case 16: {
                        targetId_ = input.readInt32();
                        break;
                    }
                    case 24: {
                        keyVer_ = input.readInt32();
                        break;
                    }
                    case 32: {
                        keyIter_ = input.readInt32();
                        break;
                    }
                    case 40: {
                        flags_ = input.readInt32();
                        break;
                    }
                    case 48: {
                        lastMessageId_ = input.readInt32();
                        break;
                    }
                    case 56: {
                        firstMessageId_ = input.readInt32();
                        break;
                    }
                    case 64: {
                        maxCheckedMessageId_ = input.readInt32();
                        break;
                    }
                    case 72: {
                        maxReadMessageId_ = input.readInt32();
                        break;
                    }
                    // If field 10 (tag 82) appears more than once, the new value is merged into
                    // the earlier one through a builder rather than replacing it, so sub-fields
                    // from both occurrences accumulate.
                    case 82: {
                        UserReferer.Builder subBuilder = null;
                        if (referer_ != null) {
                            subBuilder = referer_.toBuilder();
                        }
                        referer_ = input.readMessage(
                                UserReferer.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(referer_);
                            referer_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 88: {
                        unreadCount_ = input.readInt32();
                        break;
                    }
                    case 96: {
                        updateTime_ = input.readInt64();
                        break;
                    }
                    // readBool treats any nonzero varint as true, so values other than 1 are
                    // accepted.
                    case 104: {
                        deleted_ = input.readBool();
                        break;
                    }
                    // Tag 114 is field 14. It gets the same merge-on-repeat handling as field 10.
                    case 114: {
                        MessageDraft.Builder subBuilder = null;
                        if (messageDraft_ != null) {
                            subBuilder = messageDraft_.toBuilder();
                        }
                        messageDraft_ = input.readMessage(
                                MessageDraft.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(messageDraft_);
                            messageDraft_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 120 is an unpacked mentioned id (field 15, wire type 0). The first one
                    // replaces the shared empty list with a new ArrayList and sets the ownership
                    // bit, and later ones append to it.
                    case 120: {
                        if (((mutable_bitField0_ & 0x00004000)
                                != 0x00004000)) {
                            mentionedMsgIds_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00004000;
                        }
                        mentionedMsgIds_.add(
                                input.readInt32());
                        break;
                    }
                    // Tag 122 is the packed form. A length is read, pushLimit confines reads to
                    // that many bytes, and ids are read until the limit is reached. The list is
                    // created only when the payload is non-empty, so a zero-length packed field
                    // leaves the shared empty list; packed and unpacked runs can mix and append to
                    // one list.
                    case 122: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        if (((mutable_bitField0_ & 0x00004000)
                                != 0x00004000) && input.getBytesUntilLimit() > 0) {
                            mentionedMsgIds_ =
                                    new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00004000;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            mentionedMsgIds_.add(
                                    input.readInt32());
                        }
                        // popLimit restores the outer limit, so parsing resumes right after the
                        // packed payload.
                        input.popLimit(limit);
                        break;
                    }
                    case 128: {
                        membersVer_ = input.readInt32();
                        break;
                    }
                    // Tag 138 is field 17, merged on repeat like field 10.
                    case 138: {
                        Message.Builder subBuilder = null;
                        if (lastMessage_ != null) {
                            subBuilder = lastMessage_.toBuilder();
                        }
                        lastMessage_ = input.readMessage(
                                Message.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(lastMessage_);
                            lastMessage_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 146 is field 18. It parses into the same message type as field 17 but is
                    // stored separately.
                    case 146: {
                        Message.Builder subBuilder = null;
                        if (maxReadMessage_ != null) {
                            subBuilder = maxReadMessage_.toBuilder();
                        }
                        maxReadMessage_ = input.readMessage(
                                Message.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(maxReadMessage_);
                            maxReadMessage_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 152: {
                        order_ = input.readInt32();
                        break;
                    }
                    case 160: {
                        firstMessageKeyVer_ = input.readInt32();
                        break;
                    }
                    case 168: {
                        selfDestructTime_ = input.readInt32();
                        break;
                    }
                    // Tags 176 and 178 are field 22 in unpacked and packed form. Both append to
                    // the same list under bit 0x00200000.
                    case 176: {
                        if (((mutable_bitField0_ & 0x00200000)
                                != 0x00200000)) {
                            pinnedMessageIds_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00200000;
                        }
                        pinnedMessageIds_.add(
                                input.readInt32());
                        break;
                    }
                    case 178: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        if (((mutable_bitField0_ & 0x00200000)
                                != 0x00200000) && input.getBytesUntilLimit() > 0) {
                            pinnedMessageIds_ =
                                    new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00200000;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            pinnedMessageIds_.add(
                                    input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                    // Tags 192 and 194 are field 24 in unpacked and packed form, under bit
                    // 0x00400000.
                    case 192: {
                        if (((mutable_bitField0_ & 0x00400000)
                                != 0x00400000)) {
                            unreadInvisibleMessageIds_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00400000;
                        }
                        unreadInvisibleMessageIds_.add(
                                input.readInt32());
                        break;
                    }
                    case 194: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        if (((mutable_bitField0_ & 0x00400000)
                                != 0x00400000) && input.getBytesUntilLimit() > 0) {
                            unreadInvisibleMessageIds_ =
                                    new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00400000;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            unreadInvisibleMessageIds_.add(
                                    input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                    case 200: {
                        muteUntil_ = input.readInt64();
                        break;
                    }
                    // Tag 210: each occurrence of field 26 adds a new element. Unlike single
                    // message fields, repeats are not merged into one another.
                    case 210: {
                        if (((mutable_bitField0_ & 0x01000000)
                                != 0x01000000)) {
                            lastMessageExtra_ =
                                    new ArrayList<Message>();
                            mutable_bitField0_ |= 0x01000000;
                        }
                        lastMessageExtra_.add(
                                input.readMessage(
                                        Message.parser(), extensionRegistry));
                        break;
                    }
                    case 216: {
                        maxAckMessageId_ = input.readInt32();
                        break;
                    }
                    // Tag 226 is field 28, merged on repeat like the other single message fields.
                    case 226: {
                        AnonymousIdentity.Builder subBuilder = null;
                        if (anonymousIdentity_ != null) {
                            subBuilder = anonymousIdentity_.toBuilder();
                        }
                        anonymousIdentity_ = input.readMessage(
                                AnonymousIdentity.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(anonymousIdentity_);
                            anonymousIdentity_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 232: {
                        nsfw_ = input.readBool();
                        break;
                    }
                    case 240: {
                        keyExpire_ = input.readInt64();
                        break;
                    }
                    // Tags 248 and 250 are field 31 in unpacked and packed form, under bit
                    // 0x20000000.
                    case 248: {
                        if (((mutable_bitField0_ & 0x20000000)
                                != 0x20000000)) {
                            reactedMsgIds_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x20000000;
                        }
                        reactedMsgIds_.add(
                                input.readInt32());
                        break;
                    }
                    case 250: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        if (((mutable_bitField0_ & 0x20000000)
                                != 0x20000000) && input.getBytesUntilLimit() > 0) {
                            reactedMsgIds_ =
                                    new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x20000000;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            reactedMsgIds_.add(
                                    input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                    case 256: {
                        nextSendMessageTime_ = input.readInt64();
                        break;
                    }
                    // Tags 266, 274 and 282 are fields 33, 34 and 35. Each is merged on repeat.
                    case 266: {
                        DialogMessageLimit.Builder subBuilder = null;
                        if (messageLimit_ != null) {
                            subBuilder = messageLimit_.toBuilder();
                        }
                        messageLimit_ = input.readMessage(
                                DialogMessageLimit.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(messageLimit_);
                            messageLimit_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 274: {
                        TopicMetadata.Builder subBuilder = null;
                        if (topicMetadata_ != null) {
                            subBuilder = topicMetadata_.toBuilder();
                        }
                        topicMetadata_ = input.readMessage(
                                TopicMetadata.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(topicMetadata_);
                            topicMetadata_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 282: {
                        Topic.Builder subBuilder = null;
                        if (topic_ != null) {
                            subBuilder = topic_.toBuilder();
                        }
                        topic_ = input.readMessage(
                                Topic.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(topic_);
                            topic_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 288 is field 36 as a varint, the highest field number handled here.
                    case 288: {
                        markedTime_ = input.readInt64();
                        break;
                    }
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaching the partial message lets callers such as Builder.mergeFrom recover the
            // fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped, so callers see a single exception type that also
            // carries the partial message.
            throw new com.google.protobuf.InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message attached to an
            // exception holds only unmodifiable lists.
            if (((mutable_bitField0_ & 0x00004000) == 0x00004000)) {
                mentionedMsgIds_ = Collections.unmodifiableList(mentionedMsgIds_);
            }
            if (((mutable_bitField0_ & 0x00200000) == 0x00200000)) {
                pinnedMessageIds_ = Collections.unmodifiableList(pinnedMessageIds_);
            }
            if (((mutable_bitField0_ & 0x00400000) == 0x00400000)) {
                unreadInvisibleMessageIds_ = Collections.unmodifiableList(unreadInvisibleMessageIds_);
            }
            if (((mutable_bitField0_ & 0x01000000) == 0x01000000)) {
                lastMessageExtra_ = Collections.unmodifiableList(lastMessageExtra_);
            }
            if (((mutable_bitField0_ & 0x20000000) == 0x20000000)) {
                reactedMsgIds_ = Collections.unmodifiableList(reactedMsgIds_);
            }
            // Unknown fields are frozen into an immutable set before the message can be seen by
            // anyone.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Used by buildPartial, which then assigns every field directly. The superclass constructor
     * takes the builder's unknown fields.
     */
    private Dialog(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets every field to its default. The parsing constructor calls this first, so fields absent
     * from the input keep these values. Lists start as the shared immutable Collections.emptyList.
     */
    private Dialog() {
        dialogId_ = "";
        targetId_ = 0;
        keyVer_ = 0;
        keyIter_ = 0;
        flags_ = 0;
        lastMessageId_ = 0;
        firstMessageId_ = 0;
        maxCheckedMessageId_ = 0;
        maxReadMessageId_ = 0;
        unreadCount_ = 0;
        updateTime_ = 0L;
        deleted_ = false;
        mentionedMsgIds_ = Collections.emptyList();
        membersVer_ = 0;
        order_ = 0;
        firstMessageKeyVer_ = 0;
        selfDestructTime_ = 0;
        pinnedMessageIds_ = Collections.emptyList();
        unreadInvisibleMessageIds_ = Collections.emptyList();
        muteUntil_ = 0L;
        lastMessageExtra_ = Collections.emptyList();
        maxAckMessageId_ = 0;
        nsfw_ = false;
        keyExpire_ = 0L;
        reactedMsgIds_ = Collections.emptyList();
        nextSendMessageTime_ = 0L;
        markedTime_ = 0L;
    }

    /**
     * DEFAULT_INSTANCE.toBuilder returns a plain new Builder without any merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies prototype into a fresh builder through mergeFrom, which adopts the prototype's
     * immutable lists rather than copying their elements.
     */
    public static Builder newBuilder(Dialog prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read in turn from one stream. Returns null when the stream is already at its end.
     */
    public static Dialog parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Dialog parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Throws InvalidProtocolBufferException on malformed data. PARSER.parseFrom also checks
     * isInitialized, which cannot fail for this message.
     */
    public static Dialog parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Dialog parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Dialog parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Dialog parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream-based overloads rethrow an underlying IOException as it is, instead of wrapping
     * it as InvalidProtocolBufferException.
     */
    public static Dialog parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Dialog parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Dialog parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Dialog parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Dialog parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Dialog parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    /**
     * For the default instance there is nothing to copy, so a plain Builder is returned. For any
     * other message, every non-default field is merged into the new builder.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    public Dialog getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A builder with a parent reports its changes to that parent through onChanged, which nested
     * builders rely on.
     */
    protected Builder newBuilderForType(
            BuilderParent parent) {
        return new Builder(parent);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Mutable counterpart of Dialog. Plain fields hold scalars and already built sub-messages. A
     * message field may instead be held by a lazily created SingleFieldBuilderV3, after which the
     * plain field is null and the field builder is the source of truth. Lists are shared
     * copy-on-write, with a bit in bitField0_ showing that the builder owns a private ArrayList.
     */
    public final static class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            DialogOrBuilder {

        /**
         * List ownership bits: 0x00004000 mentioned ids, 0x00200000 pinned ids, 0x00400000 unread
         * invisible ids, 0x01000000 extra messages, 0x20000000 reacted ids. A set bit means the
         * list is a private ArrayList that may be changed in place; a clear bit means the list may
         * be shared and must be copied before any change.
         */
        private int bitField0_;
        private int bitField1_;
        /**
         * Same String-or-ByteString caching as in the message. mergeFrom copies the other
         * message's object in whichever form it currently has.
         */
        private Object dialogId_ = "";
        private int targetId_;
        private int keyVer_;
        private int keyIter_;
        private int flags_;
        private int lastMessageId_;
        private int firstMessageId_;
        private int maxCheckedMessageId_;
        private int maxReadMessageId_;
        private UserReferer referer_ = null;
        /**
         * Created on the first call to getRefererBuilder or getRefererFieldBuilder. Once non-null,
         * referer_ is null and reads, sets and merges all go through it; the other single field
         * builders below work the same way.
         */
        private SingleFieldBuilderV3<UserReferer, UserReferer.Builder, UserRefererOrBuilder> refererBuilder_;
        private int unreadCount_;
        private long updateTime_;
        private boolean deleted_;
        private MessageDraft messageDraft_ = null;
        private SingleFieldBuilderV3<MessageDraft, MessageDraft.Builder, MessageDraftOrBuilder> messageDraftBuilder_;
        private List<Integer> mentionedMsgIds_ = Collections.emptyList();
        private int membersVer_;
        private Message lastMessage_ = null;
        private SingleFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> lastMessageBuilder_;
        private Message maxReadMessage_ = null;
        private SingleFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> maxReadMessageBuilder_;
        private int order_;
        private int firstMessageKeyVer_;
        private int selfDestructTime_;
        private List<Integer> pinnedMessageIds_ = Collections.emptyList();
        private List<Integer> unreadInvisibleMessageIds_ = Collections.emptyList();
        private long muteUntil_;
        private List<Message> lastMessageExtra_ = Collections.emptyList();
        /**
         * Once created, lastMessageExtra_ is null and every list operation must go through this
         * repeated builder. That is why each lastMessageExtra method branches on it.
         */
        private RepeatedFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> lastMessageExtraBuilder_;
        private int maxAckMessageId_;
        private AnonymousIdentity anonymousIdentity_ = null;
        private SingleFieldBuilderV3<AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder> anonymousIdentityBuilder_;
        private boolean nsfw_;
        private long keyExpire_;
        private List<Integer> reactedMsgIds_ = Collections.emptyList();
        private long nextSendMessageTime_;
        private DialogMessageLimit messageLimit_ = null;
        private SingleFieldBuilderV3<DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> messageLimitBuilder_;
        private TopicMetadata topicMetadata_ = null;
        private SingleFieldBuilderV3<TopicMetadata, TopicMetadata.Builder, TopicMetadataOrBuilder> topicMetadataBuilder_;
        private Topic topic_ = null;
        private SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> topicBuilder_;
        private long markedTime_;

        /**
         * Copy-on-write step: copies the current, possibly shared, list into a new ArrayList once
         * and sets the ownership bit, so later edits never touch another message's list. Example:
         * after mergeFrom adopted another message's extras, the first add copies them before
         * appending.
         */
        private void ensureLastMessageExtraIsMutable() {
            if (!((bitField0_ & 0x01000000) == 0x01000000)) {
                lastMessageExtra_ = new ArrayList<Message>(lastMessageExtra_);
                bitField0_ |= 0x01000000;
            }
        }

        /**
         * Same copy-on-write step for mentioned ids. Every add, set and addAll for them calls it
         * first.
         */
        private void ensureMentionedMsgIdsIsMutable() {
            if (!((bitField0_ & 0x00004000) == 0x00004000)) {
                mentionedMsgIds_ = new ArrayList<Integer>(mentionedMsgIds_);
                bitField0_ |= 0x00004000;
            }
        }

        /**
         * Copy-on-write for pinned ids, so set, add and addAll never change a list shared with a
         * built message.
         */
        private void ensurePinnedMessageIdsIsMutable() {
            if (!((bitField0_ & 0x00200000) == 0x00200000)) {
                pinnedMessageIds_ = new ArrayList<Integer>(pinnedMessageIds_);
                bitField0_ |= 0x00200000;
            }
        }

        /**
         * Copy-on-write for reacted ids, guarded by bit 0x20000000.
         */
        private void ensureReactedMsgIdsIsMutable() {
            if (!((bitField0_ & 0x20000000) == 0x20000000)) {
                reactedMsgIds_ = new ArrayList<Integer>(reactedMsgIds_);
                bitField0_ |= 0x20000000;
            }
        }

        /**
         * Copy-on-write for unread invisible ids, guarded by bit 0x00400000.
         */
        private void ensureUnreadInvisibleMessageIdsIsMutable() {
            if (!((bitField0_ & 0x00400000) == 0x00400000)) {
                unreadInvisibleMessageIds_ = new ArrayList<Integer>(unreadInvisibleMessageIds_);
                bitField0_ |= 0x00400000;
            }
        }

        /**
         * Lazily wraps the current value, or the default instance, in a field builder tied to this
         * builder through getParentForChildren, then nulls the plain field so the two can never
         * disagree. isClean tells the new field builder whether this builder has changes not yet
         * built.
         */
        private com.google.protobuf.SingleFieldBuilderV3<AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder> getAnonymousIdentityFieldBuilder() {
            if (anonymousIdentityBuilder_ == null) {
                anonymousIdentityBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder>(
                        getAnonymousIdentity(),
                        getParentForChildren(),
                        isClean());
                anonymousIdentity_ = null;
            }
            return anonymousIdentityBuilder_;
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Dialog_descriptor;
        }

        /**
         * Like the single field builders, but for the list. It passes the ownership bit so the
         * repeated builder knows whether it may edit the list in place, then nulls
         * lastMessageExtra_.
         */
        private com.google.protobuf.RepeatedFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> getLastMessageExtraFieldBuilder() {
            if (lastMessageExtraBuilder_ == null) {
                lastMessageExtraBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<Message, Message.Builder, MessageOrBuilder>(
                        lastMessageExtra_,
                        ((bitField0_ & 0x01000000) == 0x01000000),
                        getParentForChildren(),
                        isClean());
                lastMessageExtra_ = null;
            }
            return lastMessageExtraBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> getLastMessageFieldBuilder() {
            if (lastMessageBuilder_ == null) {
                lastMessageBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<Message, Message.Builder, MessageOrBuilder>(
                        getLastMessage(),
                        getParentForChildren(),
                        isClean());
                lastMessage_ = null;
            }
            return lastMessageBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> getMaxReadMessageFieldBuilder() {
            if (maxReadMessageBuilder_ == null) {
                maxReadMessageBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<Message, Message.Builder, MessageOrBuilder>(
                        getMaxReadMessage(),
                        getParentForChildren(),
                        isClean());
                maxReadMessage_ = null;
            }
            return maxReadMessageBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<MessageDraft, MessageDraft.Builder, MessageDraftOrBuilder> getMessageDraftFieldBuilder() {
            if (messageDraftBuilder_ == null) {
                messageDraftBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<MessageDraft, MessageDraft.Builder, MessageDraftOrBuilder>(
                        getMessageDraft(),
                        getParentForChildren(),
                        isClean());
                messageDraft_ = null;
            }
            return messageDraftBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> getMessageLimitFieldBuilder() {
            if (messageLimitBuilder_ == null) {
                messageLimitBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder>(
                        getMessageLimit(),
                        getParentForChildren(),
                        isClean());
                messageLimit_ = null;
            }
            return messageLimitBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<UserReferer, UserReferer.Builder, UserRefererOrBuilder> getRefererFieldBuilder() {
            if (refererBuilder_ == null) {
                refererBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<UserReferer, UserReferer.Builder, UserRefererOrBuilder>(
                        getReferer(),
                        getParentForChildren(),
                        isClean());
                referer_ = null;
            }
            return refererBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> getTopicFieldBuilder() {
            if (topicBuilder_ == null) {
                topicBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder>(
                        getTopic(),
                        getParentForChildren(),
                        isClean());
                topic_ = null;
            }
            return topicBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<TopicMetadata, TopicMetadata.Builder, TopicMetadataOrBuilder> getTopicMetadataFieldBuilder() {
            if (topicMetadataBuilder_ == null) {
                topicMetadataBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<TopicMetadata, TopicMetadata.Builder, TopicMetadataOrBuilder>(
                        getTopicMetadata(),
                        getParentForChildren(),
                        isClean());
                topicMetadata_ = null;
            }
            return topicMetadataBuilder_;
        }

        /**
         * The repeated builder is created up front only when the library-wide
         * alwaysUseFieldBuilders flag is set. Otherwise it is created on first need.
         */
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getLastMessageExtraFieldBuilder();
            }
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        /**
         * Registers the parent so that edits made through this builder notify it.
         */
        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * Without a field builder, elements go into the owned ArrayList and onChanged is called
         * here. With one, the repeated builder takes them and handles the change notice itself.
         */
        public Builder addAllLastMessageExtra(Iterable<? extends Message> values) {
            if (lastMessageExtraBuilder_ == null) {
                ensureLastMessageExtraIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, lastMessageExtra_);
                onChanged();
            } else {
                lastMessageExtraBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * Appends in iteration order after making the list private.
         * AbstractMessageLite.Builder.addAll rejects null elements with NullPointerException.
         */
        public Builder addAllMentionedMsgIds(Iterable<? extends Integer> values) {
            ensureMentionedMsgIdsIsMutable();
            AbstractMessageLite.Builder.addAll(
                    values, mentionedMsgIds_);
            onChanged();
            return this;
        }

        public Builder addAllPinnedMessageIds(Iterable<? extends Integer> values) {
            ensurePinnedMessageIdsIsMutable();
            AbstractMessageLite.Builder.addAll(
                    values, pinnedMessageIds_);
            onChanged();
            return this;
        }

        public Builder addAllReactedMsgIds(Iterable<? extends Integer> values) {
            ensureReactedMsgIdsIsMutable();
            AbstractMessageLite.Builder.addAll(
                    values, reactedMsgIds_);
            onChanged();
            return this;
        }

        public Builder addAllUnreadInvisibleMessageIds(Iterable<? extends Integer> values) {
            ensureUnreadInvisibleMessageIdsIsMutable();
            AbstractMessageLite.Builder.addAll(
                    values, unreadInvisibleMessageIds_);
            onChanged();
            return this;
        }

        /**
         * Null is rejected before the list is touched in plain mode. In builder mode the value
         * goes straight to addMessage.
         */
        public Builder addLastMessageExtra(Message value) {
            if (lastMessageExtraBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLastMessageExtraIsMutable();
                lastMessageExtra_.add(value);
                onChanged();
            } else {
                lastMessageExtraBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Forces the list into builder mode and returns a live builder for a new empty element.
         * Later edits to that builder show up in this Dialog's next build.
         */
        public Message.Builder addLastMessageExtraBuilder() {
            return getLastMessageExtraFieldBuilder().addBuilder(
                    Message.getDefaultInstance());
        }

        /**
         * Appends after the copy-on-write step; the int is stored boxed as an Integer.
         */
        public Builder addMentionedMsgIds(int value) {
            ensureMentionedMsgIdsIsMutable();
            mentionedMsgIds_.add(value);
            onChanged();
            return this;
        }

        public Builder addPinnedMessageIds(int value) {
            ensurePinnedMessageIdsIsMutable();
            pinnedMessageIds_.add(value);
            onChanged();
            return this;
        }

        public Builder addReactedMsgIds(int value) {
            ensureReactedMsgIdsIsMutable();
            reactedMsgIds_.add(value);
            onChanged();
            return this;
        }

        public Builder addUnreadInvisibleMessageIds(int value) {
            ensureUnreadInvisibleMessageIdsIsMutable();
            unreadInvisibleMessageIds_.add(value);
            onChanged();
            return this;
        }

        /**
         * Dropping the field builder as well as the value makes hasAnonymousIdentity false again.
         * The builder branch does not call onChanged.
         */
        public Builder clearAnonymousIdentity() {
            if (anonymousIdentityBuilder_ == null) {
                anonymousIdentity_ = null;
                onChanged();
            } else {
                anonymousIdentity_ = null;
                anonymousIdentityBuilder_ = null;
            }

            return this;
        }

        public Builder clearDeleted() {

            deleted_ = false;
            onChanged();
            return this;
        }

        /**
         * Resets to the default instance's empty id, so a cleared builder matches the default
         * message.
         */
        public Builder clearDialogId() {

            dialogId_ = getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder clearFirstMessageId() {

            firstMessageId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearFirstMessageKeyVer() {

            firstMessageKeyVer_ = 0;
            onChanged();
            return this;
        }

        public Builder clearFlags() {

            flags_ = 0;
            onChanged();
            return this;
        }

        public Builder clearKeyExpire() {

            keyExpire_ = 0L;
            onChanged();
            return this;
        }

        public Builder clearKeyIter() {

            keyIter_ = 0;
            onChanged();
            return this;
        }

        public Builder clearKeyVer() {

            keyVer_ = 0;
            onChanged();
            return this;
        }

        /**
         * Clears both the value and any live field builder. A builder obtained earlier from
         * getLastMessageBuilder is detached from this Dialog afterwards.
         */
        public Builder clearLastMessage() {
            if (lastMessageBuilder_ == null) {
                lastMessage_ = null;
                onChanged();
            } else {
                lastMessage_ = null;
                lastMessageBuilder_ = null;
            }

            return this;
        }

        /**
         * Without a field builder, resets to the shared empty list and clears ownership, so the
         * next add copies first. With one, the builder is cleared in place and stays active.
         */
        public Builder clearLastMessageExtra() {
            if (lastMessageExtraBuilder_ == null) {
                lastMessageExtra_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x01000000);
                onChanged();
            } else {
                lastMessageExtraBuilder_.clear();
            }
            return this;
        }

        public Builder clearLastMessageId() {

            lastMessageId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearMarkedTime() {

            markedTime_ = 0L;
            onChanged();
            return this;
        }

        public Builder clearMaxAckMessageId() {

            maxAckMessageId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearMaxCheckedMessageId() {

            maxCheckedMessageId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearMaxReadMessage() {
            if (maxReadMessageBuilder_ == null) {
                maxReadMessage_ = null;
                onChanged();
            } else {
                maxReadMessage_ = null;
                maxReadMessageBuilder_ = null;
            }

            return this;
        }

        public Builder clearMaxReadMessageId() {

            maxReadMessageId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearMembersVer() {

            membersVer_ = 0;
            onChanged();
            return this;
        }

        /**
         * Resets to the shared immutable empty list and clears ownership, so a later add first
         * copies into a new ArrayList.
         */
        public Builder clearMentionedMsgIds() {
            mentionedMsgIds_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00004000);
            onChanged();
            return this;
        }

        public Builder clearMessageDraft() {
            if (messageDraftBuilder_ == null) {
                messageDraft_ = null;
                onChanged();
            } else {
                messageDraft_ = null;
                messageDraftBuilder_ = null;
            }

            return this;
        }

        public Builder clearMessageLimit() {
            if (messageLimitBuilder_ == null) {
                messageLimit_ = null;
                onChanged();
            } else {
                messageLimit_ = null;
                messageLimitBuilder_ = null;
            }

            return this;
        }

        public Builder clearMuteUntil() {

            muteUntil_ = 0L;
            onChanged();
            return this;
        }

        public Builder clearNextSendMessageTime() {

            nextSendMessageTime_ = 0L;
            onChanged();
            return this;
        }

        public Builder clearNsfw() {

            nsfw_ = false;
            onChanged();
            return this;
        }

        public Builder clearOrder() {

            order_ = 0;
            onChanged();
            return this;
        }

        public Builder clearPinnedMessageIds() {
            pinnedMessageIds_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00200000);
            onChanged();
            return this;
        }

        public Builder clearReactedMsgIds() {
            reactedMsgIds_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x20000000);
            onChanged();
            return this;
        }

        public Builder clearReferer() {
            if (refererBuilder_ == null) {
                referer_ = null;
                onChanged();
            } else {
                referer_ = null;
                refererBuilder_ = null;
            }

            return this;
        }

        public Builder clearSelfDestructTime() {

            selfDestructTime_ = 0;
            onChanged();
            return this;
        }

        public Builder clearTargetId() {

            targetId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearTopic() {
            if (topicBuilder_ == null) {
                topic_ = null;
                onChanged();
            } else {
                topic_ = null;
                topicBuilder_ = null;
            }

            return this;
        }

        public Builder clearTopicMetadata() {
            if (topicMetadataBuilder_ == null) {
                topicMetadata_ = null;
                onChanged();
            } else {
                topicMetadata_ = null;
                topicMetadataBuilder_ = null;
            }

            return this;
        }

        public Builder clearUnreadCount() {

            unreadCount_ = 0;
            onChanged();
            return this;
        }

        public Builder clearUnreadInvisibleMessageIds() {
            unreadInvisibleMessageIds_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00400000);
            onChanged();
            return this;
        }

        public Builder clearUpdateTime() {

            updateTime_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Reads through the field builder when one exists, because the plain field is null then.
         * getMessage builds from the builder's current state.
         */
        public AnonymousIdentity getAnonymousIdentity() {
            if (anonymousIdentityBuilder_ == null) {
                return anonymousIdentity_ == null ? AnonymousIdentity.getDefaultInstance() : anonymousIdentity_;
            } else {
                return anonymousIdentityBuilder_.getMessage();
            }
        }

        /**
         * Marks the builder changed and switches the field to builder mode. From then on
         * hasAnonymousIdentity is true even if nothing is set on the returned builder, so build
         * includes an empty identity.
         */
        public AnonymousIdentity.Builder getAnonymousIdentityBuilder() {

            onChanged();
            return getAnonymousIdentityFieldBuilder().getBuilder();
        }

        /**
         * Returns the live nested builder view when one exists, which avoids building a message.
         */
        public AnonymousIdentityOrBuilder getAnonymousIdentityOrBuilder() {
            if (anonymousIdentityBuilder_ != null) {
                return anonymousIdentityBuilder_.getMessageOrBuilder();
            } else {
                return anonymousIdentity_ == null ?
                        AnonymousIdentity.getDefaultInstance() : anonymousIdentity_;
            }
        }

        public boolean getDeleted() {
            return deleted_;
        }

        public Descriptors.Descriptor
        getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_Dialog_descriptor;
        }

        /**
         * Same caching as the message getter, with the branches tested in the opposite order.
         */
        public String getDialogId() {
            Object ref = dialogId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                dialogId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getDialogIdBytes() {
            Object ref = dialogId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                dialogId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public int getFirstMessageId() {
            return firstMessageId_;
        }

        public int getFirstMessageKeyVer() {
            return firstMessageKeyVer_;
        }

        public int getFlags() {
            return flags_;
        }

        public long getKeyExpire() {
            return keyExpire_;
        }

        public int getKeyIter() {
            return keyIter_;
        }

        public int getKeyVer() {
            return keyVer_;
        }

        /**
         * In builder mode the result reflects edits made through getLastMessageBuilder so far.
         */
        public Message getLastMessage() {
            if (lastMessageBuilder_ == null) {
                return lastMessage_ == null ? Message.getDefaultInstance() : lastMessage_;
            } else {
                return lastMessageBuilder_.getMessage();
            }
        }

        /**
         * After this call hasLastMessage is true, even if the returned builder is never edited.
         */
        public Message.Builder getLastMessageBuilder() {

            onChanged();
            return getLastMessageFieldBuilder().getBuilder();
        }

        public Message getLastMessageExtra(int index) {
            if (lastMessageExtraBuilder_ == null) {
                return lastMessageExtra_.get(index);
            } else {
                return lastMessageExtraBuilder_.getMessage(index);
            }
        }

        /**
         * Switches the list to builder mode. An index outside the list throws.
         */
        public Message.Builder getLastMessageExtraBuilder(
                int index) {
            return getLastMessageExtraFieldBuilder().getBuilder(index);
        }

        /**
         * Returns live builders for all elements; editing them changes what build returns. The
         * call leaves the list permanently in builder mode.
         */
        public List<Message.Builder>
        getLastMessageExtraBuilderList() {
            return getLastMessageExtraFieldBuilder().getBuilderList();
        }

        /**
         * Counts from whichever holder is active, the plain list or the repeated builder.
         */
        public int getLastMessageExtraCount() {
            if (lastMessageExtraBuilder_ == null) {
                return lastMessageExtra_.size();
            } else {
                return lastMessageExtraBuilder_.getCount();
            }
        }

        /**
         * Wraps the list as unmodifiable, so callers cannot bypass ownership tracking. The wrapper
         * is a view, so later in-place edits show through until a copy-on-write replaces the
         * underlying list.
         */
        public List<Message> getLastMessageExtraList() {
            if (lastMessageExtraBuilder_ == null) {
                return Collections.unmodifiableList(lastMessageExtra_);
            } else {
                return lastMessageExtraBuilder_.getMessageList();
            }
        }

        public MessageOrBuilder getLastMessageExtraOrBuilder(
                int index) {
            if (lastMessageExtraBuilder_ == null) {
                return lastMessageExtra_.get(index);
            } else {
                return lastMessageExtraBuilder_.getMessageOrBuilder(index);
            }
        }

        public List<? extends MessageOrBuilder>
        getLastMessageExtraOrBuilderList() {
            if (lastMessageExtraBuilder_ != null) {
                return lastMessageExtraBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(lastMessageExtra_);
            }
        }

        public int getLastMessageId() {
            return lastMessageId_;
        }

        public MessageOrBuilder getLastMessageOrBuilder() {
            if (lastMessageBuilder_ != null) {
                return lastMessageBuilder_.getMessageOrBuilder();
            } else {
                return lastMessage_ == null ?
                        Message.getDefaultInstance() : lastMessage_;
            }
        }

        public long getMarkedTime() {
            return markedTime_;
        }

        public int getMaxAckMessageId() {
            return maxAckMessageId_;
        }

        public int getMaxCheckedMessageId() {
            return maxCheckedMessageId_;
        }

        /**
         * Same builder-or-plain read as getLastMessage, for field 18.
         */
        public Message getMaxReadMessage() {
            if (maxReadMessageBuilder_ == null) {
                return maxReadMessage_ == null ? Message.getDefaultInstance() : maxReadMessage_;
            } else {
                return maxReadMessageBuilder_.getMessage();
            }
        }

        /**
         * Like getLastMessageBuilder: after this call hasMaxReadMessage is true.
         */
        public Message.Builder getMaxReadMessageBuilder() {

            onChanged();
            return getMaxReadMessageFieldBuilder().getBuilder();
        }

        public int getMaxReadMessageId() {
            return maxReadMessageId_;
        }

        public MessageOrBuilder getMaxReadMessageOrBuilder() {
            if (maxReadMessageBuilder_ != null) {
                return maxReadMessageBuilder_.getMessageOrBuilder();
            } else {
                return maxReadMessage_ == null ?
                        Message.getDefaultInstance() : maxReadMessage_;
            }
        }

        public int getMembersVer() {
            return membersVer_;
        }

        /**
         * Reads the list directly. An index out of range throws from List.get.
         */
        public int getMentionedMsgIds(int index) {
            return mentionedMsgIds_.get(index);
        }

        public int getMentionedMsgIdsCount() {
            return mentionedMsgIds_.size();
        }

        /**
         * Unmodifiable view over the current list. After a copy-on-write, a view returned earlier
         * still shows the old list.
         */
        public List<Integer>
        getMentionedMsgIdsList() {
            return Collections.unmodifiableList(mentionedMsgIds_);
        }

        public MessageDraft getMessageDraft() {
            if (messageDraftBuilder_ == null) {
                return messageDraft_ == null ? MessageDraft.getDefaultInstance() : messageDraft_;
            } else {
                return messageDraftBuilder_.getMessage();
            }
        }

        /**
         * Switches field 14 to builder mode and makes hasMessageDraft true.
         */
        public MessageDraft.Builder getMessageDraftBuilder() {

            onChanged();
            return getMessageDraftFieldBuilder().getBuilder();
        }

        public MessageDraftOrBuilder getMessageDraftOrBuilder() {
            if (messageDraftBuilder_ != null) {
                return messageDraftBuilder_.getMessageOrBuilder();
            } else {
                return messageDraft_ == null ?
                        MessageDraft.getDefaultInstance() : messageDraft_;
            }
        }

        public DialogMessageLimit getMessageLimit() {
            if (messageLimitBuilder_ == null) {
                return messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : messageLimit_;
            } else {
                return messageLimitBuilder_.getMessage();
            }
        }

        /**
         * Switches field 33 to builder mode and makes hasMessageLimit true.
         */
        public DialogMessageLimit.Builder getMessageLimitBuilder() {

            onChanged();
            return getMessageLimitFieldBuilder().getBuilder();
        }

        public DialogMessageLimitOrBuilder getMessageLimitOrBuilder() {
            if (messageLimitBuilder_ != null) {
                return messageLimitBuilder_.getMessageOrBuilder();
            } else {
                return messageLimit_ == null ?
                        DialogMessageLimit.getDefaultInstance() : messageLimit_;
            }
        }

        public long getMuteUntil() {
            return muteUntil_;
        }

        public long getNextSendMessageTime() {
            return nextSendMessageTime_;
        }

        public boolean getNsfw() {
            return nsfw_;
        }

        public int getOrder() {
            return order_;
        }

        public int getPinnedMessageIds(int index) {
            return pinnedMessageIds_.get(index);
        }

        public int getPinnedMessageIdsCount() {
            return pinnedMessageIds_.size();
        }

        /**
         * Read-only view. Edits must go through the add and set methods so ownership is respected.
         */
        public List<Integer>
        getPinnedMessageIdsList() {
            return Collections.unmodifiableList(pinnedMessageIds_);
        }

        public int getReactedMsgIds(int index) {
            return reactedMsgIds_.get(index);
        }

        public int getReactedMsgIdsCount() {
            return reactedMsgIds_.size();
        }

        public List<Integer>
        getReactedMsgIdsList() {
            return Collections.unmodifiableList(reactedMsgIds_);
        }

        public UserReferer getReferer() {
            if (refererBuilder_ == null) {
                return referer_ == null ? UserReferer.getDefaultInstance() : referer_;
            } else {
                return refererBuilder_.getMessage();
            }
        }

        /**
         * Switches field 10 to builder mode and makes hasReferer true.
         */
        public UserReferer.Builder getRefererBuilder() {

            onChanged();
            return getRefererFieldBuilder().getBuilder();
        }

        public UserRefererOrBuilder getRefererOrBuilder() {
            if (refererBuilder_ != null) {
                return refererBuilder_.getMessageOrBuilder();
            } else {
                return referer_ == null ?
                        UserReferer.getDefaultInstance() : referer_;
            }
        }

        public int getSelfDestructTime() {
            return selfDestructTime_;
        }

        public int getTargetId() {
            return targetId_;
        }

        public Topic getTopic() {
            if (topicBuilder_ == null) {
                return topic_ == null ? Topic.getDefaultInstance() : topic_;
            } else {
                return topicBuilder_.getMessage();
            }
        }

        /**
         * Switches field 35 to builder mode and makes hasTopic true.
         */
        public Topic.Builder getTopicBuilder() {

            onChanged();
            return getTopicFieldBuilder().getBuilder();
        }

        public TopicMetadata getTopicMetadata() {
            if (topicMetadataBuilder_ == null) {
                return topicMetadata_ == null ? TopicMetadata.getDefaultInstance() : topicMetadata_;
            } else {
                return topicMetadataBuilder_.getMessage();
            }
        }

        /**
         * Switches field 34 to builder mode and makes hasTopicMetadata true.
         */
        public TopicMetadata.Builder getTopicMetadataBuilder() {

            onChanged();
            return getTopicMetadataFieldBuilder().getBuilder();
        }

        public TopicMetadataOrBuilder getTopicMetadataOrBuilder() {
            if (topicMetadataBuilder_ != null) {
                return topicMetadataBuilder_.getMessageOrBuilder();
            } else {
                return topicMetadata_ == null ?
                        TopicMetadata.getDefaultInstance() : topicMetadata_;
            }
        }

        public TopicOrBuilder getTopicOrBuilder() {
            if (topicBuilder_ != null) {
                return topicBuilder_.getMessageOrBuilder();
            } else {
                return topic_ == null ?
                        Topic.getDefaultInstance() : topic_;
            }
        }

        public int getUnreadCount() {
            return unreadCount_;
        }

        public int getUnreadInvisibleMessageIds(int index) {
            return unreadInvisibleMessageIds_.get(index);
        }

        public int getUnreadInvisibleMessageIdsCount() {
            return unreadInvisibleMessageIds_.size();
        }

        public List<Integer>
        getUnreadInvisibleMessageIdsList() {
            return Collections.unmodifiableList(unreadInvisibleMessageIds_);
        }

        public long getUpdateTime() {
            return updateTime_;
        }

        /**
         * True once a field builder exists, even if its message is empty, or when a value is held
         * directly.
         */
        public boolean hasAnonymousIdentity() {
            return anonymousIdentityBuilder_ != null || anonymousIdentity_ != null;
        }

        public boolean hasLastMessage() {
            return lastMessageBuilder_ != null || lastMessage_ != null;
        }

        public boolean hasMaxReadMessage() {
            return maxReadMessageBuilder_ != null || maxReadMessage_ != null;
        }

        public boolean hasMessageDraft() {
            return messageDraftBuilder_ != null || messageDraft_ != null;
        }

        public boolean hasMessageLimit() {
            return messageLimitBuilder_ != null || messageLimit_ != null;
        }

        public boolean hasReferer() {
            return refererBuilder_ != null || referer_ != null;
        }

        public boolean hasTopic() {
            return topicBuilder_ != null || topic_ != null;
        }

        public boolean hasTopicMetadata() {
            return topicMetadataBuilder_ != null || topicMetadata_ != null;
        }

        /**
         * Same accessor table as the message's, which reflective setField and addRepeatedField
         * calls on this builder use.
         */
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_Dialog_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Dialog.class, Dialog.Builder.class);
        }

        /**
         * No field is required, so this check can only pass.
         */
        public final boolean isInitialized() {
            return true;
        }

        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * With no required fields the exception path cannot be taken, so build and buildPartial
         * produce equal results.
         */
        public Dialog build() {
            Dialog result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies every field into a new message. Message fields come from the plain value or from
         * their field builder's build. Each owned list is wrapped as unmodifiable and its
         * ownership bit cleared, so the message and the builder share it and the builder's next
         * edit copies first. It ends with onBuilt.
         */
        public Dialog buildPartial() {
            Dialog result = new Dialog(this);
            result.dialogId_ = dialogId_;
            result.targetId_ = targetId_;
            result.keyVer_ = keyVer_;
            result.keyIter_ = keyIter_;
            result.flags_ = flags_;
            result.lastMessageId_ = lastMessageId_;
            result.firstMessageId_ = firstMessageId_;
            result.maxCheckedMessageId_ = maxCheckedMessageId_;
            result.maxReadMessageId_ = maxReadMessageId_;
            // Without a field builder the stored sub-message object is shared with the result.
            // Sub-messages are immutable, so sharing is enough.
            if (refererBuilder_ == null) {
                result.referer_ = referer_;
            } else {
                result.referer_ = refererBuilder_.build();
            }
            result.unreadCount_ = unreadCount_;
            result.updateTime_ = updateTime_;
            result.deleted_ = deleted_;
            if (messageDraftBuilder_ == null) {
                result.messageDraft_ = messageDraft_;
            } else {
                result.messageDraft_ = messageDraftBuilder_.build();
            }
            // The list is frozen before it is assigned, so the result never holds a list this
            // builder could still change in place.
            if (((bitField0_ & 0x00004000) == 0x00004000)) {
                mentionedMsgIds_ = Collections.unmodifiableList(mentionedMsgIds_);
                bitField0_ = (bitField0_ & ~0x00004000);
            }
            result.mentionedMsgIds_ = mentionedMsgIds_;
            result.membersVer_ = membersVer_;
            if (lastMessageBuilder_ == null) {
                result.lastMessage_ = lastMessage_;
            } else {
                result.lastMessage_ = lastMessageBuilder_.build();
            }
            if (maxReadMessageBuilder_ == null) {
                result.maxReadMessage_ = maxReadMessage_;
            } else {
                result.maxReadMessage_ = maxReadMessageBuilder_.build();
            }
            result.order_ = order_;
            result.firstMessageKeyVer_ = firstMessageKeyVer_;
            result.selfDestructTime_ = selfDestructTime_;
            if (((bitField0_ & 0x00200000) == 0x00200000)) {
                pinnedMessageIds_ = Collections.unmodifiableList(pinnedMessageIds_);
                bitField0_ = (bitField0_ & ~0x00200000);
            }
            result.pinnedMessageIds_ = pinnedMessageIds_;
            if (((bitField0_ & 0x00400000) == 0x00400000)) {
                unreadInvisibleMessageIds_ = Collections.unmodifiableList(unreadInvisibleMessageIds_);
                bitField0_ = (bitField0_ & ~0x00400000);
            }
            result.unreadInvisibleMessageIds_ = unreadInvisibleMessageIds_;
            result.muteUntil_ = muteUntil_;
            // In builder mode the repeated field builder produces its own immutable list of built
            // elements.
            if (lastMessageExtraBuilder_ == null) {
                if (((bitField0_ & 0x01000000) == 0x01000000)) {
                    lastMessageExtra_ = Collections.unmodifiableList(lastMessageExtra_);
                    bitField0_ = (bitField0_ & ~0x01000000);
                }
                result.lastMessageExtra_ = lastMessageExtra_;
            } else {
                result.lastMessageExtra_ = lastMessageExtraBuilder_.build();
            }
            result.maxAckMessageId_ = maxAckMessageId_;
            if (anonymousIdentityBuilder_ == null) {
                result.anonymousIdentity_ = anonymousIdentity_;
            } else {
                result.anonymousIdentity_ = anonymousIdentityBuilder_.build();
            }
            result.nsfw_ = nsfw_;
            result.keyExpire_ = keyExpire_;
            if (((bitField0_ & 0x20000000) == 0x20000000)) {
                reactedMsgIds_ = Collections.unmodifiableList(reactedMsgIds_);
                bitField0_ = (bitField0_ & ~0x20000000);
            }
            result.reactedMsgIds_ = reactedMsgIds_;
            result.nextSendMessageTime_ = nextSendMessageTime_;
            if (messageLimitBuilder_ == null) {
                result.messageLimit_ = messageLimit_;
            } else {
                result.messageLimit_ = messageLimitBuilder_.build();
            }
            if (topicMetadataBuilder_ == null) {
                result.topicMetadata_ = topicMetadata_;
            } else {
                result.topicMetadata_ = topicMetadataBuilder_.build();
            }
            if (topicBuilder_ == null) {
                result.topic_ = topic_;
            } else {
                result.topic_ = topicBuilder_.build();
            }
            result.markedTime_ = markedTime_;
            result.bitField0_ = 0;
            // onBuilt marks this builder clean, so later edits notify the parent again.
            onBuilt();
            return result;
        }

        /**
         * Resets every field to its default and drops every single field builder. super.clear
         * resets the unknown fields. The repeated builder, if any, is cleared in place and kept.
         */
        public Builder clear() {
            super.clear();
            dialogId_ = "";

            targetId_ = 0;

            keyVer_ = 0;

            keyIter_ = 0;

            flags_ = 0;

            lastMessageId_ = 0;

            firstMessageId_ = 0;

            maxCheckedMessageId_ = 0;

            maxReadMessageId_ = 0;

            if (refererBuilder_ == null) {
                referer_ = null;
            } else {
                referer_ = null;
                refererBuilder_ = null;
            }
            unreadCount_ = 0;

            updateTime_ = 0L;

            deleted_ = false;

            if (messageDraftBuilder_ == null) {
                messageDraft_ = null;
            } else {
                messageDraft_ = null;
                messageDraftBuilder_ = null;
            }
            mentionedMsgIds_ = Collections.emptyList();
            // The ownership bit is cleared together with the reset to the shared empty list, so no
            // shared list is ever marked as owned.
            bitField0_ = (bitField0_ & ~0x00004000);
            membersVer_ = 0;

            if (lastMessageBuilder_ == null) {
                lastMessage_ = null;
            } else {
                lastMessage_ = null;
                lastMessageBuilder_ = null;
            }
            if (maxReadMessageBuilder_ == null) {
                maxReadMessage_ = null;
            } else {
                maxReadMessage_ = null;
                maxReadMessageBuilder_ = null;
            }
            order_ = 0;

            firstMessageKeyVer_ = 0;

            selfDestructTime_ = 0;

            pinnedMessageIds_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00200000);
            unreadInvisibleMessageIds_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00400000);
            muteUntil_ = 0L;

            // Same rule as clearLastMessageExtra: the plain list is reset, while an existing
            // repeated builder is emptied and kept.
            if (lastMessageExtraBuilder_ == null) {
                lastMessageExtra_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x01000000);
            } else {
                lastMessageExtraBuilder_.clear();
            }
            maxAckMessageId_ = 0;

            if (anonymousIdentityBuilder_ == null) {
                anonymousIdentity_ = null;
            } else {
                anonymousIdentity_ = null;
                anonymousIdentityBuilder_ = null;
            }
            nsfw_ = false;

            keyExpire_ = 0L;

            reactedMsgIds_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x20000000);
            nextSendMessageTime_ = 0L;

            if (messageLimitBuilder_ == null) {
                messageLimit_ = null;
            } else {
                messageLimit_ = null;
                messageLimitBuilder_ = null;
            }
            if (topicMetadataBuilder_ == null) {
                topicMetadata_ = null;
            } else {
                topicMetadata_ = null;
                topicMetadataBuilder_ = null;
            }
            if (topicBuilder_ == null) {
                topic_ = null;
            } else {
                topic_ = null;
                topicBuilder_ = null;
            }
            markedTime_ = 0L;

            return this;
        }

        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public Dialog getDefaultInstanceForType() {
            return Dialog.getDefaultInstance();
        }

        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        /**
         * Inserts a new empty element at index in builder mode and returns its live builder.
         */
        public Message.Builder addLastMessageExtraBuilder(
                int index) {
            return getLastMessageExtraFieldBuilder().addBuilder(
                    index, Message.getDefaultInstance());
        }

        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder clone() {
            return super.clone();
        }

        /**
         * A Dialog argument takes the typed path below. Any other message goes to the
         * reflection-based superclass merge, which rejects a type with a different descriptor.
         */
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof Dialog) {
                return mergeFrom((Dialog) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Applies other on top of this builder. Non-default scalars and a non-empty id overwrite;
         * unset ones leave the current value. Present sub-messages merge field by field, lists are
         * appended, and unknown fields merged. Example: this has targetId 7 and mentioned [1],
         * other has targetId 0 and mentioned [2, 3]; the result keeps targetId 7 and has mentioned
         * [1, 2, 3].
         */
        public Builder mergeFrom(Dialog other) {
            // The shared default has nothing to merge, so an identity match returns early without
            // calling onChanged.
            if (other == Dialog.getDefaultInstance()) return this;
            // other.dialogId_ is copied as it stands, String or ByteString, to avoid a conversion.
            if (!other.getDialogId().isEmpty()) {
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getTargetId() != 0) {
                setTargetId(other.getTargetId());
            }
            if (other.getKeyVer() != 0) {
                setKeyVer(other.getKeyVer());
            }
            if (other.getKeyIter() != 0) {
                setKeyIter(other.getKeyIter());
            }
            if (other.getFlags() != 0) {
                setFlags(other.getFlags());
            }
            if (other.getLastMessageId() != 0) {
                setLastMessageId(other.getLastMessageId());
            }
            if (other.getFirstMessageId() != 0) {
                setFirstMessageId(other.getFirstMessageId());
            }
            if (other.getMaxCheckedMessageId() != 0) {
                setMaxCheckedMessageId(other.getMaxCheckedMessageId());
            }
            if (other.getMaxReadMessageId() != 0) {
                setMaxReadMessageId(other.getMaxReadMessageId());
            }
            if (other.hasReferer()) {
                mergeReferer(other.getReferer());
            }
            if (other.getUnreadCount() != 0) {
                setUnreadCount(other.getUnreadCount());
            }
            if (other.getUpdateTime() != 0L) {
                setUpdateTime(other.getUpdateTime());
            }
            // Only true can be merged in. A false in other never resets this builder's flag.
            if (other.getDeleted() != false) {
                setDeleted(other.getDeleted());
            }
            if (other.hasMessageDraft()) {
                mergeMessageDraft(other.getMessageDraft());
            }
            // If this list is empty, other's immutable list is adopted without copying and
            // ownership is cleared, so a later edit copies it. Otherwise this builder's own list
            // is made private and other's ids are appended.
            if (!other.mentionedMsgIds_.isEmpty()) {
                if (mentionedMsgIds_.isEmpty()) {
                    mentionedMsgIds_ = other.mentionedMsgIds_;
                    bitField0_ = (bitField0_ & ~0x00004000);
                } else {
                    ensureMentionedMsgIdsIsMutable();
                    mentionedMsgIds_.addAll(other.mentionedMsgIds_);
                }
                onChanged();
            }
            if (other.getMembersVer() != 0) {
                setMembersVer(other.getMembersVer());
            }
            if (other.hasLastMessage()) {
                mergeLastMessage(other.getLastMessage());
            }
            if (other.hasMaxReadMessage()) {
                mergeMaxReadMessage(other.getMaxReadMessage());
            }
            if (other.getOrder() != 0) {
                setOrder(other.getOrder());
            }
            if (other.getFirstMessageKeyVer() != 0) {
                setFirstMessageKeyVer(other.getFirstMessageKeyVer());
            }
            if (other.getSelfDestructTime() != 0) {
                setSelfDestructTime(other.getSelfDestructTime());
            }
            if (!other.pinnedMessageIds_.isEmpty()) {
                if (pinnedMessageIds_.isEmpty()) {
                    pinnedMessageIds_ = other.pinnedMessageIds_;
                    bitField0_ = (bitField0_ & ~0x00200000);
                } else {
                    ensurePinnedMessageIdsIsMutable();
                    pinnedMessageIds_.addAll(other.pinnedMessageIds_);
                }
                onChanged();
            }
            if (!other.unreadInvisibleMessageIds_.isEmpty()) {
                if (unreadInvisibleMessageIds_.isEmpty()) {
                    unreadInvisibleMessageIds_ = other.unreadInvisibleMessageIds_;
                    bitField0_ = (bitField0_ & ~0x00400000);
                } else {
                    ensureUnreadInvisibleMessageIdsIsMutable();
                    unreadInvisibleMessageIds_.addAll(other.unreadInvisibleMessageIds_);
                }
                onChanged();
            }
            if (other.getMuteUntil() != 0L) {
                setMuteUntil(other.getMuteUntil());
            }
            // Plain mode follows the same adopt-or-append rule as the int lists.
            if (lastMessageExtraBuilder_ == null) {
                if (!other.lastMessageExtra_.isEmpty()) {
                    if (lastMessageExtra_.isEmpty()) {
                        lastMessageExtra_ = other.lastMessageExtra_;
                        bitField0_ = (bitField0_ & ~0x01000000);
                    } else {
                        ensureLastMessageExtraIsMutable();
                        lastMessageExtra_.addAll(other.lastMessageExtra_);
                    }
                    onChanged();
                }
            } else {
                // In builder mode with an empty builder, the builder is disposed and other's list
                // adopted directly; a new builder is created only if alwaysUseFieldBuilders is
                // set. A non-empty builder appends instead.
                if (!other.lastMessageExtra_.isEmpty()) {
                    if (lastMessageExtraBuilder_.isEmpty()) {
                        lastMessageExtraBuilder_.dispose();
                        lastMessageExtraBuilder_ = null;
                        lastMessageExtra_ = other.lastMessageExtra_;
                        bitField0_ = (bitField0_ & ~0x01000000);
                        lastMessageExtraBuilder_ =
                                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getLastMessageExtraFieldBuilder() : null;
                    } else {
                        lastMessageExtraBuilder_.addAllMessages(other.lastMessageExtra_);
                    }
                }
            }
            if (other.getMaxAckMessageId() != 0) {
                setMaxAckMessageId(other.getMaxAckMessageId());
            }
            if (other.hasAnonymousIdentity()) {
                mergeAnonymousIdentity(other.getAnonymousIdentity());
            }
            if (other.getNsfw() != false) {
                setNsfw(other.getNsfw());
            }
            if (other.getKeyExpire() != 0L) {
                setKeyExpire(other.getKeyExpire());
            }
            if (!other.reactedMsgIds_.isEmpty()) {
                if (reactedMsgIds_.isEmpty()) {
                    reactedMsgIds_ = other.reactedMsgIds_;
                    bitField0_ = (bitField0_ & ~0x20000000);
                } else {
                    ensureReactedMsgIdsIsMutable();
                    reactedMsgIds_.addAll(other.reactedMsgIds_);
                }
                onChanged();
            }
            if (other.getNextSendMessageTime() != 0L) {
                setNextSendMessageTime(other.getNextSendMessageTime());
            }
            if (other.hasMessageLimit()) {
                mergeMessageLimit(other.getMessageLimit());
            }
            if (other.hasTopicMetadata()) {
                mergeTopicMetadata(other.getTopicMetadata());
            }
            if (other.hasTopic()) {
                mergeTopic(other.getTopic());
            }
            if (other.getMarkedTime() != 0L) {
                setMarkedTime(other.getMarkedTime());
            }
            // Unknown fields from other are merged into this builder's own. onChanged then runs
            // once for the whole merge.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * Parses a full Dialog from input and merges it. If parsing fails, the finally block still
         * merges whatever was read before the error, then the exception is rethrown, unwrapped to
         * its IOException cause when there is one. The builder may therefore be partly updated
         * after a failure.
         */
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Dialog parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Dialog) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * With an existing value, merges value into a copy of it through a temporary builder. With
         * none, adopts value as it is. In builder mode the field builder does the merge.
         */
        public Builder mergeAnonymousIdentity(AnonymousIdentity value) {
            if (anonymousIdentityBuilder_ == null) {
                if (anonymousIdentity_ != null) {
                    anonymousIdentity_ =
                            AnonymousIdentity.newBuilder(anonymousIdentity_).mergeFrom(value).buildPartial();
                } else {
                    anonymousIdentity_ = value;
                }
                onChanged();
            } else {
                anonymousIdentityBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Merging keeps the fields of the current last message that value leaves at their
         * defaults.
         */
        public Builder mergeLastMessage(Message value) {
            if (lastMessageBuilder_ == null) {
                if (lastMessage_ != null) {
                    lastMessage_ =
                            Message.newBuilder(lastMessage_).mergeFrom(value).buildPartial();
                } else {
                    lastMessage_ = value;
                }
                onChanged();
            } else {
                lastMessageBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Same merge rules as mergeLastMessage, applied to field 18.
         */
        public Builder mergeMaxReadMessage(Message value) {
            if (maxReadMessageBuilder_ == null) {
                if (maxReadMessage_ != null) {
                    maxReadMessage_ =
                            Message.newBuilder(maxReadMessage_).mergeFrom(value).buildPartial();
                } else {
                    maxReadMessage_ = value;
                }
                onChanged();
            } else {
                maxReadMessageBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Existing draft fields survive unless value sets them.
         */
        public Builder mergeMessageDraft(MessageDraft value) {
            if (messageDraftBuilder_ == null) {
                if (messageDraft_ != null) {
                    messageDraft_ =
                            MessageDraft.newBuilder(messageDraft_).mergeFrom(value).buildPartial();
                } else {
                    messageDraft_ = value;
                }
                onChanged();
            } else {
                messageDraftBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Merges into the existing limit, or adopts value if there is none.
         */
        public Builder mergeMessageLimit(DialogMessageLimit value) {
            if (messageLimitBuilder_ == null) {
                if (messageLimit_ != null) {
                    messageLimit_ =
                            DialogMessageLimit.newBuilder(messageLimit_).mergeFrom(value).buildPartial();
                } else {
                    messageLimit_ = value;
                }
                onChanged();
            } else {
                messageLimitBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Merges into the existing referer, or adopts value if there is none.
         */
        public Builder mergeReferer(UserReferer value) {
            if (refererBuilder_ == null) {
                if (referer_ != null) {
                    referer_ =
                            UserReferer.newBuilder(referer_).mergeFrom(value).buildPartial();
                } else {
                    referer_ = value;
                }
                onChanged();
            } else {
                refererBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Merges into the existing topic, or adopts value if there is none.
         */
        public Builder mergeTopic(Topic value) {
            if (topicBuilder_ == null) {
                if (topic_ != null) {
                    topic_ =
                            Topic.newBuilder(topic_).mergeFrom(value).buildPartial();
                } else {
                    topic_ = value;
                }
                onChanged();
            } else {
                topicBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Merges into the existing topic metadata, or adopts value if there is none.
         */
        public Builder mergeTopicMetadata(TopicMetadata value) {
            if (topicMetadataBuilder_ == null) {
                if (topicMetadata_ != null) {
                    topicMetadata_ =
                            TopicMetadata.newBuilder(topicMetadata_).mergeFrom(value).buildPartial();
                } else {
                    topicMetadata_ = value;
                }
                onChanged();
            } else {
                topicMetadataBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Makes the list private first, because removing from a shared unmodifiable list would
         * throw. Later elements shift down by one.
         */
        public Builder removeLastMessageExtra(int index) {
            if (lastMessageExtraBuilder_ == null) {
                ensureLastMessageExtraIsMutable();
                lastMessageExtra_.remove(index);
                onChanged();
            } else {
                lastMessageExtraBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Replaces rather than merges. Null is rejected here in plain mode; in builder mode the
         * field builder receives the value.
         */
        public Builder setAnonymousIdentity(
                AnonymousIdentity value) {
            if (anonymousIdentityBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                anonymousIdentity_ = value;
                onChanged();
            } else {
                anonymousIdentityBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setDeleted(boolean value) {

            deleted_ = value;
            onChanged();
            return this;
        }

        /**
         * Stores the String as given; getDialogIdBytes encodes it later on demand. Null is
         * rejected.
         */
        public Builder setDialogId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            dialogId_ = value;
            onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 throws IllegalArgumentException for invalid UTF-8, so only
         * decodable bytes are stored.
         */
        public Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }

        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        /**
         * Scalar setters store the value as given, with no range check. Setting 0 is allowed, but
         * writeTo skips zeros, so a set 0 reads back after parsing just like an unset field.
         */
        public Builder setFirstMessageId(int value) {

            firstMessageId_ = value;
            onChanged();
            return this;
        }

        public Builder setFirstMessageKeyVer(int value) {

            firstMessageKeyVer_ = value;
            onChanged();
            return this;
        }

        public Builder setFlags(int value) {

            flags_ = value;
            onChanged();
            return this;
        }

        public Builder setKeyExpire(long value) {

            keyExpire_ = value;
            onChanged();
            return this;
        }

        public Builder setKeyIter(int value) {

            keyIter_ = value;
            onChanged();
            return this;
        }

        public Builder setKeyVer(int value) {

            keyVer_ = value;
            onChanged();
            return this;
        }

        /**
         * Replaces the whole last message. In plain mode null is rejected before anything changes.
         */
        public Builder setLastMessage(
                Message value) {
            if (lastMessageBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                lastMessage_ = value;
                onChanged();
            } else {
                lastMessageBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Replaces the element at an existing index after the copy-on-write step. An index outside
         * the list throws.
         */
        public Builder setLastMessageExtra(
                int index, Message value) {
            if (lastMessageExtraBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLastMessageExtraIsMutable();
                lastMessageExtra_.set(index, value);
                onChanged();
            } else {
                lastMessageExtraBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setLastMessageId(int value) {

            lastMessageId_ = value;
            onChanged();
            return this;
        }

        public Builder setMarkedTime(long value) {

            markedTime_ = value;
            onChanged();
            return this;
        }

        public Builder setMaxAckMessageId(int value) {

            maxAckMessageId_ = value;
            onChanged();
            return this;
        }

        public Builder setMaxCheckedMessageId(int value) {

            maxCheckedMessageId_ = value;
            onChanged();
            return this;
        }

        public Builder setMaxReadMessage(
                Message value) {
            if (maxReadMessageBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                maxReadMessage_ = value;
                onChanged();
            } else {
                maxReadMessageBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setMaxReadMessageId(int value) {

            maxReadMessageId_ = value;
            onChanged();
            return this;
        }

        public Builder setMembersVer(int value) {

            membersVer_ = value;
            onChanged();
            return this;
        }

        /**
         * The index must already exist, or set throws IndexOutOfBoundsException. The list is made
         * private first, so built messages keep their old values.
         */
        public Builder setMentionedMsgIds(
                int index, int value) {
            ensureMentionedMsgIdsIsMutable();
            mentionedMsgIds_.set(index, value);
            onChanged();
            return this;
        }

        public Builder setMessageDraft(
                MessageDraft value) {
            if (messageDraftBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                messageDraft_ = value;
                onChanged();
            } else {
                messageDraftBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setMessageLimit(
                DialogMessageLimit value) {
            if (messageLimitBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                messageLimit_ = value;
                onChanged();
            } else {
                messageLimitBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setMuteUntil(long value) {

            muteUntil_ = value;
            onChanged();
            return this;
        }

        public Builder setNextSendMessageTime(long value) {

            nextSendMessageTime_ = value;
            onChanged();
            return this;
        }

        public Builder setNsfw(boolean value) {

            nsfw_ = value;
            onChanged();
            return this;
        }

        public Builder setOrder(int value) {

            order_ = value;
            onChanged();
            return this;
        }

        /**
         * Same copy-then-set rule as setMentionedMsgIds, for pinned ids.
         */
        public Builder setPinnedMessageIds(
                int index, int value) {
            ensurePinnedMessageIdsIsMutable();
            pinnedMessageIds_.set(index, value);
            onChanged();
            return this;
        }

        /**
         * Same copy-then-set rule, for reacted ids.
         */
        public Builder setReactedMsgIds(
                int index, int value) {
            ensureReactedMsgIdsIsMutable();
            reactedMsgIds_.set(index, value);
            onChanged();
            return this;
        }

        public Builder setReferer(
                UserReferer value) {
            if (refererBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                referer_ = value;
                onChanged();
            } else {
                refererBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setSelfDestructTime(int value) {

            selfDestructTime_ = value;
            onChanged();
            return this;
        }

        public Builder setTargetId(int value) {

            targetId_ = value;
            onChanged();
            return this;
        }

        public Builder setTopic(
                Topic value) {
            if (topicBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                topic_ = value;
                onChanged();
            } else {
                topicBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setTopicMetadata(
                TopicMetadata value) {
            if (topicMetadataBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                topicMetadata_ = value;
                onChanged();
            } else {
                topicMetadataBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setUnreadCount(int value) {

            unreadCount_ = value;
            onChanged();
            return this;
        }

        /**
         * Same copy-then-set rule, for unread invisible ids.
         */
        public Builder setUnreadInvisibleMessageIds(
                int index, int value) {
            ensureUnreadInvisibleMessageIdsIsMutable();
            unreadInvisibleMessageIds_.set(index, value);
            onChanged();
            return this;
        }

        public Builder setUpdateTime(long value) {

            updateTime_ = value;
            onChanged();
            return this;
        }

        /**
         * Delegates to setUnknownFieldsProto3, replacing all unknown fields held so far.
         */
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * The argument builder is built at once, so later changes to it are not seen by this
         * Dialog builder.
         */
        public Builder setAnonymousIdentity(
                AnonymousIdentity.Builder builderForValue) {
            if (anonymousIdentityBuilder_ == null) {
                anonymousIdentity_ = builderForValue.build();
                onChanged();
            } else {
                anonymousIdentityBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Builds builderForValue now and stores the result. Later edits to that builder do not
         * reach this one.
         */
        public Builder setLastMessage(
                Message.Builder builderForValue) {
            if (lastMessageBuilder_ == null) {
                lastMessage_ = builderForValue.build();
                onChanged();
            } else {
                lastMessageBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder setMaxReadMessage(
                Message.Builder builderForValue) {
            if (maxReadMessageBuilder_ == null) {
                maxReadMessage_ = builderForValue.build();
                onChanged();
            } else {
                maxReadMessageBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder setMessageDraft(
                MessageDraft.Builder builderForValue) {
            if (messageDraftBuilder_ == null) {
                messageDraft_ = builderForValue.build();
                onChanged();
            } else {
                messageDraftBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder setMessageLimit(
                DialogMessageLimit.Builder builderForValue) {
            if (messageLimitBuilder_ == null) {
                messageLimit_ = builderForValue.build();
                onChanged();
            } else {
                messageLimitBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder setReferer(
                UserReferer.Builder builderForValue) {
            if (refererBuilder_ == null) {
                referer_ = builderForValue.build();
                onChanged();
            } else {
                refererBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder setTopic(
                Topic.Builder builderForValue) {
            if (topicBuilder_ == null) {
                topic_ = builderForValue.build();
                onChanged();
            } else {
                topicBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder setTopicMetadata(
                TopicMetadata.Builder builderForValue) {
            if (topicMetadataBuilder_ == null) {
                topicMetadata_ = builderForValue.build();
                onChanged();
            } else {
                topicMetadataBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Inserts at index and shifts later elements up. An index equal to the count appends.
         */
        public Builder addLastMessageExtra(
                int index, Message value) {
            if (lastMessageExtraBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLastMessageExtraIsMutable();
                lastMessageExtra_.add(index, value);
                onChanged();
            } else {
                lastMessageExtraBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * Builds the given builder now and appends the result.
         */
        public Builder addLastMessageExtra(
                Message.Builder builderForValue) {
            if (lastMessageExtraBuilder_ == null) {
                ensureLastMessageExtraIsMutable();
                lastMessageExtra_.add(builderForValue.build());
                onChanged();
            } else {
                lastMessageExtraBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * Replaces the element at an existing index with the built value.
         */
        public Builder setLastMessageExtra(
                int index, Message.Builder builderForValue) {
            if (lastMessageExtraBuilder_ == null) {
                ensureLastMessageExtraIsMutable();
                lastMessageExtra_.set(index, builderForValue.build());
                onChanged();
            } else {
                lastMessageExtraBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Inserts the built value at index, shifting later elements up.
         */
        public Builder addLastMessageExtra(
                int index, Message.Builder builderForValue) {
            if (lastMessageExtraBuilder_ == null) {
                ensureLastMessageExtraIsMutable();
                lastMessageExtra_.add(index, builderForValue.build());
                onChanged();
            } else {
                lastMessageExtraBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
    }
}
