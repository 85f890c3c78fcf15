/*
 * PreCallInformation is an immutable protobuf message carrying call setup data: call and dialog
 * ids, two int32 user ids, SIP account, password, target and server strings, a repeated list of
 * ICE server strings, an ICE account and password, and a mute flag. Instances come from one of
 * three places: the private parsing constructor (reached through PARSER and every static parseFrom
 * overload), Builder.buildPartial, or the shared DEFAULT_INSTANCE. Each string field holds either
 * a String or a UTF-8 ByteString, converts lazily when read, and caches the converted form back
 * into the field. writeTo and getSerializedSize follow proto3 rules: they skip any field equal to
 * its default and walk fields in field-number order. Reflection and descriptor lookups go through
 * the tables held in DeviceMessageDescriptors.
 */
package im;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Immutable once built or parsed, except for the lazy String/ByteString caching in its getters and
 * the memoized size, hash and initialization flags. Changes go through Builder, obtained from
 * newBuilder or toBuilder.
 */
public  final class PreCallInformation extends
        GeneratedMessageV3 implements
        PreCallInformationOrBuilder {
private static final long serialVersionUID = 0L;
  // Use PreCallInformation.newBuilder() to construct.
  private PreCallInformation(GeneratedMessageV3.Builder<?> builder) {
    // Only superclass state is set here. buildPartial assigns every field of the new instance
    // right after this returns.
    super(builder);
  }
  /**
   * Sets the proto3 defaults. DEFAULT_INSTANCE uses this constructor, and the parsing constructor
   * calls it first, so any field absent from the input keeps these values.
   */
  private PreCallInformation() {
    callId_ = "";
    dialogId_ = "";
    fromUid_ = 0;
    toUid_ = 0;
    sipAccount_ = "";
    sipPassword_ = "";
    targetSipAccount_ = "";
    sipServer_ = "";
    iceServer_ = LazyStringArrayList.EMPTY;
    iceAccount_ = "";
    icePassword_ = "";
    mute_ = false;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    // Holds tags that the parsing constructor did not recognize, so writeTo and getSerializedSize
    // can carry them through a parse/serialize round trip unchanged.
    return this.unknownFields;
  }
  private PreCallInformation(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Defaults come first so that a field absent from the stream ends up as "", 0, false or the
    // empty list.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x100 marks that iceServer_ has been replaced by a mutable list
    int mutable_bitField0_ = 0;
    // Collects every tag the switch below does not handle. It is built into this.unknownFields in
    // the finally block.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag is (field number << 3) | wire type. For example, 10 = 1<<3|2 is callId as a
        // length-delimited string, 24 = 3<<3|0 is fromUid as a varint, and 96 = 12<<3|0 is mute.
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of the input, which ends the loop normally.
          case 0:
            done = true;
            break;
          default: {
            // The default label sits before the numbered cases, which does not change how Java
            // dispatches the switch. A false return means an end-group tag was met, which also
            // stops the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8, so
            // one bad string fails the whole parse.
            String s = input.readStringRequireUtf8();

            // If a singular field occurs more than once on the wire, each later value overwrites
            // the earlier one, so the last occurrence wins.
            callId_ = s;
            break;
          }
          case 18: {
            String s = input.readStringRequireUtf8();

            dialogId_ = s;
            break;
          }
          case 24: {

            // A negative int32 arrives as a 10-byte varint and is narrowed back to int here.
            fromUid_ = input.readInt32();
            break;
          }
          case 32: {

            toUid_ = input.readInt32();
            break;
          }
          case 42: {
            String s = input.readStringRequireUtf8();

            sipAccount_ = s;
            break;
          }
          case 50: {
            String s = input.readStringRequireUtf8();

            sipPassword_ = s;
            break;
          }
          case 58: {
            String s = input.readStringRequireUtf8();

            targetSipAccount_ = s;
            break;
          }
          case 66: {
            String s = input.readStringRequireUtf8();

            sipServer_ = s;
            break;
          }
          case 74: {
            String s = input.readStringRequireUtf8();
            // On the first element, the shared LazyStringArrayList.EMPTY is swapped for a fresh
            // list, because EMPTY is shared by every default message and must not be modified.
            // Later elements append to that same list in wire order.
            if (!((mutable_bitField0_ & 0x00000100) == 0x00000100)) {
              iceServer_ = new LazyStringArrayList();
              mutable_bitField0_ |= 0x00000100;
            }
            iceServer_.add(s);
            break;
          }
          case 82: {
            String s = input.readStringRequireUtf8();

            iceAccount_ = s;
            break;
          }
          case 90: {
            String s = input.readStringRequireUtf8();

            icePassword_ = s;
            break;
          }
          case 96: {

            // readBool treats any nonzero varint as true.
            mute_ = input.readBool();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // setUnfinishedMessage attaches this partially filled object, so
      // Builder.mergeFrom(CodedInputStream, ...) can still merge whatever was read before the
      // error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O failures are wrapped so that every failure leaving this constructor is an
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This finally block runs on failure too, so even a partial message exposes an unmodifiable
      // iceServer_ and a built unknown-field set.
      if (((mutable_bitField0_ & 0x00000100) == 0x00000100)) {
        iceServer_ = iceServer_.getUnmodifiableView();
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return DeviceMessageDescriptors.internal_static_im_PreCallInformation_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflection accessors to this class and its
    // Builder. Reflective calls such as getField depend on this table.
    return DeviceMessageDescriptors.internal_static_im_PreCallInformation_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            PreCallInformation.class, PreCallInformation.Builder.class);
  }

  private int bitField0_;
  public static final int CALL_ID_FIELD_NUMBER = 1;
  /**
   * Holds either a String (set from a builder or decoded on demand) or a ByteString (as read from
   * the wire or encoded on demand). volatile makes a cached conversion written by one thread
   * visible to the others; a race at worst repeats the same conversion.
   */
  private volatile Object callId_;
  @Override
  public String getCallId() {
    // If the field holds a ByteString, it is decoded as UTF-8 and the String replaces it, so later
    // calls return it directly. For example, bytes 61 62 become "ab", and the next call skips
    // decoding.
    Object ref = callId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      callId_ = s;
      return s;
    }
  }
  @Override
  public ByteString
      getCallIdBytes() {
    // This is the mirror of getCallId: a String is encoded once and the ByteString is cached.
    // Calling the two getters alternately makes the field flip between forms, and both always
    // describe the same text.
    Object ref = callId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      callId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DIALOG_ID_FIELD_NUMBER = 2;
  private volatile Object dialogId_;
  @Override
  public String getDialogId() {
    // Same lazy String/ByteString caching as getCallId.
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

  public static final int FROM_UID_FIELD_NUMBER = 3;
  private int fromUid_;
  @Override
  public int getFromUid() {
    // Zero is the proto3 default, so writeTo leaves this field out when it is 0.
    return fromUid_;
  }

  public static final int TO_UID_FIELD_NUMBER = 4;
  private int toUid_;
  @Override
  public int getToUid() {
    return toUid_;
  }

  public static final int SIP_ACCOUNT_FIELD_NUMBER = 5;
  private volatile Object sipAccount_;
  @Override
  public String getSipAccount() {
    // Same lazy String/ByteString caching as getCallId. The other string getters below follow this
    // pattern too.
    Object ref = sipAccount_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      sipAccount_ = s;
      return s;
    }
  }
  @Override
  public ByteString
      getSipAccountBytes() {
    Object ref = sipAccount_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      sipAccount_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SIP_PASSWORD_FIELD_NUMBER = 6;
  private volatile Object sipPassword_;
  @Override
  public String getSipPassword() {
    Object ref = sipPassword_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      sipPassword_ = s;
      return s;
    }
  }
  @Override
  public ByteString
      getSipPasswordBytes() {
    Object ref = sipPassword_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      sipPassword_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int TARGET_SIP_ACCOUNT_FIELD_NUMBER = 7;
  private volatile Object targetSipAccount_;
  @Override
  public String getTargetSipAccount() {
    Object ref = targetSipAccount_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      targetSipAccount_ = s;
      return s;
    }
  }
  @Override
  public ByteString
      getTargetSipAccountBytes() {
    Object ref = targetSipAccount_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      targetSipAccount_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SIP_SERVER_FIELD_NUMBER = 8;
  private volatile Object sipServer_;
  @Override
  public String getSipServer() {
    Object ref = sipServer_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      sipServer_ = s;
      return s;
    }
  }
  @Override
  public ByteString
      getSipServerBytes() {
    Object ref = sipServer_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      sipServer_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int ICE_SERVER_FIELD_NUMBER = 9;
  /**
   * After parsing or building, this is either the shared EMPTY list or an unmodifiable view, so
   * getIceServerList can return it without copying and callers cannot change the message through
   * it.
   */
  private LazyStringList iceServer_;
  @Override
  public ProtocolStringList
      getIceServerList() {
    return iceServer_;
  }
  @Override
  public int getIceServerCount() {
    // An empty list gives 0, and such a list adds nothing to the encoded size or output.
    return iceServer_.size();
  }
  @Override
  public String getIceServer(int index) {
    // Throws IndexOutOfBoundsException outside 0..getIceServerCount()-1. LazyStringArrayList
    // decodes a ByteString element to a String on first access.
    return iceServer_.get(index);
  }
  @Override
  public ByteString
      getIceServerBytes(int index) {
    // Returns the element as UTF-8 bytes, which serves callers that need the wire form without
    // decoding it.
    return iceServer_.getByteString(index);
  }

  public static final int ICE_ACCOUNT_FIELD_NUMBER = 10;
  private volatile Object iceAccount_;
  @Override
  public String getIceAccount() {
    Object ref = iceAccount_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      iceAccount_ = s;
      return s;
    }
  }
  @Override
  public ByteString
      getIceAccountBytes() {
    Object ref = iceAccount_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      iceAccount_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int ICE_PASSWORD_FIELD_NUMBER = 11;
  private volatile Object icePassword_;
  @Override
  public String getIcePassword() {
    Object ref = icePassword_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      icePassword_ = s;
      return s;
    }
  }
  @Override
  public ByteString
      getIcePasswordBytes() {
    Object ref = icePassword_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      icePassword_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int MUTE_FIELD_NUMBER = 12;
  private boolean mute_;
  @Override
  public boolean getMute() {
    return mute_;
  }

  /**
   * Three states: -1 means not yet computed, 1 means initialized and 0 means not. With no required
   * fields, the first call always settles on 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // Nothing can be missing, so the first check caches true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // getCallIdBytes both tests for emptiness and caches the ByteString form, so writeString can
    // write callId_ without encoding it again. An empty string is the proto3 default and is not
    // written at all.
    if (!getCallIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, callId_);
    }
    if (!getDialogIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, dialogId_);
    }
    // Negative ids are not zero, so they are written, and each takes 10 bytes as a varint.
    if (fromUid_ != 0) {
      output.writeInt32(3, fromUid_);
    }
    if (toUid_ != 0) {
      output.writeInt32(4, toUid_);
    }
    if (!getSipAccountBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, sipAccount_);
    }
    if (!getSipPasswordBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 6, sipPassword_);
    }
    if (!getTargetSipAccountBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 7, targetSipAccount_);
    }
    if (!getSipServerBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 8, sipServer_);
    }
    // Every element is written under field 9 with its own tag, including empty strings, because
    // repeated strings are never packed. getRaw passes the stored String or ByteString through
    // without converting it.
    for (int i = 0; i < iceServer_.size(); i++) {
      GeneratedMessageV3.writeString(output, 9, iceServer_.getRaw(i));
    }
    if (!getIceAccountBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 10, iceAccount_);
    }
    if (!getIcePasswordBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 11, icePassword_);
    }
    // Only true is written; a missing field 12 reads back as false.
    if (mute_ != false) {
      output.writeBool(12, mute_);
    }
    // Unknown fields come last, after all known fields in field-number order.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call. Because the message is immutable, the cached total
    // stays valid afterwards.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // The skip conditions here must match writeTo exactly, or the size would disagree with the
    // bytes actually written.
    if (!getCallIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, callId_);
    }
    if (!getDialogIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, dialogId_);
    }
    if (fromUid_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(3, fromUid_);
    }
    if (toUid_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(4, toUid_);
    }
    if (!getSipAccountBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(5, sipAccount_);
    }
    if (!getSipPasswordBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(6, sipPassword_);
    }
    if (!getTargetSipAccountBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(7, targetSipAccount_);
    }
    if (!getSipServerBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(8, sipServer_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < iceServer_.size(); i++) {
        // computeStringSizeNoTag counts the length varint plus the UTF-8 bytes of each element.
        dataSize += computeStringSizeNoTag(iceServer_.getRaw(i));
      }
      size += dataSize;
      // The tag for field 9 is 74, which fits in one byte, hence 1 per element. For example, with
      // servers "a" and "bc": dataSize = (1+1)+(1+2) = 5, plus 2 tag bytes, adds 7.
      size += 1 * getIceServerList().size();
    }
    if (!getIceAccountBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(10, iceAccount_);
    }
    if (!getIcePasswordBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(11, icePassword_);
    }
    if (mute_ != false) {
      size += CodedOutputStream
        .computeBoolSize(12, mute_);
    }
    // Unknown fields are added last so that the total matches the bytes writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof PreCallInformation)) {
      // Objects of any other type are compared by the superclass instead.
      return super.equals(obj);
    }
    PreCallInformation other = (PreCallInformation) obj;

    boolean result = true;
    // Comparison goes through the String getters, so one message holding a ByteString and another
    // holding the equal String still compare equal.
    result = result && getCallId()
        .equals(other.getCallId());
    result = result && getDialogId()
        .equals(other.getDialogId());
    result = result && (getFromUid()
        == other.getFromUid());
    result = result && (getToUid()
        == other.getToUid());
    result = result && getSipAccount()
        .equals(other.getSipAccount());
    result = result && getSipPassword()
        .equals(other.getSipPassword());
    result = result && getTargetSipAccount()
        .equals(other.getTargetSipAccount());
    result = result && getSipServer()
        .equals(other.getSipServer());
    // List equality is element by element, so the same servers in a different order make the
    // messages unequal.
    result = result && getIceServerList()
        .equals(other.getIceServerList());
    result = result && getIceAccount()
        .equals(other.getIceAccount());
    result = result && getIcePassword()
        .equals(other.getIcePassword());
    result = result && (getMute()
        == other.getMute());
    // Unknown fields take part too, so two messages with the same known fields but different
    // unrecognized tags are not equal.
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed. A hash that really comes out as 0 is recomputed on every call,
    // which is slower but still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor keeps messages of other types with identical field values from
    // lining up with this one.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + CALL_ID_FIELD_NUMBER;
    hash = (53 * hash) + getCallId().hashCode();
    hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
    hash = (53 * hash) + getDialogId().hashCode();
    hash = (37 * hash) + FROM_UID_FIELD_NUMBER;
    hash = (53 * hash) + getFromUid();
    hash = (37 * hash) + TO_UID_FIELD_NUMBER;
    hash = (53 * hash) + getToUid();
    hash = (37 * hash) + SIP_ACCOUNT_FIELD_NUMBER;
    hash = (53 * hash) + getSipAccount().hashCode();
    hash = (37 * hash) + SIP_PASSWORD_FIELD_NUMBER;
    hash = (53 * hash) + getSipPassword().hashCode();
    hash = (37 * hash) + TARGET_SIP_ACCOUNT_FIELD_NUMBER;
    hash = (53 * hash) + getTargetSipAccount().hashCode();
    hash = (37 * hash) + SIP_SERVER_FIELD_NUMBER;
    hash = (53 * hash) + getSipServer().hashCode();
    // An empty list adds nothing to the hash, and equal messages always have equal lists, so this
    // stays consistent with equals.
    if (getIceServerCount() > 0) {
      hash = (37 * hash) + ICE_SERVER_FIELD_NUMBER;
      hash = (53 * hash) + getIceServerList().hashCode();
    }
    hash = (37 * hash) + ICE_ACCOUNT_FIELD_NUMBER;
    hash = (53 * hash) + getIceAccount().hashCode();
    hash = (37 * hash) + ICE_PASSWORD_FIELD_NUMBER;
    hash = (53 * hash) + getIcePassword().hashCode();
    hash = (37 * hash) + MUTE_FIELD_NUMBER;
    // Internal.hashBoolean maps the flag to one of two fixed ints before it is mixed in.
    hash = (53 * hash) + Internal.hashBoolean(
        getMute());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static PreCallInformation parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every parseFrom overload delegates to PARSER, which ends in the private parsing constructor.
    // Malformed input throws InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static PreCallInformation parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static PreCallInformation parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static PreCallInformation parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static PreCallInformation parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static PreCallInformation parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static PreCallInformation parseFrom(InputStream input)
      throws IOException {
    // parseWithIOException unwraps an InvalidProtocolBufferException that only wraps an I/O
    // failure, so callers see the original IOException.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static PreCallInformation parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static PreCallInformation parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix, then exactly that many bytes, so several messages can follow
    // one another on a single stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static PreCallInformation parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static PreCallInformation parseFrom(
      CodedInputStream input)
      throws IOException {
    // Reads until the CodedInputStream reports the end of the input or an end-group tag.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static PreCallInformation parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on DEFAULT_INSTANCE returns a fresh Builder without any merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(PreCallInformation prototype) {
    // This amounts to a copy of prototype, since the builder starts out all defaults.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would change nothing, so that case skips straight to an empty
    // Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent lets the new Builder report changes to an enclosing builder through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of the message. Each setter, clearer and merge calls onChanged so that a
   * parent builder, if any, sees the change. buildPartial hands the current values to a new
   * immutable message.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      PreCallInformationOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_PreCallInformation_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds the same accessor table as the message, so reflective setField and getField calls on
      // this builder work.
      return DeviceMessageDescriptors.internal_static_im_PreCallInformation_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              PreCallInformation.class, PreCallInformation.Builder.class);
    }

    // Construct using PreCallInformation.newBuilder()
    private Builder() {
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
      }
    }
    @Override
    public Builder clear() {
      // The superclass clears its own state, such as unknown fields, before the fields are reset
      // to the defaults below.
      super.clear();
      callId_ = "";

      dialogId_ = "";

      fromUid_ = 0;

      toUid_ = 0;

      sipAccount_ = "";

      sipPassword_ = "";

      targetSipAccount_ = "";

      sipServer_ = "";

      // Goes back to the shared EMPTY list, and clearing the ownership bit forces the next add to
      // copy it rather than modify EMPTY.
      iceServer_ = LazyStringArrayList.EMPTY;
      bitField0_ = (bitField0_ & ~0x00000100);
      iceAccount_ = "";

      icePassword_ = "";

      mute_ = false;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return DeviceMessageDescriptors.internal_static_im_PreCallInformation_descriptor;
    }

    @Override
    public PreCallInformation getDefaultInstanceForType() {
      return PreCallInformation.getDefaultInstance();
    }

    @Override
    public PreCallInformation build() {
      // isInitialized always returns true for this type, so the exception is never thrown here.
      PreCallInformation result = buildPartial();
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public PreCallInformation buildPartial() {
      PreCallInformation result = new PreCallInformation(this);
      // String fields are passed over in whatever form they hold, String or ByteString, with no
      // conversion.
      result.callId_ = callId_;
      result.dialogId_ = dialogId_;
      result.fromUid_ = fromUid_;
      result.toUid_ = toUid_;
      result.sipAccount_ = sipAccount_;
      result.sipPassword_ = sipPassword_;
      result.targetSipAccount_ = targetSipAccount_;
      result.sipServer_ = sipServer_;
      // Freezing the list and clearing the ownership bit means the message and this builder now
      // share one unmodifiable list. The next change to the builder goes through
      // ensureIceServerIsMutable, which copies it, so the built message never sees later edits.
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        iceServer_ = iceServer_.getUnmodifiableView();
        bitField0_ = (bitField0_ & ~0x00000100);
      }
      result.iceServer_ = iceServer_;
      result.iceAccount_ = iceAccount_;
      result.icePassword_ = icePassword_;
      result.mute_ = mute_;
      // The message does not use this bit field for anything, so it is zeroed.
      result.bitField0_ = 0;
      // Marks that a message has been built from this builder, as the superclass expects.
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A PreCallInformation takes the typed merge below. Any other message goes through the
      // superclass's descriptor-based merge.
      if (other instanceof PreCallInformation) {
        return mergeFrom((PreCallInformation)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Proto3 merge: each string, int or flag in other that differs from its default overwrites
     * this builder's value, and default values leave it untouched. For example, builder fromUid 5
     * merged with other fromUid 0 stays 5. A merge can therefore never reset a field to its
     * default.
     */
    public Builder mergeFrom(PreCallInformation other) {
      // Identity with the default instance means every field is a default, so nothing would
      // change.
      if (other == PreCallInformation.getDefaultInstance()) return this;
      if (!other.getCallId().isEmpty()) {
        // Copies other's raw field, String or ByteString, which avoids a conversion.
        callId_ = other.callId_;
        onChanged();
      }
      if (!other.getDialogId().isEmpty()) {
        dialogId_ = other.dialogId_;
        onChanged();
      }
      if (other.getFromUid() != 0) {
        setFromUid(other.getFromUid());
      }
      if (other.getToUid() != 0) {
        setToUid(other.getToUid());
      }
      if (!other.getSipAccount().isEmpty()) {
        sipAccount_ = other.sipAccount_;
        onChanged();
      }
      if (!other.getSipPassword().isEmpty()) {
        sipPassword_ = other.sipPassword_;
        onChanged();
      }
      if (!other.getTargetSipAccount().isEmpty()) {
        targetSipAccount_ = other.targetSipAccount_;
        onChanged();
      }
      if (!other.getSipServer().isEmpty()) {
        sipServer_ = other.sipServer_;
        onChanged();
      }
      if (!other.iceServer_.isEmpty()) {
        // If this builder has no elements yet, it shares other's list and clears the ownership
        // bit, so any later add copies the list first. Otherwise the two lists are joined: ["a"]
        // merged with ["b","c"] gives ["a","b","c"].
        if (iceServer_.isEmpty()) {
          iceServer_ = other.iceServer_;
          bitField0_ = (bitField0_ & ~0x00000100);
        } else {
          ensureIceServerIsMutable();
          iceServer_.addAll(other.iceServer_);
        }
        onChanged();
      }
      if (!other.getIceAccount().isEmpty()) {
        iceAccount_ = other.iceAccount_;
        onChanged();
      }
      if (!other.getIcePassword().isEmpty()) {
        icePassword_ = other.icePassword_;
        onChanged();
      }
      if (other.getMute() != false) {
        setMute(other.getMute());
      }
      // Unknown fields from other are merged in as well, so they survive a toBuilder/build round
      // trip.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // There are no required fields, so a builder in any state counts as complete.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      PreCallInformation parsedMessage = null;
      try {
        // parsePartialFrom skips the initialization check. The result is merged in the finally
        // block rather than returned.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly parsed message is recovered and merged, then the error is rethrown. After a
        // failure the builder may therefore hold some of the input's fields.
        parsedMessage = (PreCallInformation) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the protobuf exception only
        // wraps one.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x100 means this builder owns a mutable, unshared iceServer_ list that it may change in
     * place.
     */
    private int bitField0_;

    /**
     * Like the message field, this holds either a String or a ByteString, but without volatile.
     */
    private Object callId_ = "";
    @Override
    public String getCallId() {
      // If the field holds a ByteString, it is decoded as UTF-8 and the String is cached for later
      // calls.
      Object ref = callId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        callId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    @Override
    public ByteString
        getCallIdBytes() {
      Object ref = callId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        callId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setCallId(
        String value) {
      // null is rejected with NullPointerException. A String needs no UTF-8 check because it is
      // encoded when written.
      if (value == null) {
    throw new NullPointerException();
  }
  
      callId_ = value;
      onChanged();
      return this;
    }
    public Builder clearCallId() {
      
      // The default instance's value is "", so this is the same as setting an empty string, which
      // writeTo then leaves out.
      callId_ = getDefaultInstance().getCallId();
      onChanged();
      return this;
    }
    public Builder setCallIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // checkByteStringIsUtf8 throws IllegalArgumentException on malformed UTF-8. That keeps this
  // field readable by readStringRequireUtf8 when the message is parsed again.
  checkByteStringIsUtf8(value);
      
      callId_ = value;
      onChanged();
      return this;
    }

    private Object dialogId_ = "";
    @Override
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
    public Builder setDialogId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      dialogId_ = value;
      onChanged();
      return this;
    }
    public Builder clearDialogId() {
      
      dialogId_ = getDefaultInstance().getDialogId();
      onChanged();
      return this;
    }
    public Builder setDialogIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      dialogId_ = value;
      onChanged();
      return this;
    }

    private int fromUid_ ;
    @Override
    public int getFromUid() {
      return fromUid_;
    }
    public Builder setFromUid(int value) {
      
      // Any int is accepted. Negative values serialize as 10-byte varints, and 0 is not written at
      // all.
      fromUid_ = value;
      onChanged();
      return this;
    }
    public Builder clearFromUid() {
      
      fromUid_ = 0;
      onChanged();
      return this;
    }

    private int toUid_ ;
    @Override
    public int getToUid() {
      return toUid_;
    }
    public Builder setToUid(int value) {
      
      // Same rules as setFromUid.
      toUid_ = value;
      onChanged();
      return this;
    }
    public Builder clearToUid() {
      
      toUid_ = 0;
      onChanged();
      return this;
    }

    private Object sipAccount_ = "";
    @Override
    public String getSipAccount() {
      Object ref = sipAccount_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        sipAccount_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    @Override
    public ByteString
        getSipAccountBytes() {
      Object ref = sipAccount_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        sipAccount_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setSipAccount(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      // Same null rule as setCallId. The other string setters below follow this pattern too.
      sipAccount_ = value;
      onChanged();
      return this;
    }
    public Builder clearSipAccount() {
      
      sipAccount_ = getDefaultInstance().getSipAccount();
      onChanged();
      return this;
    }
    public Builder setSipAccountBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      sipAccount_ = value;
      onChanged();
      return this;
    }

    private Object sipPassword_ = "";
    @Override
    public String getSipPassword() {
      Object ref = sipPassword_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        sipPassword_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    @Override
    public ByteString
        getSipPasswordBytes() {
      Object ref = sipPassword_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        sipPassword_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setSipPassword(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      sipPassword_ = value;
      onChanged();
      return this;
    }
    public Builder clearSipPassword() {
      
      sipPassword_ = getDefaultInstance().getSipPassword();
      onChanged();
      return this;
    }
    public Builder setSipPasswordBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      sipPassword_ = value;
      onChanged();
      return this;
    }

    private Object targetSipAccount_ = "";
    @Override
    public String getTargetSipAccount() {
      Object ref = targetSipAccount_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        targetSipAccount_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    @Override
    public ByteString
        getTargetSipAccountBytes() {
      Object ref = targetSipAccount_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        targetSipAccount_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setTargetSipAccount(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      targetSipAccount_ = value;
      onChanged();
      return this;
    }
    public Builder clearTargetSipAccount() {
      
      targetSipAccount_ = getDefaultInstance().getTargetSipAccount();
      onChanged();
      return this;
    }
    public Builder setTargetSipAccountBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      targetSipAccount_ = value;
      onChanged();
      return this;
    }

    private Object sipServer_ = "";
    @Override
    public String getSipServer() {
      Object ref = sipServer_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        sipServer_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    @Override
    public ByteString
        getSipServerBytes() {
      Object ref = sipServer_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        sipServer_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setSipServer(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      sipServer_ = value;
      onChanged();
      return this;
    }
    public Builder clearSipServer() {
      
      sipServer_ = getDefaultInstance().getSipServer();
      onChanged();
      return this;
    }
    public Builder setSipServerBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      sipServer_ = value;
      onChanged();
      return this;
    }

    private LazyStringList iceServer_ = LazyStringArrayList.EMPTY;
    /**
     * Copies iceServer_ into a new LazyStringArrayList before the first in-place change after
     * construction, clear, buildPartial or sharing during a merge. That keeps EMPTY and any list
     * already handed to a message unmodified.
     */
    private void ensureIceServerIsMutable() {
      if (!((bitField0_ & 0x00000100) == 0x00000100)) {
        iceServer_ = new LazyStringArrayList(iceServer_);
        bitField0_ |= 0x00000100;
       }
    }
    @Override
    public ProtocolStringList
        getIceServerList() {
      // Callers get a read-only view, so any change must go through the setters, which keep
      // ownership and onChanged in step.
      return iceServer_.getUnmodifiableView();
    }
    @Override
    public int getIceServerCount() {
      return iceServer_.size();
    }
    @Override
    public String getIceServer(int index) {
      return iceServer_.get(index);
    }
    @Override
    public ByteString
        getIceServerBytes(int index) {
      return iceServer_.getByteString(index);
    }
    public Builder setIceServer(
        int index, String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureIceServerIsMutable();
      // index must already exist. set does not grow the list and throws IndexOutOfBoundsException
      // outside its current size.
      iceServer_.set(index, value);
      onChanged();
      return this;
    }
    public Builder addIceServer(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureIceServerIsMutable();
      iceServer_.add(value);
      onChanged();
      return this;
    }
    public Builder addAllIceServer(
        Iterable<String> values) {
      ensureIceServerIsMutable();
      // AbstractMessageLite.Builder.addAll rejects null elements with NullPointerException.
      // Accepted elements are appended in iteration order.
      AbstractMessageLite.Builder.addAll(
          values, iceServer_);
      onChanged();
      return this;
    }
    public Builder clearIceServer() {
      // Like clear, this returns to the shared EMPTY list and gives up ownership.
      iceServer_ = LazyStringArrayList.EMPTY;
      bitField0_ = (bitField0_ & ~0x00000100);
      onChanged();
      return this;
    }
    public Builder addIceServerBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Malformed UTF-8 is rejected before the list is touched, so a failed call leaves the list
  // unchanged.
  checkByteStringIsUtf8(value);
      ensureIceServerIsMutable();
      // The ByteString is stored as it is and decoded only when read as a String.
      iceServer_.add(value);
      onChanged();
      return this;
    }

    private Object iceAccount_ = "";
    @Override
    public String getIceAccount() {
      Object ref = iceAccount_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        iceAccount_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    @Override
    public ByteString
        getIceAccountBytes() {
      Object ref = iceAccount_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        iceAccount_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setIceAccount(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      iceAccount_ = value;
      onChanged();
      return this;
    }
    public Builder clearIceAccount() {
      
      iceAccount_ = getDefaultInstance().getIceAccount();
      onChanged();
      return this;
    }
    public Builder setIceAccountBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      iceAccount_ = value;
      onChanged();
      return this;
    }

    private Object icePassword_ = "";
    @Override
    public String getIcePassword() {
      Object ref = icePassword_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        icePassword_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    @Override
    public ByteString
        getIcePasswordBytes() {
      Object ref = icePassword_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        icePassword_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setIcePassword(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      icePassword_ = value;
      onChanged();
      return this;
    }
    public Builder clearIcePassword() {
      
      icePassword_ = getDefaultInstance().getIcePassword();
      onChanged();
      return this;
    }
    public Builder setIcePasswordBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      icePassword_ = value;
      onChanged();
      return this;
    }

    private boolean mute_ ;
    @Override
    public boolean getMute() {
      return mute_;
    }
    public Builder setMute(boolean value) {
      
      // Only true is written to the wire, so setMute(false) is equivalent to clearMute for
      // serialization.
      mute_ = value;
      onChanged();
      return this;
    }
    public Builder clearMute() {
      
      mute_ = false;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // setUnknownFieldsProto3 applies the superclass's proto3 handling to the given set.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * The all-default message shared by newBuilder, the clear* methods, getDefaultInstanceForType
   * and the identity check at the top of mergeFrom(PreCallInformation).
   */
  private static final PreCallInformation DEFAULT_INSTANCE;
  static {
    // DEFAULT_INSTANCE is created in this static initializer.
    DEFAULT_INSTANCE = new PreCallInformation();
  }

  public static PreCallInformation getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Stateless and shared. Each parse builds a new message through the private parsing constructor.
   */
  private static final Parser<PreCallInformation>
      PARSER = new AbstractParser<PreCallInformation>() {
    @Override
    public PreCallInformation parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // On failure the constructor's exception carries the partial message, which AbstractParser
      // and Builder.mergeFrom can read with getUnfinishedMessage.
      return new PreCallInformation(input, extensionRegistry);
    }
  };

  public static Parser<PreCallInformation> parser() {
    // Returns the same PARSER every time.
    return PARSER;
  }

  @Override
  public Parser<PreCallInformation> getParserForType() {
    return PARSER;
  }

  @Override
  public PreCallInformation getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
