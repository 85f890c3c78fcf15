/*
 * Holds one pack record as an immutable proto3 message with eleven fields, and converts it to and
 * from the protocol buffers wire format. Parsing goes through PARSER, which calls the stream
 * constructor to read tags until input ends. writeTo and getSerializedSize walk the same fields in
 * ascending number and skip default values, so the two must stay in step. The nested Builder is
 * where values are set: buildPartial copies them into a new message and shares the emojis list
 * once it is frozen. Text fields are kept as either a String or a UTF-8 ByteString and converted
 * lazily when the other form is asked for.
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
import com.google.protobuf.Message;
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

/**
 * Instances come only from the stream constructor, the no-argument constructor or
 * Builder.buildPartial. After that, field values change only through the lazy String/ByteString
 * swap in the text getters and the memoized size, hash and initialization flag.
 */
public final class CustomEmojiPack extends GeneratedMessageV3 implements CustomEmojiPackOrBuilder {
   private static final long serialVersionUID = 0L;
   /**
    * Shared all-default message from the no-argument constructor. toBuilder and Builder.mergeFrom
    * compare against it by identity to skip work.
    */
   private static final CustomEmojiPack DEFAULT_INSTANCE = new CustomEmojiPack();
   private int bitField0_;
   public static final int PACK_ID_FIELD_NUMBER = 1;
   private int packId_;
   public static final int LINK_FIELD_NUMBER = 2;
   /**
    * Holds either a String or a ByteString of UTF-8 bytes. getLink and getLinkBytes replace it
    * with the other form on demand, and volatile makes that swap visible to other threads.
    */
   private volatile Object link_;
   public static final int COUNT_FIELD_NUMBER = 3;
   private int count_;
   public static final int COVER_FIELD_NUMBER = 4;
   private CustomEmoji cover_;
   public static final int WITH_DETAILS_FIELD_NUMBER = 5;
   private boolean withDetails_;
   public static final int EMOJIS_FIELD_NUMBER = 6;
   /**
    * Unmodifiable once construction finishes: the parser wraps it in its finally block and
    * buildPartial hands over a frozen list, so the getters can return it directly.
    */
   private List<CustomEmoji> emojis_;
   public static final int LAST_UPDATED_FIELD_NUMBER = 7;
   private long lastUpdated_;
   public static final int DELETED_FIELD_NUMBER = 8;
   private boolean deleted_;
   public static final int NAME_FIELD_NUMBER = 9;
   private volatile Object name_;
   public static final int PACK_UPDATE_TIME_FIELD_NUMBER = 10;
   private long packUpdateTime_;
   public static final int ORDER_FIELD_NUMBER = 11;
   private long order_;
   /**
    * -1 means not yet checked and 1 means initialized; isInitialized stores 1 on its first call.
    */
   private byte memoizedIsInitialized;
   /**
    * Every static parseFrom and parseDelimitedFrom routes here. parsePartialFrom builds the
    * message through the stream constructor, and the inherited parseFrom methods wrap it and check
    * that the result is initialized.
    */
   private static final Parser<CustomEmojiPack> PARSER = new AbstractParser<CustomEmojiPack>() {
      public CustomEmojiPack parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new CustomEmojiPack(input, extensionRegistry);
      }
   };

   /**
    * Used by Builder.buildPartial, which assigns every field right after this call. The superclass
    * constructor takes the builder's unknown fields.
    */
   private CustomEmojiPack(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
   }

   /**
    * Sets every field to its proto3 default: zero, false, empty text, an empty immutable list, and
    * a null cover that getCover reports as CustomEmoji's default instance.
    */
   private CustomEmojiPack() {
      this.memoizedIsInitialized = -1;
      this.packId_ = 0;
      this.link_ = "";
      this.count_ = 0;
      this.withDetails_ = false;
      this.emojis_ = Collections.emptyList();
      this.lastUpdated_ = 0L;
      this.deleted_ = false;
      this.name_ = "";
      this.packUpdateTime_ = 0L;
      this.order_ = 0L;
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads tags and assigns each known field as it arrives, so when a scalar or text field appears
    * twice the last value wins. It stops at tag 0, which marks the end of input, or when
    * parseUnknownFieldProto3 returns false. A null extensionRegistry is rejected before any bytes
    * are read.
    */
   private CustomEmojiPack(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         int mutable_bitField0_ = 0;
         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

         try {
            boolean done = false;

            while(!done) {
               CustomEmoji.Builder subBuilder;
               // A tag is the field number shifted left three bits, OR'd with the wire type. For
               // example, tag 18 is field 2 (2<<3 = 16) plus wire type 2 for length-delimited
               // data, and tag 88 is field 11 (11<<3 = 88) with varint type 0.
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 8:
                  this.packId_ = input.readInt32();
                  break;
               case 18:
                  this.link_ = input.readStringRequireUtf8();
                  break;
               case 24:
                  this.count_ = input.readInt32();
                  break;
               case 34:
                  // A second cover occurrence is merged into the first rather than replacing it.
                  // The earlier value seeds a builder and the newly read message is merged on top,
                  // so fields set only in the first occurrence survive.
                  subBuilder = null;
                  if (this.cover_ != null) {
                     subBuilder = this.cover_.toBuilder();
                  }

                  this.cover_ = input.readMessage(CustomEmoji.parser(), extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom(this.cover_);
                     this.cover_ = subBuilder.buildPartial();
                  }
                  break;
               case 40:
                  this.withDetails_ = input.readBool();
                  break;
               case 50:
                  // bit 32 marks emojis_ as a mutable list owned by this parse
                  if ((mutable_bitField0_ & 32) != 32) {
                     this.emojis_ = new ArrayList();
                     mutable_bitField0_ |= 32;
                  }

                  // Each occurrence of tag 50 (6<<3|2) appends one element, so list order matches
                  // wire order, and a list split across separate runs of the tag still joins into
                  // one.
                  this.emojis_.add(input.readMessage(CustomEmoji.parser(), extensionRegistry));
                  break;
               case 56:
                  this.lastUpdated_ = input.readInt64();
                  break;
               case 64:
                  this.deleted_ = input.readBool();
                  break;
               case 74:
                  this.name_ = input.readStringRequireUtf8();
                  break;
               case 80:
                  this.packUpdateTime_ = input.readInt64();
                  break;
               case 88:
                  this.order_ = input.readInt64();
                  break;
               default:
                  // Unrecognized fields are kept in unknownFields so writeTo can emit them again.
                  // A false return ends the loop.
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the exception so that callers such as
            // Builder.mergeFrom can still recover the fields read before the failure.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            // Plain I/O failures are wrapped, so every failure leaves this constructor as
            // InvalidProtocolBufferException carrying the unfinished message.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on success and on failure alike, so even an unfinished message carries an
            // unmodifiable emojis list and a built unknown-field set.
            if ((mutable_bitField0_ & 32) == 32) {
               this.emojis_ = Collections.unmodifiableList(this.emojis_);
            }

            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_CustomEmojiPack_descriptor;
   }

   /**
    * Reflection table binding descriptor fields to this class and its Builder;
    * ensureFieldAccessorsInitialized fills it in on first use.
    */
   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_CustomEmojiPack_fieldAccessorTable.ensureFieldAccessorsInitialized(CustomEmojiPack.class, CustomEmojiPack.Builder.class);
   }

   public int getPackId() {
      return this.packId_;
   }

   /**
    * After parsing, link_ holds the String from readStringRequireUtf8. A ByteString can arrive
    * through getLinkBytes or from a builder's setLinkBytes; it is decoded once here and the String
    * is cached in its place.
    */
   public String getLink() {
      Object ref = this.link_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.link_ = s;
         return s;
      }
   }

   /**
    * Encodes a String once and caches the bytes. writeTo and getSerializedSize both call this
    * before writing, so repeated serialization does not re-encode.
    */
   public ByteString getLinkBytes() {
      Object ref = this.link_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.link_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public int getCount() {
      return this.count_;
   }

   /**
    * Only cover has presence, tracked by null. The scalar and text fields are compared against
    * their defaults instead.
    */
   public boolean hasCover() {
      return this.cover_ != null;
   }

   public CustomEmoji getCover() {
      return this.cover_ == null ? CustomEmoji.getDefaultInstance() : this.cover_;
   }

   public CustomEmojiOrBuilder getCoverOrBuilder() {
      return this.getCover();
   }

   public boolean getWithDetails() {
      return this.withDetails_;
   }

   /**
    * Returns the internal list itself. It is unmodifiable, so callers cannot change this message
    * through it.
    */
   public List<CustomEmoji> getEmojisList() {
      return this.emojis_;
   }

   public List<? extends CustomEmojiOrBuilder> getEmojisOrBuilderList() {
      return this.emojis_;
   }

   public int getEmojisCount() {
      return this.emojis_.size();
   }

   /**
    * An index outside 0..count-1 makes the list's get throw IndexOutOfBoundsException.
    */
   public CustomEmoji getEmojis(int index) {
      return (CustomEmoji)this.emojis_.get(index);
   }

   public CustomEmojiOrBuilder getEmojisOrBuilder(int index) {
      return (CustomEmojiOrBuilder)this.emojis_.get(index);
   }

   public long getLastUpdated() {
      return this.lastUpdated_;
   }

   public boolean getDeleted() {
      return this.deleted_;
   }

   public String getName() {
      Object ref = this.name_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.name_ = s;
         return s;
      }
   }

   public ByteString getNameBytes() {
      Object ref = this.name_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.name_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public long getPackUpdateTime() {
      return this.packUpdateTime_;
   }

   public long getOrder() {
      return this.order_;
   }

   /**
    * The first call stores 1, and every call returns true, since a proto3 message has no required
    * fields to check.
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
    * Writes fields in ascending number and skips any field at its default (0, false, empty text,
    * null cover), so an all-default message writes only its unknown fields. Each emoji is written
    * as its own length-delimited entry under field 6.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if (this.packId_ != 0) {
         // A negative int32 is sign-extended, so it is written as a ten-byte varint.
         output.writeInt32(1, this.packId_);
      }

      // getLinkBytes tests for emptiness and, as a side effect, leaves link_ holding the encoded
      // bytes that writeString then writes unchanged.
      if (!this.getLinkBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 2, this.link_);
      }

      if (this.count_ != 0) {
         output.writeInt32(3, this.count_);
      }

      if (this.cover_ != null) {
         output.writeMessage(4, this.getCover());
      }

      if (this.withDetails_) {
         output.writeBool(5, this.withDetails_);
      }

      for(int i = 0; i < this.emojis_.size(); ++i) {
         output.writeMessage(6, this.emojis_.get(i));
      }

      if (this.lastUpdated_ != 0L) {
         output.writeInt64(7, this.lastUpdated_);
      }

      if (this.deleted_) {
         output.writeBool(8, this.deleted_);
      }

      if (!this.getNameBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 9, this.name_);
      }

      if (this.packUpdateTime_ != 0L) {
         output.writeInt64(10, this.packUpdateTime_);
      }

      if (this.order_ != 0L) {
         output.writeInt64(11, this.order_);
      }

      // Unknown fields go last, after all known fields, in the form they were read.
      this.unknownFields.writeTo(output);
   }

   /**
    * Caches the result in memoizedSize, where -1 means not yet computed. The skip rules must match
    * writeTo exactly, or the size will not match the bytes written. For example, packId 5 alone
    * costs 2 bytes: one tag byte (8) and one varint byte.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.packId_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, this.packId_);
         }

         if (!this.getLinkBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.link_);
         }

         if (this.count_ != 0) {
            size += CodedOutputStream.computeInt32Size(3, this.count_);
         }

         if (this.cover_ != null) {
            size += CodedOutputStream.computeMessageSize(4, this.getCover());
         }

         if (this.withDetails_) {
            size += CodedOutputStream.computeBoolSize(5, this.withDetails_);
         }

         for(int i = 0; i < this.emojis_.size(); ++i) {
            size += CodedOutputStream.computeMessageSize(6, this.emojis_.get(i));
         }

         if (this.lastUpdated_ != 0L) {
            size += CodedOutputStream.computeInt64Size(7, this.lastUpdated_);
         }

         if (this.deleted_) {
            size += CodedOutputStream.computeBoolSize(8, this.deleted_);
         }

         if (!this.getNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(9, this.name_);
         }

         if (this.packUpdateTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(10, this.packUpdateTime_);
         }

         if (this.order_ != 0L) {
            size += CodedOutputStream.computeInt64Size(11, this.order_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Compares field by field through the getters, so a link held as a ByteString equals one held
    * as a String with the same text. hasCover is checked first, so a present default cover does
    * not equal an absent one.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof CustomEmojiPack)) {
         // For objects of any other type, falls back to the library's descriptor-based message
         // equality.
         return super.equals(obj);
      } else {
         CustomEmojiPack other = (CustomEmojiPack)obj;
         if (this.getPackId() == other.getPackId() && this.getLink().equals(other.getLink()) && this.getCount() == other.getCount() && this.hasCover() == other.hasCover()) {
            if (this.hasCover() && !this.getCover().equals(other.getCover())) {
               return false;
            } else if (this.getWithDetails() != other.getWithDetails()) {
               return false;
            } else if (!this.getEmojisList().equals(other.getEmojisList())) {
               return false;
            } else if (this.getLastUpdated() != other.getLastUpdated()) {
               return false;
            } else if (this.getDeleted() != other.getDeleted()) {
               return false;
            } else if (!this.getName().equals(other.getName())) {
               return false;
            } else if (this.getPackUpdateTime() != other.getPackUpdateTime()) {
               return false;
            } else if (this.getOrder() != other.getOrder()) {
               return false;
            } else {
               return this.unknownFields.equals(other.unknownFields);
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Memoized in memoizedHashCode, with 0 meaning not yet computed. Starting from 779 and the
    * descriptor hash, each field mixes in 37 times the hash plus its number, then 53 times the
    * hash plus its value. Cover and emojis are mixed only when present, and unknown fields close
    * with a factor of 29.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 779;
         hash = 37 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getPackId();
         hash = 37 * hash + 2;
         hash = 53 * hash + this.getLink().hashCode();
         hash = 37 * hash + 3;
         hash = 53 * hash + this.getCount();
         if (this.hasCover()) {
            hash = 37 * hash + 4;
            hash = 53 * hash + this.getCover().hashCode();
         }

         hash = 37 * hash + 5;
         hash = 53 * hash + Internal.hashBoolean(this.getWithDetails());
         if (this.getEmojisCount() > 0) {
            hash = 37 * hash + 6;
            hash = 53 * hash + this.getEmojisList().hashCode();
         }

         hash = 37 * hash + 7;
         hash = 53 * hash + Internal.hashLong(this.getLastUpdated());
         hash = 37 * hash + 8;
         hash = 53 * hash + Internal.hashBoolean(this.getDeleted());
         hash = 37 * hash + 9;
         hash = 53 * hash + this.getName().hashCode();
         hash = 37 * hash + 10;
         hash = 53 * hash + Internal.hashLong(this.getPackUpdateTime());
         hash = 37 * hash + 11;
         hash = 53 * hash + Internal.hashLong(this.getOrder());
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Each parseFrom overload reads the whole input as one message and throws
    * InvalidProtocolBufferException on malformed data.
    */
   public static CustomEmojiPack parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (CustomEmojiPack)PARSER.parseFrom(data);
   }

   public static CustomEmojiPack parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (CustomEmojiPack)PARSER.parseFrom(data, extensionRegistry);
   }

   public static CustomEmojiPack parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (CustomEmojiPack)PARSER.parseFrom(data);
   }

   public static CustomEmojiPack parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (CustomEmojiPack)PARSER.parseFrom(data, extensionRegistry);
   }

   public static CustomEmojiPack parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (CustomEmojiPack)PARSER.parseFrom(data);
   }

   public static CustomEmojiPack parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (CustomEmojiPack)PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * The stream variants let I/O errors surface as IOException instead of wrapping them.
    */
   public static CustomEmojiPack parseFrom(InputStream input) throws IOException {
      return (CustomEmojiPack)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static CustomEmojiPack parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (CustomEmojiPack)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix, then exactly that many bytes, so several messages can be read
    * one after another from one stream. Returns null when the stream is already at its end.
    */
   public static CustomEmojiPack parseDelimitedFrom(InputStream input) throws IOException {
      return (CustomEmojiPack)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static CustomEmojiPack parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (CustomEmojiPack)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static CustomEmojiPack parseFrom(CodedInputStream input) throws IOException {
      return (CustomEmojiPack)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static CustomEmojiPack parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (CustomEmojiPack)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public CustomEmojiPack.Builder newBuilderForType() {
      return newBuilder();
   }

   public static CustomEmojiPack.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Starts from an empty builder and merges prototype, so only prototype's non-default fields are
    * copied.
    */
   public static CustomEmojiPack.Builder newBuilder(CustomEmojiPack prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public CustomEmojiPack.Builder toBuilder() {
      // The default instance has nothing to merge, so it gets a fresh empty builder directly.
      return this == DEFAULT_INSTANCE ? new CustomEmojiPack.Builder() : (new CustomEmojiPack.Builder()).mergeFrom(this);
   }

   protected CustomEmojiPack.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      // A builder created with a parent notifies that parent through onChanged, so a containing
      // builder knows its cached message is stale.
      CustomEmojiPack.Builder builder = new CustomEmojiPack.Builder(parent);
      return builder;
   }

   public static CustomEmojiPack getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<CustomEmojiPack> parser() {
      return PARSER;
   }

   public Parser<CustomEmojiPack> getParserForType() {
      return PARSER;
   }

   public CustomEmojiPack getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Each message-typed field lives in one of two modes: a plain value (cover_, emojis_) or a
    * field builder (coverBuilder_, emojisBuilder_) created on request. Once a field builder
    * exists, it alone holds that field's state and the plain field is null. Setters return this
    * for chaining.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<CustomEmojiPack.Builder> implements CustomEmojiPackOrBuilder {
      /**
       * Bit 32 says emojis_ is a private ArrayList this builder may edit in place. When the bit is
       * clear, emojis_ may be shared with a built or merged message and must be copied before any
       * edit.
       */
      private int bitField0_;
      private int packId_;
      private Object link_;
      private int count_;
      private CustomEmoji cover_;
      private SingleFieldBuilderV3<CustomEmoji, CustomEmoji.Builder, CustomEmojiOrBuilder> coverBuilder_;
      private boolean withDetails_;
      private List<CustomEmoji> emojis_;
      private RepeatedFieldBuilderV3<CustomEmoji, CustomEmoji.Builder, CustomEmojiOrBuilder> emojisBuilder_;
      private long lastUpdated_;
      private boolean deleted_;
      private Object name_;
      private long packUpdateTime_;
      private long order_;

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_CustomEmojiPack_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_CustomEmojiPack_fieldAccessorTable.ensureFieldAccessorsInitialized(CustomEmojiPack.class, CustomEmojiPack.Builder.class);
      }

      /**
       * Starts with values matching the default instance: empty text, no cover and the shared
       * empty emojis list.
       */
      private Builder() {
         this.link_ = "";
         this.cover_ = null;
         this.emojis_ = Collections.emptyList();
         this.name_ = "";
         this.maybeForceBuilderInitialization();
      }

      /**
       * Same defaults, plus a parent that onChanged will notify.
       */
      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.link_ = "";
         this.cover_ = null;
         this.emojis_ = Collections.emptyList();
         this.name_ = "";
         this.maybeForceBuilderInitialization();
      }

      /**
       * When the library's alwaysUseFieldBuilders flag is set, switches emojis to field-builder
       * mode from the start. Cover is still switched only on request.
       */
      private void maybeForceBuilderInitialization() {
         if (CustomEmojiPack.alwaysUseFieldBuilders) {
            this.getEmojisFieldBuilder();
         }

      }

      /**
       * Resets each field to its default. A cover field builder is dropped rather than cleared,
       * while an emojis field builder is emptied and kept.
       */
      public CustomEmojiPack.Builder clear() {
         super.clear();
         this.packId_ = 0;
         this.link_ = "";
         this.count_ = 0;
         if (this.coverBuilder_ == null) {
            this.cover_ = null;
         } else {
            this.cover_ = null;
            this.coverBuilder_ = null;
         }

         this.withDetails_ = false;
         if (this.emojisBuilder_ == null) {
            this.emojis_ = Collections.emptyList();
            // -33 is ~32, so only the ownership bit is cleared and the shared empty list is never
            // edited in place.
            this.bitField0_ &= -33;
         } else {
            this.emojisBuilder_.clear();
         }

         this.lastUpdated_ = 0L;
         this.deleted_ = false;
         this.name_ = "";
         this.packUpdateTime_ = 0L;
         this.order_ = 0L;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return DeviceMessageDescriptors.internal_static_im_CustomEmojiPack_descriptor;
      }

      public CustomEmojiPack getDefaultInstanceForType() {
         return CustomEmojiPack.getDefaultInstance();
      }

      /**
       * isInitialized on the result always returns true, so this never throws and behaves like
       * buildPartial.
       */
      public CustomEmojiPack build() {
         CustomEmojiPack result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Copies each field into a new message. Text fields pass over in whichever String or
       * ByteString form they hold.
       */
      public CustomEmojiPack buildPartial() {
         CustomEmojiPack result = new CustomEmojiPack(this);
         result.packId_ = this.packId_;
         result.link_ = this.link_;
         result.count_ = this.count_;
         if (this.coverBuilder_ == null) {
            result.cover_ = this.cover_;
         } else {
            result.cover_ = (CustomEmoji)this.coverBuilder_.build();
         }

         result.withDetails_ = this.withDetails_;
         if (this.emojisBuilder_ == null) {
            // Freezing the list and clearing bit 32 lets the message and this builder share one
            // unmodifiable list; the builder's next edit copies it first.
            if ((this.bitField0_ & 32) == 32) {
               this.emojis_ = Collections.unmodifiableList(this.emojis_);
               this.bitField0_ &= -33;
            }

            result.emojis_ = this.emojis_;
         } else {
            result.emojis_ = this.emojisBuilder_.build();
         }

         result.lastUpdated_ = this.lastUpdated_;
         result.deleted_ = this.deleted_;
         result.name_ = this.name_;
         result.packUpdateTime_ = this.packUpdateTime_;
         result.order_ = this.order_;
         result.bitField0_ = 0;
         // Marks the builder clean, so the next change notifies a parent again.
         this.onBuilt();
         return result;
      }

      public CustomEmojiPack.Builder clone() {
         return super.clone();
      }

      public CustomEmojiPack.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return super.setField(field, value);
      }

      public CustomEmojiPack.Builder clearField(Descriptors.FieldDescriptor field) {
         return super.clearField(field);
      }

      public CustomEmojiPack.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return super.clearOneof(oneof);
      }

      public CustomEmojiPack.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return super.setRepeatedField(field, index, value);
      }

      public CustomEmojiPack.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return super.addRepeatedField(field, value);
      }

      /**
       * Takes the typed path for a CustomEmojiPack. Any other message goes through the library's
       * reflective merge, which requires a matching descriptor.
       */
      public CustomEmojiPack.Builder mergeFrom(Message other) {
         if (other instanceof CustomEmojiPack) {
            return this.mergeFrom((CustomEmojiPack)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Follows proto3 merge rules. A scalar or text field is copied only when other holds a
       * non-default value, so a merge cannot reset a field to zero, false or empty. Cover is
       * merged recursively, emojis are appended, and unknown fields are merged. For example, this
       * builder with packId 3 merged with other having packId 0 and count 2 ends with packId 3 and
       * count 2.
       */
      public CustomEmojiPack.Builder mergeFrom(CustomEmojiPack other) {
         if (other == CustomEmojiPack.getDefaultInstance()) {
            return this;
         } else {
            if (other.getPackId() != 0) {
               this.setPackId(other.getPackId());
            }

            if (!other.getLink().isEmpty()) {
               // Copies the raw reference, keeping other's String or ByteString form without
               // converting it.
               this.link_ = other.link_;
               this.onChanged();
            }

            if (other.getCount() != 0) {
               this.setCount(other.getCount());
            }

            if (other.hasCover()) {
               this.mergeCover(other.getCover());
            }

            if (other.getWithDetails()) {
               this.setWithDetails(other.getWithDetails());
            }

            if (this.emojisBuilder_ == null) {
               // When this list is empty, other's unmodifiable list is shared rather than copied.
               // Clearing bit 32 marks it as not owned, so a later add copies it first through
               // ensureEmojisIsMutable.
               if (!other.emojis_.isEmpty()) {
                  if (this.emojis_.isEmpty()) {
                     this.emojis_ = other.emojis_;
                     this.bitField0_ &= -33;
                  } else {
                     this.ensureEmojisIsMutable();
                     this.emojis_.addAll(other.emojis_);
                  }

                  this.onChanged();
               }
            } else if (!other.emojis_.isEmpty()) {
               // An empty field builder is discarded so that other's list can be shared the same
               // way. The builder is recreated at once only when alwaysUseFieldBuilders is set.
               if (this.emojisBuilder_.isEmpty()) {
                  this.emojisBuilder_.dispose();
                  this.emojisBuilder_ = null;
                  this.emojis_ = other.emojis_;
                  this.bitField0_ &= -33;
                  this.emojisBuilder_ = CustomEmojiPack.alwaysUseFieldBuilders ? this.getEmojisFieldBuilder() : null;
               } else {
                  this.emojisBuilder_.addAllMessages(other.emojis_);
               }
            }

            if (other.getLastUpdated() != 0L) {
               this.setLastUpdated(other.getLastUpdated());
            }

            if (other.getDeleted()) {
               this.setDeleted(other.getDeleted());
            }

            if (!other.getName().isEmpty()) {
               this.name_ = other.name_;
               this.onChanged();
            }

            if (other.getPackUpdateTime() != 0L) {
               this.setPackUpdateTime(other.getPackUpdateTime());
            }

            if (other.getOrder() != 0L) {
               this.setOrder(other.getOrder());
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      /**
       * There are no required fields, so a builder is always complete.
       */
      public final boolean isInitialized() {
         return true;
      }

      /**
       * Parses a whole message, then merges it in. If parsing fails, the finally block still
       * merges the unfinished message carried by the exception, so fields read before the error
       * stay in this builder. The underlying IOException, if there is one, is rethrown in place of
       * the wrapper.
       */
      public CustomEmojiPack.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         CustomEmojiPack parsedMessage = null;

         try {
            parsedMessage = (CustomEmojiPack)CustomEmojiPack.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (CustomEmojiPack)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      public int getPackId() {
         return this.packId_;
      }

      public CustomEmojiPack.Builder setPackId(int value) {
         this.packId_ = value;
         this.onChanged();
         return this;
      }

      public CustomEmojiPack.Builder clearPackId() {
         this.packId_ = 0;
         this.onChanged();
         return this;
      }

      /**
       * Decodes a ByteString once and caches the String, the same lazy swap as in the message.
       */
      public String getLink() {
         Object ref = this.link_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.link_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getLinkBytes() {
         Object ref = this.link_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.link_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Rejects null with NullPointerException; any other String is stored as given.
       */
      public CustomEmojiPack.Builder setLink(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.link_ = value;
            this.onChanged();
            return this;
         }
      }

      public CustomEmojiPack.Builder clearLink() {
         // The default instance's link is the empty string, so this stores "".
         this.link_ = CustomEmojiPack.getDefaultInstance().getLink();
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8, since checkByteStringIsUtf8 throws
       * IllegalArgumentException, so getLink can always decode them. Accepted bytes are stored as
       * given.
       */
      public CustomEmojiPack.Builder setLinkBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.link_ = value;
            this.onChanged();
            return this;
         }
      }

      public int getCount() {
         return this.count_;
      }

      public CustomEmojiPack.Builder setCount(int value) {
         this.count_ = value;
         this.onChanged();
         return this;
      }

      public CustomEmojiPack.Builder clearCount() {
         this.count_ = 0;
         this.onChanged();
         return this;
      }

      /**
       * True as soon as a field builder exists, even one created by getCoverBuilder and never
       * changed.
       */
      public boolean hasCover() {
         return this.coverBuilder_ != null || this.cover_ != null;
      }

      public CustomEmoji getCover() {
         if (this.coverBuilder_ == null) {
            return this.cover_ == null ? CustomEmoji.getDefaultInstance() : this.cover_;
         } else {
            return (CustomEmoji)this.coverBuilder_.getMessage();
         }
      }

      /**
       * In list mode, null is rejected here with NullPointerException. In field-builder mode, the
       * value goes to coverBuilder_, which notifies this builder itself.
       */
      public CustomEmojiPack.Builder setCover(CustomEmoji value) {
         if (this.coverBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.cover_ = value;
            this.onChanged();
         } else {
            this.coverBuilder_.setMessage(value);
         }

         return this;
      }

      public CustomEmojiPack.Builder setCover(CustomEmoji.Builder builderForValue) {
         if (this.coverBuilder_ == null) {
            this.cover_ = builderForValue.build();
            this.onChanged();
         } else {
            this.coverBuilder_.setMessage(builderForValue.build());
         }

         return this;
      }

      /**
       * With no current cover, value is taken as is. Otherwise value's set fields are merged onto
       * the existing cover through a temporary builder, following CustomEmoji's own merge rules.
       */
      public CustomEmojiPack.Builder mergeCover(CustomEmoji value) {
         if (this.coverBuilder_ == null) {
            if (this.cover_ != null) {
               this.cover_ = CustomEmoji.newBuilder(this.cover_).mergeFrom(value).buildPartial();
            } else {
               this.cover_ = value;
            }

            this.onChanged();
         } else {
            this.coverBuilder_.mergeFrom(value);
         }

         return this;
      }

      public CustomEmojiPack.Builder clearCover() {
         if (this.coverBuilder_ == null) {
            this.cover_ = null;
            this.onChanged();
         } else {
            this.cover_ = null;
            this.coverBuilder_ = null;
         }

         return this;
      }

      /**
       * Switches cover to field-builder mode for good and returns a nested builder whose edits
       * flow into this one. Calling it makes hasCover true.
       */
      public CustomEmoji.Builder getCoverBuilder() {
         this.onChanged();
         return (CustomEmoji.Builder)this.getCoverFieldBuilder().getBuilder();
      }

      public CustomEmojiOrBuilder getCoverOrBuilder() {
         if (this.coverBuilder_ != null) {
            return (CustomEmojiOrBuilder)this.coverBuilder_.getMessageOrBuilder();
         } else {
            return this.cover_ == null ? CustomEmoji.getDefaultInstance() : this.cover_;
         }
      }

      /**
       * Moves the current cover, or CustomEmoji's default when absent, into a new
       * SingleFieldBuilderV3 and nulls cover_, so from then on only coverBuilder_ holds the value.
       * isClean tells the new field builder whether it needs to notify this builder's parent.
       */
      private SingleFieldBuilderV3<CustomEmoji, CustomEmoji.Builder, CustomEmojiOrBuilder> getCoverFieldBuilder() {
         if (this.coverBuilder_ == null) {
            this.coverBuilder_ = new SingleFieldBuilderV3(this.getCover(), this.getParentForChildren(), this.isClean());
            this.cover_ = null;
         }

         return this.coverBuilder_;
      }

      public boolean getWithDetails() {
         return this.withDetails_;
      }

      public CustomEmojiPack.Builder setWithDetails(boolean value) {
         this.withDetails_ = value;
         this.onChanged();
         return this;
      }

      public CustomEmojiPack.Builder clearWithDetails() {
         this.withDetails_ = false;
         this.onChanged();
         return this;
      }

      /**
       * Copy-on-write step. When bit 32 is clear, emojis_ may be the shared empty list or a list
       * also held by a built message, so it is copied into a new ArrayList and the bit is set
       * before any in-place edit.
       */
      private void ensureEmojisIsMutable() {
         if ((this.bitField0_ & 32) != 32) {
            this.emojis_ = new ArrayList(this.emojis_);
            this.bitField0_ |= 32;
         }

      }

      /**
       * In list mode, returns a read-only view, so callers cannot edit the list without going
       * through ensureEmojisIsMutable.
       */
      public List<CustomEmoji> getEmojisList() {
         if (this.emojisBuilder_ == null) {
            return Collections.unmodifiableList(this.emojis_);
         } else {
            return this.emojisBuilder_.getMessageList();
         }
      }

      public int getEmojisCount() {
         if (this.emojisBuilder_ == null) {
            return this.emojis_.size();
         } else {
            return this.emojisBuilder_.getCount();
         }
      }

      public CustomEmoji getEmojis(int index) {
         if (this.emojisBuilder_ == null) {
            return (CustomEmoji)this.emojis_.get(index);
         } else {
            return (CustomEmoji)this.emojisBuilder_.getMessage(index);
         }
      }

      /**
       * Replaces the element at index, which must be within 0..count-1 or the list throws
       * IndexOutOfBoundsException. In list mode, a null value is rejected with
       * NullPointerException.
       */
      public CustomEmojiPack.Builder setEmojis(int index, CustomEmoji value) {
         if (this.emojisBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureEmojisIsMutable();
            this.emojis_.set(index, value);
            this.onChanged();
         } else {
            this.emojisBuilder_.setMessage(index, value);
         }

         return this;
      }

      /**
       * Stores builderForValue.build(), a snapshot, so later edits to that builder do not reach
       * this list.
       */
      public CustomEmojiPack.Builder setEmojis(int index, CustomEmoji.Builder builderForValue) {
         if (this.emojisBuilder_ == null) {
            this.ensureEmojisIsMutable();
            this.emojis_.set(index, builderForValue.build());
            this.onChanged();
         } else {
            this.emojisBuilder_.setMessage(index, builderForValue.build());
         }

         return this;
      }

      public CustomEmojiPack.Builder addEmojis(CustomEmoji value) {
         if (this.emojisBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureEmojisIsMutable();
            this.emojis_.add(value);
            this.onChanged();
         } else {
            this.emojisBuilder_.addMessage(value);
         }

         return this;
      }

      /**
       * Inserts before the element at index and shifts later ones. index may equal the count,
       * which appends.
       */
      public CustomEmojiPack.Builder addEmojis(int index, CustomEmoji value) {
         if (this.emojisBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureEmojisIsMutable();
            this.emojis_.add(index, value);
            this.onChanged();
         } else {
            this.emojisBuilder_.addMessage(index, value);
         }

         return this;
      }

      public CustomEmojiPack.Builder addEmojis(CustomEmoji.Builder builderForValue) {
         if (this.emojisBuilder_ == null) {
            this.ensureEmojisIsMutable();
            this.emojis_.add(builderForValue.build());
            this.onChanged();
         } else {
            this.emojisBuilder_.addMessage(builderForValue.build());
         }

         return this;
      }

      public CustomEmojiPack.Builder addEmojis(int index, CustomEmoji.Builder builderForValue) {
         if (this.emojisBuilder_ == null) {
            this.ensureEmojisIsMutable();
            this.emojis_.add(index, builderForValue.build());
            this.onChanged();
         } else {
            this.emojisBuilder_.addMessage(index, builderForValue.build());
         }

         return this;
      }

      /**
       * Appends the elements of values in iteration order, after making the list owned.
       */
      public CustomEmojiPack.Builder addAllEmojis(Iterable<? extends CustomEmoji> values) {
         if (this.emojisBuilder_ == null) {
            this.ensureEmojisIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.emojis_);
            this.onChanged();
         } else {
            this.emojisBuilder_.addAllMessages(values);
         }

         return this;
      }

      /**
       * In list mode, returns to the shared empty list and clears bit 32, so the next add starts a
       * fresh ArrayList.
       */
      public CustomEmojiPack.Builder clearEmojis() {
         if (this.emojisBuilder_ == null) {
            this.emojis_ = Collections.emptyList();
            this.bitField0_ &= -33;
            this.onChanged();
         } else {
            this.emojisBuilder_.clear();
         }

         return this;
      }

      /**
       * Removes the element at index and shifts later ones down. An index outside 0..count-1
       * throws IndexOutOfBoundsException.
       */
      public CustomEmojiPack.Builder removeEmojis(int index) {
         if (this.emojisBuilder_ == null) {
            this.ensureEmojisIsMutable();
            this.emojis_.remove(index);
            this.onChanged();
         } else {
            this.emojisBuilder_.remove(index);
         }

         return this;
      }

      /**
       * Switches emojis to field-builder mode and returns a live builder for one element, whose
       * edits appear in the next build.
       */
      public CustomEmoji.Builder getEmojisBuilder(int index) {
         return (CustomEmoji.Builder)this.getEmojisFieldBuilder().getBuilder(index);
      }

      public CustomEmojiOrBuilder getEmojisOrBuilder(int index) {
         if (this.emojisBuilder_ == null) {
            return (CustomEmojiOrBuilder)this.emojis_.get(index);
         } else {
            return (CustomEmojiOrBuilder)this.emojisBuilder_.getMessageOrBuilder(index);
         }
      }

      public List<? extends CustomEmojiOrBuilder> getEmojisOrBuilderList() {
         return this.emojisBuilder_ != null ? this.emojisBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.emojis_);
      }

      /**
       * Appends a new element that starts from CustomEmoji's default instance and returns its
       * builder.
       */
      public CustomEmoji.Builder addEmojisBuilder() {
         return (CustomEmoji.Builder)this.getEmojisFieldBuilder().addBuilder(CustomEmoji.getDefaultInstance());
      }

      public CustomEmoji.Builder addEmojisBuilder(int index) {
         return (CustomEmoji.Builder)this.getEmojisFieldBuilder().addBuilder(index, CustomEmoji.getDefaultInstance());
      }

      public List<CustomEmoji.Builder> getEmojisBuilderList() {
         return this.getEmojisFieldBuilder().getBuilderList();
      }

      /**
       * Hands the current list to a RepeatedFieldBuilderV3, together with whether this builder
       * owns it (bit 32), so the field builder knows whether it must copy before editing. emojis_
       * is then nulled because emojisBuilder_ holds the state from here on.
       */
      private RepeatedFieldBuilderV3<CustomEmoji, CustomEmoji.Builder, CustomEmojiOrBuilder> getEmojisFieldBuilder() {
         if (this.emojisBuilder_ == null) {
            this.emojisBuilder_ = new RepeatedFieldBuilderV3(this.emojis_, (this.bitField0_ & 32) == 32, this.getParentForChildren(), this.isClean());
            this.emojis_ = null;
         }

         return this.emojisBuilder_;
      }

      public long getLastUpdated() {
         return this.lastUpdated_;
      }

      /**
       * Any value is accepted. Zero is the default, so writeTo omits it and mergeFrom does not
       * copy it from a source.
       */
      public CustomEmojiPack.Builder setLastUpdated(long value) {
         this.lastUpdated_ = value;
         this.onChanged();
         return this;
      }

      public CustomEmojiPack.Builder clearLastUpdated() {
         this.lastUpdated_ = 0L;
         this.onChanged();
         return this;
      }

      public boolean getDeleted() {
         return this.deleted_;
      }

      /**
       * false equals the default, so it is neither written by writeTo nor copied by mergeFrom.
       */
      public CustomEmojiPack.Builder setDeleted(boolean value) {
         this.deleted_ = value;
         this.onChanged();
         return this;
      }

      public CustomEmojiPack.Builder clearDeleted() {
         this.deleted_ = false;
         this.onChanged();
         return this;
      }

      /**
       * Decodes a ByteString once and caches the String in name_.
       */
      public String getName() {
         Object ref = this.name_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.name_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getNameBytes() {
         Object ref = this.name_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.name_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Rejects null with NullPointerException; any other String is stored as given.
       */
      public CustomEmojiPack.Builder setName(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.name_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * The default instance's name is the empty string, so this stores "".
       */
      public CustomEmojiPack.Builder clearName() {
         this.name_ = CustomEmojiPack.getDefaultInstance().getName();
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8 through checkByteStringIsUtf8, so getName can
       * always decode them.
       */
      public CustomEmojiPack.Builder setNameBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.name_ = value;
            this.onChanged();
            return this;
         }
      }

      public long getPackUpdateTime() {
         return this.packUpdateTime_;
      }

      public CustomEmojiPack.Builder setPackUpdateTime(long value) {
         this.packUpdateTime_ = value;
         this.onChanged();
         return this;
      }

      public CustomEmojiPack.Builder clearPackUpdateTime() {
         this.packUpdateTime_ = 0L;
         this.onChanged();
         return this;
      }

      public long getOrder() {
         return this.order_;
      }

      /**
       * int64 field: a negative order is written as a ten-byte varint, and zero is omitted.
       */
      public CustomEmojiPack.Builder setOrder(long value) {
         this.order_ = value;
         this.onChanged();
         return this;
      }

      public CustomEmojiPack.Builder clearOrder() {
         this.order_ = 0L;
         this.onChanged();
         return this;
      }

      /**
       * Replaces all unknown fields held by this builder, using the proto3 handling of the base
       * class.
       */
      public final CustomEmojiPack.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (CustomEmojiPack.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      /**
       * Adds the given unknown fields to those already held; mergeFrom(CustomEmojiPack) uses this
       * to carry other's unknown fields across.
       */
      public final CustomEmojiPack.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (CustomEmojiPack.Builder)super.mergeUnknownFields(unknownFields);
      }
   }
}
