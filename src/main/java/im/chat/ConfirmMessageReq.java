/*
 * Holds an immutable protobuf message with one string field and four numeric fields (field numbers
 * 1, 2, 3, 4 and 6), plus a nested mutable Builder that assembles it. Bytes come in through the
 * static parseFrom overloads, which all go to PARSER, whose parsePartialFrom runs the stream
 * constructor; that constructor reads tag by tag until tag 0 and keeps any unrecognized fields.
 * Output goes through writeTo and getSerializedSize, which skip every field still at its default
 * (empty string or zero), so a default field costs no bytes. Builders start from DEFAULT_INSTANCE
 * and copy their values across in buildPartial, and the typed mergeFrom overwrites only the fields
 * that are non-default in the source.
 */
package im.chat;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * <pre>
 * 已读
 * </pre>
 *
 * Protobuf type {@code im.chat.ConfirmMessageReq}
 */
public  final class ConfirmMessageReq extends
    GeneratedMessageV3 implements
    ConfirmMessageReqOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use ConfirmMessageReq.newBuilder() to construct.
  private ConfirmMessageReq(GeneratedMessageV3.Builder<?> builder) {
    // Only Builder.buildPartial calls this constructor, and it assigns the five field values right
    // after construction.
    super(builder);
  }
  /**
   * Sets each field to its proto3 default. DEFAULT_INSTANCE is built this way, and the stream
   * constructor calls it first, so any field absent from the input keeps these values.
   */
  private ConfirmMessageReq() {
    dialogId_ = "";
    messageId_ = 0;
    readTime_ = 0L;
    lastMaxReadMessageId_ = 0;
    discussionId_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private ConfirmMessageReq(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of input, which case 0 turns into loop exit. Each tag is
        // the field number shifted left three bits, combined with the wire type.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tag 10 is field 1 (1 << 3 = 8) with wire type 2, length-delimited.
          // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8, so a
          // parsed dialogId_ always holds valid text.
          case 10: {
            String s = input.readStringRequireUtf8();

            dialogId_ = s;
            break;
          }
          // Tag 16 is field 2 as a varint (2 << 3 | 0). If the field appears twice, the later
          // value overwrites the earlier one, so the last occurrence wins.
          case 16: {

            messageId_ = input.readInt32();
            break;
          }
          // Tag 24 is field 3, read as a 64-bit varint.
          case 24: {

            readTime_ = input.readInt64();
            break;
          }
          // Tag 32 is field 4 (4 << 3).
          case 32: {

            lastMaxReadMessageId_ = input.readInt32();
            break;
          }
          // Tag 48 is field 6 (6 << 3). No case handles field 5, so a varint field-5 tag such as
          // 40 falls to default like any other unrecognized tag.
          case 48: {

            discussionId_ = input.readInt32();
            break;
          }
          default: {
            // parseUnknownFieldProto3 records the field in unknownFields and returns true. A false
            // return ends the loop just as tag 0 does.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message, so Builder.mergeFrom(CodedInputStream, ...) can still
      // merge whatever was read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other I/O failures are wrapped so callers see a single exception type, which again carries
      // the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on both success and failure, so even a partial message gets its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return im.chat.ChatProto.internal_static_im_chat_ConfirmMessageReq_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflection table to this class and its Builder,
    // which lets descriptor-based calls such as setField reach the typed fields.
    return im.chat.ChatProto.internal_static_im_chat_ConfirmMessageReq_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            im.chat.ConfirmMessageReq.class, im.chat.ConfirmMessageReq.Builder.class);
  }

  public static final int DIALOG_ID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a UTF-8 ByteString, whichever form was last requested; both stand for
   * the same text. The field is volatile so a conversion cached by one thread is visible to
   * others.
   */
  private volatile Object dialogId_;
  /**
   * <pre>
   * 会话ID
   * </pre>
   *
   * <code>string dialog_id = 1;</code>
   * @return The dialogId.
   */
  @Override
  public String getDialogId() {
    // Reads the field once into a local, so a concurrent swap between String and ByteString cannot
    // change the branch midway. A ByteString is decoded and cached as a String, so later calls
    // skip the decoding.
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
   * <pre>
   * 会话ID
   * </pre>
   *
   * <code>string dialog_id = 1;</code>
   * @return The bytes for dialogId.
   */
  @Override
  public ByteString
      getDialogIdBytes() {
    // Mirrors getDialogId: it encodes a String to UTF-8 once and caches the bytes. writeTo and
    // getSerializedSize both call this, so after the first serialization the field holds a
    // ByteString.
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

  public static final int MESSAGE_ID_FIELD_NUMBER = 2;
  private int messageId_;
  /**
   * <pre>
   * 消息id
   * </pre>
   *
   * <code>int32 message_id = 2;</code>
   * @return The messageId.
   */
  @Override
  public int getMessageId() {
    return messageId_;
  }

  public static final int READ_TIME_FIELD_NUMBER = 3;
  private long readTime_;
  /**
   * <pre>
   * 已读时间
   * </pre>
   *
   * <code>int64 read_time = 3;</code>
   * @return The readTime.
   */
  @Override
  public long getReadTime() {
    return readTime_;
  }

  public static final int LAST_MAX_READ_MESSAGE_ID_FIELD_NUMBER = 4;
  private int lastMaxReadMessageId_;
  /**
   * <pre>
   * 最大已读消息id 
   * </pre>
   *
   * <code>int32 last_max_read_message_id = 4;</code>
   * @return The lastMaxReadMessageId.
   */
  @Override
  public int getLastMaxReadMessageId() {
    return lastMaxReadMessageId_;
  }

  public static final int DISCUSSION_ID_FIELD_NUMBER = 6;
  private int discussionId_;
  /**
   * <pre>
   * 讨论组id
   * </pre>
   *
   * <code>int32 discussion_id = 6;</code>
   * @return The discussionId.
   */
  @Override
  public int getDiscussionId() {
    return discussionId_;
  }

  /**
   * A value of -1 means not yet computed, 1 means true and 0 means false. With no required fields
   * the check always ends by caching 1 and returning true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Emptiness is tested on the byte form, which also converts and caches dialogId_ as a
    // ByteString before writeString reads it.
    if (!getDialogIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, dialogId_);
    }
    // Proto3 scalars equal to zero are skipped, so a message with all defaults and no unknown
    // fields serializes to zero bytes.
    if (messageId_ != 0) {
      output.writeInt32(2, messageId_);
    }
    if (readTime_ != 0L) {
      output.writeInt64(3, readTime_);
    }
    if (lastMaxReadMessageId_ != 0) {
      output.writeInt32(4, lastMaxReadMessageId_);
    }
    if (discussionId_ != 0) {
      output.writeInt32(6, discussionId_);
    }
    // Unknown fields, including any field-5 data kept from parsing, are written after the known
    // fields, which go out in ascending field-number order.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // A value of -1 marks the size as not yet computed. Fields are only assigned before the
    // message is handed out, so the cached size stays valid afterwards.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Uses the same skip rules as writeTo so the computed size matches the bytes written. Example:
    // dialogId "ab" and messageId 5 give 1 tag byte + 1 length byte + 2 bytes, plus 1 tag byte + 1
    // varint byte, for 6 bytes in all.
    if (!getDialogIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, dialogId_);
    }
    // A negative int32 is sign-extended to a 10-byte varint, so messageId -1 costs 11 bytes
    // including its tag.
    if (messageId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, messageId_);
    }
    if (readTime_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(3, readTime_);
    }
    if (lastMaxReadMessageId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(4, lastMaxReadMessageId_);
    }
    if (discussionId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(6, discussionId_);
    }
    // The unknown fields' size is added after the known fields, matching the order in which
    // writeTo emits them.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // An object of another type falls back to the superclass comparison. Otherwise all five fields
    // and the unknown fields must match.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof im.chat.ConfirmMessageReq)) {
      return super.equals(obj);
    }
    im.chat.ConfirmMessageReq other = (im.chat.ConfirmMessageReq) obj;

    // getDialogId decodes both sides to String, so a copy holding bytes and one holding a String
    // still compare equal.
    if (!getDialogId()
        .equals(other.getDialogId())) return false;
    if (getMessageId()
        != other.getMessageId()) return false;
    if (getReadTime()
        != other.getReadTime()) return false;
    if (getLastMaxReadMessageId()
        != other.getLastMaxReadMessageId()) return false;
    if (getDiscussionId()
        != other.getDiscussionId()) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero stands for a hash not yet computed, and the message is not changed after it is built,
    // so the first result is reused.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor is mixed in first. Each field then adds its number times 37 and its value
    // times 53, so equal messages get equal hashes, as equals requires.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
    hash = (53 * hash) + getDialogId().hashCode();
    hash = (37 * hash) + MESSAGE_ID_FIELD_NUMBER;
    hash = (53 * hash) + getMessageId();
    hash = (37 * hash) + READ_TIME_FIELD_NUMBER;
    // hashLong folds the 64-bit value into an int.
    hash = (53 * hash) + Internal.hashLong(
        getReadTime());
    hash = (37 * hash) + LAST_MAX_READ_MESSAGE_ID_FIELD_NUMBER;
    hash = (53 * hash) + getLastMaxReadMessageId();
    hash = (37 * hash) + DISCUSSION_ID_FIELD_NUMBER;
    hash = (53 * hash) + getDiscussionId();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static im.chat.ConfirmMessageReq parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each buffer, ByteString and byte[] overload hands the input straight to PARSER and reports
    // errors as InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static im.chat.ConfirmMessageReq parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.chat.ConfirmMessageReq parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.chat.ConfirmMessageReq parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.chat.ConfirmMessageReq parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.chat.ConfirmMessageReq parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.chat.ConfirmMessageReq parseFrom(java.io.InputStream input)
      throws IOException {
    // parseWithIOException unwraps an InvalidProtocolBufferException that wraps an IOException, so
    // a stream read failure surfaces as the underlying IOException.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static im.chat.ConfirmMessageReq parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static im.chat.ConfirmMessageReq parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix, then exactly that many bytes, so several messages can share
    // one stream. Returns null when the stream is already at its end.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static im.chat.ConfirmMessageReq parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static im.chat.ConfirmMessageReq parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static im.chat.ConfirmMessageReq parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Always starts from DEFAULT_INSTANCE, so toBuilder takes its cheap branch and returns an
    // empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(im.chat.ConfirmMessageReq prototype) {
    // Fields that are at their default in the prototype stay default, which matches an exact copy
    // because the builder starts empty.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so a fresh Builder is enough; any other instance
    // is merged in field by field.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent builder is passed to the superclass, which uses it for change notifications when
    // this message is nested in another.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * 已读
   * </pre>
   *
   * Protobuf type {@code im.chat.ConfirmMessageReq}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      im.chat.ConfirmMessageReqOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return im.chat.ChatProto.internal_static_im_chat_ConfirmMessageReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return im.chat.ChatProto.internal_static_im_chat_ConfirmMessageReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              im.chat.ConfirmMessageReq.class, im.chat.ConfirmMessageReq.Builder.class);
    }

    // Construct using im.chat.ConfirmMessageReq.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // super.clear resets the unknown fields, and the five fields return to the same defaults
      // that the no-arg constructor sets.
      super.clear();
      dialogId_ = "";

      messageId_ = 0;

      readTime_ = 0L;

      lastMaxReadMessageId_ = 0;

      discussionId_ = 0;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return im.chat.ChatProto.internal_static_im_chat_ConfirmMessageReq_descriptor;
    }

    @Override
    public im.chat.ConfirmMessageReq getDefaultInstanceForType() {
      return im.chat.ConfirmMessageReq.getDefaultInstance();
    }

    @Override
    public im.chat.ConfirmMessageReq build() {
      // isInitialized always returns true for this type, so build never throws here and returns
      // the same result as buildPartial.
      im.chat.ConfirmMessageReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public im.chat.ConfirmMessageReq buildPartial() {
      // Values are copied; dialogId_ is shared in whichever form it holds. Both String and
      // ByteString are immutable, so later builder changes do not reach the result.
      im.chat.ConfirmMessageReq result = new im.chat.ConfirmMessageReq(this);
      result.dialogId_ = dialogId_;
      result.messageId_ = messageId_;
      result.readTime_ = readTime_;
      result.lastMaxReadMessageId_ = lastMaxReadMessageId_;
      result.discussionId_ = discussionId_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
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
    public Builder mergeFrom(Message other) {
      // A message of this exact type takes the typed merge below. Anything else goes through the
      // superclass, which merges by descriptor.
      if (other instanceof im.chat.ConfirmMessageReq) {
        return mergeFrom((im.chat.ConfirmMessageReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(im.chat.ConfirmMessageReq other) {
      // Merging the shared default instance would change nothing, so the method returns early
      // without calling onChanged.
      if (other == im.chat.ConfirmMessageReq.getDefaultInstance()) return this;
      // Only non-default values overwrite existing ones. Merging a source with messageId 0 into a
      // builder holding 7 leaves 7, because proto3 cannot tell an explicit 0 from an absent field.
      // The string is copied in its stored form, without decoding.
      if (!other.getDialogId().isEmpty()) {
        dialogId_ = other.dialogId_;
        onChanged();
      }
      if (other.getMessageId() != 0) {
        setMessageId(other.getMessageId());
      }
      if (other.getReadTime() != 0L) {
        setReadTime(other.getReadTime());
      }
      if (other.getLastMaxReadMessageId() != 0) {
        setLastMaxReadMessageId(other.getLastMaxReadMessageId());
      }
      if (other.getDiscussionId() != 0) {
        setDiscussionId(other.getDiscussionId());
      }
      // Unknown fields are merged rather than replaced, so entries from both sides survive.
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
      im.chat.ConfirmMessageReq parsedMessage = null;
      try {
        // parsePartialFrom builds a separate message, and the finally block merges its values into
        // this builder.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error the message read so far is recovered. The finally block merges it
        // before the exception reaches the caller, unwrapped to its IOException cause when there
        // is one.
        parsedMessage = (im.chat.ConfirmMessageReq) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Uses the same String-or-ByteString caching as the message field, but without volatile.
     */
    private Object dialogId_ = "";
    /**
     * <pre>
     * 会话ID
     * </pre>
     *
     * <code>string dialog_id = 1;</code>
     * @return The dialogId.
     */
    @Override
    public String getDialogId() {
      // Converts a stored ByteString to a String and caches it, in the same way as the message's
      // getter.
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
    /**
     * <pre>
     * 会话ID
     * </pre>
     *
     * <code>string dialog_id = 1;</code>
     * @return The bytes for dialogId.
     */
    @Override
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
    /**
     * <pre>
     * 会话ID
     * </pre>
     *
     * <code>string dialog_id = 1;</code>
     * @param value The dialogId to set.
     * @return This builder for chaining.
     */
    public Builder setDialogId(
        String value) {
      // Null is rejected. An empty string is accepted and, because it is the default, is left out
      // of serialization.
      if (value == null) {
    throw new NullPointerException();
  }
  
      dialogId_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 会话ID
     * </pre>
     *
     * <code>string dialog_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDialogId() {
      
      // Resets the field to the default instance's value, which is the empty string set by its
      // constructor.
      dialogId_ = getDefaultInstance().getDialogId();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 会话ID
     * </pre>
     *
     * <code>string dialog_id = 1;</code>
     * @param value The bytes for dialogId to set.
     * @return This builder for chaining.
     */
    public Builder setDialogIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // checkByteStringIsUtf8 throws IllegalArgumentException for malformed bytes, keeping the same
  // UTF-8 rule that the parser enforces.
  checkByteStringIsUtf8(value);
      
      dialogId_ = value;
      onChanged();
      return this;
    }

    private int messageId_ ;
    /**
     * <pre>
     * 消息id
     * </pre>
     *
     * <code>int32 message_id = 2;</code>
     * @return The messageId.
     */
    @Override
    public int getMessageId() {
      return messageId_;
    }
    /**
     * <pre>
     * 消息id
     * </pre>
     *
     * <code>int32 message_id = 2;</code>
     * @param value The messageId to set.
     * @return This builder for chaining.
     */
    public Builder setMessageId(int value) {
      
      // Any int is accepted, including negatives. Setting 0 has the same wire effect as
      // clearMessageId, since zero is never written.
      messageId_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 消息id
     * </pre>
     *
     * <code>int32 message_id = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearMessageId() {
      
      messageId_ = 0;
      onChanged();
      return this;
    }

    private long readTime_ ;
    /**
     * <pre>
     * 已读时间
     * </pre>
     *
     * <code>int64 read_time = 3;</code>
     * @return The readTime.
     */
    @Override
    public long getReadTime() {
      return readTime_;
    }
    /**
     * <pre>
     * 已读时间
     * </pre>
     *
     * <code>int64 read_time = 3;</code>
     * @param value The readTime to set.
     * @return This builder for chaining.
     */
    public Builder setReadTime(long value) {
      
      // Any long is accepted. A value of 0 is omitted from the output, just as after
      // clearReadTime.
      readTime_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 已读时间
     * </pre>
     *
     * <code>int64 read_time = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearReadTime() {
      
      readTime_ = 0L;
      onChanged();
      return this;
    }

    private int lastMaxReadMessageId_ ;
    /**
     * <pre>
     * 最大已读消息id 
     * </pre>
     *
     * <code>int32 last_max_read_message_id = 4;</code>
     * @return The lastMaxReadMessageId.
     */
    @Override
    public int getLastMaxReadMessageId() {
      return lastMaxReadMessageId_;
    }
    /**
     * <pre>
     * 最大已读消息id 
     * </pre>
     *
     * <code>int32 last_max_read_message_id = 4;</code>
     * @param value The lastMaxReadMessageId to set.
     * @return This builder for chaining.
     */
    public Builder setLastMaxReadMessageId(int value) {
      
      // Any int is accepted. A value of 0 is not written, so a reader sees it the same as an unset
      // field.
      lastMaxReadMessageId_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 最大已读消息id 
     * </pre>
     *
     * <code>int32 last_max_read_message_id = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearLastMaxReadMessageId() {
      
      lastMaxReadMessageId_ = 0;
      onChanged();
      return this;
    }

    private int discussionId_ ;
    /**
     * <pre>
     * 讨论组id
     * </pre>
     *
     * <code>int32 discussion_id = 6;</code>
     * @return The discussionId.
     */
    @Override
    public int getDiscussionId() {
      return discussionId_;
    }
    /**
     * <pre>
     * 讨论组id
     * </pre>
     *
     * <code>int32 discussion_id = 6;</code>
     * @param value The discussionId to set.
     * @return This builder for chaining.
     */
    public Builder setDiscussionId(int value) {
      
      // This field goes on the wire as field 6 with tag 48.
      discussionId_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 讨论组id
     * </pre>
     *
     * <code>int32 discussion_id = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearDiscussionId() {
      
      discussionId_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // setUnknownFieldsProto3 replaces the whole unknown set, while mergeUnknownFields below
      // combines the new fields with the existing ones.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  private static final im.chat.ConfirmMessageReq DEFAULT_INSTANCE;
  static {
    // Built in a static initializer with the no-arg constructor, so every field is at its default.
    // newBuilder, toBuilder and the typed mergeFrom compare against this single instance by
    // reference.
    DEFAULT_INSTANCE = new im.chat.ConfirmMessageReq();
  }

  public static im.chat.ConfirmMessageReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * PARSER holds no state and is shared by every parse entry point. Its parsePartialFrom returns
   * the constructed message without an initialization check.
   */
  private static final Parser<ConfirmMessageReq>
      PARSER = new AbstractParser<ConfirmMessageReq>() {
    @Override
    public ConfirmMessageReq parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new ConfirmMessageReq(input, extensionRegistry);
    }
  };

  /**
   * Exposes the same shared PARSER to callers that parse through the Parser interface.
   */
  public static Parser<ConfirmMessageReq> parser() {
    return PARSER;
  }

  @Override
  public Parser<ConfirmMessageReq> getParserForType() {
    return PARSER;
  }

  @Override
  public im.chat.ConfirmMessageReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
