/*
 * Holds an immutable message with a UTF-8 dialog id as field 1 and an ordered list of DialogTag
 * entries as field 2, plus any unrecognised fields, and converts it to and from the protocol
 * buffer wire format. Parsing goes through PARSER into the stream constructor, which reads tags
 * until the input ends and then freezes the tag list. writeTo and getSerializedSize emit the same
 * fields in the same order. The nested Builder collects values, keeping tags either in a plain
 * list or in a RepeatedFieldBuilderV3 once nested builders are requested, and buildPartial hands
 * that list to the new message without copying it.
 */
package im.chat;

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

import im.DialogTag;
import im.DialogTagOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UpdateTagsOnDialogResp extends GeneratedMessageV3 implements UpdateTagsOnDialogRespOrBuilder {
   private static final long serialVersionUID = 0L;
   private int bitField0_;
   public static final int DIALOG_ID_FIELD_NUMBER = 1;
   /**
    * Holds either a String or a ByteString of the same UTF-8 text; the getters below swap in
    * whichever form was last asked for, and volatile makes the swapped reference visible to other
    * threads.
    */
   private volatile Object dialogId_;
   public static final int TAGS_FIELD_NUMBER = 2;
   /**
    * Holds the tags in wire order; the parsing constructor and Builder.buildPartial wrap it as
    * unmodifiable, so it can be shared between messages and builders without copying.
    */
   private List<DialogTag> tags_;
   /**
    * -1 means not yet checked; isInitialized replaces it with 1 on the first call.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * Reads fields one tag at a time: field 1 keeps the last value seen, field 2 appends each
    * occurrence in order, and any other field goes to the unknown-field set. A tag is (field
    * number << 3) | wire type, so field 1 as length-delimited (wire type 2) is 1*8+2 = 10 and
    * field 2 is 2*8+2 = 18.
    */
   private UpdateTagsOnDialogResp(CodedInputStream stream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistryLite == null) {
         throw new NullPointerException();
      }

      // n becomes 1 to stop the loop; bit 2 of m records that tags_ was replaced by a fresh
      // ArrayList, because the default is the shared immutable empty list, which cannot be added
      // to.
      int n = 0;
      int m = 0;
      UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();

      try {
         while(n == 0) {
            try {
               int k = stream.readTag();
               if (k != 0) {
                  if (k == 10) {
                     // readStringRequireUtf8 fails the parse on invalid UTF-8; a repeated field 1
                     // overwrites the earlier value.
                     this.dialogId_ = stream.readStringRequireUtf8();
                     continue;
                  }
                  if (k == 18) {
                     // Only the first tag entry swaps in a mutable list; later entries reuse it.
                     if ((m & 2) != 2) {
                        this.tags_ = new ArrayList();
                        m |= 2;
                     }

                     this.tags_.add(stream.readMessage(DialogTag.parser(), extensionRegistryLite));
                     continue;
                  }
                  // Unrecognised fields are kept in builder so that writeTo can write them back
                  // unchanged.
                  if (this.parseUnknownFieldProto3(stream, builder, extensionRegistryLite, k)) {
                     continue;
                  }
               }
               // end of stream or an unparseable field ends the loop
               n = 1;
            } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
               // Attaching this lets callers such as Builder.mergeFrom recover what was read
               // before the error; the finally block still runs before the exception leaves, so
               // that partial message also has its list frozen and its unknown fields set.
               throw invalidProtocolBufferException.setUnfinishedMessage(this);
            } catch (IOException iOException) {
               // Plain I/O failures are wrapped so that this constructor only throws
               // InvalidProtocolBufferException.
               throw (new InvalidProtocolBufferException(iOException)).setUnfinishedMessage(this);
            }
         }
      } finally {
         // Runs on success and on failure alike, so neither a partial nor a complete message
         // exposes a mutable tag list.
         if ((m & 2) == 2) {
            this.tags_ = Collections.unmodifiableList(this.tags_);
         }
         this.unknownFields = builder.build();
         this.makeExtensionsImmutable();
      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return ChatProto.internal_static_im_chat_UpdateTagsOnDialogResp_descriptor;
   }

   protected FieldAccessorTable internalGetFieldAccessorTable() {
      // Binds reflective accessors for both this class and Builder, which the descriptor-based
      // getField and setField paths use.
      return ChatProto.internal_static_im_chat_UpdateTagsOnDialogResp_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateTagsOnDialogResp.class, Builder.class);
   }

   /**
    * Decodes the cached ByteString once and stores the String back, so repeated calls skip UTF-8
    * decoding.
    */
   public String getDialogId() {
      Object object = this.dialogId_;
      if (object instanceof String) {
         return (String)object;
      } else {
         ByteString byteString = (ByteString)object;
         String string = byteString.toStringUtf8();
         this.dialogId_ = string;
         return string;
      }
   }

   /**
    * Mirror of getDialogId: encodes and caches the bytes form, which writeTo and getSerializedSize
    * call to test for emptiness before writing.
    */
   public ByteString getDialogIdBytes() {
      Object object = this.dialogId_;
      if (object instanceof String) {
         ByteString byteString = ByteString.copyFromUtf8((String)object);
         this.dialogId_ = byteString;
         return byteString;
      } else {
         return (ByteString)object;
      }
   }

   /**
    * Returns the internal list itself rather than a copy; it is unmodifiable, so callers cannot
    * change the message through it.
    */
   public List<DialogTag> getTagsList() {
      return this.tags_;
   }

   /**
    * DialogTag implements DialogTagOrBuilder, so the same list serves both views.
    */
   public List<? extends DialogTagOrBuilder> getTagsOrBuilderList() {
      return this.tags_;
   }

   public int getTagsCount() {
      return this.tags_.size();
   }

   /**
    * Throws IndexOutOfBoundsException for an index outside 0 to getTagsCount()-1, as List.get
    * does.
    */
   public DialogTag getTags(int index) {
      return (DialogTag)this.tags_.get(index);
   }

   public DialogTagOrBuilder getTagsOrBuilder(int index) {
      return (DialogTagOrBuilder)this.tags_.get(index);
   }

   /**
    * No field is required, so the check always succeeds; the first call just caches 1.
    */
   public final boolean isInitialized() {
      byte b = this.memoizedIsInitialized;
      if (b == 1) {
         return true;
      } else if (b == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Writes field 1 only when it is non-empty, following the proto3 rule that default values stay
    * off the wire. It then writes each tag as its own length-delimited field 2 entry in list
    * order, followed by the unknown fields. getSerializedSize must add up exactly these same
    * pieces.
    */
   public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
      if (!this.getDialogIdBytes().isEmpty()) {
         GeneratedMessageV3.writeString(codedOutputStream, 1, this.dialogId_);
      }

      for(int i = 0; i < this.tags_.size(); ++i) {
         codedOutputStream.writeMessage(2, this.tags_.get(i));
      }

      this.unknownFields.writeTo(codedOutputStream);
   }

   public int getSerializedSize() {
      // A memoizedSize of -1 means not yet computed; the message is immutable, so the first result
      // is cached. Example: dialog id "ab" with no tags gives 1 tag byte + 1 length byte + 2 text
      // bytes = 4.
      int i = this.memoizedSize;
      if (i != -1) {
         return i;
      } else {
         i = 0;
         if (!this.getDialogIdBytes().isEmpty()) {
            i += GeneratedMessageV3.computeStringSize(1, this.dialogId_);
         }

         for(int j = 0; j < this.tags_.size(); ++j) {
            i += CodedOutputStream.computeMessageSize(2, this.tags_.get(j));
         }

         i += this.unknownFields.getSerializedSize();
         this.memoizedSize = i;
         return i;
      }
   }

   /**
    * Compares the dialog id, the tags element by element through List.equals, and the unknown
    * fields; objects of any other type fall back to the superclass comparison.
    */
   public boolean equals(Object object) {
      if (object == this) {
         return true;
      } else if (!(object instanceof UpdateTagsOnDialogResp)) {
         return super.equals(object);
      } else {
         UpdateTagsOnDialogResp other = (UpdateTagsOnDialogResp)object;
         if (this.getDialogId().equals(other.getDialogId()) && this.getTagsList().equals(other.getTagsList())) {
            return this.unknownFields.equals(other.unknownFields);
         } else {
            return false;
         }
      }
   }

   public int hashCode() {
      // Each field contributes its number and value, but the tag list is mixed in only when it is
      // non-empty. The result is cached in memoizedHashCode, where 0 means not yet computed.
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hashCode = 779;
         hashCode = 37 * hashCode + getDescriptor().hashCode();
         hashCode = 37 * hashCode + 1;
         hashCode = 53 * hashCode + this.getDialogId().hashCode();
         if (this.getTagsCount() > 0) {
            hashCode = 37 * hashCode + 2;
            hashCode = 53 * hashCode + this.getTagsList().hashCode();
         }

         hashCode = 29 * hashCode + this.unknownFields.hashCode();
         this.memoizedHashCode = hashCode;
         return hashCode;
      }
   }

   /**
    * All parseFrom overloads delegate to PARSER; the InputStream and CodedInputStream forms go
    * through parseWithIOException so that an underlying I/O failure surfaces as IOException.
    */
   public static UpdateTagsOnDialogResp parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
      return (UpdateTagsOnDialogResp)PARSER.parseFrom(byteBuffer);
   }

   public static UpdateTagsOnDialogResp parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (UpdateTagsOnDialogResp)PARSER.parseFrom(byteBuffer, extensionRegistry);
   }

   public static UpdateTagsOnDialogResp parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
      return (UpdateTagsOnDialogResp)PARSER.parseFrom(byteString);
   }

   public static UpdateTagsOnDialogResp parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (UpdateTagsOnDialogResp)PARSER.parseFrom(byteString, extensionRegistry);
   }

   public static UpdateTagsOnDialogResp parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      return (UpdateTagsOnDialogResp)PARSER.parseFrom(bytes);
   }

   public static UpdateTagsOnDialogResp parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
      return (UpdateTagsOnDialogResp)PARSER.parseFrom(bytes, extensionRegistryLite);
   }

   public static UpdateTagsOnDialogResp parseFrom(InputStream inputStream) throws IOException {
      return (UpdateTagsOnDialogResp)GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
   }

   public static UpdateTagsOnDialogResp parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
      return (UpdateTagsOnDialogResp)GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
   }

   /**
    * Delimited forms first read a varint length prefix, so several messages can be read one after
    * another from one stream.
    */
   public static UpdateTagsOnDialogResp parseDelimitedFrom(InputStream inputStream) throws IOException {
      return (UpdateTagsOnDialogResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
   }

   public static UpdateTagsOnDialogResp parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (UpdateTagsOnDialogResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistry);
   }

   public static UpdateTagsOnDialogResp parseFrom(CodedInputStream codedInputStream) throws IOException {
      return (UpdateTagsOnDialogResp)GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
   }

   public static UpdateTagsOnDialogResp parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (UpdateTagsOnDialogResp)GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistry);
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * The default instance has nothing to copy, so it gets a fresh builder; any other message is
    * merged into a new builder field by field.
    */
   public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
   }

   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Starts from an empty builder and merges the given message, so its tag list is adopted by
    * reference until the builder changes it.
    */
   public static Builder newBuilder(UpdateTagsOnDialogResp updateTagsOnDialogResp) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(updateTagsOnDialogResp);
   }

   /**
    * Used when this message sits inside another message's builder; parent receives change notices
    * from the new builder.
    */
   protected Builder newBuilderForType(BuilderParent parent) {
      return new Builder(parent);
   }

   public UpdateTagsOnDialogResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public static UpdateTagsOnDialogResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<UpdateTagsOnDialogResp> parser() {
      return PARSER;
   }

   public Parser<UpdateTagsOnDialogResp> getParserForType() {
      return PARSER;
   }

   private UpdateTagsOnDialogResp(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Sets proto3 defaults: an empty id and the shared immutable empty list.
    */
   private UpdateTagsOnDialogResp() {
      this.dialogId_ = "";
      this.tags_ = Collections.emptyList();
   }

   /**
    * Shared by getDefaultInstance, newBuilder and toBuilder; mergeFrom compares against it by
    * identity to skip work.
    */
   private static final UpdateTagsOnDialogResp DEFAULT_INSTANCE = new UpdateTagsOnDialogResp();
   /**
    * Every parse ends up here; the constructor itself throws with the unfinished message attached.
    */
   private static final Parser<UpdateTagsOnDialogResp> PARSER = new AbstractParser<UpdateTagsOnDialogResp>() {
      public UpdateTagsOnDialogResp parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
         return new UpdateTagsOnDialogResp(codedInputStream, extensionRegistryLite);
      }
   };

   /**
    * Mutable counterpart of the message. Tags live in one of two places: in tags_ while
    * tagsBuilder_ is null, or in tagsBuilder_ after getTagsFieldBuilder has moved them there and
    * nulled tags_; the tag methods check which of the two is active.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UpdateTagsOnDialogRespOrBuilder {
      /**
       * When bit 2 is set, tags_ is a private ArrayList this builder may edit; when clear, the
       * list may be shared or immutable and must be copied first. Since -3 is ~2, &= -3 clears
       * just that bit.
       */
      private int bitField0_;
      private Object dialogId_ = "";
      private List<DialogTag> tags_ = Collections.emptyList();
      private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> tagsBuilder_;

      public static final Descriptors.Descriptor getDescriptor() {
         return ChatProto.internal_static_im_chat_UpdateTagsOnDialogResp_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return ChatProto.internal_static_im_chat_UpdateTagsOnDialogResp_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateTagsOnDialogResp.class, Builder.class);
      }

      private Builder() {
         this.maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
         super(parent);
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         // When the superclass switch alwaysUseFieldBuilders is on, tags move into the field
         // builder at once instead of lazily.
         if (UpdateTagsOnDialogResp.alwaysUseFieldBuilders) {
            this.getTagsFieldBuilder();
         }

      }

      /**
       * Resets whichever tag storage is active; an existing field builder is emptied and kept
       * rather than dropped.
       */
      public Builder clear() {
         super.clear();
         this.dialogId_ = "";
         if (this.tagsBuilder_ == null) {
            this.tags_ = Collections.emptyList();
            this.bitField0_ &= -3;
         } else {
            this.tagsBuilder_.clear();
         }

         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return ChatProto.internal_static_im_chat_UpdateTagsOnDialogResp_descriptor;
      }

      public UpdateTagsOnDialogResp getDefaultInstanceForType() {
         return UpdateTagsOnDialogResp.getDefaultInstance();
      }

      /**
       * isInitialized always returns true for this type, so this only adds the check on top of
       * buildPartial.
       */
      public UpdateTagsOnDialogResp build() {
         UpdateTagsOnDialogResp result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Hands the current tag list to the new message without copying: it is first wrapped as
       * unmodifiable and bit 2 is cleared, so the next edit on this builder copies the list
       * instead of changing the built message. The builder stays usable afterwards.
       */
      public UpdateTagsOnDialogResp buildPartial() {
         UpdateTagsOnDialogResp result = new UpdateTagsOnDialogResp(this);
         result.dialogId_ = this.dialogId_;
         if (this.tagsBuilder_ == null) {
            if ((this.bitField0_ & 2) == 2) {
               this.tags_ = Collections.unmodifiableList(this.tags_);
               this.bitField0_ &= -3;
            }

            result.tags_ = this.tags_;
         } else {
            result.tags_ = this.tagsBuilder_.build();
         }

         result.bitField0_ = 0;
         this.onBuilt();
         return result;
      }

      public Builder clone() {
         return (Builder)super.clone();
      }

      public Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (Builder)super.setField(field, value);
      }

      public Builder clearField(Descriptors.FieldDescriptor field) {
         return (Builder)super.clearField(field);
      }

      public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (Builder)super.clearOneof(oneof);
      }

      public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (Builder)super.setRepeatedField(field, index, value);
      }

      public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (Builder)super.addRepeatedField(field, value);
      }

      /**
       * Only another UpdateTagsOnDialogResp takes the typed path; any other message goes through
       * descriptor-based merging in the superclass.
       */
      public Builder mergeFrom(Message other) {
         if (other instanceof UpdateTagsOnDialogResp) {
            return this.mergeFrom((UpdateTagsOnDialogResp)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Follows proto3 merge rules: a non-empty id replaces the current one, tags are appended
       * after the existing ones, and unknown fields are merged. Merging the default instance does
       * nothing, which is checked by identity.
       */
      public Builder mergeFrom(UpdateTagsOnDialogResp updateTagsOnDialogResp) {
         if (updateTagsOnDialogResp == UpdateTagsOnDialogResp.getDefaultInstance()) {
            return this;
         } else {
            if (!updateTagsOnDialogResp.getDialogId().isEmpty()) {
               this.dialogId_ = updateTagsOnDialogResp.dialogId_;
               this.onChanged();
            }

            if (this.tagsBuilder_ == null) {
               if (!updateTagsOnDialogResp.tags_.isEmpty()) {
                  // With no tags of its own, the builder adopts the other list by reference and
                  // clears bit 2, so a later edit copies it first. Otherwise it copies its list
                  // and appends; for example, existing [a] merged with [b, c] gives [a, b, c].
                  if (this.tags_.isEmpty()) {
                     this.tags_ = updateTagsOnDialogResp.tags_;
                     this.bitField0_ &= -3;
                  } else {
                     this.ensureTagsIsMutable();
                     this.tags_.addAll(updateTagsOnDialogResp.tags_);
                  }

                  this.onChanged();
               }
            } else if (!updateTagsOnDialogResp.tags_.isEmpty()) {
               // An empty field builder is discarded and the other list adopted as in the plain
               // case; the field builder is recreated only when alwaysUseFieldBuilders demands it.
               if (this.tagsBuilder_.isEmpty()) {
                  this.tagsBuilder_.dispose();
                  this.tagsBuilder_ = null;
                  this.tags_ = updateTagsOnDialogResp.tags_;
                  this.bitField0_ &= -3;
                  this.tagsBuilder_ = alwaysUseFieldBuilders ? this.getTagsFieldBuilder() : null;
               } else {
                  this.tagsBuilder_.addAllMessages(updateTagsOnDialogResp.tags_);
               }
            }

            this.mergeUnknownFields(updateTagsOnDialogResp.unknownFields);
            this.onChanged();
            return this;
         }
      }

      // 解析后合并
      public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
         // Parses into a separate message and merges it into this builder. If parsing fails, the
         // finally block still merges whatever was read before the error, so the builder keeps
         // that partial data when the exception reaches the caller.
         UpdateTagsOnDialogResp parsedMessage = null;

         try {
            parsedMessage = (UpdateTagsOnDialogResp)UpdateTagsOnDialogResp.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
         } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
            parsedMessage = (UpdateTagsOnDialogResp)invalidProtocolBufferException.getUnfinishedMessage();
            // Rethrows the underlying IOException when one caused the parse failure, and otherwise
            // the parse exception itself.
            throw invalidProtocolBufferException.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * Uses the same lazy String/ByteString caching as the message getter.
       */
      public String getDialogId() {
         Object object = this.dialogId_;
         if (!(object instanceof String)) {
            ByteString byteString = (ByteString)object;
            String string = byteString.toStringUtf8();
            this.dialogId_ = string;
            return string;
         } else {
            return (String)object;
         }
      }

      public ByteString getDialogIdBytes() {
         Object object = this.dialogId_;
         if (object instanceof String) {
            ByteString byteString = ByteString.copyFromUtf8((String)object);
            this.dialogId_ = byteString;
            return byteString;
         } else {
            return (ByteString)object;
         }
      }

      /**
       * Rejects null; any other string is stored exactly as given.
       */
      public Builder setDialogId(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dialogId_ = value;
            this.onChanged();
            return this;
         }
      }

      public Builder clearDialogId() {
         this.dialogId_ = UpdateTagsOnDialogResp.getDefaultInstance().getDialogId();
         this.onChanged();
         return this;
      }

      /**
       * Checks that the bytes are valid UTF-8 before storing them, so getDialogId can always
       * decode them.
       */
      public Builder setDialogIdBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.dialogId_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Copy-on-write: the first edit after adopting a shared or immutable list copies it into a
       * new ArrayList and sets bit 2, and later edits reuse that copy.
       */
      private void ensureTagsIsMutable() {
         if ((this.bitField0_ & 2) != 2) {
            this.tags_ = new ArrayList(this.tags_);
            this.bitField0_ |= 2;
         }

      }

      public List<DialogTag> getTagsList() {
         // Returns a read-only view when the plain list is active, so callers cannot edit it
         // without going through ensureTagsIsMutable.
         return this.tagsBuilder_ == null ? Collections.unmodifiableList(this.tags_) : this.tagsBuilder_.getMessageList();
      }

      public int getTagsCount() {
         return this.tagsBuilder_ == null ? this.tags_.size() : this.tagsBuilder_.getCount();
      }

      public DialogTag getTags(int index) {
         return this.tagsBuilder_ == null ? (DialogTag)this.tags_.get(index) : (DialogTag)this.tagsBuilder_.getMessage(index);
      }

      /**
       * Replaces the tag at index, which must lie within the current list; null is rejected on the
       * plain-list path.
       */
      public Builder setTags(int index, DialogTag value) {
         if (this.tagsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureTagsIsMutable();
            this.tags_.set(index, value);
            this.onChanged();
         } else {
            this.tagsBuilder_.setMessage(index, value);
         }

         return this;
      }

      /**
       * builderForValue is built at call time, so later changes to it do not affect the stored
       * tag.
       */
      public Builder setTags(int index, DialogTag.Builder builderForValue) {
         if (this.tagsBuilder_ == null) {
            this.ensureTagsIsMutable();
            this.tags_.set(index, builderForValue.build());
            this.onChanged();
         } else {
            this.tagsBuilder_.setMessage(index, builderForValue.build());
         }

         return this;
      }

      public Builder addTags(DialogTag value) {
         if (this.tagsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureTagsIsMutable();
            this.tags_.add(value);
            this.onChanged();
         } else {
            this.tagsBuilder_.addMessage(value);
         }

         return this;
      }

      /**
       * Inserts at index and shifts later tags right; an index equal to the count appends.
       */
      public Builder addTags(int index, DialogTag value) {
         if (this.tagsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureTagsIsMutable();
            this.tags_.add(index, value);
            this.onChanged();
         } else {
            this.tagsBuilder_.addMessage(index, value);
         }

         return this;
      }

      public Builder addTags(DialogTag.Builder builderForValue) {
         if (this.tagsBuilder_ == null) {
            this.ensureTagsIsMutable();
            this.tags_.add(builderForValue.build());
            this.onChanged();
         } else {
            this.tagsBuilder_.addMessage(builderForValue.build());
         }

         return this;
      }

      public Builder addTags(int index, DialogTag.Builder builderForValue) {
         if (this.tagsBuilder_ == null) {
            this.ensureTagsIsMutable();
            this.tags_.add(index, builderForValue.build());
            this.onChanged();
         } else {
            this.tagsBuilder_.addMessage(index, builderForValue.build());
         }

         return this;
      }

      /**
       * Appends the iterable's elements in iteration order after the existing tags.
       */
      public Builder addAllTags(Iterable<? extends DialogTag> value) {
         if (this.tagsBuilder_ == null) {
            this.ensureTagsIsMutable();
            AbstractMessageLite.Builder.addAll(value, this.tags_);
            this.onChanged();
         } else {
            this.tagsBuilder_.addAllMessages(value);
         }

         return this;
      }

      /**
       * Returns to the shared empty list and clears bit 2, so the next add starts with a fresh
       * copy.
       */
      public Builder clearTags() {
         if (this.tagsBuilder_ == null) {
            this.tags_ = Collections.emptyList();
            this.bitField0_ &= -3;
            this.onChanged();
         } else {
            this.tagsBuilder_.clear();
         }

         return this;
      }

      /**
       * Removes the tag at index and shifts later tags left; the index must lie within the list.
       */
      public Builder removeTags(int index) {
         if (this.tagsBuilder_ == null) {
            this.ensureTagsIsMutable();
            this.tags_.remove(index);
            this.onChanged();
         } else {
            this.tagsBuilder_.remove(index);
         }

         return this;
      }

      /**
       * Handing out a nested builder moves the tags into the field builder, which stays active
       * unless a later mergeFrom finds it empty and drops it.
       */
      public DialogTag.Builder getTagsBuilder(int index) {
         return (DialogTag.Builder)this.getTagsFieldBuilder().getBuilder(index);
      }

      public DialogTagOrBuilder getTagsOrBuilder(int index) {
         return this.tagsBuilder_ == null ? (DialogTagOrBuilder)this.tags_.get(index) : (DialogTagOrBuilder)this.tagsBuilder_.getMessageOrBuilder(index);
      }

      public List<? extends DialogTagOrBuilder> getTagsOrBuilderList() {
         return this.tagsBuilder_ != null ? this.tagsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.tags_);
      }

      /**
       * Appends a default DialogTag and returns its builder; edits made through that builder show
       * up in this builder's tags.
       */
      public DialogTag.Builder addTagsBuilder() {
         return (DialogTag.Builder)this.getTagsFieldBuilder().addBuilder(DialogTag.getDefaultInstance());
      }

      public DialogTag.Builder addTagsBuilder(int index) {
         return (DialogTag.Builder)this.getTagsFieldBuilder().addBuilder(index, DialogTag.getDefaultInstance());
      }

      public List<DialogTag.Builder> getTagsBuilderList() {
         return this.getTagsFieldBuilder().getBuilderList();
      }

      /**
       * Creates the field builder once, passing the current list, whether this builder owns that
       * list (bit 2), and the parent for change notices. tags_ is then nulled so that only the
       * field builder holds the tags.
       */
      private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> getTagsFieldBuilder() {
         if (this.tagsBuilder_ == null) {
            this.tagsBuilder_ = new RepeatedFieldBuilderV3(this.tags_, (this.bitField0_ & 2) == 2, this.getParentForChildren(), this.isClean());
            this.tags_ = null;
         }

         return this.tagsBuilder_;
      }

      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (Builder)super.mergeUnknownFields(unknownFields);
      }
   }

   /**
    * Returns the unknown fields collected while parsing or copied in by the builder; writeTo,
    * getSerializedSize, equals and hashCode all include them.
    */
   @Override
   public final UnknownFieldSet getUnknownFields() {
     return this.unknownFields;
   }
}
