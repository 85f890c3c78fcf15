/*
 * Defines a Protocol Buffers message carrying an int64 update time as field 1 and a repeated list
 * of NoteNode messages as field 2, along with a mutable Builder for it. Incoming bytes pass
 * through PARSER into the private stream constructor, which fills the fields and then freezes
 * them. Outgoing data goes through writeTo, sized by getSerializedSize. The Builder stores nodes
 * either in a plain list or, once any nested-builder accessor is used, in a
 * RepeatedFieldBuilderV3, and buildPartial hands whichever one is active to a new message.
 * DEFAULT_INSTANCE is the shared empty value that newBuilder and getDefaultInstance start from.
 */
package im.note;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import im.NoteNode;
import im.NoteNodeOrBuilder;

import java.io.IOException;
import java.util.List;

// 表示笔记节点更新操作的响应消息
public final class UpdateNoteResp extends GeneratedMessageV3 implements
    UpdateNoteRespOrBuilder {
private static final long serialVersionUID = 0L;
private int bitField0_;
  // Use UpdateNoteResp.newBuilder() to construct.
  private UpdateNoteResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets the field defaults. The stream constructor calls this first, so a field whose tag never
   * appears keeps 0 or the shared empty list.
   */
  private UpdateNoteResp() {
    updateTime_ = 0L;
    updatedNodes_ = java.util.Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until tag 0 marks the end of input. Tag 8 is field 1 with varint wire type
   * (1<<3|0), and tag 18 is field 2 with length-delimited wire type (2<<3|2). Any other tag is
   * kept as an unknown field.
   */
  private UpdateNoteResp(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // Rejects a null registry before any input is consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x2 records that updatedNodes_ has been replaced by a private ArrayList, so the shared
    // empty list from the no-arg constructor is never written into.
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
          case 8: {

            // If tag 8 appears more than once, each read overwrites the last, so the final value
            // on the wire wins.
            updateTime_ = input.readInt64();
            break;
          }
          case 18: {
            // The first node allocates the list and later nodes append, so the list keeps wire
            // order. For example, input 12 A 12 B yields [A, B].
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
              updatedNodes_ = new java.util.ArrayList<NoteNode>();
              mutable_bitField0_ |= 0x00000002;
            }
            updatedNodes_.add(
                input.readMessage(NoteNode.parser(), extensionRegistry));
            break;
          }
          default: {
            // Unknown data is kept so it is written back out by writeTo. A false return, which
            // comes from an end-group tag, stops the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message to the exception, so Builder.mergeFrom can still merge
      // the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This runs in finally, so the list is frozen even when parsing fails and the unfinished
      // message is handed out.
      if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
        updatedNodes_ = java.util.Collections.unmodifiableList(updatedNodes_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return MoveNoteNodeDescriptors.internal_static_im_note_UpdateNoteResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return MoveNoteNodeDescriptors.internal_static_im_note_UpdateNoteResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UpdateNoteResp.class, Builder.class);
  }

  public static final int UPDATE_TIME_FIELD_NUMBER = 1;
  private long updateTime_;
  
  /**
   * Returns 0 when field 1 was absent. Because writeTo skips 0, an absent value and an explicit 0
   * cannot be told apart.
   */
  public long getUpdateTime() {
    return updateTime_;
  }

  public static final int UPDATED_NODES_FIELD_NUMBER = 2;
  private List<NoteNode> updatedNodes_;
  
  /**
   * Returns the stored list object itself, not a copy. The OrBuilder variant below returns the
   * same object.
   */
  public List<NoteNode> getUpdatedNodesList() {
    return updatedNodes_;
  }
  
  public List<? extends NoteNodeOrBuilder> 
      getUpdatedNodesOrBuilderList() {
    return updatedNodes_;
  }
  
  public int getUpdatedNodesCount() {
    return updatedNodes_.size();
  }
  
  /**
   * An index outside 0..count-1 throws IndexOutOfBoundsException from List.get.
   */
  public NoteNode getUpdatedNodes(int index) {
    return updatedNodes_.get(index);
  }
  
  public NoteNodeOrBuilder getUpdatedNodesOrBuilder(
      int index) {
    return updatedNodes_.get(index);
  }

  /**
   * A value of -1 means not yet checked, 1 means initialized and 0 means not. No field is checked,
   * so the first call stores 1.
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
    // A zero time is skipped. For example, a time of 300 costs 1 tag byte plus a 2-byte varint, 3
    // bytes in all, which matches computeInt64Size below.
    if (updateTime_ != 0L) {
      output.writeInt64(1, updateTime_);
    }
    // Each node becomes its own field-2 record in list order, which lets the parsing constructor
    // rebuild the same order.
    for (int i = 0; i < updatedNodes_.size(); i++) {
      output.writeMessage(2, updatedNodes_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // A cached value of -1 means not yet computed. The result is cached because the fields do not
    // change after construction.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (updateTime_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(1, updateTime_);
    }
    // Each entry costs a tag byte, a length varint and the body. For example, a 10-byte node adds
    // 1 + 1 + 10 = 12.
    for (int i = 0; i < updatedNodes_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, updatedNodes_.get(i));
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
    // Any object that is not an UpdateNoteResp is passed to the superclass comparison.
    if (!(obj instanceof UpdateNoteResp)) {
      return super.equals(obj);
    }
    UpdateNoteResp other = (UpdateNoteResp) obj;

    if (!(getUpdateTime()
        == other.getUpdateTime())) return false;
    if (!getUpdatedNodesList()
        .equals(other.getUpdatedNodesList())) return false;
    // Unknown fields count as well, so two messages with equal known fields but different unknown
    // data are unequal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero stands for not computed, so a hash that happens to come out as 0 is recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + UPDATE_TIME_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getUpdateTime());
    // The list is mixed in only when it is non-empty, which keeps the hash consistent with equals
    // for empty lists.
    if (getUpdatedNodesCount() > 0) {
      hash = (37 * hash) + UPDATED_NODES_FIELD_NUMBER;
      hash = (53 * hash) + getUpdatedNodesList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER, which ends in the stream constructor. The
   * byte-based forms report only InvalidProtocolBufferException, while the stream forms declare
   * IOException.
   */
  public static UpdateNoteResp parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateNoteResp parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateNoteResp parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateNoteResp parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateNoteResp parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateNoteResp parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateNoteResp parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UpdateNoteResp parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * sit back to back on one stream.
   */
  public static UpdateNoteResp parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static UpdateNoteResp parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UpdateNoteResp parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UpdateNoteResp parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder returns a fresh Builder with no merge step.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UpdateNoteResp prototype) {
    // Starts from an empty Builder and copies the prototype's non-default fields into it through
    // mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * The parent builder is passed on so that changes made here can be reported to an enclosing
   * builder.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * 表示笔记节点更新操作的响应消息
   * </pre>
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      UpdateNoteRespOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return MoveNoteNodeDescriptors.internal_static_im_note_UpdateNoteResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MoveNoteNodeDescriptors.internal_static_im_note_UpdateNoteResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UpdateNoteResp.class, Builder.class);
    }

    // Construct using im.note.UpdateNoteResp.newBuilder()
    private Builder() {
      // Creates the field builder eagerly only when the library-wide alwaysUseFieldBuilders flag
      // is set. Otherwise the plain list is used until a nested-builder accessor is called.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getUpdatedNodesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      updateTime_ = 0L;

      // Each storage mode is reset in its own way. In field-builder mode updatedNodes_ is null, so
      // the field builder is cleared instead of being replaced.
      if (updatedNodesBuilder_ == null) {
        updatedNodes_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
      } else {
        updatedNodesBuilder_.clear();
      }
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return MoveNoteNodeDescriptors.internal_static_im_note_UpdateNoteResp_descriptor;
    }

    @Override
    public UpdateNoteResp getDefaultInstanceForType() {
      return UpdateNoteResp.getDefaultInstance();
    }

    @Override
    public UpdateNoteResp build() {
      // No field is ever reported as missing, so this only throws if isInitialized changes.
      UpdateNoteResp result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UpdateNoteResp buildPartial() {
      // A new message is created on each call. Later edits to this Builder reach an earlier result
      // only if they write into a list that result shares.
      UpdateNoteResp result = new UpdateNoteResp(this);
      int to_bitField0_ = 0;
      result.updateTime_ = updateTime_;
      if (updatedNodesBuilder_ == null) {
        // Freezes the owned list and clears bit 0x2, so the next edit copies the list first
        // through ensureUpdatedNodesIsMutable. Because of this, the built message and the Builder
        // can share one list object without later edits showing up in the message.
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          updatedNodes_ = java.util.Collections.unmodifiableList(updatedNodes_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.updatedNodes_ = updatedNodes_;
      } else {
        // Field-builder mode builds every child builder into a message list.
        result.updatedNodes_ = updatedNodesBuilder_.build();
      }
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
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A typed argument takes the field-by-field path below. Any other Message is merged by the
      // superclass through descriptors.
      if (other instanceof UpdateNoteResp) {
        return mergeFrom((UpdateNoteResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UpdateNoteResp other) {
      // Merging the shared empty instance changes nothing, so it returns right away.
      if (other == UpdateNoteResp.getDefaultInstance()) return this;
      // A zero time is not merged. For example, merging a time of 0 into a Builder holding 500
      // leaves 500.
      if (other.getUpdateTime() != 0L) {
        setUpdateTime(other.getUpdateTime());
      }
      if (updatedNodesBuilder_ == null) {
        if (!other.updatedNodes_.isEmpty()) {
          // An empty list adopts the other message's list by reference and clears bit 0x2. For
          // example, adopting [A, B] and then calling addUpdatedNodes(C) first copies the list
          // into [A, B, C], leaving the other message's list unchanged.
          if (updatedNodes_.isEmpty()) {
            updatedNodes_ = other.updatedNodes_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureUpdatedNodesIsMutable();
            updatedNodes_.addAll(other.updatedNodes_);
          }
          onChanged();
        }
      } else {
        if (!other.updatedNodes_.isEmpty()) {
          // An empty field builder is disposed of so the other list can be adopted by reference.
          // It is recreated only under alwaysUseFieldBuilders.
          if (updatedNodesBuilder_.isEmpty()) {
            updatedNodesBuilder_.dispose();
            updatedNodesBuilder_ = null;
            updatedNodes_ = other.updatedNodes_;
            bitField0_ = (bitField0_ & ~0x00000002);
            updatedNodesBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getUpdatedNodesFieldBuilder() : null;
          } else {
            updatedNodesBuilder_.addAllMessages(other.updatedNodes_);
          }
        }
      }
      // Unknown fields from the other message are merged in after the known ones.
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
      // Parsing errors still merge whatever was read, because the finally block merges
      // parsedMessage before the exception leaves.
      UpdateNoteResp parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (UpdateNoteResp) e.getUnfinishedMessage();
        // If the parse failed because of an underlying IOException, that IOException is thrown
        // instead of the protobuf wrapper.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    private long updateTime_ ;
    
    public long getUpdateTime() {
      return updateTime_;
    }
    
    /**
     * Any value is accepted, including 0, but 0 will not be written on serialization.
     */
    public Builder setUpdateTime(long value) {
      
      updateTime_ = value;
      onChanged();
      return this;
    }
    
    public Builder clearUpdateTime() {
      
      updateTime_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list with bit 0x2 clear, which means this Builder does
     * not own it yet.
     */
    private List<NoteNode> updatedNodes_ =
      java.util.Collections.emptyList();
    private void ensureUpdatedNodesIsMutable() {
      // Copy-on-write: the first edit copies the current list into a new ArrayList and sets bit
      // 0x2, so later calls do nothing.
      if (!((bitField0_ & 0x00000002) == 0x00000002)) {
        updatedNodes_ = new java.util.ArrayList<NoteNode>(updatedNodes_);
        bitField0_ |= 0x00000002;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        NoteNode, NoteNode.Builder, NoteNodeOrBuilder> updatedNodesBuilder_;
    
    public List<NoteNode> getUpdatedNodesList() {
      if (updatedNodesBuilder_ == null) {
        // The unmodifiable view stops callers from editing the list without the onChanged
        // notification.
        return java.util.Collections.unmodifiableList(updatedNodes_);
      } else {
        return updatedNodesBuilder_.getMessageList();
      }
    }
    
    public int getUpdatedNodesCount() {
      if (updatedNodesBuilder_ == null) {
        return updatedNodes_.size();
      } else {
        return updatedNodesBuilder_.getCount();
      }
    }
    
    public NoteNode getUpdatedNodes(int index) {
      if (updatedNodesBuilder_ == null) {
        return updatedNodes_.get(index);
      } else {
        return updatedNodesBuilder_.getMessage(index);
      }
    }
    
    public Builder setUpdatedNodes(
        int index, NoteNode value) {
      if (updatedNodesBuilder_ == null) {
        // In list mode the null check happens here. In field-builder mode the value goes straight
        // to RepeatedFieldBuilderV3.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUpdatedNodesIsMutable();
        updatedNodes_.set(index, value);
        onChanged();
      } else {
        updatedNodesBuilder_.setMessage(index, value);
      }
      return this;
    }
    
    public Builder setUpdatedNodes(
        int index, NoteNode.Builder builderForValue) {
      if (updatedNodesBuilder_ == null) {
        ensureUpdatedNodesIsMutable();
        // The supplied builder is built at the moment of the call, so later edits to it do not
        // reach this list.
        updatedNodes_.set(index, builderForValue.build());
        onChanged();
      } else {
        updatedNodesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    
    public Builder addUpdatedNodes(NoteNode value) {
      if (updatedNodesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUpdatedNodesIsMutable();
        updatedNodes_.add(value);
        onChanged();
      } else {
        updatedNodesBuilder_.addMessage(value);
      }
      return this;
    }
    
    public Builder addUpdatedNodes(
        int index, NoteNode value) {
      if (updatedNodesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUpdatedNodesIsMutable();
        updatedNodes_.add(index, value);
        onChanged();
      } else {
        updatedNodesBuilder_.addMessage(index, value);
      }
      return this;
    }
    
    public Builder addUpdatedNodes(
        NoteNode.Builder builderForValue) {
      if (updatedNodesBuilder_ == null) {
        ensureUpdatedNodesIsMutable();
        updatedNodes_.add(builderForValue.build());
        onChanged();
      } else {
        updatedNodesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    
    public Builder addUpdatedNodes(
        int index, NoteNode.Builder builderForValue) {
      if (updatedNodesBuilder_ == null) {
        ensureUpdatedNodesIsMutable();
        updatedNodes_.add(index, builderForValue.build());
        onChanged();
      } else {
        updatedNodesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    
    public Builder addAllUpdatedNodes(
        Iterable<? extends NoteNode> values) {
      if (updatedNodesBuilder_ == null) {
        // The list is made private before appending, so a list shared with a built message or a
        // merged message is never changed.
        ensureUpdatedNodesIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, updatedNodes_);
        onChanged();
      } else {
        updatedNodesBuilder_.addAllMessages(values);
      }
      return this;
    }
    
    public Builder clearUpdatedNodes() {
      if (updatedNodesBuilder_ == null) {
        // Returns to the shared empty list and clears bit 0x2, dropping ownership of the old list.
        updatedNodes_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        updatedNodesBuilder_.clear();
      }
      return this;
    }
    
    public Builder removeUpdatedNodes(int index) {
      if (updatedNodesBuilder_ == null) {
        ensureUpdatedNodesIsMutable();
        updatedNodes_.remove(index);
        onChanged();
      } else {
        updatedNodesBuilder_.remove(index);
      }
      return this;
    }
    
    public NoteNode.Builder getUpdatedNodesBuilder(
        int index) {
      // Calling this switches the Builder into field-builder mode for the rest of its life, after
      // which every accessor takes its field-builder branch.
      return getUpdatedNodesFieldBuilder().getBuilder(index);
    }
    
    public NoteNodeOrBuilder getUpdatedNodesOrBuilder(
        int index) {
      if (updatedNodesBuilder_ == null) {
        return updatedNodes_.get(index);  } else {
        return updatedNodesBuilder_.getMessageOrBuilder(index);
      }
    }
    
    public List<? extends NoteNodeOrBuilder> 
         getUpdatedNodesOrBuilderList() {
      if (updatedNodesBuilder_ != null) {
        return updatedNodesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(updatedNodes_);
      }
    }
    
    public NoteNode.Builder addUpdatedNodesBuilder() {
      // Appends a default NoteNode and returns its builder. Edits made through that builder appear
      // in the next buildPartial.
      return getUpdatedNodesFieldBuilder().addBuilder(
          NoteNode.getDefaultInstance());
    }
    
    public NoteNode.Builder addUpdatedNodesBuilder(
        int index) {
      return getUpdatedNodesFieldBuilder().addBuilder(
          index, NoteNode.getDefaultInstance());
    }
    
    public List<NoteNode.Builder> 
         getUpdatedNodesBuilderList() {
      return getUpdatedNodesFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        NoteNode, NoteNode.Builder, NoteNodeOrBuilder> 
        getUpdatedNodesFieldBuilder() {
      // Hands the current list and its ownership bit to RepeatedFieldBuilderV3, then nulls
      // updatedNodes_. That is why every list-mode branch first checks that updatedNodesBuilder_
      // is null.
      if (updatedNodesBuilder_ == null) {
        updatedNodesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            NoteNode, NoteNode.Builder, NoteNodeOrBuilder>(
                updatedNodes_,
                ((bitField0_ & 0x00000002) == 0x00000002),
                getParentForChildren(),
                isClean());
        updatedNodes_ = null;
      }
      return updatedNodesBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Uses the proto3 form of unknown-field replacement.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  private static final UpdateNoteResp DEFAULT_INSTANCE;
  static {
    // Built once in the static initializer. newBuilder, toBuilder and mergeFrom compare against or
    // start from this instance.
    DEFAULT_INSTANCE = new UpdateNoteResp();
  }

  public static UpdateNoteResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<UpdateNoteResp>
      PARSER = new AbstractParser<UpdateNoteResp>() {
    @Override
    public UpdateNoteResp parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing is just the stream constructor. No required-field check follows, because none of
      // the fields is required.
      return new UpdateNoteResp(input, extensionRegistry);
    }
  };

  public static Parser<UpdateNoteResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<UpdateNoteResp> getParserForType() {
    return PARSER;
  }

  @Override
  public UpdateNoteResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
