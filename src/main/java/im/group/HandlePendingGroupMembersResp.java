/*
 * Holds a protobuf response message whose only field, number 1, is a repeated list of
 * PendingGroupMember messages, and converts it to and from the protobuf wire format. Incoming
 * bytes go through the static parseFrom methods to PARSER, whose parsePartialFrom runs the stream
 * constructor; that constructor reads tags until the input ends and freezes the collected list as
 * unmodifiable. Outgoing data goes through writeTo and getSerializedSize, which walk the same list
 * in order. The nested Builder stores the field either as a plain list or, once nested builders
 * are requested, as a RepeatedFieldBuilderV3, and buildPartial hands the result to a new message
 * that never changes afterwards.
 */
package im.group;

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

import im.PendingGroupMember;
import im.PendingGroupMemberOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code im.group.HandlePendingGroupMembersResp}
 */
public  final class HandlePendingGroupMembersResp extends
        GeneratedMessageV3 implements
        HandlePendingGroupMembersRespOrBuilder {
private static final long serialVersionUID = 0L;
  // Use HandlePendingGroupMembersResp.newBuilder() to construct.
  private HandlePendingGroupMembersResp(GeneratedMessageV3.Builder<?> builder) {
    // Used by Builder.buildPartial, which assigns pendingMembers_ itself right after this call
    // returns, so the field is not set here.
    super(builder);
  }
  private  HandlePendingGroupMembersResp() {
    // Starts with the shared empty immutable list, so the default instance and a message with no
    // members report a size of 0 instead of failing on null; the parsing constructor calls this
    // first for the same reason.
    pendingMembers_ = Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    // Holds fields whose tags this message does not know, so they survive a parse and re-serialize
    // round trip.
    return this.unknownFields;
  }
  /**
   * Reads fields until readTag returns 0 at the end of input, or until the unknown-field parser
   * stops on an end-group tag.
   */
  private  HandlePendingGroupMembersResp(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The registry must be non-null even though this message declares no extensions; null is
    // rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0 records that pendingMembers_ was replaced by a fresh ArrayList during this parse, so
    // the finally block wraps only a list built here and leaves the shared empty list alone.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Any unrecognised field is stored in unknownFields; a false result means an end-group
            // tag, which ends this message.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10. Each
          // occurrence appends one member, so members keep their wire order and duplicates are
          // kept.
          case 10: {
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              // The list is created only on the first member, so an input with no members keeps
              // the shared empty list.
              pendingMembers_ = new ArrayList<PendingGroupMember>();
              mutable_bitField0_ |= 0x00000001;
            }
            pendingMembers_.add(
                input.readMessage(PendingGroupMember.parser(), extensionRegistry));
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches this partly parsed message, so a caller such as Builder.mergeFrom can still merge
      // whatever was read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other I/O failures are wrapped, so every failure leaves this constructor as an
      // InvalidProtocolBufferException carrying the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even a partial message exposes only an
      // unmodifiable member list and a built unknown-field set.
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        pendingMembers_ = Collections.unmodifiableList(pendingMembers_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
  getDescriptor() {
    return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds reflective accessors for this class and its Builder on first use; later calls return
    // the same table.
    return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            HandlePendingGroupMembersResp.class, Builder.class);
  }

  /**
   * Also mixed into hashCode when the list is non-empty.
   */
  public static final int PENDING_MEMBERS_FIELD_NUMBER = 1;
  /**
   * Fixed once construction ends: either the shared empty list, the unmodifiable list from
   * parsing, or the list handed over by buildPartial.
   */
  private List<PendingGroupMember> pendingMembers_;
  /**
   * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
   */
  @Override
  public List<PendingGroupMember> getPendingMembersList() {
    // No copy is made; callers get the same list object the message holds.
    return pendingMembers_;
  }
  /**
   * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
   */
  @Override
  public List<? extends PendingGroupMemberOrBuilder>
      getPendingMembersOrBuilderList() {
    return pendingMembers_;
  }
  /**
   * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
   */
  @Override
  public int getPendingMembersCount() {
    return pendingMembers_.size();
  }
  /**
   * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
   */
  @Override
  public PendingGroupMember getPendingMembers(int index) {
    // Indexes outside 0 to count minus 1 throw IndexOutOfBoundsException from the list.
    return pendingMembers_.get(index);
  }
  /**
   * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
   */
  @Override
  public PendingGroupMemberOrBuilder getPendingMembersOrBuilder(
      int index) {
    return pendingMembers_.get(index);
  }

  /**
   * Cache for isInitialized: -1 means not yet checked, 1 true, 0 false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // This message has no required fields, so the first check stores 1 and every later call
    // returns true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    for (int i = 0; i < pendingMembers_.size(); i++) {
      output.writeMessage(1, pendingMembers_.get(i));
    }
    // Unknown fields are written after the known field, so data carried over from parsing is
    // emitted again.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; caching holds because the fields never change after construction.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < pendingMembers_.size(); i++) {
      // Each member costs its tag, a length varint and its own bytes; a member of 5 bytes adds 1 +
      // 1 + 5 = 7.
      size += CodedOutputStream
        .computeMessageSize(1, pendingMembers_.get(i));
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
    if (!(obj instanceof HandlePendingGroupMembersResp)) {
      // Objects of another type fall back to the superclass comparison.
      return super.equals(obj);
    }
    HandlePendingGroupMembersResp other = (HandlePendingGroupMembersResp) obj;

    boolean result = true;
    // Lists compare element by element in order, so the same members in a different order make the
    // messages unequal.
    result = result && getPendingMembersList()
        .equals(other.getPendingMembersList());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a hash that really is 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // The field is mixed in only when non-empty, so an empty list adds nothing, in line with
    // equals treating two empty lists as equal.
    if (getPendingMembersCount() > 0) {
      hash = (37 * hash) + PENDING_MEMBERS_FIELD_NUMBER;
      hash = (53 * hash) + getPendingMembersList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static HandlePendingGroupMembersResp parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every in-memory form delegates to PARSER and reports malformed data as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static HandlePendingGroupMembersResp parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static HandlePendingGroupMembersResp parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static HandlePendingGroupMembersResp parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static HandlePendingGroupMembersResp parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static HandlePendingGroupMembersResp parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static HandlePendingGroupMembersResp parseFrom(InputStream input)
      throws IOException {
    // Stream forms go through parseWithIOException, which lets underlying stream failures reach
    // the caller as IOException.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static HandlePendingGroupMembersResp parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static HandlePendingGroupMembersResp parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first, so several messages written one after another can be
    // read from one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static HandlePendingGroupMembersResp parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static HandlePendingGroupMembersResp parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static HandlePendingGroupMembersResp parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance gives a fresh, empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(HandlePendingGroupMembersResp prototype) {
    // The returned builder starts with the prototype's members and unknown fields.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance holds nothing to copy, so the merge is skipped.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Used when this message is edited inside a parent builder, so changes here are reported to
    // the parent.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code im.group.HandlePendingGroupMembersResp}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      HandlePendingGroupMembersRespOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              HandlePendingGroupMembersResp.class, Builder.class);
    }

    // Construct using im.group.HandlePendingGroupMembersResp.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // alwaysUseFieldBuilders is a library-wide flag; when it is on, the field builder is created
      // at once instead of on demand.
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getPendingMembersFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // Clears whichever storage is active; dropping bit 0 makes the next write copy instead of
      // mutating the shared empty list.
      if (pendingMembersBuilder_ == null) {
        pendingMembers_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        pendingMembersBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersResp_descriptor;
    }

    @Override
    public HandlePendingGroupMembersResp getDefaultInstanceForType() {
      return HandlePendingGroupMembersResp.getDefaultInstance();
    }

    @Override
    public HandlePendingGroupMembersResp build() {
      HandlePendingGroupMembersResp result = buildPartial();
      // isInitialized on the new message is always true here, so this exception is not reached.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public HandlePendingGroupMembersResp buildPartial() {
      HandlePendingGroupMembersResp result = new HandlePendingGroupMembersResp(this);
      // Bit 0 set means the builder owns a private ArrayList; it is wrapped and handed to the
      // message, and clearing the bit makes the next builder edit copy first, so the built message
      // never sees later changes.
      int from_bitField0_ = bitField0_;
      if (pendingMembersBuilder_ == null) {
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          pendingMembers_ = Collections.unmodifiableList(pendingMembers_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        // With bit 0 clear, the list is already shared immutable data (the empty list or another
        // message's list) and is passed on as it is.
        result.pendingMembers_ = pendingMembers_;
      } else {
        // The field builder builds any nested member builders and returns the finished member
        // list.
        result.pendingMembers_ = pendingMembersBuilder_.build();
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
      // Messages of this exact type take the typed merge below; any other Message goes through the
      // reflective merge in the superclass.
      if (other instanceof HandlePendingGroupMembersResp) {
        return mergeFrom((HandlePendingGroupMembersResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(HandlePendingGroupMembersResp other) {
      // Merging the default instance would add nothing, so it returns at once.
      if (other == HandlePendingGroupMembersResp.getDefaultInstance()) return this;
      if (pendingMembersBuilder_ == null) {
        if (!other.pendingMembers_.isEmpty()) {
          if (pendingMembers_.isEmpty()) {
            // An empty builder adopts the other message's immutable list without copying; the
            // cleared bit forces a copy before any later edit.
            pendingMembers_ = other.pendingMembers_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            // Otherwise the other members are appended after the existing ones: 2 existing plus 3
            // incoming gives 5 in that order.
            ensurePendingMembersIsMutable();
            pendingMembers_.addAll(other.pendingMembers_);
          }
          onChanged();
        }
      } else {
        if (!other.pendingMembers_.isEmpty()) {
          if (pendingMembersBuilder_.isEmpty()) {
            // An empty field builder is discarded so the other list can be adopted without
            // copying, then recreated only when the library-wide flag demands it.
            pendingMembersBuilder_.dispose();
            pendingMembersBuilder_ = null;
            pendingMembers_ = other.pendingMembers_;
            bitField0_ = (bitField0_ & ~0x00000001);
            pendingMembersBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getPendingMembersFieldBuilder() : null;
          } else {
            pendingMembersBuilder_.addAllMessages(other.pendingMembers_);
          }
        }
      }
      // Unknown fields from the other message are merged in as well.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No required fields exist, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      HandlePendingGroupMembersResp parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly parsed message is kept so the finally block still merges the fields read
        // before the error, and then the exception propagates.
        parsedMessage = (HandlePendingGroupMembersResp) e.getUnfinishedMessage();
        // Rethrows the underlying IOException when the error wraps one, otherwise the parse error
        // itself.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0 set means pendingMembers_ is a private ArrayList this builder may change in place.
     */
    private int bitField0_;

    private List<PendingGroupMember> pendingMembers_ =
      Collections.emptyList();
    /**
     * Copy-on-write: the first edit after adopting a shared list copies it into a new ArrayList
     * and sets bit 0; later edits reuse that copy.
     */
    private void ensurePendingMembersIsMutable() {
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        pendingMembers_ = new ArrayList<PendingGroupMember>(pendingMembers_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Null until nested builders are needed; once set it owns the members and pendingMembers_ is
     * null, so every accessor checks it first.
     */
    private RepeatedFieldBuilderV3<
        PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder> pendingMembersBuilder_;

    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    @Override
    public List<PendingGroupMember> getPendingMembersList() {
      if (pendingMembersBuilder_ == null) {
        // A read-only view, so callers cannot change members without going through onChanged.
        return Collections.unmodifiableList(pendingMembers_);
      } else {
        return pendingMembersBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    @Override
    public int getPendingMembersCount() {
      if (pendingMembersBuilder_ == null) {
        return pendingMembers_.size();
      } else {
        return pendingMembersBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    @Override
    public PendingGroupMember getPendingMembers(int index) {
      if (pendingMembersBuilder_ == null) {
        return pendingMembers_.get(index);
      } else {
        return pendingMembersBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder setPendingMembers(
        int index, PendingGroupMember value) {
      if (pendingMembersBuilder_ == null) {
        // Null members are rejected before the list is touched.
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePendingMembersIsMutable();
        pendingMembers_.set(index, value);
        onChanged();
      } else {
        pendingMembersBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder setPendingMembers(
        int index, PendingGroupMember.Builder builderForValue) {
      if (pendingMembersBuilder_ == null) {
        ensurePendingMembersIsMutable();
        // builderForValue is built now; later changes to that builder do not reach the stored
        // member.
        pendingMembers_.set(index, builderForValue.build());
        onChanged();
      } else {
        pendingMembersBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder addPendingMembers(PendingGroupMember value) {
      if (pendingMembersBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePendingMembersIsMutable();
        // Appends at the end; onChanged then tells any parent builder that this one changed.
        pendingMembers_.add(value);
        onChanged();
      } else {
        pendingMembersBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder addPendingMembers(
        int index, PendingGroupMember value) {
      if (pendingMembersBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePendingMembersIsMutable();
        // Inserts at index and shifts later members up by one; index may equal the count to
        // append.
        pendingMembers_.add(index, value);
        onChanged();
      } else {
        pendingMembersBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder addPendingMembers(
        PendingGroupMember.Builder builderForValue) {
      if (pendingMembersBuilder_ == null) {
        ensurePendingMembersIsMutable();
        pendingMembers_.add(builderForValue.build());
        onChanged();
      } else {
        pendingMembersBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder addPendingMembers(
        int index, PendingGroupMember.Builder builderForValue) {
      if (pendingMembersBuilder_ == null) {
        ensurePendingMembersIsMutable();
        pendingMembers_.add(index, builderForValue.build());
        onChanged();
      } else {
        pendingMembersBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder addAllPendingMembers(
        Iterable<? extends PendingGroupMember> values) {
      if (pendingMembersBuilder_ == null) {
        ensurePendingMembersIsMutable();
        // Appends the values in iteration order after any existing members.
        AbstractMessageLite.Builder.addAll(
            values, pendingMembers_);
        onChanged();
      } else {
        pendingMembersBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder clearPendingMembers() {
      if (pendingMembersBuilder_ == null) {
        // Goes back to the shared empty list instead of clearing in place, so a list already
        // handed to a built message stays untouched.
        pendingMembers_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        pendingMembersBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public Builder removePendingMembers(int index) {
      if (pendingMembersBuilder_ == null) {
        ensurePendingMembersIsMutable();
        // Later members shift down by one; an index outside the list throws.
        pendingMembers_.remove(index);
        onChanged();
      } else {
        pendingMembersBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public PendingGroupMember.Builder getPendingMembersBuilder(
        int index) {
      // Asking for a nested builder switches the field to the field builder for good, so edits
      // through the returned builder show up in this builder.
      return getPendingMembersFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    @Override
    public PendingGroupMemberOrBuilder getPendingMembersOrBuilder(
        int index) {
      if (pendingMembersBuilder_ == null) {
        return pendingMembers_.get(index);  } else {
        return pendingMembersBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    @Override
    public List<? extends PendingGroupMemberOrBuilder>
         getPendingMembersOrBuilderList() {
      if (pendingMembersBuilder_ != null) {
        return pendingMembersBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(pendingMembers_);
      }
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public PendingGroupMember.Builder addPendingMembersBuilder() {
      // Appends a member builder that starts as the default PendingGroupMember and returns it for
      // the caller to fill in.
      return getPendingMembersFieldBuilder().addBuilder(
          PendingGroupMember.getDefaultInstance());
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public PendingGroupMember.Builder addPendingMembersBuilder(
        int index) {
      return getPendingMembersFieldBuilder().addBuilder(
          index, PendingGroupMember.getDefaultInstance());
    }
    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public List<PendingGroupMember.Builder>
         getPendingMembersBuilderList() {
      return getPendingMembersFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder>
        getPendingMembersFieldBuilder() {
      if (pendingMembersBuilder_ == null) {
        // The field builder takes the current list, whether this builder owns it (bit 0), the
        // parent for change notices and the current clean state.
        pendingMembersBuilder_ = new RepeatedFieldBuilderV3<
            PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder>(
                pendingMembers_,
                ((bitField0_ & 0x00000001) == 0x00000001),
                getParentForChildren(),
                isClean());
        // Nulling the plain list leaves the field builder as the only live storage for the
        // members.
        pendingMembers_ = null;
      }
      return pendingMembersBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces the unknown fields using the proto3 rules of the base class.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  private static final HandlePendingGroupMembersResp DEFAULT_INSTANCE;
  static {
    // An empty message shared by getDefaultInstance, newBuilder and the early return in mergeFrom.
    DEFAULT_INSTANCE = new HandlePendingGroupMembersResp();
  }

  public static HandlePendingGroupMembersResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<HandlePendingGroupMembersResp>
      PARSER = new AbstractParser<HandlePendingGroupMembersResp>() {
    @Override
    public HandlePendingGroupMembersResp parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Every parse goes through the stream constructor; the parseFrom methods that AbstractParser
      // provides are built on this one method.
      return new HandlePendingGroupMembersResp(input, extensionRegistry);
    }
  };

  public static Parser<HandlePendingGroupMembersResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<HandlePendingGroupMembersResp> getParserForType() {
    // Instances return the same shared parser as the static parser method.
    return PARSER;
  }

  @Override
  public HandlePendingGroupMembersResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
