/*
 * Holds one request to send a chat message as an immutable protocol buffer. It carries a nested
 * Message, a list of mentioned int32 ids, four boolean flags, a list of file id strings, and
 * optional Lottery and Sticker parts. Bytes come in through the static parse methods, which all
 * reach the private stream constructor through PARSER; code-built values come from the nested
 * Builder, whose buildPartial copies its fields into a new instance. Both sides share list objects
 * copy-on-write, tracked by bits 0x02 and 0x20. getSerializedSize must run before writeTo, because
 * writeTo reuses the packed mentions length that getSerializedSize caches.
 */
package im.chat;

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
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.Lottery;
import im.LotteryOrBuilder;
import im.Message;
import im.MessageOrBuilder;
import im.Sticker;
import im.StickerOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code im.chat.SendMessageReq}
 */
public final class SendMessageReq extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.chat.SendMessageReq)
        SendMessageReqOrBuilder {
    private static final long serialVersionUID = 0L;
    private int bitField0_;

    // Use SendMessageReq.newBuilder() to construct.
    private SendMessageReq(GeneratedMessageV3.Builder<?> builder) {
        // The base constructor takes the builder's unknown fields; every declared field is
        // assigned afterwards by Builder.buildPartial, so the instance is incomplete until that
        // method returns.
        super(builder);
    }

    /**
     * Sets the defaults shared by DEFAULT_INSTANCE and by the parsing constructor: shared
     * immutable empty lists and false flags. The three nested-message fields stay null, which
     * hasMessage, hasLottery and hasSticker report as unset.
     */
    private SendMessageReq() {
        mentions_ = Collections.emptyList();
        mentionAll_ = false;
        keepDraft_ = false;
        keepUnreadPos_ = false;
        fileIds_ = LazyStringArrayList.EMPTY;
        mediaMessage_ = false;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Keeps fields whose tags this type does not declare, so they are written back out by
        // writeTo and a parse followed by a write keeps them.
        return this.unknownFields;
    }

    /**
     * Reads fields until end of input or an end-group tag, in any order and with repeats allowed.
     * A repeated nested message is merged into the earlier one, a repeated flag overwrites it, and
     * list fields append.
     */
    private SendMessageReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs the no-argument constructor first so that any field missing from the stream reads
        // as empty or false rather than null.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local ownership bits: 0x02 is set once mentions_ has been replaced by a fresh ArrayList
        // and 0x20 once fileIds_ has been replaced by a fresh LazyStringArrayList. Until then they
        // point at shared immutable empties that must not be added to.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input. Any other tag is the field number times 8
                // plus the wire type; for example 10 is field 1 as length-delimited, and 16 is
                // field 2 as varint.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // An unrecognised tag is copied into unknownFields. A false return means
                        // an end-group tag was read, which ends this message.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        Message.Builder subBuilder = null;
                        // If field 1 was already read, the new occurrence is merged into the old
                        // one rather than replacing it, following protobuf rules for repeated
                        // singular message fields.
                        if (message_ != null) {
                            subBuilder = message_.toBuilder();
                        }
                        message_ = input.readMessage(Message.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(message_);
                            message_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 16: {
                        // Tag 16 is one unpacked varint for mentions. The list is created on first
                        // use only, so a message without mentions keeps the shared empty list.
                        if ((mutable_bitField0_ & 0x00000002) != 0x00000002) {
                            mentions_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        mentions_.add(input.readInt32());
                        break;
                    }
                    case 18: {
                        // Tag 18 is the packed form: a byte length and then back-to-back varints.
                        // For example, the bytes 18, 3, 1, 172, 2 give a length of 3 and the
                        // values 1 and 300. pushLimit stops the inner loop from reading past the
                        // run.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        // An empty packed run does not allocate a list, so mentions_ stays the
                        // shared empty list.
                        if ((mutable_bitField0_ & 0x00000002) != 0x00000002 && input.getBytesUntilLimit() > 0) {
                            mentions_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            mentions_.add(input.readInt32());
                        }
                        // Restores the outer limit so that parsing continues with the bytes that
                        // follow the packed run.
                        input.popLimit(limit);
                        break;
                    }
                    case 24: {

                        // Flags are plain varint booleans; if a tag appears more than once, the
                        // last value read wins.
                        mentionAll_ = input.readBool();
                        break;
                    }
                    case 32: {

                        keepDraft_ = input.readBool();
                        break;
                    }
                    case 40: {

                        keepUnreadPos_ = input.readBool();
                        break;
                    }
                    case 50: {
                        // Field 6 must be valid UTF-8; readStringRequireUtf8 throws
                        // InvalidProtocolBufferException otherwise, which aborts the whole parse.
                        String s = input.readStringRequireUtf8();
                        if ((mutable_bitField0_ & 0x00000020) != 0x00000020) {
                            fileIds_ = new LazyStringArrayList();
                            mutable_bitField0_ |= 0x00000020;
                        }
                        fileIds_.add(s);
                        break;
                    }
                    case 56: {

                        mediaMessage_ = input.readBool();
                        break;
                    }
                    case 66: {
                        Lottery.Builder subBuilder = null;
                        if (lottery_ != null) {
                            subBuilder = lottery_.toBuilder();
                        }
                        lottery_ = input.readMessage(Lottery.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(lottery_);
                            lottery_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 74: {
                        Sticker.Builder subBuilder = null;
                        if (sticker_ != null) {
                            subBuilder = sticker_.toBuilder();
                        }
                        sticker_ = input.readMessage(Sticker.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(sticker_);
                            sticker_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled instance to the exception so callers such as
            // Builder.mergeFrom can still recover the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Wraps any other I/O failure in the same exception type, also carrying the partial
            // instance.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so lists built during parsing are frozen
            // before any caller can see this instance, including the unfinished one attached to an
            // exception.
            if ((mutable_bitField0_ & 0x00000002) == 0x00000002) {
                mentions_ = Collections.unmodifiableList(mentions_);
            }
            if ((mutable_bitField0_ & 0x00000020) == 0x00000020) {
                fileIds_ = fileIds_.getUnmodifiableView();
            }
            // Unknown fields and nested extensions are also fixed here, after the last read.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * The descriptor lives in ChatProto; reflection-based base-class methods such as the default
     * equals path rely on it.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_SendMessageReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Links reflection-based field access to this class and its Builder;
        // ensureFieldAccessorsInitialized sets the table up on first call.
        return ChatProto.internal_static_im_chat_SendMessageReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        SendMessageReq.class, SendMessageReq.Builder.class);
    }

    /**
     * The field-number constants are mixed into hashCode so that equal values in different fields
     * do not hash alike.
     */
    public static final int MESSAGE_FIELD_NUMBER = 1;
    private Message message_;

    /**
     * <code>.im.Message message = 1;</code>
     *
     * @return Whether the message field is set.
     */
    @Override
    public boolean hasMessage() {
        // Separates an unset field from one set to an empty Message; getMessage hides the
        // difference by returning the default instance rather than null.
        return message_ != null;
    }

    /**
     * <code>.im.Message message = 1;</code>
     *
     * @return The message.
     */
    @Override
    public Message getMessage() {
        return message_ == null ? Message.getDefaultInstance() : message_;
    }

    /**
     * <code>.im.Message message = 1;</code>
     */
    @Override
    public MessageOrBuilder getMessageOrBuilder() {
        return getMessage();
    }

    public static final int MENTIONS_FIELD_NUMBER = 2;
    private List<Integer> mentions_;

    /**
     * <code>repeated int32 mentions = 2;</code>
     *
     * @return A list containing the mentions.
     */
    @Override
    public List<Integer>
    getMentionsList() {
        // Returns the stored list itself; after parsing or buildPartial it is either an
        // unmodifiable wrapper or the shared empty list, so callers cannot change this message
        // through it.
        return mentions_;
    }

    /**
     * <code>repeated int32 mentions = 2;</code>
     *
     * @return The count of mentions.
     */
    @Override
    public int getMentionsCount() {
        return mentions_.size();
    }

    /**
     * <code>repeated int32 mentions = 2;</code>
     *
     * @param index The index of the element to return.
     * @return The mentions at the given index.
     */
    @Override
    public int getMentions(int index) {
        // Unboxes the stored Integer; an index outside 0 to size minus 1 throws
        // IndexOutOfBoundsException from the list.
        return mentions_.get(index);
    }

    /**
     * Byte length of the packed mentions values, not counting the tag or length prefix. It stays
     * -1 until getSerializedSize fills it, and writeTo writes it as the length prefix.
     */
    private int mentionsMemoizedSerializedSize = -1;

    public static final int MENTION_ALL_FIELD_NUMBER = 3;
    private boolean mentionAll_;

    /**
     * <code>bool mention_all = 3;</code>
     *
     * @return The mentionAll.
     */
    @Override
    public boolean getMentionAll() {
        return mentionAll_;
    }

    public static final int KEEP_DRAFT_FIELD_NUMBER = 4;
    private boolean keepDraft_;

    /**
     * <code>bool keep_draft = 4;</code>
     *
     * @return The keepDraft.
     */
    @Override
    public boolean getKeepDraft() {
        return keepDraft_;
    }

    public static final int KEEP_UNREAD_POS_FIELD_NUMBER = 5;
    private boolean keepUnreadPos_;

    /**
     * <code>bool keep_unread_pos = 5;</code>
     *
     * @return The keepUnreadPos.
     */
    @Override
    public boolean getKeepUnreadPos() {
        return keepUnreadPos_;
    }

    public static final int FILE_IDS_FIELD_NUMBER = 6;
    private LazyStringList fileIds_;

    /**
     * <code>repeated string file_ids = 6;</code>
     *
     * @return A list containing the fileIds.
     */
    @Override
    public ProtocolStringList
    getFileIdsList() {
        // LazyStringList can hold each element as a String or as raw bytes; get and getByteString
        // convert on demand.
        return fileIds_;
    }

    /**
     * <code>repeated string file_ids = 6;</code>
     *
     * @return The count of fileIds.
     */
    @Override
    public int getFileIdsCount() {
        return fileIds_.size();
    }

    /**
     * <code>repeated string file_ids = 6;</code>
     *
     * @param index The index of the element to return.
     * @return The fileIds at the given index.
     */
    @Override
    public String getFileIds(int index) {
        return fileIds_.get(index);
    }

    /**
     * <code>repeated string file_ids = 6;</code>
     *
     * @param index The index of the value to return.
     * @return The bytes of the fileIds at the given index.
     */
    @Override
    public ByteString
    getFileIdsBytes(int index) {
        // Gives the UTF-8 bytes of one element, converting from a String when that is how it is
        // stored.
        return fileIds_.getByteString(index);
    }

    public static final int MEDIA_MESSAGE_FIELD_NUMBER = 7;
    private boolean mediaMessage_;

    /**
     * <code>bool media_message = 7;</code>
     *
     * @return The mediaMessage.
     */
    @Override
    public boolean getMediaMessage() {
        return mediaMessage_;
    }

    public static final int LOTTERY_FIELD_NUMBER = 8;
    private Lottery lottery_;

    /**
     * <code>.im.Lottery lottery = 8;</code>
     *
     * @return Whether the lottery field is set.
     */
    @Override
    public boolean hasLottery() {
        return lottery_ != null;
    }

    /**
     * <code>.im.Lottery lottery = 8;</code>
     *
     * @return The lottery.
     */
    @Override
    public Lottery getLottery() {
        return lottery_ == null ? Lottery.getDefaultInstance() : lottery_;
    }

    /**
     * <code>.im.Lottery lottery = 8;</code>
     */
    @Override
    public LotteryOrBuilder getLotteryOrBuilder() {
        return getLottery();
    }

    public static final int STICKER_FIELD_NUMBER = 9;
    private Sticker sticker_;

    /**
     * <code>.im.Sticker sticker = 9;</code>
     *
     * @return Whether the sticker field is set.
     */
    @Override
    public boolean hasSticker() {
        return sticker_ != null;
    }

    /**
     * <code>.im.Sticker sticker = 9;</code>
     *
     * @return The sticker.
     */
    @Override
    public Sticker getSticker() {
        return sticker_ == null ? Sticker.getDefaultInstance() : sticker_;
    }

    /**
     * <code>.im.Sticker sticker = 9;</code>
     */
    @Override
    public StickerOrBuilder getStickerOrBuilder() {
        return getSticker();
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means true and 0 means false. No field
     * here is required, so the check always ends with 1.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Called for its side effect: it fills mentionsMemoizedSerializedSize, which the packed
        // mentions header below needs. After the first call the size comes from memoizedSize, so
        // repeated writes do not recount.
        getSerializedSize();
        if (message_ != null) {
            output.writeMessage(1, getMessage());
        }
        // Mentions are always written packed: tag 18, the cached byte length and then each value
        // with no tag. An empty list writes nothing, and the loop below then runs zero times.
        if (getMentionsList().size() > 0) {
            output.writeUInt32NoTag(18);
            output.writeUInt32NoTag(mentionsMemoizedSerializedSize);
        }
        for (int i = 0; i < mentions_.size(); i++) {
            output.writeInt32NoTag(mentions_.get(i));
        }
        // Flags are written only when true, since false is the proto3 default and reads back the
        // same when absent.
        if (mentionAll_) {
            output.writeBool(3, mentionAll_);
        }
        if (keepDraft_) {
            output.writeBool(4, keepDraft_);
        }
        if (keepUnreadPos_) {
            output.writeBool(5, keepUnreadPos_);
        }
        for (int i = 0; i < fileIds_.size(); i++) {
            // getRaw gives each element in its stored form, String or bytes, so writeString can
            // write it without a conversion.
            GeneratedMessageV3.writeString(output, 6, fileIds_.getRaw(i));
        }
        if (mediaMessage_) {
            output.writeBool(7, mediaMessage_);
        }
        if (lottery_ != null) {
            output.writeMessage(8, getLottery());
        }
        if (sticker_ != null) {
            output.writeMessage(9, getSticker());
        }
        // Unknown fields go last, after the declared fields in field-number order.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed; the instance does not change, so the cached
        // total stays valid.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (message_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getMessage());
        }
        {
            // Sums the varint size of each mention. For example, [1, 300] gives 1 + 2 = 3 bytes,
            // and a negative int32 always takes 10 bytes because it is sign-extended.
            int dataSize = 0;
            for (int i = 0; i < mentions_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(mentions_.get(i));
            }
            size += dataSize;
            // The packed header adds one byte for tag 18 plus the varint size of dataSize. For [1,
            // 300] that is 1 + 1 + 3 = 5 bytes; an empty list adds nothing.
            if (!getMentionsList().isEmpty()) {
                size += 1;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            // Cached even when the list is empty (then 0), so writeTo always finds a current value
            // once this method has run.
            mentionsMemoizedSerializedSize = dataSize;
        }
        if (mentionAll_) {
            size += CodedOutputStream
                    .computeBoolSize(3, mentionAll_);
        }
        if (keepDraft_) {
            size += CodedOutputStream
                    .computeBoolSize(4, keepDraft_);
        }
        if (keepUnreadPos_) {
            size += CodedOutputStream
                    .computeBoolSize(5, keepUnreadPos_);
        }
        {
            int dataSize = 0;
            for (int i = 0; i < fileIds_.size(); i++) {
                // computeStringSizeNoTag counts the length varint plus the UTF-8 bytes; for
                // example "abc" is 1 + 3 = 4.
                dataSize += computeStringSizeNoTag(fileIds_.getRaw(i));
            }
            size += dataSize;
            // Each element also repeats its own tag 50, which fits in one byte, so "abc" costs 5
            // bytes in all.
            size += 1 * getFileIdsList().size();
        }
        if (mediaMessage_) {
            size += CodedOutputStream
                    .computeBoolSize(7, mediaMessage_);
        }
        if (lottery_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(8, getLottery());
        }
        if (sticker_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(9, getSticker());
        }
        size += unknownFields.getSerializedSize();
        // Stored only after every part, unknown fields included, has been added.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // A reference to the same object is equal without comparing fields.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SendMessageReq)) {
            // Any object that is not a SendMessageReq goes to the base-class comparison, which
            // judges it by descriptor and field values.
            return super.equals(obj);
        }
        SendMessageReq other = (SendMessageReq) obj;

        // Presence is compared first, so an unset message and one set to an empty Message are not
        // equal.
        if (hasMessage() != other.hasMessage()) {
            return false;
        }
        if (hasMessage()) {
            if (!getMessage()
                    .equals(other.getMessage())) {
                return false;
            }
        }
        // List equality compares element by element in order, so [1, 2] and [2, 1] differ.
        if (!getMentionsList()
                .equals(other.getMentionsList())) {
            return false;
        }
        // Flags have no presence, so they are compared directly by value.
        if (getMentionAll()
                != other.getMentionAll()) {
            return false;
        }
        if (getKeepDraft()
                != other.getKeepDraft()) {
            return false;
        }
        if (getKeepUnreadPos()
                != other.getKeepUnreadPos()) {
            return false;
        }
        if (!getFileIdsList()
                .equals(other.getFileIdsList())) {
            return false;
        }
        if (getMediaMessage()
                != other.getMediaMessage()) {
            return false;
        }
        if (hasLottery() != other.hasLottery()) {
            return false;
        }
        if (hasLottery()) {
            if (!getLottery()
                    .equals(other.getLottery())) {
                return false;
            }
        }
        if (hasSticker() != other.hasSticker()) {
            return false;
        }
        if (hasSticker()) {
            if (!getSticker()
                    .equals(other.getSticker())) {
                return false;
            }
        }
        // Unknown fields take part too, so two requests with the same declared fields but
        // different unknown tags are not equal.
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed. A hash that really comes out as 0 is simply recomputed on
        // every call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes in the descriptor, then each field with its number as a separator, using the
        // multipliers 19, 37, 53 and 29.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasMessage()) {
            hash = (37 * hash) + MESSAGE_FIELD_NUMBER;
            hash = (53 * hash) + getMessage().hashCode();
        }
        if (getMentionsCount() > 0) {
            hash = (37 * hash) + MENTIONS_FIELD_NUMBER;
            hash = (53 * hash) + getMentionsList().hashCode();
        }
        // Flags are always mixed in, while nested messages and lists are mixed in only when
        // present or non-empty. This matches equals, which treats an empty list the same as no
        // list.
        hash = (37 * hash) + MENTION_ALL_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getMentionAll());
        hash = (37 * hash) + KEEP_DRAFT_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getKeepDraft());
        hash = (37 * hash) + KEEP_UNREAD_POS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getKeepUnreadPos());
        if (getFileIdsCount() > 0) {
            hash = (37 * hash) + FILE_IDS_FIELD_NUMBER;
            hash = (53 * hash) + getFileIdsList().hashCode();
        }
        hash = (37 * hash) + MEDIA_MESSAGE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getMediaMessage());
        if (hasLottery()) {
            hash = (37 * hash) + LOTTERY_FIELD_NUMBER;
            hash = (53 * hash) + getLottery().hashCode();
        }
        if (hasSticker()) {
            hash = (37 * hash) + STICKER_FIELD_NUMBER;
            hash = (53 * hash) + getSticker().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each array, buffer and ByteString overload goes straight to PARSER and reports malformed
     * input as InvalidProtocolBufferException.
     */
    public static SendMessageReq parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SendMessageReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SendMessageReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SendMessageReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SendMessageReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SendMessageReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads use parseWithIOException, so a failure of the underlying stream comes
     * out as its original IOException rather than a wrapped one.
     */
    public static SendMessageReq parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static SendMessageReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several requests can be
     * read in turn from one stream. A stream already at its end returns null.
     */
    public static SendMessageReq parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static SendMessageReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SendMessageReq parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static SendMessageReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Gives a fresh empty builder, independent of this instance's values.
        return newBuilder();
    }

    public static Builder
    newBuilder() {
        // A builder from the default instance starts with every field unset or empty.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(
            SendMessageReq prototype) {
        // Copies the prototype's set fields into the new builder; list fields are shared until the
        // builder's first edit.
        return DEFAULT_INSTANCE
                .toBuilder()
                .mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped for it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder()
                .mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent receives change notices when this builder is nested inside another message's
        // builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code im.chat.SendMessageReq}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:im.chat.SendMessageReq)
            SendMessageReqOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_SendMessageReq_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_SendMessageReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            SendMessageReq.class, SendMessageReq.Builder.class);
        }

        // Construct using im.chat.SendMessageReq.newBuilder()
        private Builder() {
            // Both constructors call this hook; it does nothing, since nested field builders are
            // created lazily.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // Nested field builders are created on first use.
        }

        @Override
        public Builder clear() {
            // Resets the base-class state, including unknown fields, and then every field here to
            // its default.
            super.clear();
            // Dropping messageBuilder_ detaches any Message.Builder handed out earlier, so edits
            // made through it later no longer reach this builder.
            if (messageBuilder_ == null) {
                message_ = null;
            } else {
                message_ = null;
                messageBuilder_ = null;
            }
            mentions_ = Collections.emptyList();
            // The ownership bit is cleared together with the list swap, so the next add copies the
            // shared empty list instead of trying to change it.
            bitField0_ = (bitField0_ & ~0x00000002);
            mentionAll_ = false;

            keepDraft_ = false;

            keepUnreadPos_ = false;

            fileIds_ = LazyStringArrayList.EMPTY;
            bitField0_ = (bitField0_ & ~0x00000020);
            mediaMessage_ = false;

            if (lotteryBuilder_ == null) {
                lottery_ = null;
            } else {
                lottery_ = null;
                lotteryBuilder_ = null;
            }
            if (stickerBuilder_ == null) {
                sticker_ = null;
            } else {
                sticker_ = null;
                stickerBuilder_ = null;
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_SendMessageReq_descriptor;
        }

        @Override
        public SendMessageReq getDefaultInstanceForType() {
            return SendMessageReq.getDefaultInstance();
        }

        @Override
        public SendMessageReq build() {
            // isInitialized is always true for this type, so build never throws and behaves like
            // buildPartial.
            SendMessageReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public SendMessageReq buildPartial() {
            // The new instance starts with defaults, and each field is then copied from the
            // builder. A nested builder, if one exists, is built here so that the result holds a
            // finished value.
            SendMessageReq result = new SendMessageReq(this);
            if (messageBuilder_ == null) {
                result.message_ = message_;
            } else {
                result.message_ = messageBuilder_.build();
            }
            // Freezes the builder's own list and gives up ownership, so the result and the builder
            // share one read-only list. The builder's next edit makes a new copy through
            // ensureMentionsIsMutable, so the built request never changes afterwards.
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                mentions_ = Collections.unmodifiableList(mentions_);
                bitField0_ = (bitField0_ & ~0x00000002);
            }
            result.mentions_ = mentions_;
            result.mentionAll_ = mentionAll_;
            result.keepDraft_ = keepDraft_;
            result.keepUnreadPos_ = keepUnreadPos_;
            // The same copy-on-write handover for file ids, using LazyStringList's unmodifiable
            // view and bit 0x20.
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                fileIds_ = fileIds_.getUnmodifiableView();
                bitField0_ = (bitField0_ & ~0x00000020);
            }
            result.fileIds_ = fileIds_;
            result.mediaMessage_ = mediaMessage_;
            if (lotteryBuilder_ == null) {
                result.lottery_ = lottery_;
            } else {
                result.lottery_ = lotteryBuilder_.build();
            }
            if (stickerBuilder_ == null) {
                result.sticker_ = sticker_;
            } else {
                result.sticker_ = stickerBuilder_.build();
            }
            // The ownership bits have no meaning on a finished message, so they are cleared on the
            // result.
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // These overrides only call the base class, so that each returns this Builder type for
            // chaining.
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            // A SendMessageReq goes to the typed merge below; any other message goes to the base
            // class's reflection-based merge.
            if (other instanceof SendMessageReq) {
                return mergeFrom((SendMessageReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(SendMessageReq other) {
            // Merging the default instance would change nothing, so that case returns at once.
            if (other == SendMessageReq.getDefaultInstance()) {
                return this;
            }
            if (other.hasMessage()) {
                mergeMessage(other.getMessage());
            }
            // When this builder's list is empty, it takes the other's immutable list without
            // copying and gives up ownership, so a later add copies it. Otherwise it appends: for
            // example, [1] merged with [2, 3] gives [1, 2, 3].
            if (!other.mentions_.isEmpty()) {
                if (mentions_.isEmpty()) {
                    mentions_ = other.mentions_;
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    ensureMentionsIsMutable();
                    mentions_.addAll(other.mentions_);
                }
                onChanged();
            }
            // Only true flags are copied, so a false in the other request never clears a true
            // already set here.
            if (other.getMentionAll() != false) {
                setMentionAll(other.getMentionAll());
            }
            if (other.getKeepDraft() != false) {
                setKeepDraft(other.getKeepDraft());
            }
            if (other.getKeepUnreadPos() != false) {
                setKeepUnreadPos(other.getKeepUnreadPos());
            }
            // File ids are appended with the same ownership rule as mentions; duplicates are kept.
            if (!other.fileIds_.isEmpty()) {
                if (fileIds_.isEmpty()) {
                    fileIds_ = other.fileIds_;
                    bitField0_ = (bitField0_ & ~0x00000020);
                } else {
                    ensureFileIdsIsMutable();
                    fileIds_.addAll(other.fileIds_);
                }
                onChanged();
            }
            if (other.getMediaMessage() != false) {
                setMediaMessage(other.getMediaMessage());
            }
            // Nested messages merge field by field, through mergeLottery and mergeSticker, rather
            // than replacing the whole value.
            if (other.hasLottery()) {
                mergeLottery(other.getLottery());
            }
            if (other.hasSticker()) {
                mergeSticker(other.getSticker());
            }
            // The other request's unknown fields are added to this builder's, and the final
            // onChanged notifies a parent builder if there is one.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Parses a whole request and merges it in. If parsing fails partway, the finally block
            // still merges the fields read so far, and only then does the exception reach the
            // caller.
            SendMessageReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (SendMessageReq) e.getUnfinishedMessage();
                // unwrapIOException rethrows the stream's own IOException when the parse error was
                // caused by one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Bit 0x02 means mentions_ is a private ArrayList this builder may change, and bit 0x20
         * means the same for fileIds_. Without a bit, the list may be shared with a built request
         * or be the shared empty constant, and must be copied before any edit.
         */
        private int bitField0_;

        /**
         * message_ and messageBuilder_ never both hold the value. Once a field builder exists,
         * message_ is null and the current value lives inside the field builder.
         */
        private Message message_;
        private SingleFieldBuilderV3<
                Message, Message.Builder, MessageOrBuilder> messageBuilder_;

        /**
         * <code>.im.Message message = 1;</code>
         *
         * @return Whether the message field is set.
         */
        public boolean hasMessage() {
            // Also true as soon as a field builder exists, for example right after
            // getMessageBuilder, even if nothing was set through it.
            return messageBuilder_ != null || message_ != null;
        }

        /**
         * <code>.im.Message message = 1;</code>
         *
         * @return The message.
         */
        public Message getMessage() {
            if (messageBuilder_ == null) {
                return message_ == null ? Message.getDefaultInstance() : message_;
            } else {
                return messageBuilder_.getMessage();
            }
        }

        /**
         * <code>.im.Message message = 1;</code>
         */
        public Builder setMessage(Message value) {
            // With a field builder present, the new value goes into it so that a previously
            // returned Message.Builder sees the change.
            if (messageBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                message_ = value;
                onChanged();
            } else {
                messageBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.im.Message message = 1;</code>
         */
        public Builder setMessage(
                Message.Builder builderForValue) {
            if (messageBuilder_ == null) {
                // builderForValue is built immediately, so later edits to that builder do not
                // affect this field.
                message_ = builderForValue.build();
                onChanged();
            } else {
                messageBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.im.Message message = 1;</code>
         */
        public Builder mergeMessage(Message value) {
            // An unset field simply takes the value. A set one is merged field by field into a new
            // Message, using buildPartial so that no initialization check runs.
            if (messageBuilder_ == null) {
                if (message_ != null) {
                    message_ =
                            Message.newBuilder(message_).mergeFrom(value).buildPartial();
                } else {
                    message_ = value;
                }
                onChanged();
            } else {
                messageBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.im.Message message = 1;</code>
         */
        public Builder clearMessage() {
            // With a field builder present, clearing also drops it and so detaches any
            // Message.Builder handed out earlier.
            if (messageBuilder_ == null) {
                message_ = null;
                onChanged();
            } else {
                message_ = null;
                messageBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.im.Message message = 1;</code>
         */
        public Message.Builder getMessageBuilder() {

            // Marks the builder as changed and returns a nested builder seeded with the current
            // value. Edits made through it are read back by getMessage and buildPartial, and
            // hasMessage becomes true.
            onChanged();
            return getMessageFieldBuilder().getBuilder();
        }

        /**
         * <code>.im.Message message = 1;</code>
         */
        public MessageOrBuilder getMessageOrBuilder() {
            if (messageBuilder_ != null) {
                return messageBuilder_.getMessageOrBuilder();
            } else {
                return message_ == null ?
                        Message.getDefaultInstance() : message_;
            }
        }

        /**
         * <code>.im.Message message = 1;</code>
         */
        private SingleFieldBuilderV3<
                Message, Message.Builder, MessageOrBuilder>
        getMessageFieldBuilder() {
            // Created on first need and seeded with the current value, or the default instance
            // when unset. message_ is then nulled to keep the one-holder rule stated at the field
            // declarations.
            if (messageBuilder_ == null) {
                messageBuilder_ = new SingleFieldBuilderV3<
                        Message, Message.Builder, MessageOrBuilder>(
                        getMessage(),
                        getParentForChildren(),
                        isClean());
                message_ = null;
            }
            return messageBuilder_;
        }

        private List<Integer> mentions_ = Collections.emptyList();

        /**
         * Copy-on-write step: the first edit after a handover or reset copies the list into a new
         * ArrayList and takes ownership. Later edits reuse that copy until buildPartial hands it
         * off again.
         */
        private void ensureMentionsIsMutable() {
            if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                mentions_ = new ArrayList<Integer>(mentions_);
                bitField0_ |= 0x00000002;
            }
        }

        /**
         * <code>repeated int32 mentions = 2;</code>
         *
         * @return A list containing the mentions.
         */
        public List<Integer>
        getMentionsList() {
            // A read-only wrapper around the list held at this moment; it reflects later edits
            // only while the builder keeps changing that same list, and not after a copy.
            return Collections.unmodifiableList(mentions_);
        }

        /**
         * <code>repeated int32 mentions = 2;</code>
         *
         * @return The count of mentions.
         */
        public int getMentionsCount() {
            return mentions_.size();
        }

        /**
         * <code>repeated int32 mentions = 2;</code>
         *
         * @param index The index of the element to return.
         * @return The mentions at the given index.
         */
        public int getMentions(int index) {
            return mentions_.get(index);
        }

        /**
         * <code>repeated int32 mentions = 2;</code>
         *
         * @param index The index to set the value at.
         * @param value The mentions to set.
         * @return This builder for chaining.
         */
        public Builder setMentions(
                int index, int value) {
            ensureMentionsIsMutable();
            // An index outside the list throws IndexOutOfBoundsException from the ArrayList, after
            // the copy has already been made.
            mentions_.set(index, value);
            onChanged();
            return this;
        }

        /**
         * <code>repeated int32 mentions = 2;</code>
         *
         * @param value The mentions to add.
         * @return This builder for chaining.
         */
        public Builder addMentions(int value) {
            ensureMentionsIsMutable();
            mentions_.add(value);
            onChanged();
            return this;
        }

        /**
         * <code>repeated int32 mentions = 2;</code>
         *
         * @param values The mentions to add.
         * @return This builder for chaining.
         */
        public Builder addAllMentions(
                Iterable<? extends Integer> values) {
            ensureMentionsIsMutable();
            // Copies every element of values in iteration order; the library helper rejects null
            // elements.
            AbstractMessageLite
                    .Builder.addAll(
                    values, mentions_);
            onChanged();
            return this;
        }

        /**
         * <code>repeated int32 mentions = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMentions() {
            // Goes back to the shared empty list and gives up ownership, so nothing is copied
            // until the next add.
            mentions_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        private boolean mentionAll_;

        /**
         * <code>bool mention_all = 3;</code>
         *
         * @return The mentionAll.
         */
        public boolean getMentionAll() {
            return mentionAll_;
        }

        /**
         * <code>bool mention_all = 3;</code>
         *
         * @param value The mentionAll to set.
         * @return This builder for chaining.
         */
        public Builder setMentionAll(boolean value) {

            // The flag setters accept any value and call onChanged so that a parent builder learns
            // of the edit.
            mentionAll_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool mention_all = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMentionAll() {

            mentionAll_ = false;
            onChanged();
            return this;
        }

        private boolean keepDraft_;

        /**
         * <code>bool keep_draft = 4;</code>
         *
         * @return The keepDraft.
         */
        public boolean getKeepDraft() {
            return keepDraft_;
        }

        /**
         * <code>bool keep_draft = 4;</code>
         *
         * @param value The keepDraft to set.
         * @return This builder for chaining.
         */
        public Builder setKeepDraft(boolean value) {

            keepDraft_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool keep_draft = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearKeepDraft() {

            keepDraft_ = false;
            onChanged();
            return this;
        }

        private boolean keepUnreadPos_;

        /**
         * <code>bool keep_unread_pos = 5;</code>
         *
         * @return The keepUnreadPos.
         */
        public boolean getKeepUnreadPos() {
            return keepUnreadPos_;
        }

        /**
         * <code>bool keep_unread_pos = 5;</code>
         *
         * @param value The keepUnreadPos to set.
         * @return This builder for chaining.
         */
        public Builder setKeepUnreadPos(boolean value) {

            keepUnreadPos_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool keep_unread_pos = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearKeepUnreadPos() {

            keepUnreadPos_ = false;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared empty constant, so a builder that never adds file ids allocates no
         * list.
         */
        private LazyStringList fileIds_ = LazyStringArrayList.EMPTY;

        private void ensureFileIdsIsMutable() {
            if (!((bitField0_ & 0x00000020) == 0x00000020)) {
                fileIds_ = new LazyStringArrayList(fileIds_);
                bitField0_ |= 0x00000020;
            }
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @return A list containing the fileIds.
         */
        public ProtocolStringList
        getFileIdsList() {
            // A read-only view backed by the current list, with the same limits as
            // getMentionsList.
            return fileIds_.getUnmodifiableView();
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @return The count of fileIds.
         */
        public int getFileIdsCount() {
            return fileIds_.size();
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @param index The index of the element to return.
         * @return The fileIds at the given index.
         */
        public String getFileIds(int index) {
            return fileIds_.get(index);
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @param index The index of the value to return.
         * @return The bytes of the fileIds at the given index.
         */
        public ByteString
        getFileIdsBytes(int index) {
            return fileIds_.getByteString(index);
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @param index The index to set the value at.
         * @param value The fileIds to set.
         * @return This builder for chaining.
         */
        public Builder setFileIds(
                int index, String value) {
            // Null is rejected before the list is copied, so a failed call leaves the builder as
            // it was.
            if (value == null) {
                throw new NullPointerException();
            }
            ensureFileIdsIsMutable();
            fileIds_.set(index, value);
            onChanged();
            return this;
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @param value The fileIds to add.
         * @return This builder for chaining.
         */
        public Builder addFileIds(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Takes ownership before adding; the new string is appended after any ids merged in
            // earlier.
            ensureFileIdsIsMutable();
            fileIds_.add(value);
            onChanged();
            return this;
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @param values The fileIds to add.
         * @return This builder for chaining.
         */
        public Builder addAllFileIds(
                Iterable<String> values) {
            // Unlike the single-value setters, this one copies the list before any element is
            // checked.
            ensureFileIdsIsMutable();
            AbstractMessageLite
                    .Builder.addAll(
                    values, fileIds_);
            onChanged();
            return this;
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFileIds() {
            // Returns to the shared empty constant, as clearMentions does for mentions.
            fileIds_ = LazyStringArrayList.EMPTY;
            bitField0_ = (bitField0_ & ~0x00000020);
            onChanged();
            return this;
        }

        /**
         * <code>repeated string file_ids = 6;</code>
         *
         * @param value The bytes of the fileIds to add.
         * @return This builder for chaining.
         */
        public Builder addFileIdsBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected here, before the list is changed.
            checkByteStringIsUtf8(value);
            ensureFileIdsIsMutable();
            fileIds_.add(value);
            onChanged();
            return this;
        }

        private boolean mediaMessage_;

        /**
         * <code>bool media_message = 7;</code>
         *
         * @return The mediaMessage.
         */
        public boolean getMediaMessage() {
            return mediaMessage_;
        }

        /**
         * <code>bool media_message = 7;</code>
         *
         * @param value The mediaMessage to set.
         * @return This builder for chaining.
         */
        public Builder setMediaMessage(boolean value) {

            mediaMessage_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool media_message = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMediaMessage() {

            mediaMessage_ = false;
            onChanged();
            return this;
        }

        /**
         * Follows the same one-holder rule as message_: either lottery_ or lotteryBuilder_ holds
         * the value.
         */
        private Lottery lottery_;
        private SingleFieldBuilderV3<
                Lottery, Lottery.Builder, LotteryOrBuilder> lotteryBuilder_;

        /**
         * <code>.im.Lottery lottery = 8;</code>
         *
         * @return Whether the lottery field is set.
         */
        public boolean hasLottery() {
            // Like hasMessage, this turns true once getLotteryBuilder has created a field builder.
            return lotteryBuilder_ != null || lottery_ != null;
        }

        /**
         * <code>.im.Lottery lottery = 8;</code>
         *
         * @return The lottery.
         */
        public Lottery getLottery() {
            if (lotteryBuilder_ == null) {
                return lottery_ == null ? Lottery.getDefaultInstance() : lottery_;
            } else {
                return lotteryBuilder_.getMessage();
            }
        }

        /**
         * <code>.im.Lottery lottery = 8;</code>
         */
        public Builder setLottery(Lottery value) {
            if (lotteryBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                lottery_ = value;
                onChanged();
            } else {
                lotteryBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.im.Lottery lottery = 8;</code>
         */
        public Builder setLottery(
                Lottery.Builder builderForValue) {
            if (lotteryBuilder_ == null) {
                lottery_ = builderForValue.build();
                onChanged();
            } else {
                lotteryBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.im.Lottery lottery = 8;</code>
         */
        public Builder mergeLottery(Lottery value) {
            // Merges into an existing value field by field, or adopts value when the field is
            // unset.
            if (lotteryBuilder_ == null) {
                if (lottery_ != null) {
                    lottery_ =
                            Lottery.newBuilder(lottery_).mergeFrom(value).buildPartial();
                } else {
                    lottery_ = value;
                }
                onChanged();
            } else {
                lotteryBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.im.Lottery lottery = 8;</code>
         */
        public Builder clearLottery() {
            // Clearing also drops any field builder, detaching Lottery.Builder objects handed out
            // earlier.
            if (lotteryBuilder_ == null) {
                lottery_ = null;
                onChanged();
            } else {
                lottery_ = null;
                lotteryBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.im.Lottery lottery = 8;</code>
         */
        public Lottery.Builder getLotteryBuilder() {

            // The returned builder stays linked to this one, so its edits appear in the next
            // buildPartial.
            onChanged();
            return getLotteryFieldBuilder().getBuilder();
        }

        /**
         * <code>.im.Lottery lottery = 8;</code>
         */
        public LotteryOrBuilder getLotteryOrBuilder() {
            if (lotteryBuilder_ != null) {
                return lotteryBuilder_.getMessageOrBuilder();
            } else {
                return lottery_ == null ?
                        Lottery.getDefaultInstance() : lottery_;
            }
        }

        /**
         * <code>.im.Lottery lottery = 8;</code>
         */
        private SingleFieldBuilderV3<
                Lottery, Lottery.Builder, LotteryOrBuilder>
        getLotteryFieldBuilder() {
            // Seeded with the current Lottery or the default instance; lottery_ is nulled once the
            // field builder takes over.
            if (lotteryBuilder_ == null) {
                lotteryBuilder_ = new SingleFieldBuilderV3<
                        Lottery, Lottery.Builder, LotteryOrBuilder>(
                        getLottery(),
                        getParentForChildren(),
                        isClean());
                lottery_ = null;
            }
            return lotteryBuilder_;
        }

        /**
         * Follows the same one-holder rule as message_: either sticker_ or stickerBuilder_ holds
         * the value.
         */
        private Sticker sticker_;
        private SingleFieldBuilderV3<
                Sticker, Sticker.Builder, StickerOrBuilder> stickerBuilder_;

        /**
         * <code>.im.Sticker sticker = 9;</code>
         *
         * @return Whether the sticker field is set.
         */
        public boolean hasSticker() {
            // Also true once getStickerBuilder has created a field builder, even if no field was
            // set through it.
            return stickerBuilder_ != null || sticker_ != null;
        }

        /**
         * <code>.im.Sticker sticker = 9;</code>
         *
         * @return The sticker.
         */
        public Sticker getSticker() {
            if (stickerBuilder_ == null) {
                return sticker_ == null ? Sticker.getDefaultInstance() : sticker_;
            } else {
                return stickerBuilder_.getMessage();
            }
        }

        /**
         * <code>.im.Sticker sticker = 9;</code>
         */
        public Builder setSticker(Sticker value) {
            if (stickerBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                sticker_ = value;
                onChanged();
            } else {
                stickerBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.im.Sticker sticker = 9;</code>
         */
        public Builder setSticker(
                Sticker.Builder builderForValue) {
            if (stickerBuilder_ == null) {
                sticker_ = builderForValue.build();
                onChanged();
            } else {
                stickerBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.im.Sticker sticker = 9;</code>
         */
        public Builder mergeSticker(Sticker value) {
            // Adopts value when unset; otherwise merges it into a copy of the current Sticker with
            // buildPartial.
            if (stickerBuilder_ == null) {
                if (sticker_ != null) {
                    sticker_ =
                            Sticker.newBuilder(sticker_).mergeFrom(value).buildPartial();
                } else {
                    sticker_ = value;
                }
                onChanged();
            } else {
                stickerBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.im.Sticker sticker = 9;</code>
         */
        public Builder clearSticker() {
            // Drops any field builder as well, detaching Sticker.Builder objects handed out
            // earlier.
            if (stickerBuilder_ == null) {
                sticker_ = null;
                onChanged();
            } else {
                sticker_ = null;
                stickerBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.im.Sticker sticker = 9;</code>
         */
        public Sticker.Builder getStickerBuilder() {

            // Creating the field builder makes hasSticker true from this call on.
            onChanged();
            return getStickerFieldBuilder().getBuilder();
        }

        /**
         * <code>.im.Sticker sticker = 9;</code>
         */
        public StickerOrBuilder getStickerOrBuilder() {
            if (stickerBuilder_ != null) {
                return stickerBuilder_.getMessageOrBuilder();
            } else {
                return sticker_ == null ?
                        Sticker.getDefaultInstance() : sticker_;
            }
        }

        /**
         * <code>.im.Sticker sticker = 9;</code>
         */
        private SingleFieldBuilderV3<
                Sticker, Sticker.Builder, StickerOrBuilder>
        getStickerFieldBuilder() {
            // Seeded with the current Sticker or the default instance; sticker_ is nulled once the
            // field builder takes over.
            if (stickerBuilder_ == null) {
                stickerBuilder_ = new SingleFieldBuilderV3<
                        Sticker, Sticker.Builder, StickerOrBuilder>(
                        getSticker(),
                        getParentForChildren(),
                        isClean());
                sticker_ = null;
            }
            return stickerBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces this builder's unknown fields, using the base class's proto3 variant of the
            // setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Adds the given unknown fields to the ones already held; the typed mergeFrom uses
            // this.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:im.chat.SendMessageReq)
    }

    // @@protoc_insertion_point(class_scope:im.chat.SendMessageReq)
    private static final SendMessageReq DEFAULT_INSTANCE;

    /**
     * One shared instance with every field unset or empty; newBuilder and the nested-message
     * getters rely on it.
     */
    public static SendMessageReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every parse path ends in parsePartialFrom, which runs the private stream constructor; the
     * Builder and the static parse methods both go through this object.
     */
    private static final Parser<SendMessageReq>
            PARSER = new AbstractParser<SendMessageReq>() {
        @Override
        public SendMessageReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SendMessageReq(input, extensionRegistry);
        }
    };

    public static Parser<SendMessageReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<SendMessageReq> getParserForType() {
        return PARSER;
    }

    @Override
    public SendMessageReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    static {
        // Created once when the class loads, using the default-value constructor.
        DEFAULT_INSTANCE = new SendMessageReq();
    }

}
