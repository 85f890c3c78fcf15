/*
 * Holds an immutable protocol-buffer message with ten fields and a nested Builder that assembles
 * it. Bytes come in through the static parseFrom overloads and PARSER, which call the private
 * stream constructor to read tag by tag; unrecognised tags are kept in unknownFields and written
 * back out. Serialization first calls getSerializedSize, which caches the total and the packed
 * list payload length, and writeTo then reads that cached length. Fields equal to zero, false or
 * empty are neither written nor merged, so they read the same as absent ones. The Builder shares
 * its list with a built message until its next edit, tracked by bit 64 of bitField0_.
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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Note extends GeneratedMessageV3 implements NoteOrBuilder {
   /**
    * Field numbers on the wire. Each tag the parsing constructor reads is the field number shifted
    * left three bits plus the wire type, e.g. OWNER 9 with varint type 0 gives 9<<3|0 = 72.
    */
   public static final int CONTENT_FIELD_NUMBER = 1;
   public static final int CONTENT_MODIFIED_TIME_FIELD_NUMBER = 11;
   public static final int FORMAT_VER_FIELD_NUMBER = 4;
   public static final int LAST_UPDATED_BY_FIELD_NUMBER = 5;
   public static final int LAST_UPDATED_USER_FIELD_NUMBER = 7;
   public static final int OWNER_FIELD_NUMBER = 9;
   public static final int READONLY_FIELD_NUMBER = 10;
   public static final int SHARED_FIELD_NUMBER = 6;
   public static final int SHARED_MEMBERS_FIELD_NUMBER = 8;
   public static final int TRACE_ID_FIELD_NUMBER = 3;
   private static final long serialVersionUID = 0L;
   /**
    * Shared all-default message built by the no-arg constructor. toBuilder and mergeFrom compare
    * against it by reference to skip work, and getDefaultInstance hands it out.
    */
   private static final Note DEFAULT_INSTANCE = new Note();
   /**
    * Single parser behind every parseFrom overload. parsePartialFrom returns whatever the stream
    * constructor decoded, including a partial message attached to a failure.
    */
   private static final Parser<Note> PARSER = new AbstractParser<Note>() {
      @Override
      public Note parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new Note(input, extensionRegistry);
      }
   };
   /**
    * Set to 0 by Builder.buildPartial; the message keeps no presence bits of its own.
    */
   private int bitField0_;
   private ByteString content_;
   private long contentModifiedTime_;
   private int formatVer_;
   /**
    * Holds either a String or a UTF-8 ByteString. The getters convert on demand and write the
    * converted form back here; volatile makes that cached value visible to other threads.
    */
   private volatile Object lastUpdatedBy_;
   private int lastUpdatedUser_;
   private int owner_;
   private boolean readonly_;
   private boolean shared_;
   /**
    * Byte length of the packed sharedMembers payload. getSerializedSize fills it in and writeTo
    * reads it for the length prefix; it is -1 until the first size computation.
    */
   private int sharedMembersMemoizedSerializedSize = -1;
   /**
    * Only the shared empty list or an unmodifiable wrapper is stored here, by the parser or by
    * Builder.buildPartial.
    */
   private List<Integer> sharedMembers_;
   private volatile Object traceId_;
   /**
    * Cache for isInitialized: -1 unknown, 1 true, 0 false.
    */
   private byte memoizedIsInitialized = -1;

   /**
    * Used by Builder.buildPartial, which then assigns each field directly.
    */
   private Note(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Gives the object fields empty defaults so getters never return null; numbers and booleans
    * start at Java's zero values.
    */
   private Note() {
      this.content_ = ByteString.EMPTY;
      this.traceId_ = "";
      this.lastUpdatedBy_ = "";
      this.sharedMembers_ = Collections.emptyList();
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_Note_descriptor;
   }

   /**
    * Reads fields until tag 0 (end of input) or an end-group tag. If a scalar field appears twice,
    * the last value wins. sharedMembers accumulates across both its packed and unpacked encodings.
    */
   private Note(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // Throws NullPointerException early if no registry is passed.
      extensionRegistry.getClass();
      // Bit 64 records that sharedMembers_ has been replaced by a fresh ArrayList that this
      // constructor may add to.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

      try {
         boolean done = false;
         while (!done) {
            int tag = input.readTag();
            switch (tag) {
               case 0:
                  done = true;
                  break;
               // Tag 10 is field 1 with wire type 2 (length-delimited): 1<<3|2.
               case 10:
                  this.content_ = input.readBytes();
                  break;
               // Strings are checked as UTF-8 while reading; invalid bytes raise
               // InvalidProtocolBufferException.
               case 26:
                  this.traceId_ = input.readStringRequireUtf8();
                  break;
               case 32:
                  this.formatVer_ = input.readInt32();
                  break;
               case 42:
                  this.lastUpdatedBy_ = input.readStringRequireUtf8();
                  break;
               case 48:
                  this.shared_ = input.readBool();
                  break;
               case 56:
                  this.lastUpdatedUser_ = input.readInt32();
                  break;
               // Unpacked form: tag 64 is field 8 with varint wire type, and each tag carries one
               // element. The list is created lazily, so a message without members keeps the
               // shared empty list.
               case 64:
                  if ((mutable_bitField0_ & 64) != 64) {
                     this.sharedMembers_ = new ArrayList<>();
                     mutable_bitField0_ |= 64;
                  }

                  this.sharedMembers_.add(input.readInt32());
                  break;
               // Packed form: tag 66 is field 8, length-delimited. The length prefix is pushed as
               // a limit so the loop reads varints only to the end of this block; e.g. length 3
               // holding bytes 05 AC 02 yields adds of 5 and 300.
               case 66:
                  int length = input.readRawVarint32();
                  int limit = input.pushLimit(length);
                  // An empty packed block (length 0) leaves the list untouched.
                  if ((mutable_bitField0_ & 64) != 64 && input.getBytesUntilLimit() > 0) {
                     this.sharedMembers_ = new ArrayList<>();
                     mutable_bitField0_ |= 64;
                  }

                  while (input.getBytesUntilLimit() > 0) {
                     this.sharedMembers_.add(input.readInt32());
                  }

                  // Restores the enclosing limit so parsing continues with the next field.
                  input.popLimit(limit);
                  break;
               case 72:
                  this.owner_ = input.readInt32();
                  break;
               case 80:
                  this.readonly_ = input.readBool();
                  break;
               case 88:
                  this.contentModifiedTime_ = input.readInt64();
                  break;
               // Unrecognised tags are stored in unknownFields so they survive re-serialization. A
               // false return means an end-group tag, which ends this message.
               default:
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
            }
         }
      } catch (InvalidProtocolBufferException e) {
         throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
         throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
      } finally {
         if ((mutable_bitField0_ & 64) == 64) {
            this.sharedMembers_ = Collections.unmodifiableList(this.sharedMembers_);
         }

         this.unknownFields = unknownFields.build();
         this.makeExtensionsImmutable();
      }
   }

   @Override
   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_Note_fieldAccessorTable
         .ensureFieldAccessorsInitialized(Note.class, Note.Builder.class);
   }

   @Override
   public ByteString getContent() {
      return this.content_;
   }

   /**
    * Returns the cached String, or decodes the stored UTF-8 ByteString once and replaces the field
    * with the String so later calls skip decoding.
    */
   @Override
   public String getTraceId() {
      Object ref = this.traceId_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.traceId_ = s;
         return s;
      }
   }

   /**
    * Inverse of getTraceId: encodes a String to UTF-8 once and caches the ByteString. writeTo and
    * getSerializedSize use this form to test for emptiness.
    */
   @Override
   public ByteString getTraceIdBytes() {
      Object ref = this.traceId_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.traceId_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   @Override
   public int getFormatVer() {
      return this.formatVer_;
   }

   /**
    * Same lazy String/ByteString caching as getTraceId, applied to lastUpdatedBy_.
    */
   @Override
   public String getLastUpdatedBy() {
      Object ref = this.lastUpdatedBy_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.lastUpdatedBy_ = s;
         return s;
      }
   }

   @Override
   public ByteString getLastUpdatedByBytes() {
      Object ref = this.lastUpdatedBy_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.lastUpdatedBy_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   @Override
   public boolean getShared() {
      return this.shared_;
   }

   @Override
   public int getLastUpdatedUser() {
      return this.lastUpdatedUser_;
   }

   /**
    * Returns the stored list without copying. The constructors and buildPartial store only empty
    * or unmodifiable lists here.
    */
   @Override
   public List<Integer> getSharedMembersList() {
      return this.sharedMembers_;
   }

   @Override
   public int getSharedMembersCount() {
      return this.sharedMembers_.size();
   }

   /**
    * Unboxes the element; an index outside 0..count-1 throws IndexOutOfBoundsException.
    */
   @Override
   public int getSharedMembers(int index) {
      return this.sharedMembers_.get(index);
   }

   @Override
   public int getOwner() {
      return this.owner_;
   }

   @Override
   public boolean getReadonly() {
      return this.readonly_;
   }

   @Override
   public long getContentModifiedTime() {
      return this.contentModifiedTime_;
   }

   /**
    * The memo is only ever set to 1, so the first call stores 1 and every call returns true.
    */
   @Override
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
    * Writes fields in ascending field-number order, skipping any at their default value, then
    * appends the preserved unknown fields.
    */
   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Must run before writing, because it fills sharedMembersMemoizedSerializedSize, which the
      // packed length prefix below depends on. Once the total is memoized, this call returns at
      // once.
      this.getSerializedSize();
      if (!this.content_.isEmpty()) {
         output.writeBytes(1, this.content_);
      }

      // The Bytes getter has cached the UTF-8 form, so writeString can emit the ByteString without
      // encoding it again.
      if (!this.getTraceIdBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 3, this.traceId_);
      }

      if (this.formatVer_ != 0) {
         output.writeInt32(4, this.formatVer_);
      }

      if (!this.getLastUpdatedByBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 5, this.lastUpdatedBy_);
      }

      // Booleans are written only when true, since false is the default.
      if (this.shared_) {
         output.writeBool(6, this.shared_);
      }

      if (this.lastUpdatedUser_ != 0) {
         output.writeInt32(7, this.lastUpdatedUser_);
      }

      // Packed encoding writes tag 66 and the payload byte length, then each value as a bare
      // varint. Example: members 5 and 300 produce 42 03 05 AC 02 in hex (42 is 66).
      if (this.getSharedMembersList().size() > 0) {
         output.writeUInt32NoTag(66);
         output.writeUInt32NoTag(this.sharedMembersMemoizedSerializedSize);
      }

      // For an empty list the loop does nothing, matching the skipped header.
      for (int i = 0; i < this.sharedMembers_.size(); i++) {
         output.writeInt32NoTag(this.sharedMembers_.get(i));
      }

      if (this.owner_ != 0) {
         output.writeInt32(9, this.owner_);
      }

      if (this.readonly_) {
         output.writeBool(10, this.readonly_);
      }

      if (this.contentModifiedTime_ != 0L) {
         output.writeInt64(11, this.contentModifiedTime_);
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Computes the exact encoded length once and stores it in memoizedSize. The message does not
    * change after construction, so the cached value stays valid.
    */
   @Override
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!this.content_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(1, this.content_);
         }

         if (!this.getTraceIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, this.traceId_);
         }

         if (this.formatVer_ != 0) {
            size += CodedOutputStream.computeInt32Size(4, this.formatVer_);
         }

         if (!this.getLastUpdatedByBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, this.lastUpdatedBy_);
         }

         if (this.shared_) {
            size += CodedOutputStream.computeBoolSize(6, this.shared_);
         }

         if (this.lastUpdatedUser_ != 0) {
            size += CodedOutputStream.computeInt32Size(7, this.lastUpdatedUser_);
         }

         // Payload bytes of the packed list, with each int32 as a varint. A negative value takes
         // 10 bytes because it is sign-extended to 64 bits.
         int dataSize = 0;

         for (int i = 0; i < this.sharedMembers_.size(); i++) {
            dataSize += CodedOutputStream.computeInt32SizeNoTag(this.sharedMembers_.get(i));
         }

         size += dataSize;
         // Adds one byte for tag 66 (below 128, so a single varint byte) and the varint size of
         // the length prefix. For members 5 and 300, dataSize is 3; adding 1 tag byte and 1 length
         // byte makes 5 in total.
         if (!this.getSharedMembersList().isEmpty()) {
            size++;
            size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
         }

         // Stored even when the list is empty, as 0; writeTo reads it only when the list is
         // non-empty.
         this.sharedMembersMemoizedSerializedSize = dataSize;
         if (this.owner_ != 0) {
            size += CodedOutputStream.computeInt32Size(9, this.owner_);
         }

         if (this.readonly_) {
            size += CodedOutputStream.computeBoolSize(10, this.readonly_);
         }

         if (this.contentModifiedTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(11, this.contentModifiedTime_);
         }

         // Unknown fields are counted because writeTo writes them too.
         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Compares every field by value and then the unknown fields. A non-Note argument falls back to
    * the superclass comparison.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof Note)) {
         return super.equals(obj);
      } else {
         Note other = (Note)obj;
         boolean result = true;
         result = result && this.getContent().equals(other.getContent());
         // Strings compare by decoded text, so the String and ByteString forms of the same value
         // are equal.
         result = result && this.getTraceId().equals(other.getTraceId());
         result = result && this.getFormatVer() == other.getFormatVer();
         result = result && this.getLastUpdatedBy().equals(other.getLastUpdatedBy());
         result = result && this.getShared() == other.getShared();
         result = result && this.getLastUpdatedUser() == other.getLastUpdatedUser();
         result = result && this.getSharedMembersList().equals(other.getSharedMembersList());
         result = result && this.getOwner() == other.getOwner();
         result = result && this.getReadonly() == other.getReadonly();
         result = result && this.getContentModifiedTime() == other.getContentModifiedTime();
         return result && this.unknownFields.equals(other.unknownFields);
      }
   }

   /**
    * Memoized in memoizedHashCode, where 0 means not yet computed, so a hash that comes out 0 is
    * recomputed on each call. Starting from 779 plus the descriptor hash, each field mixes in its
    * field number as 37*hash+n and then its value as 53*that+value.
    */
   @Override
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 779;
         hash = hash + getDescriptor().hashCode();
         hash = 53 * (37 * hash + 1) + this.getContent().hashCode();
         hash = 53 * (37 * hash + 3) + this.getTraceId().hashCode();
         hash = 53 * (37 * hash + 4) + this.getFormatVer();
         hash = 53 * (37 * hash + 5) + this.getLastUpdatedBy().hashCode();
         hash = 53 * (37 * hash + 6) + Internal.hashBoolean(this.getShared());
         hash = 53 * (37 * hash + 7) + this.getLastUpdatedUser();
         // An empty list contributes nothing, not even its field number. Equal messages still hash
         // equally, because equals compares the lists.
         if (this.getSharedMembersCount() > 0) {
            hash = 53 * (37 * hash + 8) + this.getSharedMembersList().hashCode();
         }

         hash = 53 * (37 * hash + 9) + this.getOwner();
         hash = 53 * (37 * hash + 10) + Internal.hashBoolean(this.getReadonly());
         // hashLong folds the 64-bit value into an int by XORing its high and low halves.
         hash = 53 * (37 * hash + 11) + Internal.hashLong(this.getContentModifiedTime());
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Parses one complete message from the buffer's remaining bytes; malformed input raises
    * InvalidProtocolBufferException.
    */
   public static Note parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static Note parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static Note parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static Note parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static Note parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static Note parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * Stream variants let underlying read failures surface as IOException instead of wrapping them.
    */
   public static Note parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static Note parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix and then exactly that many bytes, so several messages can follow
    * one another in one stream.
    */
   public static Note parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static Note parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static Note parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static Note parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   @Override
   public Note.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Goes through DEFAULT_INSTANCE.toBuilder, which yields a fresh empty Builder.
    */
   public static Note.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Starts from an empty builder and copies in prototype's non-default fields through mergeFrom.
    */
   public static Note.Builder newBuilder(Note prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   @Override
   public Note.Builder toBuilder() {
      // Skips the merge for the default instance, which has no non-default field to copy.
      return this == DEFAULT_INSTANCE ? new Note.Builder() : new Note.Builder().mergeFrom(this);
   }

   /**
    * Creates a builder attached to a parent builder, which is notified through onChanged when this
    * one is edited.
    */
   @Override
   protected Note.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Note.Builder(parent);
   }

   public static Note getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<Note> parser() {
      return PARSER;
   }

   @Override
   public Parser<Note> getParserForType() {
      return PARSER;
   }

   @Override
   public Note getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Mutable counterpart of Note with the same fields. Bit 64 of bitField0_ set means
    * sharedMembers_ is a private ArrayList that may change in place. A clear bit means the list
    * may be shared and must be copied before any edit.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<Note.Builder> implements NoteOrBuilder {
      private int bitField0_;
      private ByteString content_;
      private long contentModifiedTime_;
      private int formatVer_;
      /**
       * Like Note's string fields, holds a String or a UTF-8 ByteString, converted lazily by the
       * getters.
       */
      private Object lastUpdatedBy_;
      private int lastUpdatedUser_;
      private int owner_;
      private boolean readonly_;
      private boolean shared_;
      private List<Integer> sharedMembers_;
      private Object traceId_;

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_Note_descriptor;
      }

      @Override
      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_Note_fieldAccessorTable
            .ensureFieldAccessorsInitialized(Note.class, Note.Builder.class);
      }

      private Builder() {
         this.content_ = ByteString.EMPTY;
         this.traceId_ = "";
         this.lastUpdatedBy_ = "";
         this.sharedMembers_ = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.content_ = ByteString.EMPTY;
         this.traceId_ = "";
         this.lastUpdatedBy_ = "";
         this.sharedMembers_ = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      /**
       * Note has no message-typed fields, so there are no nested field builders to create here.
       */
      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
         }
      }

      /**
       * Resets every field to its default. Clearing bit 64 (&= -65, which is ~64) marks the
       * replacement empty list as shared, so the next add allocates a new ArrayList.
       */
      @Override
      public Note.Builder clear() {
         super.clear();
         this.content_ = ByteString.EMPTY;
         this.traceId_ = "";
         this.formatVer_ = 0;
         this.lastUpdatedBy_ = "";
         this.shared_ = false;
         this.lastUpdatedUser_ = 0;
         this.sharedMembers_ = Collections.emptyList();
         this.bitField0_ &= -65;
         this.owner_ = 0;
         this.readonly_ = false;
         this.contentModifiedTime_ = 0L;
         return this;
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
         return DeviceMessageDescriptors.internal_static_im_Note_descriptor;
      }

      @Override
      public Note getDefaultInstanceForType() {
         return Note.getDefaultInstance();
      }

      @Override
      public Note build() {
         // Note.isInitialized returns true, so the message from buildPartial is returned.
         Note result = this.buildPartial();
         if (!result.isInitialized()) {
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Copies fields into a new Note. The list is frozen and bit 64 is cleared before handover,
       * so the message and this builder share one unmodifiable list. The builder's next list edit
       * then copies it instead of changing the built message.
       */
      @Override
      public Note buildPartial() {
         Note result = new Note(this);
         result.content_ = this.content_;
         result.traceId_ = this.traceId_;
         result.formatVer_ = this.formatVer_;
         result.lastUpdatedBy_ = this.lastUpdatedBy_;
         result.shared_ = this.shared_;
         result.lastUpdatedUser_ = this.lastUpdatedUser_;
         if ((this.bitField0_ & 64) == 64) {
            this.sharedMembers_ = Collections.unmodifiableList(this.sharedMembers_);
            this.bitField0_ &= -65;
         }

         result.sharedMembers_ = this.sharedMembers_;
         result.owner_ = this.owner_;
         result.readonly_ = this.readonly_;
         result.contentModifiedTime_ = this.contentModifiedTime_;
         result.bitField0_ = 0;
         this.onBuilt();
         return result;
      }

      @Override
      public Note.Builder clone() {
         return super.clone();
      }

      @Override
      public Note.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return super.setField(field, value);
      }

      @Override
      public Note.Builder clearField(Descriptors.FieldDescriptor field) {
         return super.clearField(field);
      }

      @Override
      public Note.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return super.clearOneof(oneof);
      }

      @Override
      public Note.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return super.setRepeatedField(field, index, value);
      }

      @Override
      public Note.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return super.addRepeatedField(field, value);
      }

      /**
       * Takes the typed path for a Note; any other message is merged field by field by the
       * superclass through descriptors.
       */
      @Override
      public Note.Builder mergeFrom(Message other) {
         if (other instanceof Note) {
            return this.mergeFrom((Note)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Overwrites a scalar or string field only when the other's value is non-default, so a merge
       * can never reset a field to zero, false or empty. sharedMembers are appended instead of
       * replaced.
       */
      public Note.Builder mergeFrom(Note other) {
         if (other == Note.getDefaultInstance()) {
            return this;
         } else {
            // Compares by reference with the shared empty constant, so any other ByteString
            // instance is copied, even an empty one.
            if (other.getContent() != ByteString.EMPTY) {
               this.setContent(other.getContent());
            }

            if (!other.getTraceId().isEmpty()) {
               // Copies the stored String or ByteString form as is, which avoids decoding or
               // encoding.
               this.traceId_ = other.traceId_;
               this.onChanged();
            }

            if (other.getFormatVer() != 0) {
               this.setFormatVer(other.getFormatVer());
            }

            if (!other.getLastUpdatedBy().isEmpty()) {
               this.lastUpdatedBy_ = other.lastUpdatedBy_;
               this.onChanged();
            }

            // Only true is copied, since false is the default.
            if (other.getShared()) {
               this.setShared(other.getShared());
            }

            if (other.getLastUpdatedUser() != 0) {
               this.setLastUpdatedUser(other.getLastUpdatedUser());
            }

            // If this builder's list is empty, it adopts other's list without copying and clears
            // bit 64, so the first later edit copies it. Otherwise it makes its own list mutable
            // and appends; e.g. [1,2] merged with [3] gives [1,2,3].
            if (!other.sharedMembers_.isEmpty()) {
               if (this.sharedMembers_.isEmpty()) {
                  this.sharedMembers_ = other.sharedMembers_;
                  this.bitField0_ = this.bitField0_ & -65;
               } else {
                  this.ensureSharedMembersIsMutable();
                  this.sharedMembers_.addAll(other.sharedMembers_);
               }

               this.onChanged();
            }

            if (other.getOwner() != 0) {
               this.setOwner(other.getOwner());
            }

            if (other.getReadonly()) {
               this.setReadonly(other.getReadonly());
            }

            if (other.getContentModifiedTime() != 0L) {
               this.setContentModifiedTime(other.getContentModifiedTime());
            }

            // Combines both unknown-field sets rather than replacing this builder's set.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      @Override
      public final boolean isInitialized() {
         return true;
      }

      /**
       * Parses a Note from the stream and merges it in. On a parse error, the finally block still
       * merges the partly read message. The exception is then rethrown, with any wrapped
       * IOException unwrapped.
       */
      @Override
      public Note.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         Note parsedMessage = null;

         try {
            parsedMessage = Note.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Note)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }
         }

         return this;
      }

      @Override
      public ByteString getContent() {
         return this.content_;
      }

      /**
       * The getClass call rejects null with NullPointerException. The value is stored without
       * copying, which ByteString's immutability permits.
       */
      public Note.Builder setContent(ByteString value) {
         value.getClass();
         this.content_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearContent() {
         // Restores the empty default taken from the default instance.
         this.content_ = Note.getDefaultInstance().getContent();
         this.onChanged();
         return this;
      }

      @Override
      public String getTraceId() {
         Object ref = this.traceId_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.traceId_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      @Override
      public ByteString getTraceIdBytes() {
         Object ref = this.traceId_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.traceId_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Rejects null, then stores the String as given; it is encoded to UTF-8 only when bytes are
       * requested.
       */
      public Note.Builder setTraceId(String value) {
         value.getClass();
         this.traceId_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearTraceId() {
         this.traceId_ = Note.getDefaultInstance().getTraceId();
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8 with IllegalArgumentException before storing them.
       */
      public Note.Builder setTraceIdBytes(ByteString value) {
         value.getClass();
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.traceId_ = value;
         this.onChanged();
         return this;
      }

      @Override
      public int getFormatVer() {
         return this.formatVer_;
      }

      public Note.Builder setFormatVer(int value) {
         this.formatVer_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearFormatVer() {
         this.formatVer_ = 0;
         this.onChanged();
         return this;
      }

      @Override
      public String getLastUpdatedBy() {
         Object ref = this.lastUpdatedBy_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.lastUpdatedBy_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      @Override
      public ByteString getLastUpdatedByBytes() {
         Object ref = this.lastUpdatedBy_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.lastUpdatedBy_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      public Note.Builder setLastUpdatedBy(String value) {
         value.getClass();
         this.lastUpdatedBy_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearLastUpdatedBy() {
         this.lastUpdatedBy_ = Note.getDefaultInstance().getLastUpdatedBy();
         this.onChanged();
         return this;
      }

      public Note.Builder setLastUpdatedByBytes(ByteString value) {
         value.getClass();
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.lastUpdatedBy_ = value;
         this.onChanged();
         return this;
      }

      @Override
      public boolean getShared() {
         return this.shared_;
      }

      public Note.Builder setShared(boolean value) {
         this.shared_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearShared() {
         this.shared_ = false;
         this.onChanged();
         return this;
      }

      @Override
      public int getLastUpdatedUser() {
         return this.lastUpdatedUser_;
      }

      public Note.Builder setLastUpdatedUser(int value) {
         this.lastUpdatedUser_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearLastUpdatedUser() {
         this.lastUpdatedUser_ = 0;
         this.onChanged();
         return this;
      }

      /**
       * On the first edit that needs it, copies the current list into a new ArrayList and sets bit
       * 64. A list shared with a built message or another Note is therefore never changed in
       * place.
       */
      private void ensureSharedMembersIsMutable() {
         if ((this.bitField0_ & 64) != 64) {
            this.sharedMembers_ = new ArrayList<>(this.sharedMembers_);
            this.bitField0_ |= 64;
         }
      }

      /**
       * Returns a read-only view, so callers cannot edit the list without going through the copy
       * rule above.
       */
      @Override
      public List<Integer> getSharedMembersList() {
         return Collections.unmodifiableList(this.sharedMembers_);
      }

      @Override
      public int getSharedMembersCount() {
         return this.sharedMembers_.size();
      }

      @Override
      public int getSharedMembers(int index) {
         return this.sharedMembers_.get(index);
      }

      /**
       * Replaces an existing element; an index outside 0..count-1 throws
       * IndexOutOfBoundsException.
       */
      public Note.Builder setSharedMembers(int index, int value) {
         this.ensureSharedMembersIsMutable();
         this.sharedMembers_.set(index, value);
         this.onChanged();
         return this;
      }

      public Note.Builder addSharedMembers(int value) {
         this.ensureSharedMembersIsMutable();
         this.sharedMembers_.add(value);
         this.onChanged();
         return this;
      }

      /**
       * Makes the list mutable, then appends each value in iteration order.
       */
      public Note.Builder addAllSharedMembers(Iterable<? extends Integer> values) {
         this.ensureSharedMembersIsMutable();
         AbstractMessageLite.Builder.addAll(values, this.sharedMembers_);
         this.onChanged();
         return this;
      }

      /**
       * Swaps in the shared empty list and clears bit 64 instead of emptying the list in place, so
       * a list shared with a built message stays intact.
       */
      public Note.Builder clearSharedMembers() {
         this.sharedMembers_ = Collections.emptyList();
         this.bitField0_ = this.bitField0_ & -65;
         this.onChanged();
         return this;
      }

      @Override
      public int getOwner() {
         return this.owner_;
      }

      public Note.Builder setOwner(int value) {
         this.owner_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearOwner() {
         this.owner_ = 0;
         this.onChanged();
         return this;
      }

      @Override
      public boolean getReadonly() {
         return this.readonly_;
      }

      public Note.Builder setReadonly(boolean value) {
         this.readonly_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearReadonly() {
         this.readonly_ = false;
         this.onChanged();
         return this;
      }

      @Override
      public long getContentModifiedTime() {
         return this.contentModifiedTime_;
      }

      /**
       * Accepts any long; 0 is the default and is then left off the wire.
       */
      public Note.Builder setContentModifiedTime(long value) {
         this.contentModifiedTime_ = value;
         this.onChanged();
         return this;
      }

      public Note.Builder clearContentModifiedTime() {
         this.contentModifiedTime_ = 0L;
         this.onChanged();
         return this;
      }

      /**
       * Replaces the whole unknown-field set through the proto3 form of the superclass setter.
       */
      @Override
      public final Note.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return super.setUnknownFieldsProto3(unknownFields);
      }

      /**
       * Merges into the existing unknown fields instead of replacing them; mergeFrom(Note) relies
       * on this to keep both sets.
       */
      @Override
      public final Note.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }
   }
}
