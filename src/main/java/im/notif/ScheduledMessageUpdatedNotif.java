/*
 * Holds a repeated list of ScheduledMessage entries under field number 1 as a Protocol Buffers
 * message. It pairs an immutable message class with a mutable Builder. Data enters in one of two
 * ways. PARSER can run the private stream constructor, which collects each tag-10 record into a
 * list that is frozen when parsing ends. Or a Builder can hand its list to a new message in
 * buildPartial. Inside the Builder the list lives either as a plain list, guarded by bit 0x1 of
 * bitField0_ meaning "owned and mutable", or inside a RepeatedFieldBuilderV3 once nested builders
 * are requested, after which the plain list is null.
 */
package im.notif;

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

import im.chat.ScheduledMessage;
import im.chat.ScheduledMessageOrBuilder;

import java.util.List;

public final class ScheduledMessageUpdatedNotif extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:im.notif.ScheduledMessageUpdatedNotif)
    ScheduledMessageUpdatedNotifOrBuilder {
private static final long serialVersionUID = 0L;
  // Use ScheduledMessageUpdatedNotif.newBuilder() to construct.
  private ScheduledMessageUpdatedNotif(GeneratedMessageV3.Builder<?> builder) {
    // Only Builder.buildPartial calls this, and it assigns scheduleMessages_ on the result right
    // afterwards, so the list is not set here.
    super(builder);
  }
  private ScheduledMessageUpdatedNotif() {
    // The no-arg path serves DEFAULT_INSTANCE and is the first step of the stream constructor, so
    // the list starts as the shared immutable empty list and is never null.
    scheduleMessages_ = java.util.Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private ScheduledMessageUpdatedNotif(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Running the no-arg constructor first means a stream with no field-1 records still yields an
    // empty list rather than null.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x1 records that a fresh ArrayList has been allocated for this parse, because the shared
    // empty list from this() cannot be added to.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at end of input; otherwise the tag is (fieldNumber << 3) | wireType,
        // so field 1 with length-delimited wire type 2 gives 1*8+2 = 10.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Unrecognised tags are kept in unknownFields so they are written back out unchanged;
            // a false return ends the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // Only the first field-1 record allocates the list and later ones append, so records
            // scattered through the stream are concatenated in stream order; three tag-10 records
            // give a three-element list.
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              scheduleMessages_ = new java.util.ArrayList<ScheduledMessage>();
              mutable_bitField0_ |= 0x00000001;
            }
            scheduleMessages_.add(
                input.readMessage(ScheduledMessage.parser(), extensionRegistry));
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled object travels with the exception so Builder.mergeFrom can still merge
      // what was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Any other I/O failure is wrapped so callers see a single exception type, again carrying
      // the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This runs on success and failure alike, so the list is always frozen before the object
      // escapes; if no record was read, the empty list from this() stays in place.
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        scheduleMessages_ = java.util.Collections.unmodifiableList(scheduleMessages_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor comes from the shared DescriptorTables and feeds reflection and hashCode.
    return im.notif.DescriptorTables.internal_static_im_notif_ScheduledMessageUpdatedNotif_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is initialised on first use and binds reflective field access to this
    // class and its Builder.
    return im.notif.DescriptorTables.internal_static_im_notif_ScheduledMessageUpdatedNotif_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ScheduledMessageUpdatedNotif.class, ScheduledMessageUpdatedNotif.Builder.class);
  }

  /**
   * Field number 1 is the same number used in the tag-10 case of the parser, in writeMessage and
   * in hashCode.
   */
  public static final int SCHEDULE_MESSAGES_FIELD_NUMBER = 1;
  /**
   * Never changed after construction: it is the shared empty list, the frozen list from parsing,
   * or the list handed over by buildPartial.
   */
  private List<ScheduledMessage> scheduleMessages_;
  /**
   * <pre>
   * 更新的定时消息列表
   * </pre>
   *
   * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
   */
  @Override
  public List<ScheduledMessage> getScheduleMessagesList() {
    // Returns the stored list itself without copying, so callers must treat it as read-only.
    return scheduleMessages_;
  }
  /**
   * <pre>
   * 更新的定时消息列表
   * </pre>
   *
   * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
   */
  @Override
  public List<? extends ScheduledMessageOrBuilder>
      getScheduleMessagesOrBuilderList() {
    return scheduleMessages_;
  }
  /**
   * <pre>
   * 更新的定时消息列表
   * </pre>
   *
   * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
   */
  @Override
  public int getScheduleMessagesCount() {
    return scheduleMessages_.size();
  }
  /**
   * <pre>
   * 更新的定时消息列表
   * </pre>
   *
   * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
   */
  @Override
  public ScheduledMessage getScheduleMessages(int index) {
    // Indexes outside 0..count-1 throw IndexOutOfBoundsException from the list.
    return scheduleMessages_.get(index);
  }
  /**
   * <pre>
   * 更新的定时消息列表
   * </pre>
   *
   * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
   */
  @Override
  public ScheduledMessageOrBuilder getScheduleMessagesOrBuilder(
      int index) {
    return scheduleMessages_.get(index);
  }

  /**
   * Cache states: -1 not yet computed, 0 false, 1 true; the message has no required fields, so the
   * first call stores 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field needs checking, so initialization always succeeds and the result is cached.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Each entry is written as its own length-delimited record under field 1; an empty list writes
    // nothing, so an empty notification with no unknown fields serializes to zero bytes.
    for (int i = 0; i < scheduleMessages_.size(); i++) {
      output.writeMessage(1, scheduleMessages_.get(i));
    }
    // Unknown fields go after the known ones, preserving data from fields this class does not
    // declare.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // -1 means not yet computed; the cache stays valid because the message cannot change after
    // construction.
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < scheduleMessages_.size(); i++) {
      // computeMessageSize counts the tag, the length varint and the body; an entry whose body is
      // 5 bytes adds 1+1+5 = 7.
      size += CodedOutputStream
        .computeMessageSize(1, scheduleMessages_.get(i));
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
    if (!(obj instanceof ScheduledMessageUpdatedNotif)) {
      // Objects of other types are left to the superclass comparison.
      return super.equals(obj);
    }
    ScheduledMessageUpdatedNotif other = (ScheduledMessageUpdatedNotif) obj;

    // List equality is element by element, so the same entries in a different order are not equal.
    if (!getScheduleMessagesList()
        .equals(other.getScheduleMessagesList())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that really is 0 is just recomputed on each call, with the
    // same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // The field is mixed in only when non-empty, so every empty notification hashes alike,
    // matching equals.
    if (getScheduleMessagesCount() > 0) {
      hash = (37 * hash) + SCHEDULE_MESSAGES_FIELD_NUMBER;
      hash = (53 * hash) + getScheduleMessagesList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ScheduledMessageUpdatedNotif parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every parseFrom overload routes through PARSER, which ends up in the stream constructor.
    return PARSER.parseFrom(data);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // The InputStream overloads go through parseWithIOException so plain I/O errors reach the
    // caller as IOException.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static ScheduledMessageUpdatedNotif parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Delimited parsing reads a varint length prefix first, letting several messages share one
    // stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static ScheduledMessageUpdatedNotif parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static ScheduledMessageUpdatedNotif parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance takes the fast branch in toBuilder, giving an empty
    // Builder without a merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ScheduledMessageUpdatedNotif prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // For any other instance, a fresh builder merges this one; because the builder is empty, it
    // shares this message's list instead of copying it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Used when this message is nested inside another builder, so edits here notify the parent.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * 定时消息更新通知
   * </pre>
   *
   * Protobuf type {@code im.notif.ScheduledMessageUpdatedNotif}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:im.notif.ScheduledMessageUpdatedNotif)
      ScheduledMessageUpdatedNotifOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return im.notif.DescriptorTables.internal_static_im_notif_ScheduledMessageUpdatedNotif_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return im.notif.DescriptorTables.internal_static_im_notif_ScheduledMessageUpdatedNotif_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ScheduledMessageUpdatedNotif.class, ScheduledMessageUpdatedNotif.Builder.class);
    }

    // Construct using im.notif.ScheduledMessageUpdatedNotif.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the library flag alwaysUseFieldBuilders is set, the field builder is created at once
      // instead of on first demand.
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getScheduleMessagesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // Clearing resets whichever of the two storage forms currently holds the entries.
      if (scheduleMessagesBuilder_ == null) {
        scheduleMessages_ = java.util.Collections.emptyList();
        // Dropping the ownership bit means the next mutation copies the list before changing it.
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        scheduleMessagesBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return im.notif.DescriptorTables.internal_static_im_notif_ScheduledMessageUpdatedNotif_descriptor;
    }

    @Override
    public ScheduledMessageUpdatedNotif getDefaultInstanceForType() {
      return ScheduledMessageUpdatedNotif.getDefaultInstance();
    }

    @Override
    public ScheduledMessageUpdatedNotif build() {
      ScheduledMessageUpdatedNotif result = buildPartial();
      // isInitialized always returns true for this type, so build returns the buildPartial result
      // as is.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ScheduledMessageUpdatedNotif buildPartial() {
      ScheduledMessageUpdatedNotif result = new ScheduledMessageUpdatedNotif(this);
      // The bits are read before being changed, so the check below sees whether the list was owned
      // at the time of the call.
      int from_bitField0_ = bitField0_;
      if (scheduleMessagesBuilder_ == null) {
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          // The list is frozen and the ownership bit cleared because the built message now shares
          // it; a later add on this builder copies it first.
          scheduleMessages_ = java.util.Collections.unmodifiableList(scheduleMessages_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.scheduleMessages_ = scheduleMessages_;
      } else {
        // The field builder turns each nested builder into a message and returns the resulting
        // list.
        result.scheduleMessages_ = scheduleMessagesBuilder_.build();
      }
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
      if (other instanceof ScheduledMessageUpdatedNotif) {
        return mergeFrom((ScheduledMessageUpdatedNotif)other);
      } else {
        // Messages of any other type are merged reflectively by the superclass.
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ScheduledMessageUpdatedNotif other) {
      // The default instance has nothing to contribute, so merging it changes nothing and fires no
      // change notice.
      if (other == ScheduledMessageUpdatedNotif.getDefaultInstance()) return this;
      if (scheduleMessagesBuilder_ == null) {
        if (!other.scheduleMessages_.isEmpty()) {
          // An empty builder borrows the other message's immutable list without copying and marks
          // it unowned; merging a two-entry notification and then adding one entry copies it into
          // a new three-entry ArrayList.
          if (scheduleMessages_.isEmpty()) {
            scheduleMessages_ = other.scheduleMessages_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            // Otherwise the builder takes its own copy and appends, keeping its existing entries
            // ahead of the other message's.
            ensureScheduleMessagesIsMutable();
            scheduleMessages_.addAll(other.scheduleMessages_);
          }
          onChanged();
        }
      } else {
        if (!other.scheduleMessages_.isEmpty()) {
          // An empty field builder is thrown away so the other list can be adopted directly; it is
          // recreated only if the library flag demands eager field builders.
          if (scheduleMessagesBuilder_.isEmpty()) {
            scheduleMessagesBuilder_.dispose();
            scheduleMessagesBuilder_ = null;
            scheduleMessages_ = other.scheduleMessages_;
            bitField0_ = (bitField0_ & ~0x00000001);
            scheduleMessagesBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getScheduleMessagesFieldBuilder() : null;
          } else {
            scheduleMessagesBuilder_.addAllMessages(other.scheduleMessages_);
          }
        }
      }
      // Unknown fields are merged as well, so data this class does not declare survives the merge.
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
        throws java.io.IOException {
      ScheduledMessageUpdatedNotif parsedMessage = null;
      try {
        // parsePartialFrom runs the stream constructor directly; the merge in finally applies the
        // result.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure the partly parsed message is recovered so the finally block can still merge
        // the fields read before the error.
        parsedMessage = (ScheduledMessageUpdatedNotif) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when one caused the failure.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x1 set means scheduleMessages_ is a private ArrayList this builder may change in place;
     * clear means it may be shared and must be copied first.
     */
    private int bitField0_;

    /**
     * Starts as the shared immutable empty list, which is never modified.
     */
    private List<ScheduledMessage> scheduleMessages_ =
      java.util.Collections.emptyList();
    private void ensureScheduleMessagesIsMutable() {
      // Copy on write: the first mutation copies the current entries into a new ArrayList, so a
      // shared two-entry list becomes a private two-entry copy.
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        scheduleMessages_ = new java.util.ArrayList<ScheduledMessage>(scheduleMessages_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Non-null once nested builders have been requested; from then on scheduleMessages_ is null
     * and every accessor goes through this object.
     */
    private RepeatedFieldBuilderV3<
        ScheduledMessage, ScheduledMessage.Builder, ScheduledMessageOrBuilder> scheduleMessagesBuilder_;

    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    @Override
    public List<ScheduledMessage> getScheduleMessagesList() {
      if (scheduleMessagesBuilder_ == null) {
        // A read-only view is returned so callers cannot bypass the ownership bit.
        return java.util.Collections.unmodifiableList(scheduleMessages_);
      } else {
        return scheduleMessagesBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    @Override
    public int getScheduleMessagesCount() {
      if (scheduleMessagesBuilder_ == null) {
        return scheduleMessages_.size();
      } else {
        return scheduleMessagesBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    @Override
    public ScheduledMessage getScheduleMessages(int index) {
      if (scheduleMessagesBuilder_ == null) {
        return scheduleMessages_.get(index);
      } else {
        return scheduleMessagesBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder setScheduleMessages(
        int index, ScheduledMessage value) {
      if (scheduleMessagesBuilder_ == null) {
        // Nulls are rejected before the list is touched, so the plain list never holds null.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureScheduleMessagesIsMutable();
        scheduleMessages_.set(index, value);
        onChanged();
      } else {
        scheduleMessagesBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder setScheduleMessages(
        int index, ScheduledMessage.Builder builderForValue) {
      if (scheduleMessagesBuilder_ == null) {
        ensureScheduleMessagesIsMutable();
        // The given builder is built at call time, so later edits to it are not seen in this list.
        scheduleMessages_.set(index, builderForValue.build());
        onChanged();
      } else {
        scheduleMessagesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder addScheduleMessages(ScheduledMessage value) {
      if (scheduleMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureScheduleMessagesIsMutable();
        scheduleMessages_.add(value);
        onChanged();
      } else {
        scheduleMessagesBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder addScheduleMessages(
        int index, ScheduledMessage value) {
      if (scheduleMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureScheduleMessagesIsMutable();
        // Inserts at the index and shifts later entries right; the index must lie in 0..count.
        scheduleMessages_.add(index, value);
        onChanged();
      } else {
        scheduleMessagesBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder addScheduleMessages(
        ScheduledMessage.Builder builderForValue) {
      if (scheduleMessagesBuilder_ == null) {
        ensureScheduleMessagesIsMutable();
        scheduleMessages_.add(builderForValue.build());
        onChanged();
      } else {
        scheduleMessagesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder addScheduleMessages(
        int index, ScheduledMessage.Builder builderForValue) {
      if (scheduleMessagesBuilder_ == null) {
        ensureScheduleMessagesIsMutable();
        scheduleMessages_.add(index, builderForValue.build());
        onChanged();
      } else {
        scheduleMessagesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder addAllScheduleMessages(
        Iterable<? extends ScheduledMessage> values) {
      if (scheduleMessagesBuilder_ == null) {
        ensureScheduleMessagesIsMutable();
        // Appends the values in iteration order after making the list private.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, scheduleMessages_);
        onChanged();
      } else {
        scheduleMessagesBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder clearScheduleMessages() {
      if (scheduleMessagesBuilder_ == null) {
        // The list is replaced rather than cleared in place, because it may be shared with a
        // message built earlier.
        scheduleMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        scheduleMessagesBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public Builder removeScheduleMessages(int index) {
      if (scheduleMessagesBuilder_ == null) {
        ensureScheduleMessagesIsMutable();
        // Removing shifts later entries left, so their indexes drop by one.
        scheduleMessages_.remove(index);
        onChanged();
      } else {
        scheduleMessagesBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public ScheduledMessage.Builder getScheduleMessagesBuilder(
        int index) {
      // Switches the builder to the field-builder form for good; edits made through the returned
      // builder show up in later builds.
      return getScheduleMessagesFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    @Override
    public ScheduledMessageOrBuilder getScheduleMessagesOrBuilder(
        int index) {
      if (scheduleMessagesBuilder_ == null) {
        return scheduleMessages_.get(index);  } else {
        return scheduleMessagesBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    @Override
    public List<? extends ScheduledMessageOrBuilder>
         getScheduleMessagesOrBuilderList() {
      if (scheduleMessagesBuilder_ != null) {
        return scheduleMessagesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(scheduleMessages_);
      }
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public ScheduledMessage.Builder addScheduleMessagesBuilder() {
      // Appends an entry with default contents right away and returns its builder for filling in.
      return getScheduleMessagesFieldBuilder().addBuilder(
          ScheduledMessage.getDefaultInstance());
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public ScheduledMessage.Builder addScheduleMessagesBuilder(
        int index) {
      return getScheduleMessagesFieldBuilder().addBuilder(
          index, ScheduledMessage.getDefaultInstance());
    }
    /**
     * <pre>
     * 更新的定时消息列表
     * </pre>
     *
     * <code>repeated .im.chat.ScheduledMessage schedule_messages = 1;</code>
     */
    public List<ScheduledMessage.Builder>
         getScheduleMessagesBuilderList() {
      return getScheduleMessagesFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        ScheduledMessage, ScheduledMessage.Builder, ScheduledMessageOrBuilder>
        getScheduleMessagesFieldBuilder() {
      if (scheduleMessagesBuilder_ == null) {
        // The field builder takes over the current list along with the ownership flag, so it knows
        // whether it must copy before changing the list; the parent and isClean let it pass on
        // change notices.
        scheduleMessagesBuilder_ = new RepeatedFieldBuilderV3<
            ScheduledMessage, ScheduledMessage.Builder, ScheduledMessageOrBuilder>(
                scheduleMessages_,
                ((bitField0_ & 0x00000001) == 0x00000001),
                getParentForChildren(),
                isClean());
        // Nulling the plain list leaves a single copy of the entries; every accessor checks
        // scheduleMessagesBuilder_ first.
        scheduleMessages_ = null;
      }
      return scheduleMessagesBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // The proto3 variant of setting unknown fields is used for this message.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:im.notif.ScheduledMessageUpdatedNotif)
  }

  // @@protoc_insertion_point(class_scope:im.notif.ScheduledMessageUpdatedNotif)
  private static final ScheduledMessageUpdatedNotif DEFAULT_INSTANCE;
  static {
    // The default instance has an empty list; newBuilder starts from it and mergeFrom returns
    // early when handed it.
    DEFAULT_INSTANCE = new ScheduledMessageUpdatedNotif();
  }

  public static ScheduledMessageUpdatedNotif getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ScheduledMessageUpdatedNotif>
      PARSER = new com.google.protobuf.AbstractParser<ScheduledMessageUpdatedNotif>() {
    @Override
    public ScheduledMessageUpdatedNotif parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each call builds a new message through the stream constructor; initialization is not
      // checked here, though it always passes for this type.
      return new ScheduledMessageUpdatedNotif(input, extensionRegistry);
    }
  };

  public static Parser<ScheduledMessageUpdatedNotif> parser() {
    return PARSER;
  }

  @Override
  public Parser<ScheduledMessageUpdatedNotif> getParserForType() {
    return PARSER;
  }

  @Override
  public ScheduledMessageUpdatedNotif getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
