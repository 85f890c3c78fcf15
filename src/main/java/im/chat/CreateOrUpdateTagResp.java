/*
 * Holds a protobuf message with an optional DialogTag in field 1, a repeated UTF-8 string list in
 * field 2, and any unknown fields read from the wire. Every static parse method routes to PARSER
 * and then to the stream-reading constructor, which yields an immutable message that serves the
 * getters, equals, hashCode and writeTo. The nested Builder gathers edits and shares its dialogs
 * list with built messages until a later edit copies it. buildPartial hands the Builder's state to
 * a new message. Serialized size and hash code are cached after their first computation, since a
 * built message does not change.
 */
package im.chat;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DialogTag;
import im.DialogTagOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CreateOrUpdateTagResp extends GeneratedMessageV3 implements CreateOrUpdateTagRespOrBuilder {
   /**
    * Field numbers feed the wire tags as number shifted left by three, OR wire type 2. That gives
    * 18 for dialogs and 10 for tag, the values the parsing constructor switches on.
    */
   public static final int DIALOGS_FIELD_NUMBER = 2;
   public static final int TAG_FIELD_NUMBER = 1;
   private static final long serialVersionUID = 0L;
   private static final CreateOrUpdateTagResp DEFAULT_INSTANCE;
   /**
    * Both the static parseFrom methods and Builder.mergeFrom(CodedInputStream) end here;
    * parsePartialFrom builds through the stream constructor without running the isInitialized
    * check.
    */
   private static final Parser<CreateOrUpdateTagResp> PARSER = new AbstractParser<CreateOrUpdateTagResp>() {
      public CreateOrUpdateTagResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new CreateOrUpdateTagResp(input, extensionRegistry);
      }
   };
   private int bitField0_;
   /**
    * Starts as the shared empty list. After parsing or building it holds an unmodifiable view, so
    * getDialogsList can return it directly without a copy.
    */
   private LazyStringList dialogs_;
   /**
    * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
    */
   private byte memoizedIsInitialized;
   /**
    * Null means the tag is absent; getTag substitutes the DialogTag default instance, and hasTag
    * reports false.
    */
   private DialogTag tag_;

   private CreateOrUpdateTagResp() {
      this.memoizedIsInitialized = -1;
      this.dialogs_ = LazyStringArrayList.EMPTY;
   }

   /**
    * Reads tags until tag 0 (end of input), or until parseUnknownFieldProto3 returns false for a
    * tag it will not consume. Unrecognised fields are collected into unknownFields so they survive
    * a round trip.
    */
   private CreateOrUpdateTagResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
         throw new NullPointerException();
      }
      // Bit 2 records that dialogs_ has been replaced by a fresh mutable list. Later strings
      // append to that list instead of to the shared EMPTY instance.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

      try {
         boolean done = false;

         while(!done) {
            int tag = input.readTag();
            switch (tag) {
               case 0:
                  done = true;
                  break;
               // When field 1 appears twice, the second copy is merged into the first rather than
               // replacing it. Fields set in the later copy win, and fields only the first copy
               // set are kept.
               case 10:
                  DialogTag.Builder subBuilder = null;
                  if (this.tag_ != null) {
                     subBuilder = this.tag_.toBuilder();
                  }

                  this.tag_ = input.readMessage(DialogTag.parser(), extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom(this.tag_);
                     this.tag_ = subBuilder.buildPartial();
                  }
                  break;
               // Each occurrence of tag 18 appends one string, so repeated entries keep their wire
               // order. readStringRequireUtf8 throws on invalid UTF-8.
               case 18:
                  String s = input.readStringRequireUtf8();
                  // Only the first string allocates the list: three strings on the wire cause one
                  // allocation and three adds.
                  if ((mutable_bitField0_ & 2) != 2) {
                     this.dialogs_ = new LazyStringArrayList();
                     mutable_bitField0_ |= 2;
                  }

                  this.dialogs_.add(s);
                  break;
               default:
                  // Any other tag is stored as an unknown field; a false return ends the loop.
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
            }
         }
      } catch (InvalidProtocolBufferException e) {
         // Attaching the partly read message lets callers such as Builder.mergeFrom recover the
         // fields read before the failure.
         throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
         // Plain I/O errors are wrapped so both paths throw InvalidProtocolBufferException
         // carrying the unfinished message.
         throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
         // Runs on failure too, so even the unfinished message has a read-only dialogs list and
         // its unknown fields set.
         if ((mutable_bitField0_ & 2) == 2) {
            this.dialogs_ = this.dialogs_.getUnmodifiableView();
         }

         this.unknownFields = unknownFields.build();
         this.makeExtensionsImmutable();
      }
   }

   /**
    * Used only by Builder.buildPartial, which assigns tag_ and dialogs_ after this returns.
    */
   private CreateOrUpdateTagResp(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return ChatProto.internal_static_im_chat_CreateOrUpdateTagResp_descriptor;
   }

   public static CreateOrUpdateTagResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static CreateOrUpdateTagResp.Builder newBuilder() {
      // toBuilder on the default instance returns an empty Builder without a merge.
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Copies only the fields the prototype actually holds into a fresh Builder.
    */
   public static CreateOrUpdateTagResp.Builder newBuilder(CreateOrUpdateTagResp prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * The delimited variants first read a varint length prefix and then parse exactly that many
    * bytes, so several messages can share one stream.
    */
   public static CreateOrUpdateTagResp parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static CreateOrUpdateTagResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static CreateOrUpdateTagResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static CreateOrUpdateTagResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static CreateOrUpdateTagResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static CreateOrUpdateTagResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static CreateOrUpdateTagResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static CreateOrUpdateTagResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static CreateOrUpdateTagResp parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static CreateOrUpdateTagResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static CreateOrUpdateTagResp parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static CreateOrUpdateTagResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static Parser<CreateOrUpdateTagResp> parser() {
      return PARSER;
   }

   /**
    * Two messages are equal only when tag presence matches, the tag values match when present, the
    * dialogs lists match element by element in order, and the unknown fields match. Objects of
    * other types fall back to super.equals.
    */
   public boolean equals(final Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof CreateOrUpdateTagResp)) {
         return super.equals(obj);
      } else {
         CreateOrUpdateTagResp other = (CreateOrUpdateTagResp)obj;
         boolean result = true;
         result = result && this.hasTag() == other.hasTag();
         if (this.hasTag()) {
            result = result && this.getTag().equals(other.getTag());
         }

         result = result && this.getDialogsList().equals(other.getDialogsList());
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   public String getDialogs(int index) {
      return this.dialogs_.get(index);
   }

   /**
    * Returns the UTF-8 bytes of the entry; getRaw-backed storage may already hold bytes, avoiding
    * a re-encode.
    */
   public ByteString getDialogsBytes(int index) {
      return this.dialogs_.getByteString(index);
   }

   public int getDialogsCount() {
      return this.dialogs_.size();
   }

   public ProtocolStringList getDialogsList() {
      return this.dialogs_;
   }

   public CreateOrUpdateTagResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public Parser<CreateOrUpdateTagResp> getParserForType() {
      return PARSER;
   }

   /**
    * memoizedSize of -1 means not yet computed. Each dialogs entry costs one tag byte, because 18
    * fits in a single-byte varint, plus a length varint and its bytes. For ["ab","c"]: dataSize is
    * (1+2)+(1+1)=5, adding 1*2 tag bytes gives 7.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         // A present tag contributes its tag byte, length and body even when the DialogTag itself
         // is empty; an absent one contributes nothing.
         if (this.tag_ != null) {
            size += CodedOutputStream.computeMessageSize(1, this.getTag());
         }

         int dataSize = 0;

         for(int i = 0; i < this.dialogs_.size(); ++i) {
            dataSize += computeStringSizeNoTag(this.dialogs_.getRaw(i));
         }

         size += dataSize;
         size += 1 * this.getDialogsList().size();
         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Never returns null, so callers must use hasTag to tell an absent tag from an empty one.
    */
   public DialogTag getTag() {
      return this.tag_ == null ? DialogTag.getDefaultInstance() : this.tag_;
   }

   public DialogTagOrBuilder getTagOrBuilder() {
      return this.getTag();
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   public boolean hasTag() {
      return this.tag_ != null;
   }

   /**
    * A cached value of 0 counts as not computed. Field numbers 1 and 2 are mixed in before each
    * value, so equal content in different fields hashes differently. Only present or non-empty
    * fields contribute, which keeps the hash consistent with equals.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         if (this.hasTag()) {
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getTag().hashCode();
         }

         if (this.getDialogsCount() > 0) {
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getDialogsList().hashCode();
         }

         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_CreateOrUpdateTagResp_fieldAccessorTable.ensureFieldAccessorsInitialized(CreateOrUpdateTagResp.class, CreateOrUpdateTagResp.Builder.class);
   }

   /**
    * The message has no required fields, so the first call caches 1 and every call returns true.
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

   public CreateOrUpdateTagResp.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Creates a Builder linked to a parent builder, so that edits to it can notify the enclosing
    * message's builder.
    */
   protected CreateOrUpdateTagResp.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      CreateOrUpdateTagResp.Builder builder = new CreateOrUpdateTagResp.Builder(parent);
      return builder;
   }

   public CreateOrUpdateTagResp.Builder toBuilder() {
      // The default instance skips the merge, since it holds nothing to copy.
      return this == DEFAULT_INSTANCE ? new CreateOrUpdateTagResp.Builder() : (new CreateOrUpdateTagResp.Builder()).mergeFrom(this);
   }

   /**
    * Writes field 1, then each dialogs string in list order, then the unknown fields. This matches
    * the layout counted by getSerializedSize. getRaw passes the stored form, String or ByteString,
    * without converting it.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if (this.tag_ != null) {
         output.writeMessage(1, this.getTag());
      }

      for(int i = 0; i < this.dialogs_.size(); ++i) {
         GeneratedMessageV3.writeString(output, 2, this.dialogs_.getRaw(i));
      }

      this.unknownFields.writeTo(output);
   }

   static {
      // The default instance has no tag and an empty dialogs list; newBuilder, mergeFrom and
      // equality shortcuts compare against it by identity.
      DEFAULT_INSTANCE = new CreateOrUpdateTagResp();
   }

   /**
    * Holds the tag either as a plain tag_ value or inside tagBuilder_. Once tagBuilder_ exists,
    * tag_ is cleared and all tag reads and writes go through the nested builder. Bit 2 of
    * bitField0_ marks dialogs_ as this builder's own mutable copy.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<CreateOrUpdateTagResp.Builder> implements CreateOrUpdateTagRespOrBuilder {
      private int bitField0_;
      private LazyStringList dialogs_;
      private SingleFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> tagBuilder_;
      private DialogTag tag_;

      private Builder() {
         this.tag_ = null;
         this.dialogs_ = LazyStringArrayList.EMPTY;
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.tag_ = null;
         this.dialogs_ = LazyStringArrayList.EMPTY;
         this.maybeForceBuilderInitialization();
      }

      /**
       * Copy-on-write step: the current list may be shared EMPTY, a list adopted from another
       * message, or one already handed to a built message. It is copied before the first change so
       * that those owners are never altered.
       */
      private void ensureDialogsIsMutable() {
         if ((this.bitField0_ & 2) != 2) {
            this.dialogs_ = new LazyStringArrayList(this.dialogs_);
            this.bitField0_ |= 2;
         }

      }

      public static final Descriptors.Descriptor getDescriptor() {
         return ChatProto.internal_static_im_chat_CreateOrUpdateTagResp_descriptor;
      }

      /**
       * Switches the tag into nested-builder mode lazily. The current value, or the default
       * instance, seeds the field builder, and tag_ is nulled so that no stale copy remains.
       */
      private SingleFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> getTagFieldBuilder() {
         if (this.tagBuilder_ == null) {
            this.tagBuilder_ = new SingleFieldBuilderV3<>(this.getTag(), this.getParentForChildren(), this.isClean());
            this.tag_ = null;
         }

         return this.tagBuilder_;
      }

      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            // no repeated message fields to pre-build
         }

      }

      /**
       * Copies the list if needed before appending, so values are added after any existing
       * entries.
       */
      public CreateOrUpdateTagResp.Builder addAllDialogs(Iterable<String> values) {
         this.ensureDialogsIsMutable();
         AbstractMessageLite.Builder.addAll(values, this.dialogs_);
         this.onChanged();
         return this;
      }

      public CreateOrUpdateTagResp.Builder addDialogs(String value) {
         // Null entries are rejected before the list is touched, so a failed call leaves the
         // builder unchanged.
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.ensureDialogsIsMutable();
            this.dialogs_.add(value);
            this.onChanged();
            return this;
         }
      }

      public CreateOrUpdateTagResp.Builder addDialogsBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            // Bytes that are not valid UTF-8 are rejected here, matching the check the parser
            // applies on read.
            checkByteStringIsUtf8(value);
            this.ensureDialogsIsMutable();
            this.dialogs_.add(value);
            this.onChanged();
            return this;
         }
      }

      public CreateOrUpdateTagResp.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return super.addRepeatedField(field, value);
      }

      /**
       * Adds an initialization check to buildPartial. Since isInitialized on this message always
       * yields true, it never throws in practice.
       */
      public CreateOrUpdateTagResp build() {
         CreateOrUpdateTagResp result = this.buildPartial();
         if (!result.isInitialized()) {
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Transfers the current values without copying them. Clearing bit 2 afterwards makes the
       * builder's next list edit copy first, so the result keeps its contents. Example: build,
       * then addDialogs("x"); the built message still has its old list, and only the builder sees
       * "x".
       */
      public CreateOrUpdateTagResp buildPartial() {
         CreateOrUpdateTagResp result = new CreateOrUpdateTagResp(this);
         if (this.tagBuilder_ == null) {
            result.tag_ = this.tag_;
         } else {
            result.tag_ = this.tagBuilder_.build();
         }

         if ((this.bitField0_ & 2) == 2) {
            this.dialogs_ = this.dialogs_.getUnmodifiableView();
            this.bitField0_ &= -3;
         }

         result.dialogs_ = this.dialogs_;
         result.bitField0_ = 0;
         this.onBuilt();
         return result;
      }

      /**
       * Resets both tag representations and points dialogs_ back at the shared EMPTY list, with
       * bit 2 cleared so that the next add copies it.
       */
      public CreateOrUpdateTagResp.Builder clear() {
         super.clear();
         if (this.tagBuilder_ == null) {
            this.tag_ = null;
         } else {
            this.tag_ = null;
            this.tagBuilder_ = null;
         }

         this.dialogs_ = LazyStringArrayList.EMPTY;
         this.bitField0_ &= -3;
         return this;
      }

      /**
       * Points back at the shared empty list instead of clearing the current one in place, which
       * may be owned by a built message.
       */
      public CreateOrUpdateTagResp.Builder clearDialogs() {
         this.dialogs_ = LazyStringArrayList.EMPTY;
         this.bitField0_ &= -3;
         this.onChanged();
         return this;
      }

      public CreateOrUpdateTagResp.Builder clearField(Descriptors.FieldDescriptor field) {
         return super.clearField(field);
      }

      public CreateOrUpdateTagResp.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return super.clearOneof(oneof);
      }

      /**
       * In builder mode the nested builder is discarded, so any DialogTag.Builder obtained earlier
       * no longer affects this message.
       */
      public CreateOrUpdateTagResp.Builder clearTag() {
         if (this.tagBuilder_ == null) {
            this.tag_ = null;
            this.onChanged();
         } else {
            this.tag_ = null;
            this.tagBuilder_ = null;
         }

         return this;
      }

      public CreateOrUpdateTagResp.Builder clone() {
         return super.clone();
      }

      public CreateOrUpdateTagResp getDefaultInstanceForType() {
         return CreateOrUpdateTagResp.getDefaultInstance();
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return ChatProto.internal_static_im_chat_CreateOrUpdateTagResp_descriptor;
      }

      public String getDialogs(int index) {
         return this.dialogs_.get(index);
      }

      public ByteString getDialogsBytes(int index) {
         return this.dialogs_.getByteString(index);
      }

      public int getDialogsCount() {
         return this.dialogs_.size();
      }

      /**
       * Returns a read-only view so callers cannot change the list behind the copy-on-write
       * bookkeeping.
       */
      public ProtocolStringList getDialogsList() {
         return this.dialogs_.getUnmodifiableView();
      }

      /**
       * Reads through the nested builder when one exists, so edits made via getTagBuilder are
       * visible here.
       */
      public DialogTag getTag() {
         if (this.tagBuilder_ == null) {
            return this.tag_ == null ? DialogTag.getDefaultInstance() : this.tag_;
         } else {
            return this.tagBuilder_.getMessage();
         }
      }

      /**
       * Forces nested-builder mode; later changes to the returned DialogTag.Builder show up in
       * this builder's tag.
       */
      public DialogTag.Builder getTagBuilder() {
         this.onChanged();
         return this.getTagFieldBuilder().getBuilder();
      }

      public DialogTagOrBuilder getTagOrBuilder() {
         if (this.tagBuilder_ != null) {
            return this.tagBuilder_.getMessageOrBuilder();
         } else {
            return this.tag_ == null ? DialogTag.getDefaultInstance() : this.tag_;
         }
      }

      public boolean hasTag() {
         // True as soon as a nested builder exists, even if nothing was set on it, because
         // getTagBuilder alone makes the tag present.
         return this.tagBuilder_ != null || this.tag_ != null;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return ChatProto.internal_static_im_chat_CreateOrUpdateTagResp_fieldAccessorTable.ensureFieldAccessorsInitialized(CreateOrUpdateTagResp.class, CreateOrUpdateTagResp.Builder.class);
      }

      public final boolean isInitialized() {
         return true;
      }

      public CreateOrUpdateTagResp.Builder mergeFrom(Message other) {
         if (other instanceof CreateOrUpdateTagResp) {
            return this.mergeFrom((CreateOrUpdateTagResp)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Merging the default instance is a no-op. A present tag is merged field by field, and
       * dialogs are appended after the existing ones. If this list is empty, the other message's
       * list is adopted without a copy and bit 2 is cleared, so a later edit copies it. Example:
       * [] merged with ["a","b"] shares that list; ["x"] merged with ["a"] gives ["x","a"].
       */
      public CreateOrUpdateTagResp.Builder mergeFrom(CreateOrUpdateTagResp other) {
         if (other == CreateOrUpdateTagResp.getDefaultInstance()) {
            return this;
         } else {
            if (other.hasTag()) {
               this.mergeTag(other.getTag());
            }

            if (!other.dialogs_.isEmpty()) {
               if (this.dialogs_.isEmpty()) {
                  this.dialogs_ = other.dialogs_;
                  this.bitField0_ &= -3;
               } else {
                  this.ensureDialogsIsMutable();
                  this.dialogs_.addAll(other.dialogs_);
               }

               this.onChanged();
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      /**
       * On a parse failure the partly read message is still merged in the finally block before the
       * exception propagates. unwrapIOException rethrows an underlying IOException when there is
       * one.
       */
      public CreateOrUpdateTagResp.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         CreateOrUpdateTagResp parsedMessage = null;

         try {
            parsedMessage = CreateOrUpdateTagResp.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (CreateOrUpdateTagResp)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      /**
       * With no current tag, the value is stored as given. Otherwise it is merged into a copy of
       * the current tag, and fields set in the value override the matching existing ones.
       */
      public CreateOrUpdateTagResp.Builder mergeTag(DialogTag value) {
         if (this.tagBuilder_ == null) {
            if (this.tag_ != null) {
               this.tag_ = DialogTag.newBuilder(this.tag_).mergeFrom(value).buildPartial();
            } else {
               this.tag_ = value;
            }

            this.onChanged();
         } else {
            this.tagBuilder_.mergeFrom(value);
         }

         return this;
      }

      public final CreateOrUpdateTagResp.Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }

      /**
       * Replaces the entry in place after copying the list if needed. An index outside 0 to
       * count-1 makes the list throw.
       */
      public CreateOrUpdateTagResp.Builder setDialogs(int index, String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.ensureDialogsIsMutable();
            this.dialogs_.set(index, value);
            this.onChanged();
            return this;
         }
      }

      public CreateOrUpdateTagResp.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return super.setField(field, value);
      }

      public CreateOrUpdateTagResp.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return super.setRepeatedField(field, index, value);
      }

      /**
       * In plain-field mode a null value throws before anything changes; in builder mode the value
       * goes to the nested builder's setMessage.
       */
      public CreateOrUpdateTagResp.Builder setTag(DialogTag value) {
         if (this.tagBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.tag_ = value;
            this.onChanged();
         } else {
            this.tagBuilder_.setMessage(value);
         }

         return this;
      }

      public final CreateOrUpdateTagResp.Builder setUnknownFields(final UnknownFieldSet unknownFields) {
         return super.setUnknownFieldsProto3(unknownFields);
      }

      /**
       * Builds the given DialogTag.Builder immediately, so later changes to that builder are not
       * reflected here.
       */
      public Builder setTag(DialogTag.Builder builderForValue) {
         if (this.tagBuilder_ == null) {
            this.tag_ = builderForValue.build();
            this.onChanged();
         } else {
            this.tagBuilder_.setMessage(builderForValue.build());
         }

         return this;
      }
   }
}
