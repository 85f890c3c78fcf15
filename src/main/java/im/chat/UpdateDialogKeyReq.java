/*
 * Holds an immutable protocol buffers message with a dialog id string (field 1), an int32 keyVer
 * (field 2) and a repeated list of DeviceMessage entries (field 3), plus a nested mutable Builder.
 * Incoming bytes go through the static parseFrom overloads to PARSER, which runs the private
 * stream constructor; that constructor reads tags until the input ends. Outgoing bytes go through
 * writeTo, which must stay in step with getSerializedSize; both skip scalar fields that hold their
 * default. The Builder collects values and buildPartial copies them into a new instance, while
 * toBuilder and mergeFrom copy the other way. Inside the Builder the device list lives either as a
 * plain list or inside a RepeatedFieldBuilderV3, and each list method branches on which form is
 * active.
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class UpdateDialogKeyReq extends
        GeneratedMessageV3 implements
        UpdateDialogKeyReqOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use UpdateDialogKeyReq.newBuilder() to construct.
  private UpdateDialogKeyReq(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets the proto3 defaults. DEFAULT_INSTANCE is built this way, and the parsing constructor
   * calls this first, so any field missing from the input keeps these values.
   */
  private UpdateDialogKeyReq() {
    dialogId_ = "";
    keyVer_ = 0;
    deviceMessages_ = java.util.Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads one tag at a time. A tag is the field number shifted left by 3, ORed with the wire type,
   * so 10 is field 1 length-delimited, 16 is field 2 varint and 26 is field 3 length-delimited.
   */
  private UpdateDialogKeyReq(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x4 records that deviceMessages_ has been swapped for a fresh ArrayList. It starts clear
    // because this() left the immutable empty list in place.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of input, which ends the loop normally.
          case 0:
            done = true;
            break;
          case 10: {
            String s = input.readStringRequireUtf8();

            // If field 1 appears more than once, each occurrence overwrites the one before, so the
            // last value wins.
            dialogId_ = s;
            break;
          }
          case 16: {

            keyVer_ = input.readInt32();
            break;
          }
          case 26: {
            // The first element allocates an ArrayList because the empty list from this() cannot
            // be added to. Later elements append, so list order follows wire order.
            if (!((mutable_bitField0_ & 0x00000004) != 0)) {
              deviceMessages_ = new ArrayList<DeviceMessage>();
              mutable_bitField0_ |= 0x00000004;
            }
            deviceMessages_.add(
                input.readMessage(DeviceMessage.parser(), extensionRegistry));
            break;
          }
          default: {
            // Unrecognised tags are kept in unknownFields so writeTo can emit them again. A false
            // return stops parsing.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message travels with the exception, which lets Builder.mergeFrom still
      // merge the fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This runs on success and on failure, so even a partial message ends with a read-only list
      // and a built unknown field set.
      if (((mutable_bitField0_ & 0x00000004) != 0)) {
        deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return ChatProto.internal_static_im_chat_UpdateDialogKeyReq_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return ChatProto.internal_static_im_chat_UpdateDialogKeyReq_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UpdateDialogKeyReq.class, UpdateDialogKeyReq.Builder.class);
  }

  private int bitField0_;
  public static final int DIALOG_ID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or its UTF-8 ByteString. Each getter converts to the form it returns and
   * caches that form here, so the stored type follows whichever getter ran last.
   */
  private volatile Object dialogId_;
  /**
   * <code>string dialog_id = 1;</code>
   * @return The dialogId.
   */
  @Override
  public String getDialogId() {
    // The parser stores a String, so conversion only happens once getDialogIdBytes has cached
    // bytes.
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
   * <code>string dialog_id = 1;</code>
   * @return The bytes for dialogId.
   */
  @Override
  public ByteString
      getDialogIdBytes() {
    // writeTo and getSerializedSize call this, so after serializing, the field holds the encoded
    // bytes and later writes reuse them.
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

  public static final int KEY_VER_FIELD_NUMBER = 2;
  private int keyVer_;
  /**
   * <code>int32 key_ver = 2;</code>
   * @return The keyVer.
   */
  @Override
  public int getKeyVer() {
    return keyVer_;
  }

  public static final int DEVICE_MESSAGES_FIELD_NUMBER = 3;
  private List<DeviceMessage> deviceMessages_;
  /**
   * <code>repeated DeviceMessage device_messages = 3;</code>
   */
  @Override
  public List<DeviceMessage> getDeviceMessagesList() {
    // Returns the stored list itself. It is either an unmodifiable wrapper, the empty list, or the
    // list built by the field builder in buildPartial.
    return deviceMessages_;
  }
  /**
   * <code>repeated DeviceMessage device_messages = 3;</code>
   */
  @Override
  public List<? extends DeviceMessageOrBuilder>
      getDeviceMessagesOrBuilderList() {
    return deviceMessages_;
  }
  /**
   * <code>repeated DeviceMessage device_messages = 3;</code>
   */
  @Override
  public int getDeviceMessagesCount() {
    return deviceMessages_.size();
  }
  /**
   * <code>repeated DeviceMessage device_messages = 3;</code>
   */
  @Override
  public DeviceMessage getDeviceMessages(int index) {
    return deviceMessages_.get(index);
  }
  /**
   * <code>repeated DeviceMessage device_messages = 3;</code>
   */
  @Override
  public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
      int index) {
    return deviceMessages_.get(index);
  }

  /**
   * The cache uses -1 for not yet checked, 1 for initialized and 0 for not initialized. There are
   * no required fields, so the first call stores 1 and returns true.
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
                      throws java.io.IOException {
    // Proto3 rules apply here: an empty dialog id and a zero keyVer are not written. Device
    // messages are written in list order, followed by any unknown fields kept from parsing.
    if (!getDialogIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, dialogId_);
    }
    if (keyVer_ != 0) {
      output.writeInt32(2, keyVer_);
    }
    for (int i = 0; i < deviceMessages_.size(); i++) {
      output.writeMessage(3, deviceMessages_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The result is cached in memoizedSize, with -1 meaning not yet computed. Each branch must
    // match writeTo. For example, dialogId "ab" with keyVer 5 and no devices gives 1 tag + 1
    // length + 2 bytes = 4, plus 1 tag + 1 varint = 2, for a total of 6.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getDialogIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, dialogId_);
    }
    if (keyVer_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, keyVer_);
    }
    for (int i = 0; i < deviceMessages_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(3, deviceMessages_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of another type fall back to super.equals.
    if (!(obj instanceof UpdateDialogKeyReq)) {
      return super.equals(obj);
    }
    UpdateDialogKeyReq other = (UpdateDialogKeyReq) obj;

    // Comparing the decoded strings means a String-held id and a ByteString-held id with the same
    // text count as equal.
    if (!getDialogId()
        .equals(other.getDialogId())) return false;
    if (getKeyVer()
        != other.getKeyVer()) return false;
    if (!getDeviceMessagesList()
        .equals(other.getDeviceMessagesList())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A stored 0 means not yet computed, so a hash that happens to come out as 0 is recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // For each field, the field number is mixed in with 37 and the value with 53. The device list
    // contributes only when it is non-empty, but dialogId and keyVer are always mixed in, even at
    // their defaults.
    hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
    hash = (53 * hash) + getDialogId().hashCode();
    hash = (37 * hash) + KEY_VER_FIELD_NUMBER;
    hash = (53 * hash) + getKeyVer();
    if (getDeviceMessagesCount() > 0) {
      hash = (37 * hash) + DEVICE_MESSAGES_FIELD_NUMBER;
      hash = (53 * hash) + getDeviceMessagesList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each byte-array, ByteString and ByteBuffer overload delegates to PARSER and reports malformed
   * data as InvalidProtocolBufferException.
   */
  public static UpdateDialogKeyReq parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateDialogKeyReq parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateDialogKeyReq parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateDialogKeyReq parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateDialogKeyReq parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateDialogKeyReq parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream overloads go through parseWithIOException, so read failures surface as IOException.
   */
  public static UpdateDialogKeyReq parseFrom(InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UpdateDialogKeyReq parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix before the message body, which lets several messages follow one
   * another in a single stream.
   */
  public static UpdateDialogKeyReq parseDelimitedFrom(InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static UpdateDialogKeyReq parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UpdateDialogKeyReq parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UpdateDialogKeyReq parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * A new builder starts from the default instance. toBuilder skips the merge in that case, so the
   * result is a blank Builder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies the prototype's non-default fields into a fresh builder, following the rules of
   * mergeFrom(UpdateDialogKeyReq).
   */
  public static Builder newBuilder(UpdateDialogKeyReq prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * The parent is notified through onChanged when this builder is edited as part of an enclosing
   * message's builder.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * The Builder's fields mirror those of the message. Bit 0x4 in its bitField0_ marks
   * deviceMessages_ as an ArrayList this builder owns and may write to directly.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      UpdateDialogKeyReqOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return ChatProto.internal_static_im_chat_UpdateDialogKeyReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_UpdateDialogKeyReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UpdateDialogKeyReq.class, UpdateDialogKeyReq.Builder.class);
    }

    // Construct using im.chat.UpdateDialogKeyReq.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When alwaysUseFieldBuilders is set, the list moves into field-builder form at once instead
      // of on first demand.
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getDeviceMessagesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      dialogId_ = "";

      keyVer_ = 0;

      // In field-builder form the repeated builder is cleared in place, because deviceMessages_ is
      // null there.
      if (deviceMessagesBuilder_ == null) {
        deviceMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
      } else {
        deviceMessagesBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return ChatProto.internal_static_im_chat_UpdateDialogKeyReq_descriptor;
    }

    @Override
    public UpdateDialogKeyReq getDefaultInstanceForType() {
      return UpdateDialogKeyReq.getDefaultInstance();
    }

    @Override
    public UpdateDialogKeyReq build() {
      UpdateDialogKeyReq result = buildPartial();
      // The isInitialized of this message returns true on every path, so this check does not throw
      // for this type.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UpdateDialogKeyReq buildPartial() {
      UpdateDialogKeyReq result = new UpdateDialogKeyReq(this);
      int to_bitField0_ = 0;
      result.dialogId_ = dialogId_;
      result.keyVer_ = keyVer_;
      // In list form, the list is wrapped read-only and handed to the result, and bit 0x4 is
      // cleared. The builder will then copy the list before its next edit instead of changing the
      // list the result now shares.
      if (deviceMessagesBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.deviceMessages_ = deviceMessages_;
      } else {
        result.deviceMessages_ = deviceMessagesBuilder_.build();
      }
      // The result's bitField0_ is set to 0.
      result.bitField0_ = to_bitField0_;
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
      // A message of the same type takes the typed merge below. Any other message goes through the
      // reflective merge in the superclass.
      if (other instanceof UpdateDialogKeyReq) {
        return mergeFrom((UpdateDialogKeyReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UpdateDialogKeyReq other) {
      // Scalars are copied only when the other message holds a non-default value, so merging never
      // resets a field. For example, if this builder has keyVer 3 and the other has 0, the value
      // stays 3. Device lists are concatenated, with this builder's entries first.
      if (other == UpdateDialogKeyReq.getDefaultInstance()) return this;
      if (!other.getDialogId().isEmpty()) {
        dialogId_ = other.dialogId_;
        onChanged();
      }
      if (other.getKeyVer() != 0) {
        setKeyVer(other.getKeyVer());
      }
      if (deviceMessagesBuilder_ == null) {
        if (!other.deviceMessages_.isEmpty()) {
          if (deviceMessages_.isEmpty()) {
            // If this builder's list is empty, it adopts the other message's list by reference.
            // Bit 0x4 is cleared so the list is copied before any later write.
            deviceMessages_ = other.deviceMessages_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureDeviceMessagesIsMutable();
            deviceMessages_.addAll(other.deviceMessages_);
          }
          onChanged();
        }
      } else {
        if (!other.deviceMessages_.isEmpty()) {
          // An empty field builder is discarded and the other message's list is adopted the same
          // way. The field builder is recreated only if alwaysUseFieldBuilders is set.
          if (deviceMessagesBuilder_.isEmpty()) {
            deviceMessagesBuilder_.dispose();
            deviceMessagesBuilder_ = null;
            deviceMessages_ = other.deviceMessages_;
            bitField0_ = (bitField0_ & ~0x00000004);
            deviceMessagesBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getDeviceMessagesFieldBuilder() : null;
          } else {
            deviceMessagesBuilder_.addAllMessages(other.deviceMessages_);
          }
        }
      }
      this.mergeUnknownFields(other.unknownFields);
      // Runs even when nothing above changed.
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
        throws java.io.IOException {
      UpdateDialogKeyReq parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // If parsing fails, the unfinished message is taken from the exception. The finally block
        // merges it before the unwrapped IOException propagates, so fields read before the error
        // stay in this builder.
        parsedMessage = (UpdateDialogKeyReq) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    /**
     * Like the message field, this holds a String or a ByteString and converts on demand.
     */
    private Object dialogId_ = "";
    /**
     * <code>string dialog_id = 1;</code>
     * @return The dialogId.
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
    /**
     * <code>string dialog_id = 1;</code>
     * @return The bytes for dialogId.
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
    /**
     * <code>string dialog_id = 1;</code>
     * @param value The dialogId to set.
     * @return This builder for chaining.
     */
    public Builder setDialogId(
        String value) {
      // Null is rejected. setDialogIdBytes also rejects bytes that are not valid UTF-8, so the
      // bytes form always decodes.
      if (value == null) { throw new NullPointerException(); }
      
      dialogId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string dialog_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDialogId() {
      
      // Resets to the default instance's value, which is the empty string.
      dialogId_ = getDefaultInstance().getDialogId();
      onChanged();
      return this;
    }
    /**
     * <code>string dialog_id = 1;</code>
     * @param value The bytes for dialogId to set.
     * @return This builder for chaining.
     */
    public Builder setDialogIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      
      dialogId_ = value;
      onChanged();
      return this;
    }

    /**
     * A value of 0 is treated as unset: writeTo omits it and mergeFrom does not copy it.
     */
    private int keyVer_ ;
    /**
     * <code>int32 key_ver = 2;</code>
     * @return The keyVer.
     */
    @Override
    public int getKeyVer() {
      return keyVer_;
    }
    /**
     * <code>int32 key_ver = 2;</code>
     * @param value The keyVer to set.
     * @return This builder for chaining.
     */
    public Builder setKeyVer(int value) {
      
      keyVer_ = value;
      onChanged();
      return this;
    }

    private List<DeviceMessage> deviceMessages_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write step. When bit 0x4 is clear, the list may be the shared empty list, a list
     * adopted from another message, or one already handed to a built message, so it is copied
     * first and then marked as owned.
     */
    private void ensureDeviceMessagesIsMutable() {
      if (!((bitField0_ & 0x00000004) != 0)) {
        deviceMessages_ = new ArrayList<DeviceMessage>(deviceMessages_);
        bitField0_ |= 0x00000004;
       }
    }

    /**
     * Stays null while the list is in plain form. Once it is created, it owns the elements and
     * deviceMessages_ becomes null, which is why every list method checks this field first.
     */
    private RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesBuilder_;

    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public List<DeviceMessage> getDeviceMessagesList() {
      if (deviceMessagesBuilder_ == null) {
        // Callers get a read-only view and cannot edit the list without going through the builder.
        return java.util.Collections.unmodifiableList(deviceMessages_);
      } else {
        return deviceMessagesBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public int getDeviceMessagesCount() {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.size();
      } else {
        return deviceMessagesBuilder_.getCount();
      }
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessage getDeviceMessages(int index) {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.get(index);
      } else {
        return deviceMessagesBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder setDeviceMessages(
        int index, DeviceMessage value) {
      if (deviceMessagesBuilder_ == null) {
        // In list form, a null element is rejected here. In field-builder form,
        // RepeatedFieldBuilderV3 handles the value.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesIsMutable();
        deviceMessages_.set(index, value);
        onChanged();
      } else {
        deviceMessagesBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder setDeviceMessages(
        int index, DeviceMessage.Builder builderForValue) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        // The given builder is built at call time, so later edits to it do not reach this list.
        deviceMessages_.set(index, builderForValue.build());
        onChanged();
      } else {
        deviceMessagesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder addDeviceMessages(DeviceMessage value) {
      if (deviceMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesIsMutable();
        deviceMessages_.add(value);
        onChanged();
      } else {
        deviceMessagesBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder addDeviceMessages(
        int index, DeviceMessage value) {
      if (deviceMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesIsMutable();
        deviceMessages_.add(index, value);
        onChanged();
      } else {
        deviceMessagesBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder addDeviceMessages(
        DeviceMessage.Builder builderForValue) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        deviceMessages_.add(builderForValue.build());
        onChanged();
      } else {
        deviceMessagesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder addDeviceMessages(
        int index, DeviceMessage.Builder builderForValue) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        deviceMessages_.add(index, builderForValue.build());
        onChanged();
      } else {
        deviceMessagesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder addAllDeviceMessages(
        Iterable<? extends DeviceMessage> values) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        // Copies the elements of values into the owned list.
        AbstractMessageLite.Builder.addAll(
            values, deviceMessages_);
        onChanged();
      } else {
        deviceMessagesBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder clearDeviceMessages() {
      if (deviceMessagesBuilder_ == null) {
        // Goes back to the shared empty list and clears the ownership bit, without allocating.
        deviceMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        deviceMessagesBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public Builder removeDeviceMessages(int index) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        // Throws IndexOutOfBoundsException for an out-of-range index, as List.remove does.
        deviceMessages_.remove(index);
        onChanged();
      } else {
        deviceMessagesBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessage.Builder getDeviceMessagesBuilder(
        int index) {
      // Asking for an element builder switches the field to field-builder form, and it stays that
      // way until mergeFrom discards an empty field builder.
      return getDeviceMessagesFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
        int index) {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.get(index);
      } else {
        return deviceMessagesBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public List<? extends DeviceMessageOrBuilder>
         getDeviceMessagesOrBuilderList() {
      if (deviceMessagesBuilder_ != null) {
        return deviceMessagesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(deviceMessages_);
      }
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessage.Builder addDeviceMessagesBuilder() {
      // Appends a default DeviceMessage and returns its builder. Edits to that builder show up in
      // the list the next time this builder is built.
      return getDeviceMessagesFieldBuilder().addBuilder(
          DeviceMessage.getDefaultInstance());
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessage.Builder addDeviceMessagesBuilder(
        int index) {
      return getDeviceMessagesFieldBuilder().addBuilder(
          index, DeviceMessage.getDefaultInstance());
    }
    /**
     * <code>repeated DeviceMessage device_messages = 3;</code>
     */
    public List<DeviceMessage.Builder>
         getDeviceMessagesBuilderList() {
      return getDeviceMessagesFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
        getDeviceMessagesFieldBuilder() {
      // The field builder is given the current list and whether bit 0x4 says the list is owned.
      // That tells it whether it must copy the list before writing. deviceMessages_ is then set to
      // null so the elements are reached only through the field builder.
      if (deviceMessagesBuilder_ == null) {
        deviceMessagesBuilder_ = new RepeatedFieldBuilderV3<
            DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                deviceMessages_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        deviceMessages_ = null;
      }
      return deviceMessagesBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Uses the proto3 variant for replacing unknown fields.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    public Builder clearKeyVer() {
      // Resetting to 0 makes writeTo leave field 2 out.
      keyVer_ = 0;
      onChanged();
      return this;
    }
  }

  /**
   * Built with the no-argument constructor, so every field holds its default. newBuilder starts
   * from it, and mergeFrom returns early when given it.
   */
  private static final UpdateDialogKeyReq DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new UpdateDialogKeyReq();
  }

  public static UpdateDialogKeyReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parseFrom and parseDelimitedFrom overload ends up in parsePartialFrom, which runs the
   * stream constructor above.
   */
  private static final Parser<UpdateDialogKeyReq>
      PARSER = new AbstractParser<UpdateDialogKeyReq>() {
    @Override
    public UpdateDialogKeyReq parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new UpdateDialogKeyReq(input, extensionRegistry);
    }
  };

  public static Parser<UpdateDialogKeyReq> parser() {
    return PARSER;
  }

  @Override
  public Parser<UpdateDialogKeyReq> getParserForType() {
    return PARSER;
  }

  @Override
  public UpdateDialogKeyReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
