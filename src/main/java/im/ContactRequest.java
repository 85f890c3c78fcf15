/*
 * Holds one contact request (a sender, a referer, a description text, a numeric state, two 64-bit
 * integers and a region flag) and converts it to and from the protocol buffer wire format. Reading
 * goes through PARSER into the private stream constructor, which fills fields tag by tag and keeps
 * unrecognised tags in unknownFields. Writing goes through writeTo and getSerializedSize, which
 * skip any field still at its default. Instances come from the nested Builder, whose buildPartial
 * copies its fields into a new message, while its typed mergeFrom copies only non-default fields.
 * The nested State enum maps the numeric state_ to named states and uses UNRECOGNIZED for numbers
 * it does not know.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Field values are set by a constructor or by Builder.buildPartial before an instance is handed
 * out. The only later writes are caches: the form of desc_, the memoized size, the hash and the
 * initialized flag.
 */
public final class ContactRequest extends GeneratedMessageV3 implements ContactRequestOrBuilder {
   private static final long serialVersionUID = 0L;
   /**
    * Each *_FIELD_NUMBER is the number written into that field's tag. The parser's case labels are
    * these numbers times eight plus the wire type, so field 1 with length-delimited type 2 gives
    * 1*8+2 = 10.
    */
   public static final int SENDER_FIELD_NUMBER = 1;
   /**
    * Null means the sender was never set; hasSender tests this, and getSender substitutes User's
    * default instance.
    */
   private User sender_;
   public static final int REFERER_FIELD_NUMBER = 2;
   private UserReferer referer_;
   public static final int DESC_FIELD_NUMBER = 3;
   /**
    * Holds either a String or a ByteString of UTF-8 bytes, so it is typed Object. getDesc and
    * getDescBytes convert on demand and cache the converted form here, and volatile makes that
    * cached write visible to other threads.
    */
   private volatile Object desc_;
   public static final int STATE_FIELD_NUMBER = 4;
   /**
    * Raw enum number, kept even when State has no constant for it, so an unknown state survives a
    * parse and re-serialization unchanged.
    */
   private int state_;
   public static final int UPDATE_TIME_FIELD_NUMBER = 5;
   private long updateTime_;
   public static final int EXPIRE_FIELD_NUMBER = 6;
   private long expire_;
   public static final int DIFFERENT_REGION_FIELD_NUMBER = 7;
   private boolean differentRegion_;
   /**
    * -1 means not yet computed and 1 means initialized; isInitialized fills it on the first call.
    */
   private byte memoizedIsInitialized;
   /**
    * Shared all-default instance. toBuilder and Builder.mergeFrom compare against it by identity
    * to skip needless work.
    */
   private static final ContactRequest DEFAULT_INSTANCE = new ContactRequest();
   /**
    * Every static parseFrom and parseDelimitedFrom overload routes through this parser, which
    * delegates to the private stream constructor.
    */
   private static final Parser<ContactRequest> PARSER = new AbstractParser<ContactRequest>() {
      public ContactRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new ContactRequest(input, extensionRegistry);
      }
   };

   /**
    * Used by Builder.buildPartial, which assigns every field value right after this constructor
    * returns.
    */
   private ContactRequest(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
   }

   /**
    * Sets each field to its proto3 default: empty text, state 0 (PENDING), zero for both longs and
    * false for the flag. The two message fields stay null, meaning unset.
    */
   private ContactRequest() {
      this.memoizedIsInitialized = -1;
      this.desc_ = "";
      this.state_ = 0;
      this.updateTime_ = 0L;
      this.expire_ = 0L;
      this.differentRegion_ = false;
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads tags until tag 0 (end of input) or until parseUnknownFieldProto3 reports an end-group
    * tag. When a field occurs twice, a scalar takes the last value, while sender and referer merge
    * the occurrences.
    */
   private ContactRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected up front, before any bytes are read.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         boolean done = false;
         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

         try {
            while(!done) {
               // Each tag packs the field number and wire type; for example, tag 40 is field 5
               // (5*8 = 40) with varint wire type 0.
               int tag = input.readTag();
               UserReferer.Builder refererBuilder;
               User.Builder senderBuilder;
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 10:
                  // If sender already appeared earlier in the input, the earlier value becomes a
                  // builder and the new one is merged on top. Sub-fields set only in the first
                  // occurrence are kept.
                  senderBuilder = null;
                  if (this.sender_ != null) {
                     senderBuilder = this.sender_.toBuilder();
                  }

                  this.sender_ = (User)input.readMessage(User.parser(), extensionRegistry);
                  if (senderBuilder != null) {
                     senderBuilder.mergeFrom(this.sender_);
                     this.sender_ = senderBuilder.buildPartial();
                  }
                  break;
               case 18:
                  // Same merge of repeated occurrences as for sender, applied to the referer
                  // message.
                  refererBuilder = null;
                  if (this.referer_ != null) {
                     refererBuilder = this.referer_.toBuilder();
                  }

                  this.referer_ = (UserReferer)input.readMessage(UserReferer.parser(), extensionRegistry);
                  if (refererBuilder != null) {
                     refererBuilder.mergeFrom(this.referer_);
                     this.referer_ = refererBuilder.buildPartial();
                  }
                  break;
               case 26:
                  // Throws on bytes that are not valid UTF-8, so desc_ holds a String after this
                  // step.
                  this.desc_ = input.readStringRequireUtf8();
                  break;
               case 32:
                  // Stores the number without checking it against State, so a value such as 9 is
                  // kept and later reported by getState as UNRECOGNIZED.
                  this.state_ = input.readEnum();
                  break;
               case 40:
                  this.updateTime_ = input.readInt64();
                  break;
               case 48:
                  this.expire_ = input.readInt64();
                  break;
               case 56:
                  this.differentRegion_ = input.readBool();
                  break;
               default:
                  // Tags this message does not know are saved in unknownFields so they are written
                  // back out. A false return stops the loop.
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the exception, so callers such as
            // Builder.mergeFrom can recover the fields read before the failure.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            // Wraps plain I/O failures so this constructor throws only
            // InvalidProtocolBufferException.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on success and on failure alike, so even an unfinished message carries the
            // unknown fields collected so far.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_ContactRequest_descriptor;
   }

   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_ContactRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(ContactRequest.class, ContactRequest.Builder.class);
   }

   public boolean hasSender() {
      return this.sender_ != null;
   }

   /**
    * Never returns null: an unset sender reads as User's default instance, so use hasSender to
    * tell an unset sender from an empty one.
    */
   public User getSender() {
      return this.sender_ == null ? User.getDefaultInstance() : this.sender_;
   }

   public UserOrBuilder getSenderOrBuilder() {
      return this.getSender();
   }

   public boolean hasReferer() {
      return this.referer_ != null;
   }

   /**
    * Never returns null; an unset referer reads as UserReferer's default instance.
    */
   public UserReferer getReferer() {
      return this.referer_ == null ? UserReferer.getDefaultInstance() : this.referer_;
   }

   public UserRefererOrBuilder getRefererOrBuilder() {
      return this.getReferer();
   }

   /**
    * After a parse or a merge of byte-form text, desc_ may hold bytes. The first call decodes them
    * as UTF-8 and caches the String, so later calls skip decoding.
    */
   public String getDesc() {
      Object ref = this.desc_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.desc_ = s;
         return s;
      }
   }

   /**
    * Inverse of getDesc: encodes a String to UTF-8 once and caches the bytes. writeTo and
    * getSerializedSize call this, so after serialization desc_ holds a ByteString.
    */
   public ByteString getDescBytes() {
      Object ref = this.desc_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.desc_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * Returns the stored number as is, including numbers State has no constant for.
    */
   public int getStateValue() {
      return this.state_;
   }

   /**
    * State.valueOf returns null for unknown numbers, and that case becomes UNRECOGNIZED. For
    * state_ = 7 this returns UNRECOGNIZED, while getStateValue returns 7.
    */
   public State getState() {
      State result = State.valueOf(this.state_);
      return result == null ? State.UNRECOGNIZED : result;
   }

   public long getUpdateTime() {
      return this.updateTime_;
   }

   public long getExpire() {
      return this.expire_;
   }

   public boolean getDifferentRegion() {
      return this.differentRegion_;
   }

   /**
    * No field of this message is required, so the first call records 1 in the memo and returns
    * true.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      } else if (isInitialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Writes fields in field-number order and omits any field at its default, so an all-default
    * message writes only its unknown fields. These conditions must stay in step with
    * getSerializedSize.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if (this.sender_ != null) {
         output.writeMessage(1, this.getSender());
      }

      if (this.referer_ != null) {
         output.writeMessage(2, this.getReferer());
      }

      // Calling getDescBytes here also caches the UTF-8 bytes in desc_, so writeString below
      // writes them without encoding again.
      if (!this.getDescBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 3, this.desc_);
      }

      // PENDING has number 0, the default, so a pending request writes no state field; a reader
      // still gets PENDING because 0 is the constructor default.
      if (this.state_ != State.PENDING.getNumber()) {
         output.writeEnum(4, this.state_);
      }

      if (this.updateTime_ != 0L) {
         output.writeInt64(5, this.updateTime_);
      }

      if (this.expire_ != 0L) {
         output.writeInt64(6, this.expire_);
      }

      if (this.differentRegion_) {
         output.writeBool(7, this.differentRegion_);
      }

      // Unknown fields from parsing are written after the known ones, so they are not lost on a
      // round trip.
      this.unknownFields.writeTo(output);
   }

   /**
    * -1 marks a size not yet computed. Caching is sound because fields do not change after
    * construction; the desc_ cache swaps only the form, not the content.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.sender_ != null) {
            size += CodedOutputStream.computeMessageSize(1, this.getSender());
         }

         if (this.referer_ != null) {
            size += CodedOutputStream.computeMessageSize(2, this.getReferer());
         }

         // Uses the byte form so the size counts UTF-8 bytes, not Java chars; for example, a
         // two-char text of non-ASCII letters may take four bytes.
         if (!this.getDescBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, this.desc_);
         }

         if (this.state_ != State.PENDING.getNumber()) {
            size += CodedOutputStream.computeEnumSize(4, this.state_);
         }

         if (this.updateTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(5, this.updateTime_);
         }

         if (this.expire_ != 0L) {
            size += CodedOutputStream.computeInt64Size(6, this.expire_);
         }

         if (this.differentRegion_) {
            size += CodedOutputStream.computeBoolSize(7, this.differentRegion_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Compares presence first for the two message fields, so an unset sender differs from a sender
    * set to an empty User. state_ is compared by raw number, so two different unknown states are
    * unequal.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof ContactRequest)) {
         // Objects of other classes go to the base class comparison.
         return super.equals(obj);
      } else {
         ContactRequest other = (ContactRequest)obj;
         boolean result = true;
         result = result && this.hasSender() == other.hasSender();
         if (this.hasSender()) {
            result = result && this.getSender().equals(other.getSender());
         }

         result = result && this.hasReferer() == other.hasReferer();
         if (this.hasReferer()) {
            result = result && this.getReferer().equals(other.getReferer());
         }

         result = result && this.getDesc().equals(other.getDesc());
         result = result && this.state_ == other.state_;
         result = result && this.getUpdateTime() == other.getUpdateTime();
         result = result && this.getExpire() == other.getExpire();
         result = result && this.getDifferentRegion() == other.getDifferentRegion();
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * Mixes each field number and value with fixed multipliers, and message fields count only when
    * set, which matches equals. Zero in memoizedHashCode means not computed, so a hash that works
    * out to exactly 0 is recomputed on every call.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         if (this.hasSender()) {
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getSender().hashCode();
         }

         if (this.hasReferer()) {
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getReferer().hashCode();
         }

         hash = 37 * hash + 3;
         hash = 53 * hash + this.getDesc().hashCode();
         hash = 37 * hash + 4;
         hash = 53 * hash + this.state_;
         hash = 37 * hash + 5;
         hash = 53 * hash + Internal.hashLong(this.getUpdateTime());
         hash = 37 * hash + 6;
         hash = 53 * hash + Internal.hashLong(this.getExpire());
         hash = 37 * hash + 7;
         hash = 53 * hash + Internal.hashBoolean(this.getDifferentRegion());
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * The ByteBuffer, ByteString and byte[] overloads report bad input as
    * InvalidProtocolBufferException. The stream overloads below can also surface a plain
    * IOException from the stream.
    */
   public static ContactRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (ContactRequest)PARSER.parseFrom(data);
   }

   public static ContactRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ContactRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ContactRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (ContactRequest)PARSER.parseFrom(data);
   }

   public static ContactRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ContactRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ContactRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (ContactRequest)PARSER.parseFrom(data);
   }

   public static ContactRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ContactRequest)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ContactRequest parseFrom(InputStream input) throws IOException {
      return (ContactRequest)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static ContactRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ContactRequest)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix and then exactly that many bytes, so several messages can follow
    * one another on one stream.
    */
   public static ContactRequest parseDelimitedFrom(InputStream input) throws IOException {
      return (ContactRequest)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static ContactRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ContactRequest)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static ContactRequest parseFrom(CodedInputStream input) throws IOException {
      return (ContactRequest)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static ContactRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ContactRequest)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Starts from an empty builder, because toBuilder on the default instance skips the merge.
    */
   public static ContactRequest.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Merges only the prototype's non-default fields, which gives a full copy because the fresh
    * builder already sits at the defaults.
    */
   public static ContactRequest.Builder newBuilder(ContactRequest prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public ContactRequest.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * The default instance has nothing to copy, so the merge is skipped for it; any other instance
    * has its non-default fields merged into a new builder.
    */
   public ContactRequest.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new ContactRequest.Builder() : (new ContactRequest.Builder()).mergeFrom(this);
   }

   /**
    * Passes the parent along so a builder nested in another builder can tell the parent about its
    * changes.
    */
   protected ContactRequest.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      ContactRequest.Builder builder = new ContactRequest.Builder(parent);
      return builder;
   }

   public static ContactRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<ContactRequest> parser() {
      return PARSER;
   }

   public Parser<ContactRequest> getParserForType() {
      return PARSER;
   }

   public ContactRequest getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Numbers 0 to 5 are the known states. UNRECOGNIZED (-1) is never written to the wire and
    * represents any number outside that range.
    */
   public static enum State implements ProtocolMessageEnum {
      PENDING(0),
      READ(1),
      ACCEPTED(2),
      REFUSED(3),
      EXPIRED(4),
      DELETED(5),
      UNRECOGNIZED(-1);

      public static final int PENDING_VALUE = 0;
      public static final int READ_VALUE = 1;
      public static final int ACCEPTED_VALUE = 2;
      public static final int REFUSED_VALUE = 3;
      public static final int EXPIRED_VALUE = 4;
      public static final int DELETED_VALUE = 5;
      private final int value;
      /**
       * Lookup by number for the protobuf runtime; it delegates to forNumber, so unknown numbers
       * give null.
       */
      private static final Internal.EnumLiteMap<State> internalValueMap = new Internal.EnumLiteMap<State>() {
         public ContactRequest.State findValueByNumber(int number) {
            return ContactRequest.State.forNumber(number);
         }
      };
      /**
       * Cached result of values(), because values() builds a new array on each call;
       * valueOf(EnumValueDescriptor) indexes it by descriptor position.
       */
      private static final ContactRequest.State[] VALUES = values();

      /**
       * Throws for UNRECOGNIZED, so Builder.setState(UNRECOGNIZED) fails; setStateValue is the way
       * to store an unknown number.
       */
      public final int getNumber() {
         if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
         } else {
            return this.value;
         }
      }

      /**
       * Same as forNumber: returns null for an unknown number rather than UNRECOGNIZED.
       */
      @Deprecated
      public static ContactRequest.State valueOf(int value) {
         return forNumber(value);
      }

      /**
       * For example, 3 gives REFUSED and 6 gives null.
       */
      public static ContactRequest.State forNumber(int value) {
         switch(value) {
         case 0:
            return PENDING;
         case 1:
            return READ;
         case 2:
            return ACCEPTED;
         case 3:
            return REFUSED;
         case 4:
            return EXPIRED;
         case 5:
            return DELETED;
         default:
            return null;
         }
      }

      public static Internal.EnumLiteMap<ContactRequest.State> internalGetValueMap() {
         return internalValueMap;
      }

      public final Descriptors.EnumValueDescriptor getValueDescriptor() {
         return (Descriptors.EnumValueDescriptor)getDescriptor().getValues().get(this.ordinal());
      }

      public final Descriptors.EnumDescriptor getDescriptorForType() {
         return getDescriptor();
      }

      /**
       * Taken from ContactRequest's descriptor as the first nested enum type it declares.
       */
      public static final Descriptors.EnumDescriptor getDescriptor() {
         return (Descriptors.EnumDescriptor)ContactRequest.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Rejects descriptors that belong to another enum type. Index -1 maps to UNRECOGNIZED, and
       * any other index selects from VALUES by position.
       */
      public static ContactRequest.State valueOf(Descriptors.EnumValueDescriptor desc) {
         if (desc.getType() != getDescriptor()) {
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
         } else {
            return desc.getIndex() == -1 ? UNRECOGNIZED : VALUES[desc.getIndex()];
         }
      }

      private State(int value) {
         this.value = value;
      }
   }

   /**
    * Each message field lives in one of two places: the plain value (sender_, referer_) or, once
    * requested, a SingleFieldBuilderV3. Switching to the field builder nulls the plain value, so
    * at most one of each pair is in use, and every accessor checks the field builder first.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<ContactRequest.Builder> implements ContactRequestOrBuilder {
      private User sender_;
      private SingleFieldBuilderV3<User, User.Builder, UserOrBuilder> senderBuilder_;
      private UserReferer referer_;
      private SingleFieldBuilderV3<UserReferer, UserReferer.Builder, UserRefererOrBuilder> refererBuilder_;
      private Object desc_;
      private int state_;
      private long updateTime_;
      private long expire_;
      private boolean differentRegion_;

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_ContactRequest_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_ContactRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(ContactRequest.class, ContactRequest.Builder.class);
      }

      /**
       * Starts at the same defaults as the message's no-arg constructor; the long and boolean
       * fields rely on Java's zero defaults.
       */
      private Builder() {
         this.sender_ = null;
         this.referer_ = null;
         this.desc_ = "";
         this.state_ = 0;
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.sender_ = null;
         this.referer_ = null;
         this.desc_ = "";
         this.state_ = 0;
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
         }

      }

      /**
       * Drops any nested field builder as well as the value, so a later getSenderBuilder or
       * getRefererBuilder starts from the default message, not from the old builder.
       */
      public ContactRequest.Builder clear() {
         super.clear();
         if (this.senderBuilder_ == null) {
            this.sender_ = null;
         } else {
            this.sender_ = null;
            this.senderBuilder_ = null;
         }

         if (this.refererBuilder_ == null) {
            this.referer_ = null;
         } else {
            this.referer_ = null;
            this.refererBuilder_ = null;
         }

         this.desc_ = "";
         this.state_ = 0;
         this.updateTime_ = 0L;
         this.expire_ = 0L;
         this.differentRegion_ = false;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return DeviceMessageDescriptors.internal_static_im_ContactRequest_descriptor;
      }

      public ContactRequest getDefaultInstanceForType() {
         return ContactRequest.getDefaultInstance();
      }

      /**
       * isInitialized returns true for every ContactRequest, so this returns the same message as
       * buildPartial.
       */
      public ContactRequest build() {
         ContactRequest result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Copies the current values into a new message. Nested field builders are built at this
       * point, so later edits through getSenderBuilder do not reach the returned message.
       */
      public ContactRequest buildPartial() {
         ContactRequest result = new ContactRequest(this);
         if (this.senderBuilder_ == null) {
            result.sender_ = this.sender_;
         } else {
            result.sender_ = (User)this.senderBuilder_.build();
         }

         if (this.refererBuilder_ == null) {
            result.referer_ = this.referer_;
         } else {
            result.referer_ = (UserReferer)this.refererBuilder_.build();
         }

         // desc_ is copied in whichever form, String or bytes, the builder currently holds.
         result.desc_ = this.desc_;
         result.state_ = this.state_;
         result.updateTime_ = this.updateTime_;
         result.expire_ = this.expire_;
         result.differentRegion_ = this.differentRegion_;
         this.onBuilt();
         return result;
      }

      public ContactRequest.Builder clone() {
         return (ContactRequest.Builder)super.clone();
      }

      public ContactRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (ContactRequest.Builder)super.setField(field, value);
      }

      public ContactRequest.Builder clearField(Descriptors.FieldDescriptor field) {
         return (ContactRequest.Builder)super.clearField(field);
      }

      public ContactRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (ContactRequest.Builder)super.clearOneof(oneof);
      }

      public ContactRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (ContactRequest.Builder)super.setRepeatedField(field, index, value);
      }

      public ContactRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (ContactRequest.Builder)super.addRepeatedField(field, value);
      }

      /**
       * Messages of this exact type take the typed merge below; any other message goes to the
       * reflective merge in the base class.
       */
      public ContactRequest.Builder mergeFrom(com.google.protobuf.Message other) {
         if (other instanceof ContactRequest) {
            return this.mergeFrom((ContactRequest)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * A scalar overwrites only when the other message holds a non-default value, so merging a
       * message with state PENDING or empty text keeps this builder's value. Set message fields
       * are merged sub-field by sub-field rather than replaced.
       */
      public ContactRequest.Builder mergeFrom(ContactRequest other) {
         // Identity check against the shared default, since merging it would change nothing.
         if (other == ContactRequest.getDefaultInstance()) {
            return this;
         } else {
            if (other.hasSender()) {
               this.mergeSender(other.getSender());
            }

            if (other.hasReferer()) {
               this.mergeReferer(other.getReferer());
            }

            if (!other.getDesc().isEmpty()) {
               // Copies the raw object to avoid converting between String and bytes.
               this.desc_ = other.desc_;
               this.onChanged();
            }

            // Compares the raw number, so an unknown state number is copied too.
            if (other.state_ != 0) {
               this.setStateValue(other.getStateValue());
            }

            if (other.getUpdateTime() != 0L) {
               this.setUpdateTime(other.getUpdateTime());
            }

            if (other.getExpire() != 0L) {
               this.setExpire(other.getExpire());
            }

            if (other.getDifferentRegion()) {
               this.setDifferentRegion(other.getDifferentRegion());
            }

            // Adds the other message's unknown fields to those already in the builder.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * Parses a whole message and merges it in. If parsing fails, the part read before the error
       * is still merged in the finally block before the exception propagates, so the builder can
       * be left partly updated.
       */
      public ContactRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         ContactRequest parsedMessage = null;

         try {
            parsedMessage = (ContactRequest)ContactRequest.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (ContactRequest)e.getUnfinishedMessage();
            // Rethrows the underlying IOException when one caused the failure, and otherwise
            // rethrows the protocol exception itself.
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      /**
       * True as soon as a field builder exists, even if nothing was set through it, because
       * getSenderBuilder counts as setting the field.
       */
      public boolean hasSender() {
         return this.senderBuilder_ != null || this.sender_ != null;
      }

      public User getSender() {
         if (this.senderBuilder_ == null) {
            return this.sender_ == null ? User.getDefaultInstance() : this.sender_;
         } else {
            return (User)this.senderBuilder_.getMessage();
         }
      }

      /**
       * Null is rejected here; when a field builder is active, the value is handed to that builder
       * instead.
       */
      public ContactRequest.Builder setSender(User value) {
         if (this.senderBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.sender_ = value;
            this.onChanged();
         } else {
            this.senderBuilder_.setMessage(value);
         }

         return this;
      }

      /**
       * Builds the given builder at once, so later changes to builderForValue do not affect this
       * field.
       */
      public ContactRequest.Builder setSender(User.Builder builderForValue) {
         if (this.senderBuilder_ == null) {
            this.sender_ = builderForValue.build();
            this.onChanged();
         } else {
            this.senderBuilder_.setMessage(builderForValue.build());
         }

         return this;
      }

      /**
       * With no current sender, the value is taken as is. Otherwise a new User is built from the
       * current one with value merged on top, using buildPartial so no initialization check is
       * made.
       */
      public ContactRequest.Builder mergeSender(User value) {
         if (this.senderBuilder_ == null) {
            if (this.sender_ != null) {
               this.sender_ = User.newBuilder(this.sender_).mergeFrom(value).buildPartial();
            } else {
               this.sender_ = value;
            }

            this.onChanged();
         } else {
            this.senderBuilder_.mergeFrom(value);
         }

         return this;
      }

      /**
       * Also discards any active field builder, so hasSender becomes false afterwards.
       */
      public ContactRequest.Builder clearSender() {
         if (this.senderBuilder_ == null) {
            this.sender_ = null;
            this.onChanged();
         } else {
            this.sender_ = null;
            this.senderBuilder_ = null;
         }

         return this;
      }

      /**
       * Switches the field to builder mode and marks it set. Edits made through the returned
       * builder show up in later buildPartial calls.
       */
      public User.Builder getSenderBuilder() {
         this.onChanged();
         return (User.Builder)this.getSenderFieldBuilder().getBuilder();
      }

      public UserOrBuilder getSenderOrBuilder() {
         if (this.senderBuilder_ != null) {
            return (UserOrBuilder)this.senderBuilder_.getMessageOrBuilder();
         } else {
            return this.sender_ == null ? User.getDefaultInstance() : this.sender_;
         }
      }

      /**
       * Created lazily from the current value, or from the default User when unset. sender_ is
       * then nulled so the field builder is the only holder of the value.
       */
      private SingleFieldBuilderV3<User, User.Builder, UserOrBuilder> getSenderFieldBuilder() {
         if (this.senderBuilder_ == null) {
            this.senderBuilder_ = new SingleFieldBuilderV3<>(this.getSender(), this.getParentForChildren(), this.isClean());
            this.sender_ = null;
         }

         return this.senderBuilder_;
      }

      /**
       * The referer accessors follow the same rules as the sender ones: a plain value or a lazily
       * created field builder, and one that exists counts as present.
       */
      public boolean hasReferer() {
         return this.refererBuilder_ != null || this.referer_ != null;
      }

      public UserReferer getReferer() {
         if (this.refererBuilder_ == null) {
            return this.referer_ == null ? UserReferer.getDefaultInstance() : this.referer_;
         } else {
            return (UserReferer)this.refererBuilder_.getMessage();
         }
      }

      public ContactRequest.Builder setReferer(UserReferer value) {
         if (this.refererBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.referer_ = value;
            this.onChanged();
         } else {
            this.refererBuilder_.setMessage(value);
         }

         return this;
      }

      public ContactRequest.Builder setReferer(UserReferer.Builder builderForValue) {
         if (this.refererBuilder_ == null) {
            this.referer_ = builderForValue.build();
            this.onChanged();
         } else {
            this.refererBuilder_.setMessage(builderForValue.build());
         }

         return this;
      }

      /**
       * Merges into an existing referer sub-field by sub-field, or adopts the value when none is
       * set.
       */
      public ContactRequest.Builder mergeReferer(UserReferer value) {
         if (this.refererBuilder_ == null) {
            if (this.referer_ != null) {
               this.referer_ = UserReferer.newBuilder(this.referer_).mergeFrom(value).buildPartial();
            } else {
               this.referer_ = value;
            }

            this.onChanged();
         } else {
            this.refererBuilder_.mergeFrom(value);
         }

         return this;
      }

      public ContactRequest.Builder clearReferer() {
         if (this.refererBuilder_ == null) {
            this.referer_ = null;
            this.onChanged();
         } else {
            this.referer_ = null;
            this.refererBuilder_ = null;
         }

         return this;
      }

      public UserReferer.Builder getRefererBuilder() {
         this.onChanged();
         return (UserReferer.Builder)this.getRefererFieldBuilder().getBuilder();
      }

      public UserRefererOrBuilder getRefererOrBuilder() {
         if (this.refererBuilder_ != null) {
            return (UserRefererOrBuilder)this.refererBuilder_.getMessageOrBuilder();
         } else {
            return this.referer_ == null ? UserReferer.getDefaultInstance() : this.referer_;
         }
      }

      /**
       * Same lazy switch as getSenderFieldBuilder: after this, referer_ is null and the field
       * builder holds the value.
       */
      private SingleFieldBuilderV3<UserReferer, UserReferer.Builder, UserRefererOrBuilder> getRefererFieldBuilder() {
         if (this.refererBuilder_ == null) {
            this.refererBuilder_ = new SingleFieldBuilderV3<>(this.getReferer(), this.getParentForChildren(), this.isClean());
            this.referer_ = null;
         }

         return this.refererBuilder_;
      }

      /**
       * Decodes and caches bytes the same way as the message's getDesc. Bytes arrive through
       * setDescBytes or by merging a message whose desc_ was in byte form.
       */
      public String getDesc() {
         Object ref = this.desc_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.desc_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getDescBytes() {
         Object ref = this.desc_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.desc_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Stores the String as is; it is encoded to UTF-8 only when getDescBytes or serialization
       * needs it.
       */
      public ContactRequest.Builder setDesc(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.desc_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Resets to the default instance's text, which is the empty text set by the message's no-arg
       * constructor.
       */
      public ContactRequest.Builder clearDesc() {
         this.desc_ = ContactRequest.getDefaultInstance().getDesc();
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8 by throwing, so getDesc can always decode what is
       * stored.
       */
      public ContactRequest.Builder setDescBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.desc_ = value;
            this.onChanged();
            return this;
         }
      }

      public int getStateValue() {
         return this.state_;
      }

      /**
       * Accepts any int, including numbers State has no constant for; getState then reports
       * UNRECOGNIZED.
       */
      public ContactRequest.Builder setStateValue(int value) {
         this.state_ = value;
         this.onChanged();
         return this;
      }

      public ContactRequest.State getState() {
         ContactRequest.State result = ContactRequest.State.valueOf(this.state_);
         return result == null ? ContactRequest.State.UNRECOGNIZED : result;
      }

      /**
       * value.getNumber() throws IllegalArgumentException for UNRECOGNIZED, so that constant
       * cannot be stored through this method.
       */
      public ContactRequest.Builder setState(ContactRequest.State value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.state_ = value.getNumber();
            this.onChanged();
            return this;
         }
      }

      /**
       * 0 is PENDING, the default, which writeTo omits.
       */
      public ContactRequest.Builder clearState() {
         this.state_ = 0;
         this.onChanged();
         return this;
      }

      public long getUpdateTime() {
         return this.updateTime_;
      }

      public ContactRequest.Builder setUpdateTime(long value) {
         this.updateTime_ = value;
         this.onChanged();
         return this;
      }

      public ContactRequest.Builder clearUpdateTime() {
         this.updateTime_ = 0L;
         this.onChanged();
         return this;
      }

      public long getExpire() {
         return this.expire_;
      }

      public ContactRequest.Builder setExpire(long value) {
         this.expire_ = value;
         this.onChanged();
         return this;
      }

      public ContactRequest.Builder clearExpire() {
         this.expire_ = 0L;
         this.onChanged();
         return this;
      }

      public boolean getDifferentRegion() {
         return this.differentRegion_;
      }

      public ContactRequest.Builder setDifferentRegion(boolean value) {
         this.differentRegion_ = value;
         this.onChanged();
         return this;
      }

      public ContactRequest.Builder clearDifferentRegion() {
         this.differentRegion_ = false;
         this.onChanged();
         return this;
      }

      /**
       * Replaces the builder's unknown fields with the given set.
       */
      public final ContactRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (ContactRequest.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      /**
       * Adds the given unknown fields to those already held, rather than replacing them.
       */
      public final ContactRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (ContactRequest.Builder)super.mergeUnknownFields(unknownFields);
      }
   }
}
