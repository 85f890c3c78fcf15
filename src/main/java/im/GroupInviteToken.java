/*
 * Holds one protobuf message of ten scalar fields (two UTF-8 strings, plus numbers and a flag) and
 * converts it to and from the protobuf wire format. Bytes enter through the static parseFrom
 * overloads, which hand them to PARSER, whose parsePartialFrom runs the private stream
 * constructor; that constructor reads tags until end of input and keeps any tag it does not handle
 * in unknownFields. writeTo and getSerializedSize walk the fields in field-number order, skip
 * every value still at its default, and cache the size. New values are set on the nested Builder,
 * whose buildPartial copies them into a fresh message, while mergeFrom copies only non-default
 * values from another message.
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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Outside the constructors and Builder.buildPartial, nothing assigns the fields except the string
 * getters, which may swap token_ and remark_ between their String and ByteString forms without
 * changing the text.
 */
public final class GroupInviteToken extends GeneratedMessageV3 implements GroupInviteTokenOrBuilder {
   private static final long serialVersionUID = 0L;
   public static final int TOKEN_FIELD_NUMBER = 1;
   /**
    * Holds either a String or a ByteString of UTF-8 bytes; the getters convert on demand and store
    * the converted form back here, and remark_ follows the same rule.
    */
   private volatile Object token_;
   public static final int GROUP_ID_FIELD_NUMBER = 2;
   private int groupId_;
   public static final int OWNER_FIELD_NUMBER = 3;
   private int owner_;
   public static final int EXPIRE_FIELD_NUMBER = 4;
   private long expire_;
   public static final int CAPACITY_FIELD_NUMBER = 5;
   private int capacity_;
   public static final int COUNT_FIELD_NUMBER = 6;
   private int count_;
   public static final int ADDITIONAL_FIELD_NUMBER = 7;
   private boolean additional_;
   public static final int REVOKED_TIME_FIELD_NUMBER = 8;
   private long revokedTime_;
   public static final int CREATE_TIME_FIELD_NUMBER = 9;
   private long createTime_;
   public static final int REMARK_FIELD_NUMBER = 10;
   private volatile Object remark_;
   /**
    * -1 means not yet checked and 1 means checked and initialized; isInitialized fills it in on
    * its first call.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * Every field of this instance is at its default; newBuilder starts from it, and toBuilder and
    * Builder.mergeFrom compare against it by reference to skip work.
    */
   private static final GroupInviteToken DEFAULT_INSTANCE = new GroupInviteToken();
   /**
    * Every static parseFrom routes through this parser; parsePartialFrom builds the message
    * straight from the stream, and on error the thrown exception carries the partly filled
    * message.
    */
   private static final Parser<GroupInviteToken> PARSER = new AbstractParser<GroupInviteToken>() {
      public GroupInviteToken parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new GroupInviteToken(input, extensionRegistry);
      }
   };

   /**
    * Called only from Builder.buildPartial, which assigns all ten fields right after this call
    * returns.
    */
   private GroupInviteToken(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Sets the proto3 defaults, empty strings and zero or false; the stream constructor starts from
    * these, so any field absent from the input keeps its default.
    */
   private GroupInviteToken() {
      this.token_ = "";
      this.groupId_ = 0;
      this.owner_ = 0;
      this.expire_ = 0L;
      this.capacity_ = 0;
      this.count_ = 0;
      this.additional_ = false;
      this.revokedTime_ = 0L;
      this.createTime_ = 0L;
      this.remark_ = "";
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads tag after tag until readTag returns 0 at end of input; each tag fixes both the field
    * and its wire type, and when the same tag appears twice the later value overwrites the earlier
    * one.
    */
   private GroupInviteToken(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any byte is read.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
         boolean done = false;

         try {
            while(!done) {
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-prefixed string;
               // readStringRequireUtf8 throws InvalidProtocolBufferException if the bytes are not
               // valid UTF-8.
               case 10:
                  this.token_ = input.readStringRequireUtf8();
                  break;
               // Tag 16 is field 2 with wire type 0 (2 << 3 | 0), a varint; the other varint cases
               // follow the same rule, for example 72 = 9 << 3 for field 9.
               case 16:
                  this.groupId_ = input.readInt32();
                  break;
               case 24:
                  this.owner_ = input.readInt32();
                  break;
               case 32:
                  this.expire_ = input.readInt64();
                  break;
               case 40:
                  this.capacity_ = input.readInt32();
                  break;
               case 48:
                  this.count_ = input.readInt32();
                  break;
               case 56:
                  this.additional_ = input.readBool();
                  break;
               case 64:
                  this.revokedTime_ = input.readInt64();
                  break;
               case 72:
                  this.createTime_ = input.readInt64();
                  break;
               // Tag 82 = 10 << 3 | 2 is the second length-prefixed string, field 10.
               case 82:
                  this.remark_ = input.readStringRequireUtf8();
                  break;
               // Any other tag is kept in unknownFields so writeTo can emit it again, including a
               // known field number sent with an unexpected wire type; parseUnknownFieldProto3
               // returns false on an end-group tag, which ends the loop.
               default:
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // setUnfinishedMessage attaches this partly read message, so a caller such as
            // Builder.mergeFrom can still merge the fields read before the failure.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            // Plain I/O failures are wrapped so that every parse failure surfaces as
            // InvalidProtocolBufferException, again with the partial message attached.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on success and on failure, so even the message attached to an exception has its
            // unknown fields set.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   /**
    * This descriptor and the accessor table below come from DeviceMessageDescriptors and back
    * reflective calls such as setField and the superclass merge.
    */
   public static final Descriptors.Descriptor getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_GroupInviteToken_descriptor;
   }

   /**
    * ensureFieldAccessorsInitialized binds the table to this class and its Builder on first use.
    */
   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_GroupInviteToken_fieldAccessorTable.ensureFieldAccessorsInitialized(GroupInviteToken.class, Builder.class);
   }

   /**
    * If token_ is still a ByteString from parsing, decodes it as UTF-8 once and stores the String,
    * so later calls return it without decoding again.
    */
   public String getToken() {
      Object ref = this.token_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.token_ = s;
         return s;
      }
   }

   /**
    * The reverse conversion: a String token_ is encoded to UTF-8 once and the ByteString cached;
    * writeTo and getSerializedSize call this before writing, so token_ is a ByteString by the time
    * it is written.
    */
   public ByteString getTokenBytes() {
      Object ref = this.token_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.token_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public int getGroupId() {
      return this.groupId_;
   }

   public int getOwner() {
      return this.owner_;
   }

   public long getExpire() {
      return this.expire_;
   }

   public int getCapacity() {
      return this.capacity_;
   }

   public int getCount() {
      return this.count_;
   }

   public boolean getAdditional() {
      return this.additional_;
   }

   public long getRevokedTime() {
      return this.revokedTime_;
   }

   public long getCreateTime() {
      return this.createTime_;
   }

   /**
    * Same caching as getToken, applied to remark_.
    */
   public String getRemark() {
      Object ref = this.remark_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.remark_ = s;
         return s;
      }
   }

   public ByteString getRemarkBytes() {
      Object ref = this.remark_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.remark_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * The message has no required fields, so the first call records 1 and returns true, and later
    * calls return the cached answer.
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
    * Writes fields in ascending field number and skips any equal to its default (empty string, 0
    * or false), so a field set to 0 is not sent and still parses back as 0; unknown fields kept
    * from parsing go last.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      // getTokenBytes swaps token_ to a ByteString before writeString reads the field, so the
      // emptiness check and the write see the same bytes.
      if (!this.getTokenBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 1, this.token_);
      }

      if (this.groupId_ != 0) {
         output.writeInt32(2, this.groupId_);
      }

      if (this.owner_ != 0) {
         output.writeInt32(3, this.owner_);
      }

      if (this.expire_ != 0L) {
         output.writeInt64(4, this.expire_);
      }

      if (this.capacity_ != 0) {
         output.writeInt32(5, this.capacity_);
      }

      if (this.count_ != 0) {
         output.writeInt32(6, this.count_);
      }

      if (this.additional_) {
         output.writeBool(7, this.additional_);
      }

      if (this.revokedTime_ != 0L) {
         output.writeInt64(8, this.revokedTime_);
      }

      if (this.createTime_ != 0L) {
         output.writeInt64(9, this.createTime_);
      }

      if (!this.getRemarkBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 10, this.remark_);
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Applies the same skip rules as writeTo so the size matches the bytes written, and caches it
    * in memoizedSize, where -1 means not yet computed. Example: with only groupId 5 set the size
    * is 2, one tag byte plus one varint byte; a negative int32 such as owner -1 costs 11, since it
    * is sign-extended to a ten-byte varint.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!this.getTokenBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, this.token_);
         }

         if (this.groupId_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.groupId_);
         }

         if (this.owner_ != 0) {
            size += CodedOutputStream.computeInt32Size(3, this.owner_);
         }

         if (this.expire_ != 0L) {
            size += CodedOutputStream.computeInt64Size(4, this.expire_);
         }

         if (this.capacity_ != 0) {
            size += CodedOutputStream.computeInt32Size(5, this.capacity_);
         }

         if (this.count_ != 0) {
            size += CodedOutputStream.computeInt32Size(6, this.count_);
         }

         if (this.additional_) {
            size += CodedOutputStream.computeBoolSize(7, this.additional_);
         }

         if (this.revokedTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(8, this.revokedTime_);
         }

         if (this.createTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(9, this.createTime_);
         }

         if (!this.getRemarkBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(10, this.remark_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Two messages are equal when all ten fields and the unknown fields match; strings are compared
    * through getToken and getRemark, so the same text stored as a String on one side and a
    * ByteString on the other still counts as equal. Objects of other types fall through to the
    * superclass equals.
    */
   public boolean equals(final Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof GroupInviteToken)) {
         return super.equals(obj);
      } else {
         GroupInviteToken other = (GroupInviteToken)obj;
         boolean result = true;
         result = result && this.getToken().equals(other.getToken());
         result = result && this.getGroupId() == other.getGroupId();
         result = result && this.getOwner() == other.getOwner();
         result = result && this.getExpire() == other.getExpire();
         result = result && this.getCapacity() == other.getCapacity();
         result = result && this.getCount() == other.getCount();
         result = result && this.getAdditional() == other.getAdditional();
         result = result && this.getRevokedTime() == other.getRevokedTime();
         result = result && this.getCreateTime() == other.getCreateTime();
         result = result && this.getRemark().equals(other.getRemark());
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * Mixes in the descriptor, then each field number followed by its value, then the unknown
    * fields, covering the same fields as equals; the result is cached in memoizedHashCode, where 0
    * means not computed, so a message whose hash happens to be 0 is rehashed on every call.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getToken().hashCode();
         hash = 37 * hash + 2;
         hash = 53 * hash + this.getGroupId();
         hash = 37 * hash + 3;
         hash = 53 * hash + this.getOwner();
         hash = 37 * hash + 4;
         hash = 53 * hash + Internal.hashLong(this.getExpire());
         hash = 37 * hash + 5;
         hash = 53 * hash + this.getCapacity();
         hash = 37 * hash + 6;
         hash = 53 * hash + this.getCount();
         hash = 37 * hash + 7;
         hash = 53 * hash + Internal.hashBoolean(this.getAdditional());
         hash = 37 * hash + 8;
         hash = 53 * hash + Internal.hashLong(this.getRevokedTime());
         hash = 37 * hash + 9;
         hash = 53 * hash + Internal.hashLong(this.getCreateTime());
         hash = 37 * hash + 10;
         hash = 53 * hash + this.getRemark().hashCode();
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * The ByteBuffer, ByteString and byte-array overloads report bad input as
    * InvalidProtocolBufferException; the stream overloads further down declare IOException.
    */
   public static GroupInviteToken parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (GroupInviteToken)PARSER.parseFrom(data);
   }

   public static GroupInviteToken parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GroupInviteToken)PARSER.parseFrom(data, extensionRegistry);
   }

   public static GroupInviteToken parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (GroupInviteToken)PARSER.parseFrom(data);
   }

   public static GroupInviteToken parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GroupInviteToken)PARSER.parseFrom(data, extensionRegistry);
   }

   public static GroupInviteToken parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (GroupInviteToken)PARSER.parseFrom(data);
   }

   public static GroupInviteToken parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GroupInviteToken)PARSER.parseFrom(data, extensionRegistry);
   }

   public static GroupInviteToken parseFrom(InputStream input) throws IOException {
      return (GroupInviteToken)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static GroupInviteToken parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (GroupInviteToken)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix and then exactly that many bytes, so several messages can be
    * read one after another from one stream.
    */
   public static GroupInviteToken parseDelimitedFrom(InputStream input) throws IOException {
      return (GroupInviteToken)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static GroupInviteToken parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (GroupInviteToken)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static GroupInviteToken parseFrom(CodedInputStream input) throws IOException {
      return (GroupInviteToken)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static GroupInviteToken parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (GroupInviteToken)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public GroupInviteToken.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Starts from DEFAULT_INSTANCE, so the new builder has every field at its default.
    */
   public static GroupInviteToken.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Only the prototype's non-default fields reach the builder, following Builder.mergeFrom.
    */
   public static GroupInviteToken.Builder newBuilder(GroupInviteToken prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * The default instance would contribute nothing to a merge, so a fresh builder is returned
    * directly.
    */
   public GroupInviteToken.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new GroupInviteToken.Builder() : (new GroupInviteToken.Builder()).mergeFrom(this);
   }

   /**
    * The builder is tied to a parent builder, so its onChanged calls notify that parent.
    */
   protected GroupInviteToken.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      GroupInviteToken.Builder builder = new GroupInviteToken.Builder(parent);
      return builder;
   }

   public static GroupInviteToken getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<GroupInviteToken> parser() {
      return PARSER;
   }

   public Parser<GroupInviteToken> getParserForType() {
      return PARSER;
   }

   public GroupInviteToken getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Keeps the same ten fields as mutable state; setters and clear methods return the builder for
    * chaining and call onChanged, and build or buildPartial copy the current values into a new
    * message while the builder stays reusable.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<GroupInviteToken.Builder> implements GroupInviteTokenOrBuilder {
      /**
       * Starts as the empty string like the message default; after setTokenBytes or a merge it may
       * hold a ByteString instead.
       */
      private Object token_ = "";
      private int groupId_;
      private int owner_;
      private long expire_;
      private int capacity_;
      private int count_;
      private boolean additional_;
      private long revokedTime_;
      private long createTime_;
      private Object remark_ = "";

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_GroupInviteToken_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_GroupInviteToken_fieldAccessorTable.ensureFieldAccessorsInitialized(GroupInviteToken.class, GroupInviteToken.Builder.class);
      }

      private Builder() {
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
         }

      }

      /**
       * Resets every field to the same defaults the private message constructor uses; super.clear
       * handles the unknown fields.
       */
      public GroupInviteToken.Builder clear() {
         super.clear();
         this.token_ = "";
         this.groupId_ = 0;
         this.owner_ = 0;
         this.expire_ = 0L;
         this.capacity_ = 0;
         this.count_ = 0;
         this.additional_ = false;
         this.revokedTime_ = 0L;
         this.createTime_ = 0L;
         this.remark_ = "";
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return DeviceMessageDescriptors.internal_static_im_GroupInviteToken_descriptor;
      }

      public GroupInviteToken getDefaultInstanceForType() {
         return GroupInviteToken.getDefaultInstance();
      }

      /**
       * isInitialized returns true for this type, so build never throws here and returns the same
       * result as buildPartial.
       */
      public GroupInviteToken build() {
         GroupInviteToken result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Copies token_ and remark_ as whichever String or ByteString object the builder holds; both
       * kinds are immutable, so later changes to the builder do not reach the built message.
       */
      public GroupInviteToken buildPartial() {
         GroupInviteToken result = new GroupInviteToken(this);
         result.token_ = this.token_;
         result.groupId_ = this.groupId_;
         result.owner_ = this.owner_;
         result.expire_ = this.expire_;
         result.capacity_ = this.capacity_;
         result.count_ = this.count_;
         result.additional_ = this.additional_;
         result.revokedTime_ = this.revokedTime_;
         result.createTime_ = this.createTime_;
         result.remark_ = this.remark_;
         this.onBuilt();
         return result;
      }

      public GroupInviteToken.Builder clone() {
         return (GroupInviteToken.Builder)super.clone();
      }

      public GroupInviteToken.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (GroupInviteToken.Builder)super.setField(field, value);
      }

      public GroupInviteToken.Builder clearField(Descriptors.FieldDescriptor field) {
         return (GroupInviteToken.Builder)super.clearField(field);
      }

      public GroupInviteToken.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (GroupInviteToken.Builder)super.clearOneof(oneof);
      }

      public GroupInviteToken.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (GroupInviteToken.Builder)super.setRepeatedField(field, index, value);
      }

      public GroupInviteToken.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (GroupInviteToken.Builder)super.addRepeatedField(field, value);
      }

      /**
       * A GroupInviteToken takes the typed merge below; any other message goes through the
       * reflective superclass merge.
       */
      public GroupInviteToken.Builder mergeFrom(com.google.protobuf.Message other) {
         if (other instanceof GroupInviteToken) {
            return this.mergeFrom((GroupInviteToken)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Copies only values that differ from the default, so a merge cannot reset a field: a
       * builder with groupId 5 merged with a message whose groupId is 0 keeps 5, while a message
       * with groupId 7 sets it to 7. Use the clear methods to reset a field; unknown fields are
       * added to, not replaced.
       */
      public GroupInviteToken.Builder mergeFrom(GroupInviteToken other) {
         if (other == GroupInviteToken.getDefaultInstance()) {
            return this;
         } else {
            // The raw token_ object is copied as it is, String or ByteString, with no conversion.
            if (!other.getToken().isEmpty()) {
               this.token_ = other.token_;
               this.onChanged();
            }

            if (other.getGroupId() != 0) {
               this.setGroupId(other.getGroupId());
            }

            if (other.getOwner() != 0) {
               this.setOwner(other.getOwner());
            }

            if (other.getExpire() != 0L) {
               this.setExpire(other.getExpire());
            }

            if (other.getCapacity() != 0) {
               this.setCapacity(other.getCapacity());
            }

            if (other.getCount() != 0) {
               this.setCount(other.getCount());
            }

            if (other.getAdditional()) {
               this.setAdditional(other.getAdditional());
            }

            if (other.getRevokedTime() != 0L) {
               this.setRevokedTime(other.getRevokedTime());
            }

            if (other.getCreateTime() != 0L) {
               this.setCreateTime(other.getCreateTime());
            }

            if (!other.getRemark().isEmpty()) {
               this.remark_ = other.remark_;
               this.onChanged();
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * Parses a whole message first and merges it afterwards; if parsing fails, the finally block
       * still merges the partly read message before the IOException reaches the caller, so the
       * builder keeps every field read before the error.
       */
      public GroupInviteToken.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         GroupInviteToken parsedMessage = null;

         try {
            parsedMessage = (GroupInviteToken)GroupInviteToken.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (GroupInviteToken)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      /**
       * Same lazy decoding and caching as the message's getToken, applied to the builder's own
       * field.
       */
      public String getToken() {
         Object ref = this.token_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.token_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getTokenBytes() {
         Object ref = this.token_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.token_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected with NullPointerException; clearToken is the way to reset, restoring the
       * empty string taken from the default instance.
       */
      public GroupInviteToken.Builder setToken(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.token_ = value;
            this.onChanged();
            return this;
         }
      }

      public GroupInviteToken.Builder clearToken() {
         this.token_ = GroupInviteToken.getDefaultInstance().getToken();
         this.onChanged();
         return this;
      }

      /**
       * checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid UTF-8,
       * so token_ never holds text that getToken cannot decode.
       */
      public GroupInviteToken.Builder setTokenBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.token_ = value;
            this.onChanged();
            return this;
         }
      }

      public int getGroupId() {
         return this.groupId_;
      }

      /**
       * Any int is accepted, including 0, which writeTo then omits from the output; the other
       * numeric setters behave the same way.
       */
      public GroupInviteToken.Builder setGroupId(int value) {
         this.groupId_ = value;
         this.onChanged();
         return this;
      }

      public GroupInviteToken.Builder clearGroupId() {
         this.groupId_ = 0;
         this.onChanged();
         return this;
      }

      public int getOwner() {
         return this.owner_;
      }

      public GroupInviteToken.Builder setOwner(int value) {
         this.owner_ = value;
         this.onChanged();
         return this;
      }

      public GroupInviteToken.Builder clearOwner() {
         this.owner_ = 0;
         this.onChanged();
         return this;
      }

      public long getExpire() {
         return this.expire_;
      }

      public GroupInviteToken.Builder setExpire(long value) {
         this.expire_ = value;
         this.onChanged();
         return this;
      }

      public GroupInviteToken.Builder clearExpire() {
         this.expire_ = 0L;
         this.onChanged();
         return this;
      }

      public int getCapacity() {
         return this.capacity_;
      }

      public GroupInviteToken.Builder setCapacity(int value) {
         this.capacity_ = value;
         this.onChanged();
         return this;
      }

      public GroupInviteToken.Builder clearCapacity() {
         this.capacity_ = 0;
         this.onChanged();
         return this;
      }

      public int getCount() {
         return this.count_;
      }

      public GroupInviteToken.Builder setCount(int value) {
         this.count_ = value;
         this.onChanged();
         return this;
      }

      public GroupInviteToken.Builder clearCount() {
         this.count_ = 0;
         this.onChanged();
         return this;
      }

      public boolean getAdditional() {
         return this.additional_;
      }

      public GroupInviteToken.Builder setAdditional(boolean value) {
         this.additional_ = value;
         this.onChanged();
         return this;
      }

      public GroupInviteToken.Builder clearAdditional() {
         this.additional_ = false;
         this.onChanged();
         return this;
      }

      public long getRevokedTime() {
         return this.revokedTime_;
      }

      public GroupInviteToken.Builder setRevokedTime(long value) {
         this.revokedTime_ = value;
         this.onChanged();
         return this;
      }

      public GroupInviteToken.Builder clearRevokedTime() {
         this.revokedTime_ = 0L;
         this.onChanged();
         return this;
      }

      public long getCreateTime() {
         return this.createTime_;
      }

      public GroupInviteToken.Builder setCreateTime(long value) {
         this.createTime_ = value;
         this.onChanged();
         return this;
      }

      public GroupInviteToken.Builder clearCreateTime() {
         this.createTime_ = 0L;
         this.onChanged();
         return this;
      }

      public String getRemark() {
         Object ref = this.remark_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.remark_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getRemarkBytes() {
         Object ref = this.remark_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.remark_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected as in setToken; clearRemark restores the empty default.
       */
      public GroupInviteToken.Builder setRemark(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.remark_ = value;
            this.onChanged();
            return this;
         }
      }

      public GroupInviteToken.Builder clearRemark() {
         this.remark_ = GroupInviteToken.getDefaultInstance().getRemark();
         this.onChanged();
         return this;
      }

      /**
       * Applies the same UTF-8 check as setTokenBytes before storing the bytes.
       */
      public GroupInviteToken.Builder setRemarkBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.remark_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Replaces the whole unknown field set through the proto3 variant of the superclass setter.
       */
      public final GroupInviteToken.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (GroupInviteToken.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      /**
       * Combines the given set with the unknown fields already held; mergeFrom(GroupInviteToken)
       * relies on this to keep both sides.
       */
      public final GroupInviteToken.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (GroupInviteToken.Builder)super.mergeUnknownFields(unknownFields);
      }
   }
}
