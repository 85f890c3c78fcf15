/*
 * Defines an immutable protocol buffers message that holds an int user id, an optional ikey Key
 * and a repeated list of nested DeviceKeyBundle messages, each with an int device id and optional
 * skey and okey Key fields. Messages are made by a Builder or by PARSER, whose partial parse runs
 * the private stream constructor until the input ends. writeTo emits fields in number order and
 * then unknown fields, leaving out zero ids and absent keys. getSerializedSize and hashCode cache
 * their results in inherited fields. A builder keeps a field as a plain value until a nested field
 * builder is asked for, and from then on that field builder owns the field.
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UserKeyBundle extends
    GeneratedMessageV3 implements
    UserKeyBundleOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use UserKeyBundle.newBuilder() to construct.
  private UserKeyBundle(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    // Hands only the builder's unknown fields to the base constructor. buildPartial sets userId_,
    // ikey_ and deviceBundles_ on the new object right after this returns, so the object is
    // incomplete until then.
    super(builder);
  }
  /**
   * Sets the proto3 defaults: id 0, ikey_ left null to mean absent, and the shared immutable empty
   * list. DEFAULT_INSTANCE uses this state, and so does every stream parse as its starting point.
   */
  private UserKeyBundle() {
    userId_ = 0;
    deviceBundles_ = Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private UserKeyBundle(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Runs the no-argument constructor first, so any field missing from the input keeps its
    // default. For example, an empty input gives id 0, no ikey and an empty list, which equals the
    // default instance.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x00000004 of this local records whether deviceBundles_ has already been swapped for a
    // fresh ArrayList during this parse. The builder uses the same bit value for the same list.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at end of input. A tag is the field number shifted left three bits, OR
        // the wire type. So 8 is field 1 as a varint, 18 is (2 << 3) | 2 for field 2 as
        // length-delimited, and 26 is (3 << 3) | 2 for field 3.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 8: {

            // If field 1 appears more than once, the last value read wins.
            userId_ = input.readInt32();
            break;
          }
          case 18: {
            Key.Builder subBuilder = null;
            // A second field-2 record is merged into the Key already read instead of replacing it.
            // Fields set in the newer Key overwrite; fields it lacks keep their earlier values.
            if (ikey_ != null) {
              subBuilder = ikey_.toBuilder();
            }
            ikey_ = input.readMessage(Key.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(ikey_);
              ikey_ = subBuilder.buildPartial();
            }

            break;
          }
          case 26: {
            // The first field-3 record swaps the shared empty list for a mutable ArrayList. Later
            // records append, so elements keep their order from the stream.
            if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
              deviceBundles_ = new ArrayList<DeviceKeyBundle>();
              mutable_bitField0_ |= 0x00000004;
            }
            deviceBundles_.add(
                input.readMessage(DeviceKeyBundle.parser(), extensionRegistry));
            break;
          }
          default: {
            // Tags not handled above are stored in unknownFields, so writeTo emits them again. A
            // false return stops the loop; that happens on an end-group tag.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message to the exception, so a caller such as Builder.mergeFrom
      // can still merge what was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other I/O errors are wrapped, so the constructor throws only
      // InvalidProtocolBufferException, again carrying the partial message.
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so even a partial message gets its list frozen and its
      // unknown fields set. The list is wrapped only if this parse created it; otherwise it is
      // still the immutable empty list.
      if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
        deviceBundles_ = Collections.unmodifiableList(deviceBundles_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Reflective access by descriptor, such as getField or setField, goes through this table.
    // ensureFieldAccessorsInitialized binds it to this class and its Builder on first use.
    return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UserKeyBundle.class, Builder.class);
  }

  private int bitField0_;
  /**
   * These field numbers match the tags read by the parsing constructor and written by writeTo.
   */
  public static final int USER_ID_FIELD_NUMBER = 1;
  private int userId_;
  @Override
  public int getUserId() {
    return userId_;
  }

  public static final int IKEY_FIELD_NUMBER = 2;
  /**
   * Null means the field is absent. getIkey then returns Key.getDefaultInstance(), so only hasIkey
   * can tell an absent key from one set to a default-valued Key.
   */
  private Key ikey_;
  @Override
  public boolean hasIkey() {
    return ikey_ != null;
  }
  @Override
  public Key getIkey() {
    return ikey_ == null ? Key.getDefaultInstance() : ikey_;
  }
  @Override
  public KeyOrBuilder getIkeyOrBuilder() {
    return getIkey();
  }

  public static final int DEVICE_BUNDLES_FIELD_NUMBER = 3;
  private List<DeviceKeyBundle> deviceBundles_;
  @Override
  public List<DeviceKeyBundle> getDeviceBundlesList() {
    // Returns the held list itself rather than a copy.
    return deviceBundles_;
  }
  @Override
  public List<? extends DeviceKeyBundleOrBuilder>
      getDeviceBundlesOrBuilderList() {
    return deviceBundles_;
  }
  @Override
  public int getDeviceBundlesCount() {
    return deviceBundles_.size();
  }
  @Override
  public DeviceKeyBundle getDeviceBundles(int index) {
    // For an index outside 0 to getDeviceBundlesCount() - 1, throws IndexOutOfBoundsException, as
    // List.get does.
    return deviceBundles_.get(index);
  }
  @Override
  public DeviceKeyBundleOrBuilder getDeviceBundlesOrBuilder(
      int index) {
    return deviceBundles_.get(index);
  }

  /**
   * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false. This message
   * has no required fields, so the check always settles on 1.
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
    // Proto3 scalars at their default are not written. An id of 0 and an unset id therefore
    // produce the same bytes, and both read back as 0.
    if (userId_ != 0) {
      output.writeInt32(1, userId_);
    }
    if (ikey_ != null) {
      output.writeMessage(2, getIkey());
    }
    // Each element is written as its own field-3 record, and the parser reads the records back in
    // the same order.
    for (int i = 0; i < deviceBundles_.size(); i++) {
      output.writeMessage(3, deviceBundles_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1 in the base class. The cache stays correct because the fields are
    // not reassigned after the message is built. Example: id 300 alone costs computeInt32Size(1,
    // 300) = 1 tag byte + 2 varint bytes = 3 bytes. A negative id takes 1 + 10 = 11 bytes, because
    // int32 is sign-extended to a 64-bit varint.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (userId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, userId_);
    }
    if (ikey_ != null) {
      size += CodedOutputStream
        .computeMessageSize(2, getIkey());
    }
    for (int i = 0; i < deviceBundles_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(3, deviceBundles_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Checks identity first; an object of another type falls back to the base comparison.
    // Otherwise, equal means the same id, the same ikey presence and value, element-wise equal
    // lists in the same order, and equal unknown fields.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof UserKeyBundle)) {
      return super.equals(obj);
    }
    UserKeyBundle other = (UserKeyBundle) obj;

    if (getUserId()
        != other.getUserId()) return false;
    if (hasIkey() != other.hasIkey()) return false;
    if (hasIkey()) {
      if (!getIkey()
          .equals(other.getIkey())) return false;
    }
    if (!getDeviceBundlesList()
        .equals(other.getDeviceBundlesList())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // memoizedHashCode stays 0 until computed. A hash that really is 0 is therefore recomputed on
    // every call, but the result is still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Each field mixes in its number and then its value, using different multipliers. The id is
    // always mixed in, even when 0. ikey and the list count only when present or non-empty, which
    // matches what equals compares.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + USER_ID_FIELD_NUMBER;
    hash = (53 * hash) + getUserId();
    if (hasIkey()) {
      hash = (37 * hash) + IKEY_FIELD_NUMBER;
      hash = (53 * hash) + getIkey().hashCode();
    }
    if (getDeviceBundlesCount() > 0) {
      hash = (37 * hash) + DEVICE_BUNDLES_FIELD_NUMBER;
      hash = (53 * hash) + getDeviceBundlesList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The byte-source overloads delegate to PARSER, which builds through the stream constructor and
   * throws InvalidProtocolBufferException on malformed input.
   */
  public static UserKeyBundle parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UserKeyBundle parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UserKeyBundle parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UserKeyBundle parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UserKeyBundle parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UserKeyBundle parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream overloads go through parseWithIOException, which rethrows an underlying I/O failure
   * as IOException instead of leaving it wrapped.
   */
  public static UserKeyBundle parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UserKeyBundle parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can be read
   * one after another from one stream.
   */
  public static UserKeyBundle parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static UserKeyBundle parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UserKeyBundle parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UserKeyBundle parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder returns a fresh, empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UserKeyBundle prototype) {
    // Merging into an empty builder reproduces the prototype. mergeFrom skips zero ids and empty
    // lists, but those already match the builder's defaults.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance needs no merge. Any other message is copied field by field through
    // mergeFrom(UserKeyBundle).
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports its changes to that parent, so it can be edited as a nested
    // field of an enclosing builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of the message. Each message field lives either in a plain field (ikey_,
   * deviceBundles_) or in a lazily created field builder (ikeyBuilder_, deviceBundlesBuilder_).
   * Once a field builder exists, the plain field is nulled and every accessor goes through the
   * field builder.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      UserKeyBundleOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UserKeyBundle.class, Builder.class);
    }

    // Construct using im.UserKeyBundle.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the library's alwaysUseFieldBuilders flag is set, the list starts in field-builder
      // mode at once instead of on first demand.
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getDeviceBundlesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      userId_ = 0;

      // In field-builder mode the ikey field builder is dropped, not cleared, so a Key.Builder
      // handed out earlier no longer affects this builder.
      if (ikeyBuilder_ == null) {
        ikey_ = null;
      } else {
        ikey_ = null;
        ikeyBuilder_ = null;
      }
      // Going back to the shared empty list also clears bit 0x00000004. The next add then copies
      // into a new ArrayList instead of writing into the immutable one. If a list field builder
      // exists, it is kept and emptied.
      if (deviceBundlesBuilder_ == null) {
        deviceBundles_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
      } else {
        deviceBundlesBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_descriptor;
    }

    @Override
    public UserKeyBundle getDefaultInstanceForType() {
      return UserKeyBundle.getDefaultInstance();
    }

    @Override
    public UserKeyBundle build() {
      UserKeyBundle result = buildPartial();
      // This check always passes, because isInitialized is always true, so build behaves like
      // buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UserKeyBundle buildPartial() {
      // Passing this lets the base class take the builder's unknown fields before the fields below
      // are copied.
      UserKeyBundle result = new UserKeyBundle(this);
      result.userId_ = userId_;
      if (ikeyBuilder_ == null) {
        result.ikey_ = ikey_;
      } else {
        result.ikey_ = ikeyBuilder_.build();
      }
      if (deviceBundlesBuilder_ == null) {
        // Freezes the list and clears its owned bit, so the message and this builder share the
        // list until the builder's next change copies it. Example: add A, build message M holding
        // [A], then add B. ensureDeviceBundlesIsMutable copies to a new [A, B], and M still holds
        // [A].
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          deviceBundles_ = Collections.unmodifiableList(deviceBundles_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.deviceBundles_ = deviceBundles_;
      } else {
        result.deviceBundles_ = deviceBundlesBuilder_.build();
      }
      result.bitField0_ = 0;
      // onBuilt marks the builder clean, so later edits notify a parent builder again.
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
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Any other message type is merged reflectively, field by field through its descriptor, by
      // the base class.
      if (other instanceof UserKeyBundle) {
        return mergeFrom((UserKeyBundle)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UserKeyBundle other) {
      // Merging the default instance returns at once, without calling onChanged.
      if (other == UserKeyBundle.getDefaultInstance()) return this;
      // Only a non-zero id overwrites, so merging a message whose id is 0 keeps this builder's id.
      // ikey is merged into the existing Key, not swapped for it.
      if (other.getUserId() != 0) {
        setUserId(other.getUserId());
      }
      if (other.hasIkey()) {
        mergeIkey(other.getIkey());
      }
      if (deviceBundlesBuilder_ == null) {
        if (!other.deviceBundles_.isEmpty()) {
          // An empty list is replaced by the other message's list without copying. Clearing the
          // owned bit makes the next change copy first, so the other message's list is left as it
          // was. Example: an empty builder merges [A, B]; a later add of C copies to [A, B, C].
          if (deviceBundles_.isEmpty()) {
            deviceBundles_ = other.deviceBundles_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            // A non-empty list is made private and then appended to, giving this builder's
            // elements followed by the other's.
            ensureDeviceBundlesIsMutable();
            deviceBundles_.addAll(other.deviceBundles_);
          }
          onChanged();
        }
      } else {
        if (!other.deviceBundles_.isEmpty()) {
          // An empty field builder is disposed, so the other list can be shared the same cheap
          // way. A new field builder is created right away only when alwaysUseFieldBuilders is
          // set.
          if (deviceBundlesBuilder_.isEmpty()) {
            deviceBundlesBuilder_.dispose();
            deviceBundlesBuilder_ = null;
            deviceBundles_ = other.deviceBundles_;
            bitField0_ = (bitField0_ & ~0x00000004);
            deviceBundlesBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getDeviceBundlesFieldBuilder() : null;
          } else {
            deviceBundlesBuilder_.addAllMessages(other.deviceBundles_);
          }
        }
      }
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
      UserKeyBundle parsedMessage = null;
      try {
        // parsePartialFrom skips the initialization check; this message has no required fields, so
        // that changes nothing here.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure, the finally block still merges the fields read before the error, and then
        // the exception is rethrown. unwrapIOException turns it back into the original IOException
        // when the failure came from I/O.
        parsedMessage = (UserKeyBundle) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    private int userId_;
    @Override
    public int getUserId() {
      return userId_;
    }
    public Builder setUserId(int value) {
      
      // Accepts any int, negative values included. Setting 0 makes the id disappear from the
      // serialized form.
      userId_ = value;
      onChanged();
      return this;
    }

    private Key ikey_;
    private SingleFieldBuilderV3<
        Key, Key.Builder, KeyOrBuilder> ikeyBuilder_;
    public boolean hasIkey() {
      // True as soon as a field builder exists, even if nothing was set in it, because
      // getIkeyBuilder creates one.
      return ikeyBuilder_ != null || ikey_ != null;
    }
    public Key getIkey() {
      if (ikeyBuilder_ == null) {
        return ikey_ == null ? Key.getDefaultInstance() : ikey_;
      } else {
        return ikeyBuilder_.getMessage();
      }
    }
    public Builder setIkey(Key value) {
      if (ikeyBuilder_ == null) {
        // Rejects null; clearIkey is how the field is made absent.
        if (value == null) {
          throw new NullPointerException();
        }
        ikey_ = value;
        onChanged();
      } else {
        ikeyBuilder_.setMessage(value);
      }

      return this;
    }
    public Builder setIkey(
        Key.Builder builderForValue) {
      if (ikeyBuilder_ == null) {
        // Takes a snapshot at call time; later changes to builderForValue are not seen here.
        ikey_ = builderForValue.build();
        onChanged();
      } else {
        ikeyBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    public Builder mergeIkey(Key value) {
      if (ikeyBuilder_ == null) {
        // When a Key is already present, the fields set in value overwrite and the rest are kept;
        // buildPartial skips the initialization check. When none is present, value is stored as it
        // is.
        if (ikey_ != null) {
          ikey_ =
            Key.newBuilder(ikey_).mergeFrom(value).buildPartial();
        } else {
          ikey_ = value;
        }
        onChanged();
      } else {
        ikeyBuilder_.mergeFrom(value);
      }

      return this;
    }
    public Builder clearIkey() {
      if (ikeyBuilder_ == null) {
        ikey_ = null;
        onChanged();
      } else {
        ikey_ = null;
        ikeyBuilder_ = null;
      }

      return this;
    }
    public Key.Builder getIkeyBuilder() {

      // Switches ikey into field-builder mode. After this call hasIkey is true, so the built
      // message carries a field-2 record even if the returned Key.Builder is never touched.
      onChanged();
      return getIkeyFieldBuilder().getBuilder();
    }
    public KeyOrBuilder getIkeyOrBuilder() {
      if (ikeyBuilder_ != null) {
        return ikeyBuilder_.getMessageOrBuilder();
      } else {
        return ikey_ == null ?
            Key.getDefaultInstance() : ikey_;
      }
    }
    private SingleFieldBuilderV3<
        Key, Key.Builder, KeyOrBuilder>
        getIkeyFieldBuilder() {
      if (ikeyBuilder_ == null) {
        // Seeds the field builder with the current value, or with the default Key when absent. The
        // field builder then takes over the field, so ikey_ is nulled right after.
        ikeyBuilder_ = new SingleFieldBuilderV3<
            Key, Key.Builder, KeyOrBuilder>(
                getIkey(),
                getParentForChildren(),
                isClean());
        ikey_ = null;
      }
      return ikeyBuilder_;
    }

    /**
     * Starts as the shared immutable empty list. When bit 0x00000004 of bitField0_ is set, this
     * builder owns a mutable ArrayList. When it is clear, the list may be shared with a message or
     * be immutable, and must be copied before any change.
     */
    private List<DeviceKeyBundle> deviceBundles_ =
      Collections.emptyList();
    private void ensureDeviceBundlesIsMutable() {
      // Copies once and then sets the bit, so later changes write in place.
      if (!((bitField0_ & 0x00000004) == 0x00000004)) {
        deviceBundles_ = new ArrayList<DeviceKeyBundle>(deviceBundles_);
        bitField0_ |= 0x00000004;
       }
    }

    private RepeatedFieldBuilderV3<
        DeviceKeyBundle, DeviceKeyBundle.Builder, DeviceKeyBundleOrBuilder> deviceBundlesBuilder_;

    public List<DeviceKeyBundle> getDeviceBundlesList() {
      if (deviceBundlesBuilder_ == null) {
        // Returns a read-only view; edits go through the add, set and remove methods.
        return Collections.unmodifiableList(deviceBundles_);
      } else {
        return deviceBundlesBuilder_.getMessageList();
      }
    }
    public int getDeviceBundlesCount() {
      if (deviceBundlesBuilder_ == null) {
        return deviceBundles_.size();
      } else {
        return deviceBundlesBuilder_.getCount();
      }
    }
    public DeviceKeyBundle getDeviceBundles(int index) {
      if (deviceBundlesBuilder_ == null) {
        return deviceBundles_.get(index);
      } else {
        return deviceBundlesBuilder_.getMessage(index);
      }
    }
    public Builder setDeviceBundles(
        int index, DeviceKeyBundle value) {
      // The index must lie in 0 to count - 1, or List.set throws IndexOutOfBoundsException. Null
      // values are rejected before the list is touched.
      if (deviceBundlesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceBundlesIsMutable();
        deviceBundles_.set(index, value);
        onChanged();
      } else {
        deviceBundlesBuilder_.setMessage(index, value);
      }
      return this;
    }
    public Builder setDeviceBundles(
        int index, DeviceKeyBundle.Builder builderForValue) {
      if (deviceBundlesBuilder_ == null) {
        ensureDeviceBundlesIsMutable();
        deviceBundles_.set(index, builderForValue.build());
        onChanged();
      } else {
        deviceBundlesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addDeviceBundles(DeviceKeyBundle value) {
      if (deviceBundlesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceBundlesIsMutable();
        deviceBundles_.add(value);
        onChanged();
      } else {
        deviceBundlesBuilder_.addMessage(value);
      }
      return this;
    }
    public Builder addDeviceBundles(
        int index, DeviceKeyBundle value) {
      // Inserts at index and shifts later elements up. The index may equal the count, which
      // appends.
      if (deviceBundlesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceBundlesIsMutable();
        deviceBundles_.add(index, value);
        onChanged();
      } else {
        deviceBundlesBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addDeviceBundles(
        DeviceKeyBundle.Builder builderForValue) {
      if (deviceBundlesBuilder_ == null) {
        ensureDeviceBundlesIsMutable();
        deviceBundles_.add(builderForValue.build());
        onChanged();
      } else {
        deviceBundlesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addDeviceBundles(
        int index, DeviceKeyBundle.Builder builderForValue) {
      if (deviceBundlesBuilder_ == null) {
        ensureDeviceBundlesIsMutable();
        deviceBundles_.add(index, builderForValue.build());
        onChanged();
      } else {
        deviceBundlesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllDeviceBundles(
        Iterable<? extends DeviceKeyBundle> values) {
      if (deviceBundlesBuilder_ == null) {
        ensureDeviceBundlesIsMutable();
        // Makes the list private and then appends values in iteration order.
        AbstractMessageLite.Builder.addAll(
            values, deviceBundles_);
        onChanged();
      } else {
        deviceBundlesBuilder_.addAllMessages(values);
      }
      return this;
    }
    public Builder clearDeviceBundles() {
      if (deviceBundlesBuilder_ == null) {
        // Going back to the shared empty list drops the owned bit, so a later add starts a fresh
        // ArrayList.
        deviceBundles_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        deviceBundlesBuilder_.clear();
      }
      return this;
    }
    public Builder removeDeviceBundles(int index) {
      if (deviceBundlesBuilder_ == null) {
        // Removing shifts later elements down by one. A bad index throws from List.remove.
        ensureDeviceBundlesIsMutable();
        deviceBundles_.remove(index);
        onChanged();
      } else {
        deviceBundlesBuilder_.remove(index);
      }
      return this;
    }
    public DeviceKeyBundle.Builder getDeviceBundlesBuilder(
        int index) {
      // Puts the list into field-builder mode for the rest of this builder's life. Edits to the
      // returned builder appear in the next build.
      return getDeviceBundlesFieldBuilder().getBuilder(index);
    }
    public DeviceKeyBundleOrBuilder getDeviceBundlesOrBuilder(
        int index) {
      if (deviceBundlesBuilder_ == null) {
        return deviceBundles_.get(index);  } else {
        return deviceBundlesBuilder_.getMessageOrBuilder(index);
      }
    }
    public List<? extends DeviceKeyBundleOrBuilder>
         getDeviceBundlesOrBuilderList() {
      if (deviceBundlesBuilder_ != null) {
        return deviceBundlesBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(deviceBundles_);
      }
    }
    public DeviceKeyBundle.Builder addDeviceBundlesBuilder() {
      // Appends a default DeviceKeyBundle and returns its builder, so the list grows by one
      // element even if that builder is never edited.
      return getDeviceBundlesFieldBuilder().addBuilder(
          DeviceKeyBundle.getDefaultInstance());
    }
    public DeviceKeyBundle.Builder addDeviceBundlesBuilder(
        int index) {
      return getDeviceBundlesFieldBuilder().addBuilder(
          index, DeviceKeyBundle.getDefaultInstance());
    }
    public List<DeviceKeyBundle.Builder>
         getDeviceBundlesBuilderList() {
      return getDeviceBundlesFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        DeviceKeyBundle, DeviceKeyBundle.Builder, DeviceKeyBundleOrBuilder>
        getDeviceBundlesFieldBuilder() {
      if (deviceBundlesBuilder_ == null) {
        // Hands the current list and its owned bit to the field builder, so it knows whether it
        // must copy before editing. deviceBundles_ is then nulled, leaving the field builder as
        // the only holder.
        deviceBundlesBuilder_ = new RepeatedFieldBuilderV3<
            DeviceKeyBundle, DeviceKeyBundle.Builder, DeviceKeyBundleOrBuilder>(
                deviceBundles_,
                ((bitField0_ & 0x00000004) == 0x00000004),
                getParentForChildren(),
                isClean());
        deviceBundles_ = null;
      }
      return deviceBundlesBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Uses the base builder's proto3 variant for replacing unknown fields.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    public Builder clearUserId() {
      // Has the same effect on the wire as setUserId(0).
      userId_ = 0;
      onChanged();
      return this;
    }
  }

  private static final UserKeyBundle DEFAULT_INSTANCE;
  static {
    // Shared empty message returned by getDefaultInstance. It is also the case in which toBuilder
    // skips the merge and returns a plain new Builder.
    DEFAULT_INSTANCE = new UserKeyBundle();
  }

  public static UserKeyBundle getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<UserKeyBundle>
      PARSER = new AbstractParser<UserKeyBundle>() {
    @Override
    public UserKeyBundle parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return new UserKeyBundle(input, extensionRegistry);
    }
  };

  public static Parser<UserKeyBundle> parser() {
    return PARSER;
  }

  @Override
  public Parser<UserKeyBundle> getParserForType() {
    return PARSER;
  }

  @Override
  public UserKeyBundle getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }


  /**
   * Read-only accessors shared by DeviceKeyBundle and its Builder, so code can read from either
   * one.
   */
  public interface DeviceKeyBundleOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    int getDeviceId();

    boolean hasSkey();
    Key getSkey();
    KeyOrBuilder getSkeyOrBuilder();

    boolean hasOkey();
    Key getOkey();
    KeyOrBuilder getOkeyOrBuilder();
  }
  /**
   * Nested message for one device: an int id and two optional Key fields, skey and okey. It
   * follows the same message-and-builder pattern as the outer type, but it has no repeated field
   * and so keeps no list-ownership bits.
   */
  public static final class DeviceKeyBundle extends
      GeneratedMessageV3 implements
      DeviceKeyBundleOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use DeviceKeyBundle.newBuilder() to construct.
    private DeviceKeyBundle(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    private DeviceKeyBundle() {
      // Sets id 0; skey_ and okey_ stay null, meaning absent.
      deviceId_ = 0;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    private DeviceKeyBundle(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // Uses the same tag scheme as the outer message: 8 is the varint device id, and 18 and
          // 26 are the length-delimited skey and okey.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {

              deviceId_ = input.readInt32();
              break;
            }
            case 18: {
              Key.Builder subBuilder = null;
              // A repeated skey record is merged into the earlier one instead of replacing it.
              if (skey_ != null) {
                subBuilder = skey_.toBuilder();
              }
              skey_ = input.readMessage(Key.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(skey_);
                skey_ = subBuilder.buildPartial();
              }

              break;
            }
            case 26: {
              Key.Builder subBuilder = null;
              // okey follows the same merge rule for repeated records.
              if (okey_ != null) {
                subBuilder = okey_.toBuilder();
              }
              okey_ = input.readMessage(Key.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(okey_);
                okey_ = subBuilder.buildPartial();
              }

              break;
            }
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
        // As in the outer type, a failed parse carries the partial message in its exception.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
      } finally {
        // There is no repeated field, so no list needs freezing; only the unknown fields are set
        // here.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_DeviceKeyBundle_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_DeviceKeyBundle_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DeviceKeyBundle.class, Builder.class);
    }

    public static final int DEVICE_ID_FIELD_NUMBER = 1;
    private int deviceId_;
    @Override
    public int getDeviceId() {
      return deviceId_;
    }

    public static final int SKEY_FIELD_NUMBER = 2;
    /**
     * Null means absent. getSkey then returns the default Key, so presence must be checked with
     * hasSkey.
     */
    private Key skey_;
    @Override
    public boolean hasSkey() {
      return skey_ != null;
    }
    @Override
    public Key getSkey() {
      return skey_ == null ? Key.getDefaultInstance() : skey_;
    }
    @Override
    public KeyOrBuilder getSkeyOrBuilder() {
      return getSkey();
    }

    public static final int OKEY_FIELD_NUMBER = 3;
    private Key okey_;
    @Override
    public boolean hasOkey() {
      return okey_ != null;
    }
    @Override
    public Key getOkey() {
      return okey_ == null ? Key.getDefaultInstance() : okey_;
    }
    @Override
    public KeyOrBuilder getOkeyOrBuilder() {
      return getOkey();
    }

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
      // The id is written only when non-zero, and each key only when present. A present key with
      // no set fields still yields an empty length-delimited record.
      if (deviceId_ != 0) {
        output.writeInt32(1, deviceId_);
      }
      if (skey_ != null) {
        output.writeMessage(2, getSkey());
      }
      if (okey_ != null) {
        output.writeMessage(3, getOkey());
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Cached like the outer size. Example: device id 1 with no keys is 1 tag byte + 1 varint
      // byte = 2 bytes. Adding an empty skey adds 1 tag byte + 1 length byte, for 4 bytes in
      // total.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (deviceId_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(1, deviceId_);
      }
      if (skey_ != null) {
        size += CodedOutputStream
          .computeMessageSize(2, getSkey());
      }
      if (okey_ != null) {
        size += CodedOutputStream
          .computeMessageSize(3, getOkey());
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
      if (!(obj instanceof DeviceKeyBundle)) {
        return super.equals(obj);
      }
      DeviceKeyBundle other = (DeviceKeyBundle) obj;

      // Ids compare directly. Each key is compared only after its presence matches, so an absent
      // key never equals one set to the default Key.
      if (getDeviceId()
          != other.getDeviceId()) return false;
      if (hasSkey() != other.hasSkey()) return false;
      if (hasSkey()) {
        if (!getSkey()
            .equals(other.getSkey())) return false;
      }
      if (hasOkey() != other.hasOkey()) return false;
      if (hasOkey()) {
        if (!getOkey()
            .equals(other.getOkey())) return false;
      }
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      // Mixes in the descriptor, the id even when 0, and each present key with its field number,
      // matching the fields that equals checks.
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + DEVICE_ID_FIELD_NUMBER;
      hash = (53 * hash) + getDeviceId();
      if (hasSkey()) {
        hash = (37 * hash) + SKEY_FIELD_NUMBER;
        hash = (53 * hash) + getSkey().hashCode();
      }
      if (hasOkey()) {
        hash = (37 * hash) + OKEY_FIELD_NUMBER;
        hash = (53 * hash) + getOkey().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static DeviceKeyBundle parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DeviceKeyBundle parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeviceKeyBundle parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DeviceKeyBundle parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeviceKeyBundle parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DeviceKeyBundle parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeviceKeyBundle parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DeviceKeyBundle parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static DeviceKeyBundle parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static DeviceKeyBundle parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DeviceKeyBundle parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DeviceKeyBundle parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // As in the outer type, the default instance's toBuilder gives an empty builder.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DeviceKeyBundle prototype) {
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
     * Holds deviceId_ and, for each key, either a plain Key or a SingleFieldBuilderV3, never both
     * in use. The accessors check the field builder first.
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        DeviceKeyBundleOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_DeviceKeyBundle_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_DeviceKeyBundle_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                DeviceKeyBundle.class, Builder.class);
      }

      // Construct using im.UserKeyBundle.DeviceKeyBundle.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // This type has no repeated field, so the flag check has nothing to set up.
        if (GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        super.clear();
        deviceId_ = 0;

        // The key field builders are discarded, so Key.Builder objects handed out earlier stop
        // affecting this builder.
        if (skeyBuilder_ == null) {
          skey_ = null;
        } else {
          skey_ = null;
          skeyBuilder_ = null;
        }
        if (okeyBuilder_ == null) {
          okey_ = null;
        } else {
          okey_ = null;
          okeyBuilder_ = null;
        }
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return DeviceMessageDescriptors.internal_static_im_UserKeyBundle_DeviceKeyBundle_descriptor;
      }

      @Override
      public DeviceKeyBundle getDefaultInstanceForType() {
        return DeviceKeyBundle.getDefaultInstance();
      }

      @Override
      public DeviceKeyBundle build() {
        DeviceKeyBundle result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public DeviceKeyBundle buildPartial() {
        // Copies the id and each key, building any field builder's current state into a Key.
        // onBuilt then marks the builder clean.
        DeviceKeyBundle result = new DeviceKeyBundle(this);
        result.deviceId_ = deviceId_;
        if (skeyBuilder_ == null) {
          result.skey_ = skey_;
        } else {
          result.skey_ = skeyBuilder_.build();
        }
        if (okeyBuilder_ == null) {
          result.okey_ = okey_;
        } else {
          result.okey_ = okeyBuilder_.build();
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
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof DeviceKeyBundle) {
          return mergeFrom((DeviceKeyBundle)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(DeviceKeyBundle other) {
        // Merging the default instance returns at once. A zero id is not copied, and present keys
        // are merged field by field into the existing ones.
        if (other == DeviceKeyBundle.getDefaultInstance()) return this;
        if (other.getDeviceId() != 0) {
          setDeviceId(other.getDeviceId());
        }
        if (other.hasSkey()) {
          mergeSkey(other.getSkey());
        }
        if (other.hasOkey()) {
          mergeOkey(other.getOkey());
        }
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
        DeviceKeyBundle parsedMessage = null;
        try {
          // Like the outer builder, merges the partial result before rethrowing.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (DeviceKeyBundle) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      private int deviceId_;
      @Override
      public int getDeviceId() {
        return deviceId_;
      }
      public Builder setDeviceId(int value) {
        
        // Accepts any int; 0 is not serialized.
        deviceId_ = value;
        onChanged();
        return this;
      }

      private Key skey_;
      private SingleFieldBuilderV3<
          Key, Key.Builder, KeyOrBuilder> skeyBuilder_;
      public boolean hasSkey() {
        // True once a field builder exists, even if it holds only the default Key.
        return skeyBuilder_ != null || skey_ != null;
      }
      public Key getSkey() {
        if (skeyBuilder_ == null) {
          return skey_ == null ? Key.getDefaultInstance() : skey_;
        } else {
          return skeyBuilder_.getMessage();
        }
      }
      public Builder setSkey(Key value) {
        if (skeyBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          skey_ = value;
          onChanged();
        } else {
          skeyBuilder_.setMessage(value);
        }

        return this;
      }
      public Builder setSkey(
          Key.Builder builderForValue) {
        if (skeyBuilder_ == null) {
          // Takes a snapshot of builderForValue now; later edits to it are not seen.
          skey_ = builderForValue.build();
          onChanged();
        } else {
          skeyBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      public Builder mergeSkey(Key value) {
        if (skeyBuilder_ == null) {
          // With an existing skey, the fields set in value overwrite; otherwise value is stored
          // directly.
          if (skey_ != null) {
            skey_ =
              Key.newBuilder(skey_).mergeFrom(value).buildPartial();
          } else {
            skey_ = value;
          }
          onChanged();
        } else {
          skeyBuilder_.mergeFrom(value);
        }

        return this;
      }
      public Builder clearSkey() {
        if (skeyBuilder_ == null) {
          skey_ = null;
          onChanged();
        } else {
          skey_ = null;
          skeyBuilder_ = null;
        }

        return this;
      }
      public Key.Builder getSkeyBuilder() {
        
        // Switches skey to field-builder mode and makes hasSkey true, so the built message
        // includes field 2 even if the returned builder is left untouched.
        onChanged();
        return getSkeyFieldBuilder().getBuilder();
      }
      public KeyOrBuilder getSkeyOrBuilder() {
        if (skeyBuilder_ != null) {
          return skeyBuilder_.getMessageOrBuilder();
        } else {
          return skey_ == null ?
              Key.getDefaultInstance() : skey_;
        }
      }
      private SingleFieldBuilderV3<
          Key, Key.Builder, KeyOrBuilder>
          getSkeyFieldBuilder() {
        if (skeyBuilder_ == null) {
          // Seeds the field builder with the current or default Key and nulls skey_, so the field
          // builder is the only owner.
          skeyBuilder_ = new SingleFieldBuilderV3<
              Key, Key.Builder, KeyOrBuilder>(
                  getSkey(),
                  getParentForChildren(),
                  isClean());
          skey_ = null;
        }
        return skeyBuilder_;
      }

      /**
       * okey mirrors skey on field 3, with the same presence, merge and builder-mode rules.
       */
      private Key okey_;
      private SingleFieldBuilderV3<
          Key, Key.Builder, KeyOrBuilder> okeyBuilder_;
      public boolean hasOkey() {
        return okeyBuilder_ != null || okey_ != null;
      }
      public Key getOkey() {
        if (okeyBuilder_ == null) {
          return okey_ == null ? Key.getDefaultInstance() : okey_;
        } else {
          return okeyBuilder_.getMessage();
        }
      }
      public Builder setOkey(Key value) {
        if (okeyBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          okey_ = value;
          onChanged();
        } else {
          okeyBuilder_.setMessage(value);
        }

        return this;
      }
      public Builder setOkey(
          Key.Builder builderForValue) {
        if (okeyBuilder_ == null) {
          okey_ = builderForValue.build();
          onChanged();
        } else {
          okeyBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      public Builder mergeOkey(Key value) {
        if (okeyBuilder_ == null) {
          if (okey_ != null) {
            // An existing okey is merged with value; an absent okey takes value as it is.
            okey_ =
              Key.newBuilder(okey_).mergeFrom(value).buildPartial();
          } else {
            okey_ = value;
          }
          onChanged();
        } else {
          okeyBuilder_.mergeFrom(value);
        }

        return this;
      }
      public Builder clearOkey() {
        if (okeyBuilder_ == null) {
          okey_ = null;
          onChanged();
        } else {
          okey_ = null;
          okeyBuilder_ = null;
        }

        return this;
      }
      public Key.Builder getOkeyBuilder() {
        
        // Works like getSkeyBuilder, for field 3.
        onChanged();
        return getOkeyFieldBuilder().getBuilder();
      }
      public KeyOrBuilder getOkeyOrBuilder() {
        if (okeyBuilder_ != null) {
          return okeyBuilder_.getMessageOrBuilder();
        } else {
          return okey_ == null ?
              Key.getDefaultInstance() : okey_;
        }
      }
      private SingleFieldBuilderV3<
          Key, Key.Builder, KeyOrBuilder>
          getOkeyFieldBuilder() {
        if (okeyBuilder_ == null) {
          okeyBuilder_ = new SingleFieldBuilderV3<
              Key, Key.Builder, KeyOrBuilder>(
                  getOkey(),
                  getParentForChildren(),
                  isClean());
          okey_ = null;
        }
        return okeyBuilder_;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFieldsProto3(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

      public Builder clearDeviceId() {
        // Has the same effect on the wire as setDeviceId(0).
        deviceId_ = 0;
        onChanged();
        return this;
      }
    }

    private static final DeviceKeyBundle DEFAULT_INSTANCE;
    static {
      // Shared empty device bundle. toBuilder treats it as the case that needs no merge.
      DEFAULT_INSTANCE = new DeviceKeyBundle();
    }

    public static DeviceKeyBundle getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<DeviceKeyBundle>
        PARSER = new AbstractParser<DeviceKeyBundle>() {
      @Override
      public DeviceKeyBundle parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
          // All DeviceKeyBundle parse paths end in the stream constructor.
          return new DeviceKeyBundle(input, extensionRegistry);
      }
    };

    public static Parser<DeviceKeyBundle> parser() {
      return PARSER;
    }

    @Override
    public Parser<DeviceKeyBundle> getParserForType() {
      return PARSER;
    }

    @Override
    public DeviceKeyBundle getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

}
