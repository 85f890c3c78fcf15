/*
 * Holds an immutable protocol-buffer message with five fields (a nested User, a verification flag,
 * an email string, a repeated list of Device messages and a 64-bit reset value) and a mutable
 * Builder that assembles it. Incoming bytes reach the fields through the static parseFrom and
 * parseDelimitedFrom overloads, which all go through PARSER; its parsePartialFrom runs the private
 * stream constructor, which reads tags until end of input and then freezes the device list and
 * unknown fields. writeTo and getSerializedSize both skip proto3 default values, so the size they
 * report matches the bytes written. The Builder keeps each message field either as a plain value
 * or inside a field builder, and buildPartial copies whichever form is live into a new message.
 */
package im.account;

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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.Device;
import im.DeviceOrBuilder;
import im.User;
import im.UserOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CheckAccountResp extends GeneratedMessageV3 implements CheckAccountRespOrBuilder {
  private static final long serialVersionUID = 0L;
  
  private int bitField0_;
  
  /**
   * Used only by buildPartial, which assigns every field of the new instance directly after this
   * call.
   */
  private CheckAccountResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  
  /**
   * Sets the proto3 defaults; the shared default instance is built this way, and the parsing
   * constructor starts from it before overwriting fields it reads.
   */
  private CheckAccountResp() {
    this.verificationRequired_ = false;
    this.email_ = "";
    this
      .devices_ = Collections.emptyList();
    this.verificationResetAt_ = 0L;
  }
  
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  
  /**
   * Reads one encoded message field by field; a tag is the field number shifted left three bits,
   * OR-ed with the wire type, which is how each case below is chosen.
   */
  private CheckAccountResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null)
      throw new NullPointerException(); 
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    // Bit 0x8 records that devices_ has been swapped for a private ArrayList during this parse, so
    // the finally block knows whether to wrap it.
    int mutable_bitField0_ = 0;
    try {
      readLoop: while (true) {
        User.Builder subBuilder;
        int tag = input.readTag();
        switch (tag) {
          // A tag of zero means the input ended at a message boundary, which finishes the parse
          // normally.
          case 0:
            break readLoop;
          // Tag 10 is field 1 with wire type 2 (1 << 3 | 2); a second occurrence is merged into
          // the first through a builder rather than replacing it.
          case 10:
            subBuilder = null;
            if (this.user_ != null)
              subBuilder = this.user_.toBuilder(); 
            this.user_ = (User)input.readMessage(User.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(this.user_);
              this.user_ = subBuilder.buildPartial();
            } 
            continue;
          // Tag 16 is field 2 as a varint (2 << 3 | 0).
          case 16:
            this.verificationRequired_ = input.readBool();
            continue;
          // Tag 26 is field 3, length-delimited; the read rejects bytes that are not valid UTF-8
          // by throwing.
          case 26:
            this.email_ = input.readStringRequireUtf8();
            continue;
          // Tag 34 is field 4; the first device read replaces the shared immutable empty list with
          // a new ArrayList, since the empty list cannot accept additions.
          case 34:
            if ((mutable_bitField0_ & 0x8) != 8) {
              this.devices_ = new ArrayList<>();
              mutable_bitField0_ |= 0x8;
            } 
            this
              .devices_.add(input
                .readMessage(Device.parser(), extensionRegistry));
            continue;
          // Tag 40 is field 5 as a varint (5 << 3 | 0).
          case 40:
            this.verificationResetAt_ = input.readInt64();
            continue;
        } 
        // Unrecognised tags are kept in unknownFields so they survive a round trip; a false return
        // (such as an end-group tag) stops the loop.
        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag))
          break; 
        continue;
      } 
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled message lets Builder.mergeFrom recover the fields that were
      // read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw (new InvalidProtocolBufferException(e))
        .setUnfinishedMessage(this);
    } finally {
      if ((mutable_bitField0_ & 0x8) == 8)
        this.devices_ = Collections.unmodifiableList(this.devices_); 
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    } 
  }
  
  /**
   * Descriptor held in LinkDeviceProtos; reflection uses it and hashCode mixes in its hash.
   */
  public static final Descriptors.Descriptor getDescriptor() {
    return LinkDeviceProtos.internal_static_im_account_CheckAccountResp_descriptor;
  }
  
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return LinkDeviceProtos.internal_static_im_account_CheckAccountResp_fieldAccessorTable.ensureFieldAccessorsInitialized(CheckAccountResp.class, Builder.class);
  }
  
  public static final int USER_FIELD_NUMBER = 1;
  
  private User user_;
  
  /**
   * Only the user field has presence, tracked by null; the scalar fields have no has-method and
   * read as their default when unset.
   */
  public boolean hasUser() {
    return (this.user_ != null);
  }
  
  /**
   * Never returns null: an absent user reads as the User default instance.
   */
  public User getUser() {
    return (this.user_ == null) ? User.getDefaultInstance() : this.user_;
  }
  
  public UserOrBuilder getUserOrBuilder() {
    return getUser();
  }
  
  public static final int VERIFICATION_REQUIRED_FIELD_NUMBER = 2;
  
  private boolean verificationRequired_;
  
  public boolean getVerificationRequired() {
    return this.verificationRequired_;
  }
  
  public static final int EMAIL_FIELD_NUMBER = 3;
  
  /**
   * Holds either a String or a ByteString; each getter converts on demand and caches the converted
   * form in place, which is why the field is volatile.
   */
  private volatile Object email_;
  
  /**
   * Decodes once and caches the String, so later calls return it without decoding.
   */
  public String getEmail() {
    Object ref = this.email_;
    if (ref instanceof String)
      return (String)ref; 
    ByteString bs = (ByteString)ref;
    String s = bs.toStringUtf8();
    this.email_ = s;
    return s;
  }
  
  /**
   * Encodes once and caches the ByteString; writeTo and getSerializedSize call this for their
   * emptiness check, which leaves the bytes cached for the write that follows.
   */
  public ByteString getEmailBytes() {
    Object ref = this.email_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      this.email_ = b;
      return b;
    } 
    return (ByteString)ref;
  }
  
  public static final int DEVICES_FIELD_NUMBER = 4;
  
  /**
   * After construction this is either the immutable empty list or an unmodifiable wrapper, so the
   * getters below hand it out directly.
   */
  private List<Device> devices_;
  
  public List<Device> getDevicesList() {
    return this.devices_;
  }
  
  public List<? extends DeviceOrBuilder> getDevicesOrBuilderList() {
    return this.devices_;
  }
  
  public int getDevicesCount() {
    return this.devices_.size();
  }
  
  public Device getDevices(int index) {
    return this.devices_.get(index);
  }
  
  public DeviceOrBuilder getDevicesOrBuilder(int index) {
    return this.devices_.get(index);
  }
  
  public static final int VERIFICATION_RESET_AT_FIELD_NUMBER = 5;
  
  private long verificationResetAt_;
  
  public long getVerificationResetAt() {
    return this.verificationResetAt_;
  }
  
  /**
   * Tri-state cache: -1 not yet checked, 1 initialized, 0 not; the message has no required fields,
   * so the first call stores 1.
   */
  private byte memoizedIsInitialized = -1;
  
  public final boolean isInitialized() {
    byte isInitialized = this.memoizedIsInitialized;
    if (isInitialized == 1)
      return true; 
    if (isInitialized == 0)
      return false; 
    this.memoizedIsInitialized = 1;
    return true;
  }
  
  /**
   * Writes fields in field-number order and leaves out defaults (absent user, false, empty email,
   * zero), so a default message writes only its unknown fields; each device becomes its own
   * field-4 entry.
   */
  public void writeTo(CodedOutputStream output) throws IOException {
    if (this.user_ != null)
      output.writeMessage(1, getUser()); 
    if (this.verificationRequired_)
      output.writeBool(2, this.verificationRequired_); 
    if (!getEmailBytes().isEmpty())
      GeneratedMessageV3.writeString(output, 3, this.email_); 
    for (int i = 0; i < this.devices_.size(); i++)
      output.writeMessage(4, this.devices_.get(i)); 
    if (this.verificationResetAt_ != 0L)
      output.writeInt64(5, this.verificationResetAt_); 
    this.unknownFields.writeTo(output);
  }
  
  /**
   * Memoized in memoizedSize, with -1 meaning not yet computed; every condition here must match
   * writeTo or the length prefix of a delimited write would be wrong. Example: a message whose
   * only set field is verificationRequired=true costs computeBoolSize(2, true), one tag byte plus
   * one value byte, for 2 bytes in all.
   */
  public int getSerializedSize() {
    int size = this.memoizedSize;
    if (size != -1)
      return size; 
    size = 0;
    if (this.user_ != null)
      size += 
        CodedOutputStream.computeMessageSize(1, getUser()); 
    if (this.verificationRequired_)
      size += 
        
        CodedOutputStream.computeBoolSize(2, this.verificationRequired_); 
    if (!getEmailBytes().isEmpty())
      size += GeneratedMessageV3.computeStringSize(3, this.email_); 
    for (int i = 0; i < this.devices_.size(); i++)
      size += 
        CodedOutputStream.computeMessageSize(4, this.devices_.get(i)); 
    if (this.verificationResetAt_ != 0L)
      size += 
        CodedOutputStream.computeInt64Size(5, this.verificationResetAt_); 
    size += this.unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }
  
  /**
   * Other types fall back to super.equals; user is compared only when both sides have one, and
   * email is compared as decoded text, so a String and a ByteString holding the same characters
   * match.
   */
  public boolean equals(Object obj) {
    if (obj == this)
      return true; 
    if (!(obj instanceof CheckAccountResp))
      return super.equals(obj); 
    CheckAccountResp other = (CheckAccountResp)obj;
    boolean result = true;
    result = (result && hasUser() == other.hasUser());
    if (hasUser())
      result = (result && getUser().equals(other.getUser())); 
    result = (result && getVerificationRequired() == other
      .getVerificationRequired());
    result = (result && getEmail().equals(other.getEmail()));
    result = (result && getDevicesList().equals(other.getDevicesList()));
    result = (result && (getVerificationResetAt() == other
      .getVerificationResetAt()));
    result = (result && this.unknownFields.equals(other.unknownFields));
    return result;
  }
  
  /**
   * Memoized with 0 meaning not yet computed, so a hash that happens to come out as 0 is
   * recomputed on every call. Each field adds its number and then its value; user and devices add
   * to the hash only when present or non-empty, while the scalar fields always do.
   */
  public int hashCode() {
    if (this.memoizedHashCode != 0)
      return this.memoizedHashCode; 
    int hash = 41;
    hash = 19 * hash + getDescriptor().hashCode();
    if (hasUser()) {
      hash = 37 * hash + 1;
      hash = 53 * hash + getUser().hashCode();
    } 
    hash = 37 * hash + 2;
    hash = 53 * hash + 
      Internal.hashBoolean(getVerificationRequired());
    hash = 37 * hash + 3;
    hash = 53 * hash + getEmail().hashCode();
    if (getDevicesCount() > 0) {
      hash = 37 * hash + 4;
      hash = 53 * hash + getDevicesList().hashCode();
    } 
    hash = 37 * hash + 5;
    hash = 53 * hash + Internal.hashLong(
        getVerificationResetAt());
    hash = 29 * hash + this.unknownFields.hashCode();
    this.memoizedHashCode = hash;
    return hash;
  }
  
  /**
   * Each parseFrom overload hands its input to PARSER; buffer and array inputs report bad data as
   * InvalidProtocolBufferException.
   */
  public static CheckAccountResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return (CheckAccountResp)PARSER.parseFrom(data);
  }
  
  public static CheckAccountResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return (CheckAccountResp)PARSER.parseFrom(data, extensionRegistry);
  }
  
  public static CheckAccountResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return (CheckAccountResp)PARSER.parseFrom(data);
  }
  
  public static CheckAccountResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return (CheckAccountResp)PARSER.parseFrom(data, extensionRegistry);
  }
  
  public static CheckAccountResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return (CheckAccountResp)PARSER.parseFrom(data);
  }
  
  public static CheckAccountResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return (CheckAccountResp)PARSER.parseFrom(data, extensionRegistry);
  }
  
  /**
   * Stream variants go through parseWithIOException, so I/O failures reach the caller as
   * IOException.
   */
  public static CheckAccountResp parseFrom(InputStream input) throws IOException {
    return (CheckAccountResp)GeneratedMessageV3
      .parseWithIOException(PARSER, input);
  }
  
  public static CheckAccountResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (CheckAccountResp)GeneratedMessageV3
      .parseWithIOException(PARSER, input, extensionRegistry);
  }
  
  /**
   * Reads a varint length prefix first and parses only that many bytes, so several messages can
   * follow one another on one stream.
   */
  public static CheckAccountResp parseDelimitedFrom(InputStream input) throws IOException {
    return (CheckAccountResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  
  public static CheckAccountResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (CheckAccountResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  
  public static CheckAccountResp parseFrom(CodedInputStream input) throws IOException {
    return (CheckAccountResp)GeneratedMessageV3
      .parseWithIOException(PARSER, input);
  }
  
  public static CheckAccountResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (CheckAccountResp)GeneratedMessageV3
      .parseWithIOException(PARSER, input, extensionRegistry);
  }
  
  public Builder newBuilderForType() {
    return newBuilder();
  }
  
  /**
   * A builder from the default instance starts empty, because toBuilder skips the merge for it.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  public static Builder newBuilder(CheckAccountResp prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  
  /**
   * The default instance has nothing to copy, so it gets a bare Builder; any other instance is
   * merged into a fresh one.
   */
  public Builder toBuilder() {
    return (this == DEFAULT_INSTANCE) ? new Builder() : 
      (new Builder()).mergeFrom(this);
  }
  
  /**
   * A parent-linked builder reports its changes to the parent, for use when this message sits
   * inside another being built.
   */
  protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  
  /**
   * Mirrors the message fields; bit 0x8 of bitField0_ means devices_ is this builder's private
   * ArrayList, and when it is clear the list may be shared with a built message or be the
   * immutable empty list.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements CheckAccountRespOrBuilder {
    private int bitField0_;
    
    private User user_;
    
    /**
     * Once created, this owns the user value and user_ is kept null, so there is only one place
     * the value lives.
     */
    private SingleFieldBuilderV3<User, User.Builder, UserOrBuilder> userBuilder_;
    
    private boolean verificationRequired_;
    
    private Object email_;
    
    private List<Device> devices_;
    
    /**
     * Once created, this owns the device list and devices_ is kept null.
     */
    private RepeatedFieldBuilderV3<Device, Device.Builder, DeviceOrBuilder> devicesBuilder_;
    
    private long verificationResetAt_;
    
    public static final Descriptors.Descriptor getDescriptor() {
      return LinkDeviceProtos.internal_static_im_account_CheckAccountResp_descriptor;
    }
    
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return LinkDeviceProtos.internal_static_im_account_CheckAccountResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(CheckAccountResp.class, Builder.class);
    }
    
    private Builder() {
      this.user_ = null;
      this.email_ = "";
      this
        .devices_ = Collections.emptyList();
      maybeForceBuilderInitialization();
    }
    
    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      this.user_ = null;
      this.email_ = "";
      this
        .devices_ = Collections.emptyList();
      maybeForceBuilderInitialization();
    }
    
    /**
     * Under the inherited alwaysUseFieldBuilders flag the device field builder is created eagerly
     * instead of on first request.
     */
    private void maybeForceBuilderInitialization() {
      if (CheckAccountResp.alwaysUseFieldBuilders)
        getDevicesFieldBuilder(); 
    }
    
    /**
     * Resets every field to its default; the user field builder is dropped, while a device field
     * builder is kept and emptied in place.
     */
    public Builder clear() {
      super.clear();
      if (this.userBuilder_ == null) {
        this.user_ = null;
      } else {
        this.user_ = null;
        this.userBuilder_ = null;
      } 
      this.verificationRequired_ = false;
      this.email_ = "";
      if (this.devicesBuilder_ == null) {
        this
          .devices_ = Collections.emptyList();
        // Clearing bit 0x8 marks the shared empty list as not owned, so the next edit copies it
        // first.
        this.bitField0_ &= 0xFFFFFFF7;
      } else {
        this.devicesBuilder_.clear();
      } 
      this.verificationResetAt_ = 0L;
      return this;
    }
    
    public Descriptors.Descriptor getDescriptorForType() {
      return LinkDeviceProtos.internal_static_im_account_CheckAccountResp_descriptor;
    }
    
    public CheckAccountResp getDefaultInstanceForType() {
      return CheckAccountResp.getDefaultInstance();
    }
    
    /**
     * Builds through buildPartial and then checks initialization, throwing if the result reports
     * it is not initialized.
     */
    public CheckAccountResp build() {
      CheckAccountResp result = buildPartial();
      if (!result.isInitialized())
        throw newUninitializedMessageException(result); 
      return result;
    }
    
    /**
     * Moves builder state into a new message. An owned device list is frozen and handed over with
     * bit 0x8 cleared, so builder and message share it and a later builder edit copies first.
     * Example: addDevices(a), buildPartial gives a message holding [a]; a following addDevices(b)
     * copies to [a, b], and the message still holds [a].
     */
    public CheckAccountResp buildPartial() {
      CheckAccountResp result = new CheckAccountResp(this);
      if (this.userBuilder_ == null) {
        result.user_ = this.user_;
      } else {
        result.user_ = (User)this.userBuilder_.build();
      } 
      result.verificationRequired_ = this.verificationRequired_;
      // Shared as is, since both String and ByteString are immutable.
      result.email_ = this.email_;
      if (this.devicesBuilder_ == null) {
        if ((this.bitField0_ & 0x8) == 8) {
          this.devices_ = Collections.unmodifiableList(this.devices_);
          this.bitField0_ &= 0xFFFFFFF7;
        } 
        result.devices_ = this.devices_;
      } else {
        result.devices_ = this.devicesBuilder_.build();
      } 
      result.verificationResetAt_ = this.verificationResetAt_;
      result.bitField0_ = 0;
      onBuilt();
      return result;
    }
    
    public Builder clone() {
      return super.clone();
    }
    
    public Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return super.setField(field, value);
    }
    
    public Builder clearField(Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    
    public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    
    public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    
    public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return super.addRepeatedField(field, value);
    }
    
    /**
     * A message of this exact type takes the field-by-field path below; anything else goes through
     * reflective merging in the superclass.
     */
    public Builder mergeFrom(Message other) {
      if (other instanceof CheckAccountResp)
        return mergeFrom((CheckAccountResp)other); 
      super.mergeFrom(other);
      return this;
    }
    
    /**
     * Proto3 merge rules: set scalars and a non-empty email overwrite, user is merged recursively,
     * devices are appended and unknown fields merged. A default value in other cannot reset this
     * builder: a true verificationRequired stays true when other holds false.
     */
    public Builder mergeFrom(CheckAccountResp other) {
      if (other == CheckAccountResp.getDefaultInstance())
        return this; 
      if (other.hasUser())
        mergeUser(other.getUser()); 
      if (other.getVerificationRequired())
        setVerificationRequired(other.getVerificationRequired()); 
      if (!other.getEmail().isEmpty()) {
        this.email_ = other.email_;
        onChanged();
      } 
      if (this.devicesBuilder_ == null) {
        if (!other.devices_.isEmpty()) {
          // An empty builder list simply adopts other's read-only list without copying, with bit
          // 0x8 cleared so the first later edit copies it.
          if (this.devices_.isEmpty()) {
            this.devices_ = other.devices_;
            this.bitField0_ &= 0xFFFFFFF7;
          } else {
            ensureDevicesIsMutable();
            this.devices_.addAll(other.devices_);
          } 
          onChanged();
        } 
      } else if (!other.devices_.isEmpty()) {
        // An empty field builder is discarded in favour of other's list; it is recreated right
        // away only under alwaysUseFieldBuilders.
        if (this.devicesBuilder_.isEmpty()) {
          this.devicesBuilder_.dispose();
          this.devicesBuilder_ = null;
          this.devices_ = other.devices_;
          this.bitField0_ &= 0xFFFFFFF7;
          this.devicesBuilder_ = CheckAccountResp.alwaysUseFieldBuilders ? getDevicesFieldBuilder() : null;
        } else {
          this.devicesBuilder_.addAllMessages(other.devices_);
        } 
      } 
      if (other.getVerificationResetAt() != 0L)
        setVerificationResetAt(other.getVerificationResetAt()); 
      mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }
    
    public final boolean isInitialized() {
      return true;
    }
    
    /**
     * On a parse error the fields read before the failure are still merged in the finally block
     * before the exception propagates, so the builder can end up holding partial data.
     */
    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      CheckAccountResp parsedMessage = null;
      try {
        parsedMessage = (CheckAccountResp)CheckAccountResp.PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (CheckAccountResp)e.getUnfinishedMessage();
        // Rethrows the underlying IOException when the parse failure wrapped one.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null)
          mergeFrom(parsedMessage); 
      } 
      return this;
    }
    
    /**
     * True whenever a field builder exists, even if its message is still the default, so calling
     * getUserBuilder alone makes hasUser true.
     */
    public boolean hasUser() {
      return (this.userBuilder_ != null || this.user_ != null);
    }
    
    public User getUser() {
      if (this.userBuilder_ == null)
        return (this.user_ == null) ? 
          User.getDefaultInstance() : this.user_; 
      return (User)this.userBuilder_.getMessage();
    }
    
    /**
     * A null value is rejected here in plain mode; in field-builder mode the value goes to
     * setMessage.
     */
    public Builder setUser(User value) {
      if (this.userBuilder_ == null) {
        if (value == null)
          throw new NullPointerException(); 
        this.user_ = value;
        onChanged();
      } else {
        this.userBuilder_.setMessage(value);
      } 
      return this;
    }
    
    /**
     * The given builder is built at call time; later changes to it are not seen by this builder.
     */
    public Builder setUser(User.Builder builderForValue) {
      if (this.userBuilder_ == null) {
        this.user_ = builderForValue.build();
        onChanged();
      } else {
        this.userBuilder_.setMessage(builderForValue.build());
      } 
      return this;
    }
    
    /**
     * Merges into an existing user, or adopts value as is when there is none.
     */
    public Builder mergeUser(User value) {
      if (this.userBuilder_ == null) {
        if (this.user_ != null) {
          this.user_ = 
            User.newBuilder(this.user_).mergeFrom(value).buildPartial();
        } else {
          this.user_ = value;
        } 
        onChanged();
      } else {
        this.userBuilder_.mergeFrom(value);
      } 
      return this;
    }
    
    /**
     * In field-builder mode the field builder is dropped, so a User.Builder obtained earlier from
     * getUserBuilder no longer affects this builder.
     */
    public Builder clearUser() {
      if (this.userBuilder_ == null) {
        this.user_ = null;
        onChanged();
      } else {
        this.user_ = null;
        this.userBuilder_ = null;
      } 
      return this;
    }
    
    /**
     * Switches the field to field-builder mode; edits through the returned builder appear in the
     * next build.
     */
    public User.Builder getUserBuilder() {
      onChanged();
      return (User.Builder)getUserFieldBuilder().getBuilder();
    }
    
    public UserOrBuilder getUserOrBuilder() {
      if (this.userBuilder_ != null)
        return (UserOrBuilder)this.userBuilder_.getMessageOrBuilder(); 
      return (this.user_ == null) ? 
        User.getDefaultInstance() : this.user_;
    }
    
    /**
     * Seeds the field builder with the current user, or the default instance when absent, then
     * nulls user_ so the field builder is the only holder.
     */
    private SingleFieldBuilderV3<User, User.Builder, UserOrBuilder> getUserFieldBuilder() {
      if (this.userBuilder_ == null) {
        this.userBuilder_ = new SingleFieldBuilderV3<>(
            getUser(), 
            getParentForChildren(), 
            isClean());
        this.user_ = null;
      } 
      return this.userBuilder_;
    }
    
    public boolean getVerificationRequired() {
      return this.verificationRequired_;
    }
    
    public Builder setVerificationRequired(boolean value) {
      this.verificationRequired_ = value;
      onChanged();
      return this;
    }
    
    public Builder clearVerificationRequired() {
      this.verificationRequired_ = false;
      onChanged();
      return this;
    }
    
    /**
     * Same lazy decode-and-cache as the message getter, working on the builder's own field.
     */
    public String getEmail() {
      Object ref = this.email_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.email_ = s;
        return s;
      } 
      return (String)ref;
    }
    
    public ByteString getEmailBytes() {
      Object ref = this.email_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.email_ = b;
        return b;
      } 
      return (ByteString)ref;
    }
    
    public Builder setEmail(String value) {
      if (value == null)
        throw new NullPointerException(); 
      this.email_ = value;
      onChanged();
      return this;
    }
    
    /**
     * Resets to the default instance's email, the empty string.
     */
    public Builder clearEmail() {
      this.email_ = CheckAccountResp.getDefaultInstance().getEmail();
      onChanged();
      return this;
    }
    
    /**
     * Validates UTF-8 up front and throws on invalid bytes, so a later getEmail decode never meets
     * malformed input.
     */
    public Builder setEmailBytes(ByteString value) {
      if (value == null)
        throw new NullPointerException(); 
      AbstractMessageLite.checkByteStringIsUtf8(value);
      this.email_ = value;
      onChanged();
      return this;
    }
    
    /**
     * Copies the list once and sets bit 0x8 so later edits skip the copy. Example: after
     * clearDevices the list is the immutable empty list with the bit clear; the next addDevices
     * copies it into a new ArrayList and sets the bit, and further adds go straight in.
     */
    private void ensureDevicesIsMutable() {
      if ((this.bitField0_ & 0x8) != 8) {
        this
          .devices_ = new ArrayList<>(this.devices_);
        this.bitField0_ |= 0x8;
      } 
    }
    
    /**
     * In plain mode callers get a read-only wrapper, so they cannot change the builder's list
     * behind its back.
     */
    public List<Device> getDevicesList() {
      if (this.devicesBuilder_ == null)
        return Collections.unmodifiableList(this.devices_); 
      return this.devicesBuilder_.getMessageList();
    }
    
    public int getDevicesCount() {
      if (this.devicesBuilder_ == null)
        return this.devices_.size(); 
      return this.devicesBuilder_.getCount();
    }
    
    public Device getDevices(int index) {
      if (this.devicesBuilder_ == null)
        return this.devices_.get(index); 
      return (Device)this.devicesBuilder_.getMessage(index);
    }
    
    /**
     * The index must already exist; List.set throws IndexOutOfBoundsException otherwise.
     */
    public Builder setDevices(int index, Device value) {
      if (this.devicesBuilder_ == null) {
        if (value == null)
          throw new NullPointerException(); 
        ensureDevicesIsMutable();
        this.devices_.set(index, value);
        onChanged();
      } else {
        this.devicesBuilder_.setMessage(index, value);
      } 
      return this;
    }
    
    public Builder setDevices(int index, Device.Builder builderForValue) {
      if (this.devicesBuilder_ == null) {
        ensureDevicesIsMutable();
        this.devices_.set(index, builderForValue.build());
        onChanged();
      } else {
        this.devicesBuilder_.setMessage(index, builderForValue.build());
      } 
      return this;
    }
    
    /**
     * Null is rejected in plain mode before the list is touched, so a failed call leaves the list
     * unchanged.
     */
    public Builder addDevices(Device value) {
      if (this.devicesBuilder_ == null) {
        if (value == null)
          throw new NullPointerException(); 
        ensureDevicesIsMutable();
        this.devices_.add(value);
        onChanged();
      } else {
        this.devicesBuilder_.addMessage(value);
      } 
      return this;
    }
    
    public Builder addDevices(int index, Device value) {
      if (this.devicesBuilder_ == null) {
        if (value == null)
          throw new NullPointerException(); 
        ensureDevicesIsMutable();
        this.devices_.add(index, value);
        onChanged();
      } else {
        this.devicesBuilder_.addMessage(index, value);
      } 
      return this;
    }
    
    /**
     * Builds builderForValue at call time; later changes to that builder do not reach the list.
     */
    public Builder addDevices(Device.Builder builderForValue) {
      if (this.devicesBuilder_ == null) {
        ensureDevicesIsMutable();
        this.devices_.add(builderForValue.build());
        onChanged();
      } else {
        this.devicesBuilder_.addMessage(builderForValue.build());
      } 
      return this;
    }
    
    public Builder addDevices(int index, Device.Builder builderForValue) {
      if (this.devicesBuilder_ == null) {
        ensureDevicesIsMutable();
        this.devices_.add(index, builderForValue.build());
        onChanged();
      } else {
        this.devicesBuilder_.addMessage(index, builderForValue.build());
      } 
      return this;
    }
    
    /**
     * In plain mode the list is made private first and the values appended in iteration order.
     */
    public Builder addAllDevices(Iterable<? extends Device> values) {
      if (this.devicesBuilder_ == null) {
        ensureDevicesIsMutable();
        AbstractMessageLite.Builder.addAll(values, this.devices_);
        onChanged();
      } else {
        this.devicesBuilder_.addAllMessages(values);
      } 
      return this;
    }
    
    /**
     * Reverts to the shared empty list instead of emptying the current one, which may be shared
     * with a built message.
     */
    public Builder clearDevices() {
      if (this.devicesBuilder_ == null) {
        this
          .devices_ = Collections.emptyList();
        this.bitField0_ &= 0xFFFFFFF7;
        onChanged();
      } else {
        this.devicesBuilder_.clear();
      } 
      return this;
    }
    
    /**
     * Out-of-range indexes throw from List.remove.
     */
    public Builder removeDevices(int index) {
      if (this.devicesBuilder_ == null) {
        ensureDevicesIsMutable();
        this.devices_.remove(index);
        onChanged();
      } else {
        this.devicesBuilder_.remove(index);
      } 
      return this;
    }
    
    /**
     * Switches devices to field-builder mode for good, apart from the empty-builder case in
     * mergeFrom, which can drop it.
     */
    public Device.Builder getDevicesBuilder(int index) {
      return (Device.Builder)getDevicesFieldBuilder().getBuilder(index);
    }
    
    public DeviceOrBuilder getDevicesOrBuilder(int index) {
      if (this.devicesBuilder_ == null)
        return this.devices_.get(index); 
      return (DeviceOrBuilder)this.devicesBuilder_
        .getMessageOrBuilder(index);
    }
    
    public List<? extends DeviceOrBuilder> getDevicesOrBuilderList() {
      if (this.devicesBuilder_ != null)
        return this.devicesBuilder_.getMessageOrBuilderList(); 
      return Collections.unmodifiableList(this.devices_);
    }
    
    /**
     * Appends a default Device and returns its builder; edits to it appear in the next build.
     */
    public Device.Builder addDevicesBuilder() {
      return (Device.Builder)getDevicesFieldBuilder().addBuilder(
          Device.getDefaultInstance());
    }
    
    public Device.Builder addDevicesBuilder(int index) {
      return (Device.Builder)getDevicesFieldBuilder().addBuilder(index, 
          Device.getDefaultInstance());
    }
    
    public List<Device.Builder> getDevicesBuilderList() {
      return getDevicesFieldBuilder().getBuilderList();
    }
    
    /**
     * Passes the current list and whether bit 0x8 marks it as owned, so the field builder knows
     * whether it may change that list or must copy it; devices_ is then nulled.
     */
    private RepeatedFieldBuilderV3<Device, Device.Builder, DeviceOrBuilder> getDevicesFieldBuilder() {
      if (this.devicesBuilder_ == null) {
        this
          .devicesBuilder_ = new RepeatedFieldBuilderV3<>(this.devices_, ((this.bitField0_ & 0x8) == 8), 
            getParentForChildren(), 
            isClean());
        this.devices_ = null;
      } 
      return this.devicesBuilder_;
    }
    
    public long getVerificationResetAt() {
      return this.verificationResetAt_;
    }
    
    /**
     * Any long is accepted; zero is the default and is left out when written.
     */
    public Builder setVerificationResetAt(long value) {
      this.verificationResetAt_ = value;
      onChanged();
      return this;
    }
    
    public Builder clearVerificationResetAt() {
      this.verificationResetAt_ = 0L;
      onChanged();
      return this;
    }
    
    /**
     * Uses the proto3 variant of the superclass setter.
     */
    public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }
    
    public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }
  
  /**
   * Holds every default value; getDefaultInstance returns it, newBuilder starts from it, and
   * mergeFrom compares against it by identity to skip merging.
   */
  private static final CheckAccountResp DEFAULT_INSTANCE = new CheckAccountResp();
  
  public static CheckAccountResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  /**
   * Every parse entry point ends here, building the message through the private stream
   * constructor.
   */
  private static final Parser<CheckAccountResp> PARSER = (Parser<CheckAccountResp>)new AbstractParser<CheckAccountResp>() {
      public CheckAccountResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new CheckAccountResp(input, extensionRegistry);
      }
    };
  
  public static Parser<CheckAccountResp> parser() {
    return PARSER;
  }
  
  public Parser<CheckAccountResp> getParserForType() {
    return PARSER;
  }
  
  public CheckAccountResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }
}
