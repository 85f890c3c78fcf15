/*
 * Holds an immutable protobuf message with four fields: a UTF-8 link code (field 1), a boolean
 * (field 2), a 32-bit integer (field 3) and a nested Device message (field 4). Bytes enter through
 * the static PARSER, which runs the private stream constructor to read tags one by one, while
 * callers that build messages by hand fill a Builder and call build or buildPartial to copy its
 * state into a new instance. Serialization skips scalars equal to their defaults and writes the
 * Device only when it is present. Serialized size and hash code are cached after the first call,
 * and unrecognized fields are kept and written back out.
 */
package im.account;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.Device;
import im.DeviceOrBuilder;

import java.io.IOException;

public  final class CheckLinkTokenResp extends
        GeneratedMessageV3 implements
        CheckLinkTokenRespOrBuilder {
private static final long serialVersionUID = 0L;
  // Use CheckLinkTokenResp.newBuilder() to construct.
  private CheckLinkTokenResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets every field to its default; used for DEFAULT_INSTANCE and as the first step of the
   * parsing constructor, so fields absent from the input keep these values.
   */
  private CheckLinkTokenResp() {
    linkCode_ = "";
    supportKeyFile_ = false;
    appId_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until the input ends; each tag is the field number shifted left by three bits, OR'd
   * with the wire type, so 10 = field 1 length-delimited (1<<3|2), 16 = field 2 varint, 24 = field
   * 3 varint, and 34 = field 4 length-delimited (4<<3|2).
   */
  private CheckLinkTokenResp(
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
        int tag = input.readTag();
        switch (tag) {
          // A tag of 0 means the input is exhausted, which ends the loop normally.
          case 0:
            done = true;
            break;
          case 10: {
            // The read rejects invalid UTF-8 here, so the link code stored afterwards is always a
            // decoded String.
            String s = input.readStringRequireUtf8();

            linkCode_ = s;
            break;
          }
          case 16: {

            supportKeyFile_ = input.readBool();
            break;
          }
          case 24: {

            appId_ = input.readInt32();
            break;
          }
          // If field 4 appears more than once, the new occurrence is merged into the earlier one
          // instead of replacing it: the earlier value is turned into a builder, the new message
          // is merged on top, and the result is stored.
          case 34: {
            Device.Builder subBuilder = null;
            if (peerDevice_ != null) {
              subBuilder = peerDevice_.toBuilder();
            }
            peerDevice_ = input.readMessage(Device.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(peerDevice_);
              peerDevice_ = subBuilder.buildPartial();
            }

            break;
          }
          // Any tag not listed is stored in unknownFields so it survives a later writeTo; a false
          // return, for example on an end-group tag, stops parsing.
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
      // Attaches the partly filled message to the exception so a caller such as Builder.mergeFrom
      // can still recover the fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so unknown fields read so far are always attached to the
      // instance.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
  getDescriptor() {
    return im.account.LinkDeviceProtos.internal_static_im_account_CheckLinkTokenResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    return im.account.LinkDeviceProtos.internal_static_im_account_CheckLinkTokenResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            im.account.CheckLinkTokenResp.class, im.account.CheckLinkTokenResp.Builder.class);
  }

  public static final int LINK_CODE_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString; each getter converts to the form it needs and caches
   * that form back into the field, and volatile makes the swapped reference visible to other
   * threads.
   */
  private volatile Object linkCode_;
  /**
   * <code>string link_code = 1;</code>
   * @return The linkCode.
   */
  @Override
  public String getLinkCode() {
    // A ByteString is decoded once and replaced by the String, so later calls return the cached
    // String without decoding again.
    Object ref = linkCode_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      linkCode_ = s;
      return s;
    }
  }
  /**
   * <code>string link_code = 1;</code>
   * @return The bytes for linkCode.
   */
  @Override
  public ByteString
  getLinkCodeBytes() {
    // The mirror of getLinkCode: a String is encoded to UTF-8 once and the bytes are cached, which
    // writeTo and getSerializedSize rely on for their emptiness check.
    Object ref = linkCode_;
    if (ref instanceof String) {
      ByteString b =
              ByteString.copyFromUtf8(
                      (String) ref);
      linkCode_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SUPPORT_KEY_FILE_FIELD_NUMBER = 2;
  private boolean supportKeyFile_;
  /**
   * <code>bool support_key_file = 2;</code>
   * @return The supportKeyFile.
   */
  @Override
  public boolean getSupportKeyFile() {
    return supportKeyFile_;
  }

  public static final int APP_ID_FIELD_NUMBER = 3;
  private int appId_;
  /**
   * <code>int32 app_id = 3;</code>
   * @return The appId.
   */
  @Override
  public int getAppId() {
    return appId_;
  }

  public static final int PEER_DEVICE_FIELD_NUMBER = 4;
  private Device peerDevice_;
  /**
   * <code>.Device peer_device = 4;</code>
   * @return Whether the peerDevice field is set.
   */
  @Override
  public boolean hasPeerDevice() {
    // Presence is tracked by null alone, so a Device set to its default value still counts as
    // present.
    return peerDevice_ != null;
  }
  /**
   * <code>.Device peer_device = 4;</code>
   * @return The peerDevice.
   */
  @Override
  public Device getPeerDevice() {
    // Never returns null; an absent Device reads as the default instance, so use hasPeerDevice to
    // tell absence apart.
    return peerDevice_ == null ? Device.getDefaultInstance() : peerDevice_;
  }
  /**
   * <code>.Device peer_device = 4;</code>
   */
  @Override
  public DeviceOrBuilder getPeerDeviceOrBuilder() {
    return getPeerDevice();
  }

  /**
   * Caches isInitialized: -1 means not yet checked, 1 means true, 0 means false; with no required
   * fields the check always ends at 1.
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
    // Fields are written in field-number order, and a scalar equal to its default (empty string,
    // false, 0) is not written at all, so a message with all defaults and no unknown fields
    // serializes to zero bytes.
    if (!getLinkCodeBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, linkCode_);
    }
    if (supportKeyFile_ != false) {
      output.writeBool(2, supportKeyFile_);
    }
    if (appId_ != 0) {
      output.writeInt32(3, appId_);
    }
    if (peerDevice_ != null) {
      output.writeMessage(4, getPeerDevice());
    }
    // Unknown fields go last, so data this class does not recognize passes through a parse and
    // write round trip.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed; caching is valid because the field values do not
    // change after construction.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // For link code "ab", computeStringSize gives 1 tag byte + 1 length byte + 2 data bytes = 4;
    // an app id of 300 adds 1 tag byte + 2 varint bytes = 3, and a negative app id takes 10 varint
    // bytes.
    if (!getLinkCodeBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, linkCode_);
    }
    if (supportKeyFile_ != false) {
      size += CodedOutputStream
              .computeBoolSize(2, supportKeyFile_);
    }
    if (appId_ != 0) {
      size += CodedOutputStream
              .computeInt32Size(3, appId_);
    }
    if (peerDevice_ != null) {
      size += CodedOutputStream
              .computeMessageSize(4, getPeerDevice());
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
    // Objects of another type are passed to the base class comparison rather than rejected here.
    if (!(obj instanceof im.account.CheckLinkTokenResp)) {
      return super.equals(obj);
    }
    im.account.CheckLinkTokenResp other = (im.account.CheckLinkTokenResp) obj;

    if (!getLinkCode()
            .equals(other.getLinkCode())) return false;
    if (getSupportKeyFile()
            != other.getSupportKeyFile()) return false;
    if (getAppId()
            != other.getAppId()) return false;
    // An absent Device and one explicitly set to the default are unequal, matching the presence
    // check used by writeTo.
    if (hasPeerDevice() != other.hasPeerDevice()) return false;
    if (hasPeerDevice()) {
      if (!getPeerDevice()
              .equals(other.getPeerDevice())) return false;
    }
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A value of 0 means the hash has not been computed; a hash that really comes out as 0 is
    // recomputed on each call, which gives the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Each field mixes in its field number and then its value; the Device adds to the hash only
    // when present, keeping hashCode consistent with equals.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + LINK_CODE_FIELD_NUMBER;
    hash = (53 * hash) + getLinkCode().hashCode();
    hash = (37 * hash) + SUPPORT_KEY_FILE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
            getSupportKeyFile());
    hash = (37 * hash) + APP_ID_FIELD_NUMBER;
    hash = (53 * hash) + getAppId();
    if (hasPeerDevice()) {
      hash = (37 * hash) + PEER_DEVICE_FIELD_NUMBER;
      hash = (53 * hash) + getPeerDevice().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static CheckLinkTokenResp parseFrom(
          java.nio.ByteBuffer data)
          throws InvalidProtocolBufferException {
    // Each parseFrom overload hands its input to PARSER; the byte-based ones throw
    // InvalidProtocolBufferException on malformed data.
    return PARSER.parseFrom(data);
  }
  public static CheckLinkTokenResp parseFrom(
          java.nio.ByteBuffer data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CheckLinkTokenResp parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CheckLinkTokenResp parseFrom(
          ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CheckLinkTokenResp parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CheckLinkTokenResp parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CheckLinkTokenResp parseFrom(java.io.InputStream input)
          throws IOException {
    // These stream-based overloads go through parseWithIOException so that plain I/O errors reach
    // the caller as IOException.
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static CheckLinkTokenResp parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static CheckLinkTokenResp parseDelimitedFrom(java.io.InputStream input)
          throws IOException {
    // Reads a varint length prefix first and then parses exactly that many bytes, so several
    // messages can be read one after another from one stream.
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
  }
  public static CheckLinkTokenResp parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static CheckLinkTokenResp parseFrom(
          CodedInputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static CheckLinkTokenResp parseFrom(
          CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Builders start from the default instance, so every field begins at its default.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(im.account.CheckLinkTokenResp prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance yields a fresh empty Builder without a merge; any other instance is
    // copied in with mergeFrom.
    return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Gives a builder linked to a parent builder, so edits to this nested builder are reported to
   * the parent.
   */
  @Override
  protected Builder newBuilderForType(
          BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of the message with the same field layout; the Device value lives either
   * in peerDevice_ or in peerDeviceBuilder_, never both, once the field builder has been created.
   */
  public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          CheckLinkTokenRespOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
      return im.account.LinkDeviceProtos.internal_static_im_account_CheckLinkTokenResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return im.account.LinkDeviceProtos.internal_static_im_account_CheckLinkTokenResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              im.account.CheckLinkTokenResp.class, im.account.CheckLinkTokenResp.Builder.class);
    }

    // Construct using im.account.CheckLinkTokenResp.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
            BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * Does nothing; the Device field builder is only created when getPeerDeviceBuilder or
     * getPeerDeviceOrBuilder first needs it.
     */
    private void maybeForceBuilderInitialization() {
      // The peer device field builder is created lazily.
    }
    @Override
    public Builder clear() {
      super.clear();
      linkCode_ = "";

      supportKeyFile_ = false;

      appId_ = 0;

      // Both branches drop the Device value; the field builder branch also discards the builder,
      // so a later set goes back to storing a plain message.
      if (peerDeviceBuilder_ == null) {
        peerDevice_ = null;
      } else {
        peerDevice_ = null;
        peerDeviceBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
      return im.account.LinkDeviceProtos.internal_static_im_account_CheckLinkTokenResp_descriptor;
    }

    @Override
    public im.account.CheckLinkTokenResp getDefaultInstanceForType() {
      return im.account.CheckLinkTokenResp.getDefaultInstance();
    }

    @Override
    public im.account.CheckLinkTokenResp build() {
      // With no required fields, isInitialized is always true here, so build never throws for this
      // message type.
      im.account.CheckLinkTokenResp result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public im.account.CheckLinkTokenResp buildPartial() {
      // Copies each field into a new message; the link code reference is shared as-is, and if a
      // field builder is active the Device is built from it at this point.
      im.account.CheckLinkTokenResp result = new im.account.CheckLinkTokenResp(this);
      result.linkCode_ = linkCode_;
      result.supportKeyFile_ = supportKeyFile_;
      result.appId_ = appId_;
      if (peerDeviceBuilder_ == null) {
        result.peerDevice_ = peerDevice_;
      } else {
        result.peerDevice_ = peerDeviceBuilder_.build();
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
      // A message of this same type takes the typed merge below; any other message falls back to
      // the base class merge.
      if (other instanceof im.account.CheckLinkTokenResp) {
        return mergeFrom((im.account.CheckLinkTokenResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(im.account.CheckLinkTokenResp other) {
      // Merging the default instance changes nothing, so it returns early without calling
      // onChanged.
      if (other == im.account.CheckLinkTokenResp.getDefaultInstance()) return this;
      // Scalars are overwritten only when the other message holds a non-default value, so a merge
      // can never reset a field to its default: merging a message whose app id is 0 leaves this
      // builder's app id unchanged.
      if (!other.getLinkCode().isEmpty()) {
        linkCode_ = other.linkCode_;
        onChanged();
      }
      if (other.getSupportKeyFile() != false) {
        setSupportKeyFile(other.getSupportKeyFile());
      }
      if (other.getAppId() != 0) {
        setAppId(other.getAppId());
      }
      // A present Device is merged field by field into any existing one rather than replacing it.
      if (other.hasPeerDevice()) {
        mergePeerDevice(other.getPeerDevice());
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
      im.account.CheckLinkTokenResp parsedMessage = null;
      try {
        // Parses a whole message first and then merges it; on a parse error the partial message
        // from the exception is still merged in the finally block before the IOException is
        // rethrown.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (im.account.CheckLinkTokenResp) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Same String-or-ByteString dual form as the message field, converted and cached by the
     * getters below, but not volatile because a builder is not shared the same way.
     */
    private Object linkCode_ = "";
    /**
     * <code>string link_code = 1;</code>
     * @return The linkCode.
     */
    public String getLinkCode() {
      Object ref = linkCode_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        linkCode_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string link_code = 1;</code>
     * @return The bytes for linkCode.
     */
    public ByteString
    getLinkCodeBytes() {
      Object ref = linkCode_;
      if (ref instanceof String) {
        ByteString b =
                ByteString.copyFromUtf8(
                        (String) ref);
        linkCode_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string link_code = 1;</code>
     * @param value The linkCode to set.
     * @return This builder for chaining.
     */
    public Builder setLinkCode(
            String value) {
      // Null is rejected; to clear the field use clearLinkCode, which restores the empty string.
      if (value == null) {
        throw new NullPointerException();
      }

      linkCode_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string link_code = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLinkCode() {

      linkCode_ = getDefaultInstance().getLinkCode();
      onChanged();
      return this;
    }
    /**
     * <code>string link_code = 1;</code>
     * @param value The bytes for linkCode to set.
     * @return This builder for chaining.
     */
    public Builder setLinkCodeBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Rejects bytes that are not valid UTF-8, keeping the same guarantee the parser gives with
      // readStringRequireUtf8.
      checkByteStringIsUtf8(value);

      linkCode_ = value;
      onChanged();
      return this;
    }

    private boolean supportKeyFile_ ;
    /**
     * <code>bool support_key_file = 2;</code>
     * @return The supportKeyFile.
     */
    @Override
    public boolean getSupportKeyFile() {
      return supportKeyFile_;
    }
    /**
     * <code>bool support_key_file = 2;</code>
     * @param value The supportKeyFile to set.
     * @return This builder for chaining.
     */
    public Builder setSupportKeyFile(boolean value) {

      supportKeyFile_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool support_key_file = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearSupportKeyFile() {

      supportKeyFile_ = false;
      onChanged();
      return this;
    }

    private int appId_ ;
    /**
     * <code>int32 app_id = 3;</code>
     * @return The appId.
     */
    @Override
    public int getAppId() {
      return appId_;
    }
    /**
     * <code>int32 app_id = 3;</code>
     * @param value The appId to set.
     * @return This builder for chaining.
     */
    public Builder setAppId(int value) {

      appId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 app_id = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearAppId() {

      appId_ = 0;
      onChanged();
      return this;
    }

    /**
     * peerDevice_ holds the value until a field builder is made; after that the field builder
     * alone holds it and peerDevice_ stays null.
     */
    private Device peerDevice_ = null;
    private SingleFieldBuilderV3<
            Device, Device.Builder, DeviceOrBuilder> peerDeviceBuilder_;
    /**
     * <code>.Device peer_device = 4;</code>
     * @return Whether the peerDevice field is set.
     */
    public boolean hasPeerDevice() {
      // Returns true as soon as a field builder exists, so calling getPeerDeviceBuilder marks the
      // Device as present even if nothing is set on it.
      return peerDeviceBuilder_ != null || peerDevice_ != null;
    }
    /**
     * <code>.Device peer_device = 4;</code>
     * @return The peerDevice.
     */
    public Device getPeerDevice() {
      if (peerDeviceBuilder_ == null) {
        return peerDevice_ == null ? Device.getDefaultInstance() : peerDevice_;
      } else {
        return peerDeviceBuilder_.getMessage();
      }
    }
    /**
     * <code>.Device peer_device = 4;</code>
     */
    public Builder setPeerDevice(Device value) {
      // In the plain branch null is rejected here; in the field builder branch the value goes to
      // setMessage instead.
      if (peerDeviceBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        peerDevice_ = value;
        onChanged();
      } else {
        peerDeviceBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>.Device peer_device = 4;</code>
     */
    public Builder setPeerDevice(
            Device.Builder builderForValue) {
      if (peerDeviceBuilder_ == null) {
        // The passed builder is built immediately, so later changes to it do not reach this
        // message.
        peerDevice_ = builderForValue.build();
        onChanged();
      } else {
        peerDeviceBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.Device peer_device = 4;</code>
     */
    public Builder mergePeerDevice(Device value) {
      if (peerDeviceBuilder_ == null) {
        // When a Device is already set, the new one is merged on top through a fresh Device
        // builder; otherwise the given value is stored as it is.
        if (peerDevice_ != null) {
          peerDevice_ =
                  Device.newBuilder(peerDevice_).mergeFrom(value).buildPartial();
        } else {
          peerDevice_ = value;
        }
        onChanged();
      } else {
        peerDeviceBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>.Device peer_device = 4;</code>
     */
    public Builder clearPeerDevice() {
      if (peerDeviceBuilder_ == null) {
        peerDevice_ = null;
        onChanged();
      } else {
        // Drops the field builder too, so hasPeerDevice returns false afterwards.
        peerDevice_ = null;
        peerDeviceBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.Device peer_device = 4;</code>
     */
    public Device.Builder getPeerDeviceBuilder() {

      // Switches the field to builder mode and hands back a mutable Device builder whose edits
      // flow into this builder's Device.
      onChanged();
      return getPeerDeviceFieldBuilder().getBuilder();
    }
    /**
     * <code>.Device peer_device = 4;</code>
     */
    public DeviceOrBuilder getPeerDeviceOrBuilder() {
      if (peerDeviceBuilder_ != null) {
        return peerDeviceBuilder_.getMessageOrBuilder();
      } else {
        return peerDevice_ == null ?
                Device.getDefaultInstance() : peerDevice_;
      }
    }
    /**
     * <code>.Device peer_device = 4;</code>
     */
    private SingleFieldBuilderV3<
            Device, Device.Builder, DeviceOrBuilder>
    getPeerDeviceFieldBuilder() {
      if (peerDeviceBuilder_ == null) {
        // The field builder is seeded with the current Device (the default instance if none is
        // set), and peerDevice_ is then nulled so only one place holds the value.
        peerDeviceBuilder_ = new SingleFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder>(
                getPeerDevice(),
                getParentForChildren(),
                isClean());
        peerDevice_ = null;
      }
      return peerDeviceBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
      // Replaces unknown fields using the proto3 variant of the base method.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared all-default instance; getPeerDevice-style getters and newBuilder rely on it, and
   * mergeFrom compares against it by reference.
   */
  private static final im.account.CheckLinkTokenResp DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new im.account.CheckLinkTokenResp();
  }

  public static im.account.CheckLinkTokenResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parseFrom and the Builder stream merge go through this parser, which builds messages
   * with the private stream constructor.
   */
  private static final Parser<CheckLinkTokenResp>
          PARSER = new AbstractParser<CheckLinkTokenResp>() {
    @Override
    public CheckLinkTokenResp parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return new CheckLinkTokenResp(input, extensionRegistry);
    }
  };

  public static Parser<CheckLinkTokenResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<CheckLinkTokenResp> getParserForType() {
    return PARSER;
  }

  @Override
  public im.account.CheckLinkTokenResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
