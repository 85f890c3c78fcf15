/*
 * Holds a protobuf message whose only declared content is an ordered list of UserKeyBundle entries
 * under field number 1, plus any unrecognized fields, which are kept so they are written back out.
 * Every parse path, whether the static parseFrom forms or Builder.mergeFrom, goes through PARSER
 * into the stream-reading constructor, which fills a private list and makes it read-only at the
 * end. Builder keeps the bundles in one of two forms: a plain list whose ownership is tracked by
 * bit 0 of bitField0_, or, once nested builders are requested, a RepeatedFieldBuilderV3.
 * buildPartial hands whichever form is live to a new message. Serialization writes each bundle as
 * field 1 and then the unknown fields, and the byte size and hash are cached after their first
 * computation.
 */
package im.user;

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

import im.UserKeyBundle;
import im.UserKeyBundleOrBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GetKeyBundleResp extends
    GeneratedMessageV3 implements
    GetKeyBundleRespOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use GetKeyBundleResp.newBuilder() to construct.
  private GetKeyBundleResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Starts from the shared empty list so a message with no field-1 entries, including
   * DEFAULT_INSTANCE, still has a non-null list.
   */
  private GetKeyBundleResp() {
    userBundles_ = Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  private GetKeyBundleResp(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The null registry is rejected before any input is consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0 records that userBundles_ now points at a fresh ArrayList; until then it is still the
    // shared empty list from this(), which must not be added to.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of the input, which ends the loop through case 0.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tag 10 is field number 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10. Each
          // occurrence appends one bundle, so wire order and duplicates are both kept.
          case 10: {
            // Only the first bundle allocates the list; later ones append to the same ArrayList.
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              userBundles_ = new ArrayList<UserKeyBundle>();
              mutable_bitField0_ |= 0x00000001;
            }
            userBundles_.add(
                input.readMessage(UserKeyBundle.parser(), extensionRegistry));
            break;
          }
          // Any other tag goes here, for example field 1 sent as a varint (tag 8), and is stored
          // in unknownFields; a false return from the helper stops the loop.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message rides on the exception so a caller such as Builder.mergeFrom can
      // still merge what was read.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other read errors are wrapped so callers see one exception type, also carrying the
      // unfinished message.
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // The finally block runs on success and failure alike, so even an unfinished message exposes
      // a read-only list and a built unknown-field set.
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        userBundles_ = Collections.unmodifiableList(userBundles_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * The schema descriptor held by KeyServiceProto; hashCode mixes its hash in.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return KeyServiceProto.internal_static_im_user_GetKeyBundleResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return KeyServiceProto.internal_static_im_user_GetKeyBundleResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
        GetKeyBundleResp.class, GetKeyBundleResp.Builder.class);
  }

  public static final int USER_BUNDLES_FIELD_NUMBER = 1;
  /**
   * Never null once constructed; the read accessors below return it directly, and it is
   * unmodifiable whenever this class or the builder created it as an ArrayList.
   */
  private List<UserKeyBundle> userBundles_;
  @Override
  public List<UserKeyBundle> getUserBundlesList() {
    return userBundles_;
  }
  @Override
  public List<? extends UserKeyBundleOrBuilder>
      getUserBundlesOrBuilderList() {
    return userBundles_;
  }
  @Override
  public int getUserBundlesCount() {
    return userBundles_.size();
  }
  @Override
  public UserKeyBundle getUserBundles(int index) {
    // An index outside 0 to count-1 throws IndexOutOfBoundsException from List.get.
    return userBundles_.get(index);
  }
  @Override
  public UserKeyBundleOrBuilder getUserBundlesOrBuilder(
      int index) {
    return userBundles_.get(index);
  }

  /**
   * -1 means not yet checked, 1 means initialized, 0 means not; with no required fields the check
   * always ends by storing 1.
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
    // Bundles are written in list order, each as field 1, and unknown fields last, matching what
    // getSerializedSize adds up.
    for (int i = 0; i < userBundles_.size(); i++) {
      output.writeMessage(1, userBundles_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed. Caching is valid because fields never change after construction.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < userBundles_.size(); i++) {
      // Each entry costs tag bytes plus a length varint plus its body; a bundle whose own encoding
      // is 20 bytes adds 1 + 1 + 20 = 22.
      size += CodedOutputStream
        .computeMessageSize(1, userBundles_.get(i));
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
    if (!(obj instanceof GetKeyBundleResp)) {
      // Objects of other types fall back to the superclass comparison.
      return super.equals(obj);
    }
    GetKeyBundleResp other = (GetKeyBundleResp) obj;

    // Lists are compared element by element in order, so the same bundles in a different order are
    // not equal.
    if (!getUserBundlesList()
        .equals(other.getUserBundlesList())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a hash that happens to come out as 0 is recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // An empty list adds nothing, so equal empty messages hash the same as the default instance
    // with the same unknown fields.
    if (getUserBundlesCount() > 0) {
      hash = (37 * hash) + USER_BUNDLES_FIELD_NUMBER;
      hash = (53 * hash) + getUserBundlesList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The ByteBuffer, ByteString and byte[] forms throw InvalidProtocolBufferException on malformed
   * input; the stream forms below declare IOException so read errors reach the caller as such.
   */
  public static GetKeyBundleResp parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetKeyBundleResp parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetKeyBundleResp parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetKeyBundleResp parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetKeyBundleResp parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetKeyBundleResp parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetKeyBundleResp parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static GetKeyBundleResp parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first, so several messages written with their lengths can be read
   * one after another from one stream.
   */
  public static GetKeyBundleResp parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static GetKeyBundleResp parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetKeyBundleResp parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static GetKeyBundleResp parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder yields an empty Builder without merging.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(GetKeyBundleResp prototype) {
    // The builder starts with the prototype's list shared, not copied; the first edit copies it
    // through ensureUserBundlesIsMutable.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart used to assemble a GetKeyBundleResp; every accessor first checks which of
   * its two storage forms is live.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      GetKeyBundleRespOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return KeyServiceProto.internal_static_im_user_GetKeyBundleResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return KeyServiceProto.internal_static_im_user_GetKeyBundleResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
          GetKeyBundleResp.class, GetKeyBundleResp.Builder.class);
    }

    // Construct using im.user.GetKeyBundleResp.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * When the library-wide flag is on, the builder starts directly in nested-builder form.
     */
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
        getUserBundlesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // In list form the builder drops back to the shared empty list and clears bit 0, so the next
      // add copies instead of writing into that shared list.
      if (userBundlesBuilder_ == null) {
        userBundles_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        userBundlesBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return KeyServiceProto.internal_static_im_user_GetKeyBundleResp_descriptor;
    }

    @Override
    public GetKeyBundleResp getDefaultInstanceForType() {
      return GetKeyBundleResp.getDefaultInstance();
    }

    @Override
    public GetKeyBundleResp build() {
      // isInitialized always returns true for this type, so build never throws the uninitialized
      // exception.
      GetKeyBundleResp result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public GetKeyBundleResp buildPartial() {
      GetKeyBundleResp result = new GetKeyBundleResp(this);
      int from_bitField0_ = bitField0_;
      if (userBundlesBuilder_ == null) {
        // A set bit means the builder owns a mutable ArrayList; wrapping it and clearing the bit
        // passes it to the message, so any later edit here copies first and leaves the built
        // message unchanged.
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          userBundles_ = Collections.unmodifiableList(userBundles_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.userBundles_ = userBundles_;
      } else {
        result.userBundles_ = userBundlesBuilder_.build();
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
      // Other message types go through the descriptor-based merge in the superclass.
      if (other instanceof GetKeyBundleResp) {
        return mergeFrom((GetKeyBundleResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Appends, not replaces: a builder holding [A] merged with a message holding [B, C] ends with
     * [A, B, C]. Merging the default instance is detected by identity and changes nothing.
     */
    public Builder mergeFrom(GetKeyBundleResp other) {
      if (other == GetKeyBundleResp.getDefaultInstance()) return this;
      if (userBundlesBuilder_ == null) {
        if (!other.userBundles_.isEmpty()) {
          // An empty builder adopts the other message's list by reference and clears bit 0, so the
          // copy is deferred until an edit.
          if (userBundles_.isEmpty()) {
            userBundles_ = other.userBundles_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureUserBundlesIsMutable();
            userBundles_.addAll(other.userBundles_);
          }
          onChanged();
        }
      } else {
        if (!other.userBundles_.isEmpty()) {
          // An empty nested builder is discarded so the other list can be adopted without copying;
          // it is recreated only when the library-wide flag forces it.
          if (userBundlesBuilder_.isEmpty()) {
            userBundlesBuilder_.dispose();
            userBundlesBuilder_ = null;
            userBundles_ = other.userBundles_;
            bitField0_ = (bitField0_ & ~0x00000001);
            userBundlesBuilder_ = 
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getUserBundlesFieldBuilder() : null;
          } else {
            userBundlesBuilder_.addAllMessages(other.userBundles_);
          }
        }
      }
      // Unknown fields from the other message are merged as well.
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
      GetKeyBundleResp parsedMessage = null;
      try {
        // The finally block merges whatever was parsed, even on failure, so a failed read can
        // leave the builder partly updated before the exception is rethrown.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (GetKeyBundleResp) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0 set means userBundles_ is an ArrayList this builder owns; clear means it may be
     * shared, the empty list or another message's list, and must be copied before writing.
     */
    private int bitField0_;

    private List<UserKeyBundle> userBundles_ =
      Collections.emptyList();
    /**
     * Copy-on-write step that every list-form mutator calls before touching the list.
     */
    private void ensureUserBundlesIsMutable() {
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        userBundles_ = new ArrayList<UserKeyBundle>(userBundles_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Null while in list form; once created it holds the bundles and userBundles_ is nulled, so
     * only one form is live at a time.
     */
    private RepeatedFieldBuilderV3<
        UserKeyBundle, UserKeyBundle.Builder, UserKeyBundleOrBuilder> userBundlesBuilder_;

    public List<UserKeyBundle> getUserBundlesList() {
      if (userBundlesBuilder_ == null) {
        // A read-only view keeps callers from editing the list without onChanged being called.
        return Collections.unmodifiableList(userBundles_);
      } else {
        return userBundlesBuilder_.getMessageList();
      }
    }
    public int getUserBundlesCount() {
      if (userBundlesBuilder_ == null) {
        return userBundles_.size();
      } else {
        return userBundlesBuilder_.getCount();
      }
    }
    public UserKeyBundle getUserBundles(int index) {
      if (userBundlesBuilder_ == null) {
        return userBundles_.get(index);
      } else {
        return userBundlesBuilder_.getMessage(index);
      }
    }
    public Builder setUserBundles(
        int index, UserKeyBundle value) {
      if (userBundlesBuilder_ == null) {
        // In list form a null value is rejected before the list is copied or changed.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUserBundlesIsMutable();
        userBundles_.set(index, value);
        onChanged();
      } else {
        userBundlesBuilder_.setMessage(index, value);
      }
      return this;
    }
    public Builder setUserBundles(
        int index, UserKeyBundle.Builder builderForValue) {
      if (userBundlesBuilder_ == null) {
        ensureUserBundlesIsMutable();
        // The value builder is built at call time, so later edits to it do not reach the stored
        // bundle.
        userBundles_.set(index, builderForValue.build());
        onChanged();
      } else {
        userBundlesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addUserBundles(UserKeyBundle value) {
      if (userBundlesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUserBundlesIsMutable();
        userBundles_.add(value);
        onChanged();
      } else {
        userBundlesBuilder_.addMessage(value);
      }
      return this;
    }
    public Builder addUserBundles(
        int index, UserKeyBundle value) {
      if (userBundlesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUserBundlesIsMutable();
        userBundles_.add(index, value);
        onChanged();
      } else {
        userBundlesBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addUserBundles(
        UserKeyBundle.Builder builderForValue) {
      if (userBundlesBuilder_ == null) {
        ensureUserBundlesIsMutable();
        userBundles_.add(builderForValue.build());
        onChanged();
      } else {
        userBundlesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addUserBundles(
        int index, UserKeyBundle.Builder builderForValue) {
      if (userBundlesBuilder_ == null) {
        ensureUserBundlesIsMutable();
        userBundles_.add(index, builderForValue.build());
        onChanged();
      } else {
        userBundlesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllUserBundles(
        Iterable<? extends UserKeyBundle> values) {
      if (userBundlesBuilder_ == null) {
        ensureUserBundlesIsMutable();
        // Values are appended in iteration order after the existing bundles.
        AbstractMessageLite.Builder.addAll(
            values, userBundles_);
        onChanged();
      } else {
        userBundlesBuilder_.addAllMessages(values);
      }
      return this;
    }
    public Builder clearUserBundles() {
      if (userBundlesBuilder_ == null) {
        // Resets to the shared empty list and clears bit 0, the same as clear.
        userBundles_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        userBundlesBuilder_.clear();
      }
      return this;
    }
    public Builder removeUserBundles(int index) {
      if (userBundlesBuilder_ == null) {
        ensureUserBundlesIsMutable();
        // Later bundles shift down by one; an invalid index throws from List.remove.
        userBundles_.remove(index);
        onChanged();
      } else {
        userBundlesBuilder_.remove(index);
      }
      return this;
    }
    public UserKeyBundle.Builder getUserBundlesBuilder(
        int index) {
      // Asking for a nested builder switches this builder permanently to nested-builder form;
      // edits made through the returned builder land in this builder.
      return getUserBundlesFieldBuilder().getBuilder(index);
    }
    public UserKeyBundleOrBuilder getUserBundlesOrBuilder(
        int index) {
      if (userBundlesBuilder_ == null) {
        return userBundles_.get(index);  } else {
        return userBundlesBuilder_.getMessageOrBuilder(index);
      }
    }
    public List<? extends UserKeyBundleOrBuilder>
         getUserBundlesOrBuilderList() {
      if (userBundlesBuilder_ != null) {
        return userBundlesBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(userBundles_);
      }
    }
    public UserKeyBundle.Builder addUserBundlesBuilder() {
      // Appends a default bundle and returns its builder for editing in place.
      return getUserBundlesFieldBuilder().addBuilder(
          UserKeyBundle.getDefaultInstance());
    }
    public UserKeyBundle.Builder addUserBundlesBuilder(
        int index) {
      return getUserBundlesFieldBuilder().addBuilder(
          index, UserKeyBundle.getDefaultInstance());
    }
    public List<UserKeyBundle.Builder>
         getUserBundlesBuilderList() {
      return getUserBundlesFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        UserKeyBundle, UserKeyBundle.Builder, UserKeyBundleOrBuilder>
        getUserBundlesFieldBuilder() {
      if (userBundlesBuilder_ == null) {
        // The current list and bit 0 are handed over so the field builder knows whether it may
        // edit the list in place or must copy it first; userBundles_ is then nulled.
        userBundlesBuilder_ = new RepeatedFieldBuilderV3<
            UserKeyBundle, UserKeyBundle.Builder, UserKeyBundleOrBuilder>(
                userBundles_,
                ((bitField0_ & 0x00000001) == 0x00000001),
                getParentForChildren(),
                isClean());
        userBundles_ = null;
      }
      return userBundlesBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Unknown fields are replaced using the proto3 handling of the superclass.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * Shared empty message; newBuilder, toBuilder and mergeFrom compare against it by identity.
   */
  private static final GetKeyBundleResp DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new GetKeyBundleResp();
  }

  public static GetKeyBundleResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parse path ends here, constructing the message from the stream; the AbstractParser parse
   * methods built on this then check isInitialized, which always passes for this type.
   */
  private static final Parser<GetKeyBundleResp>
      PARSER = new AbstractParser<GetKeyBundleResp>() {
    @Override
    public GetKeyBundleResp parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new GetKeyBundleResp(input, extensionRegistry);
    }
  };

  public static Parser<GetKeyBundleResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<GetKeyBundleResp> getParserForType() {
    return PARSER;
  }

  @Override
  public GetKeyBundleResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
