/*
 * Defines a protobuf message with a single proto3 string field, the wallpaper id, as field number
 * 1. Bytes are read through the static PARSER, which runs the stream constructor. Messages are
 * written through writeTo, whose length is given by getSerializedSize. The nested Builder holds a
 * mutable id, and buildPartial moves it into a new immutable instance. Both classes store the id
 * as either a String or a ByteString and convert it lazily, caching the converted form in place.
 * Serialized size and hash code are computed once and memoized in inherited fields.
 */
package im.wallpaper;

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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class DeleteWallPaperReq extends GeneratedMessageV3 implements DeleteWallPaperReqOrBuilder {
   /**
    * Shared empty message whose id is "". It is the prototype for every new Builder, and toBuilder
    * and Builder.mergeFrom compare against it by identity.
    */
   private static final DeleteWallPaperReq DEFAULT_INSTANCE;
   /**
    * On the wire this field uses tag (1 << 3) | 2 = 10, because a string is length-delimited (wire
    * type 2); the stream constructor matches that value.
    */
   public static final int WALLPAPER_ID_FIELD_NUMBER = 1;
   private static final Parser<DeleteWallPaperReq> PARSER;
   private static final long serialVersionUID = 0L;
   /**
    * Tri-state cache: -1 means not yet computed, 1 means initialized and 0 means not initialized.
    * Since there are no required fields, the first call stores 1.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * Holds either a String or a ByteString, depending on which getter ran last. Volatile so a form
    * cached by one thread is seen whole by another.
    */
   private volatile Object wallpaperId_;

   static {
      DEFAULT_INSTANCE = new DeleteWallPaperReq();
      // parsePartialFrom skips the initialization check, and the public parseFrom methods run it
      // afterwards through the library's AbstractParser.
      PARSER = new AbstractParser<DeleteWallPaperReq>() {
         @Override
         public DeleteWallPaperReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new DeleteWallPaperReq(input, extensionRegistry);
         }
      };
   }

   /**
    * Sets the proto3 default, so an absent field reads as an empty string rather than null.
    */
   private DeleteWallPaperReq() {
      this.wallpaperId_ = "";
   }

   /**
    * Leaves the id unset; buildPartial assigns it right after this constructor returns.
    */
   private DeleteWallPaperReq(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Reads tags until readTag returns 0 at end of input, or until the unknown-field handler
    * returns false, as it does on an end-group tag.
    */
   private DeleteWallPaperReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // Fails fast with NullPointerException on a null registry, before any bytes are consumed.
      extensionRegistry.getClass();
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
      boolean done = false;

      try {
         while (!done) {
            int tag = input.readTag();
            if (tag == 0) {
               done = true;
            } else if (tag == 10) {
               // Rejects invalid UTF-8 with InvalidProtocolBufferException. If field 1 appears
               // more than once, the last value wins.
               wallpaperId_ = input.readStringRequireUtf8();
            } else if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
               done = true;
            }
         }
      } catch (InvalidProtocolBufferException e) {
         // Attaching the partly filled message lets Builder.mergeFrom keep the fields read before
         // the error.
         throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
         throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
         // Runs on failure too, so a partial message still has a non-null unknown field set.
         unknownFields = unknownFieldsBuilder.build();
         makeExtensionsImmutable();
      }

   }

   public static DeleteWallPaperReq getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return GroupProtoDescriptors.internal_static_im_wallpaper_DeleteWallPaperReq_descriptor;
   }

   public static DeleteWallPaperReq.Builder newBuilder() {
      // The default instance has no data, so toBuilder returns a fresh empty Builder without
      // merging.
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static DeleteWallPaperReq.Builder newBuilder(DeleteWallPaperReq prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public static DeleteWallPaperReq parseDelimitedFrom(InputStream input) throws IOException {
      // Reads a varint length prefix first, then parses exactly that many bytes.
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static DeleteWallPaperReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static DeleteWallPaperReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DeleteWallPaperReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static DeleteWallPaperReq parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static DeleteWallPaperReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static DeleteWallPaperReq parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static DeleteWallPaperReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static DeleteWallPaperReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DeleteWallPaperReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static DeleteWallPaperReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DeleteWallPaperReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static Parser<DeleteWallPaperReq> parser() {
      return PARSER;
   }

   @Override
   public boolean equals(Object obj) {
      // Same-class instances compare by id text and unknown fields. Any other object falls back to
      // the superclass comparison.
      if (obj == this) {
         return true;
      } else if (!(obj instanceof DeleteWallPaperReq)) {
         return super.equals(obj);
      } else {
         DeleteWallPaperReq other = (DeleteWallPaperReq)obj;
         // x ^ true is !x, so differing ids give false; otherwise the unknown field sets decide.
         return (this.getWallpaperId().equals(other.getWallpaperId()) ^ true) ? false : this.unknownFields.equals(other.unknownFields);
      }
   }

   @Override
   public DeleteWallPaperReq getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public Parser<DeleteWallPaperReq> getParserForType() {
      return PARSER;
   }

   @Override
   public int getSerializedSize() {
      // -1 marks "not computed". Caching is sound because a built message never changes.
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         byte initialSize = 0;
         size = initialSize;
         // Proto3 omits an empty string. For id "ab" the size is 1 tag byte + 1 length byte + 2
         // data bytes = 4.
         if (!this.getWallpaperIdBytes().isEmpty()) {
            size = initialSize + GeneratedMessageV3.computeStringSize(1, this.wallpaperId_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   @Override
   public String getWallpaperId() {
      Object ref = this.wallpaperId_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         String s = ((ByteString)ref).toStringUtf8();
         this.wallpaperId_ = s;
         return s;
      }
   }

   @Override
   public ByteString getWallpaperIdBytes() {
      Object ref = this.wallpaperId_;
      if (ref instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)ref);
         this.wallpaperId_ = bytes;
         return bytes;
      } else {
         return (ByteString)ref;
      }
   }

   @Override
   public int hashCode() {
      // 0 doubles as "not computed", so a hash that really equals 0 is recomputed on each call.
      int hash = this.memoizedHashCode;
      if (hash != 0) {
         return hash;
      } else {
         // Mixes in the same id text and unknown fields that equals compares, so equal messages
         // hash alike.
         hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + WALLPAPER_ID_FIELD_NUMBER;
         hash = 53 * hash + this.getWallpaperId().hashCode();
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   @Override
   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return GroupProtoDescriptors.internal_static_im_wallpaper_DeleteWallPaperReq_fieldAccessorTable.ensureFieldAccessorsInitialized(DeleteWallPaperReq.class, DeleteWallPaperReq.Builder.class);
   }

   @Override
   public final boolean isInitialized() {
      // No field is required, so the unknown state always resolves to 1 and true is returned.
      byte initialized = this.memoizedIsInitialized;
      if (initialized == 1) {
         return true;
      } else if (initialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   @Override
   public DeleteWallPaperReq.Builder newBuilderForType() {
      return newBuilder();
   }

   @Override
   protected DeleteWallPaperReq.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new DeleteWallPaperReq.Builder(parent);
   }

   @Override
   public DeleteWallPaperReq.Builder toBuilder() {
      // Skips the merge for the default instance, since it has nothing to copy.
      return this == DEFAULT_INSTANCE ? new DeleteWallPaperReq.Builder() : (new DeleteWallPaperReq.Builder()).mergeFrom(this);
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Must match getSerializedSize's rule exactly: an empty id is not written. writeString
      // accepts the field in either its String or ByteString form.
      if (!this.getWallpaperIdBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 1, this.wallpaperId_);
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Mutable counterpart of the message, with the same dual String/ByteString id storage. The
    * field is not volatile, so a Builder is meant for one thread.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<DeleteWallPaperReq.Builder> implements DeleteWallPaperReqOrBuilder {
      private Object wallpaperId_;

      private Builder() {
         this.wallpaperId_ = "";
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.wallpaperId_ = "";
         this.maybeForceBuilderInitialization();
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return GroupProtoDescriptors.internal_static_im_wallpaper_DeleteWallPaperReq_descriptor;
      }

      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
         }

      }

      @Override
      public DeleteWallPaperReq.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return super.addRepeatedField(field, value);
      }

      @Override
      public DeleteWallPaperReq build() {
         // isInitialized always returns true, so the exception branch is never taken.
         DeleteWallPaperReq result = this.buildPartial();
         if (result.isInitialized()) {
            return result;
         } else {
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
         }
      }

      @Override
      public DeleteWallPaperReq buildPartial() {
         // The constructor takes the unknown fields from this builder; the id is shared as a
         // reference, and both String and ByteString are immutable.
         DeleteWallPaperReq result = new DeleteWallPaperReq(this);
         result.wallpaperId_ = this.wallpaperId_;
         this.onBuilt();
         return result;
      }

      @Override
      public DeleteWallPaperReq.Builder clear() {
         super.clear();
         // Restores the proto3 default after the superclass clears the unknown fields.
         this.wallpaperId_ = "";
         return this;
      }

      @Override
      public DeleteWallPaperReq.Builder clearField(Descriptors.FieldDescriptor field) {
         return super.clearField(field);
      }

      @Override
      public DeleteWallPaperReq.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return super.clearOneof(oneof);
      }

      public DeleteWallPaperReq.Builder clearWallpaperId() {
         // Takes the default instance's value, which is "".
         this.wallpaperId_ = DeleteWallPaperReq.getDefaultInstance().getWallpaperId();
         this.onChanged();
         return this;
      }

      @Override
      public DeleteWallPaperReq.Builder clone() {
         return super.clone();
      }

      @Override
      public DeleteWallPaperReq getDefaultInstanceForType() {
         return DeleteWallPaperReq.getDefaultInstance();
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
         return GroupProtoDescriptors.internal_static_im_wallpaper_DeleteWallPaperReq_descriptor;
      }

      @Override
      public String getWallpaperId() {
         Object ref = this.wallpaperId_;
         String s;
         if (!(ref instanceof String)) {
            s = ((ByteString)ref).toStringUtf8();
            this.wallpaperId_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      @Override
      public ByteString getWallpaperIdBytes() {
         Object ref = this.wallpaperId_;
         if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String)ref);
            this.wallpaperId_ = bytes;
            return bytes;
         } else {
            return (ByteString)ref;
         }
      }

      @Override
      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return GroupProtoDescriptors.internal_static_im_wallpaper_DeleteWallPaperReq_fieldAccessorTable.ensureFieldAccessorsInitialized(DeleteWallPaperReq.class, DeleteWallPaperReq.Builder.class);
      }

      @Override
      public final boolean isInitialized() {
         return true;
      }

      @Override
      public DeleteWallPaperReq.Builder mergeFrom(Message other) {
         if (other instanceof DeleteWallPaperReq) {
            return this.mergeFrom((DeleteWallPaperReq)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      @Override
      public DeleteWallPaperReq.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         // Parses into a temporary message, then merges it in, so existing builder fields follow
         // merge rules rather than being replaced wholesale.
         DeleteWallPaperReq unfinishedMessage = null;

         DeleteWallPaperReq parsedMessage;
         try {
            parsedMessage = (DeleteWallPaperReq)DeleteWallPaperReq.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            unfinishedMessage = (DeleteWallPaperReq)e.getUnfinishedMessage();
            // unwrapIOException rethrows the underlying IOException when one caused the failure,
            // and the protobuf exception otherwise.
            throw e.unwrapIOException();
         } finally {
            // keep whatever was read before the failure
            if (unfinishedMessage != null) {
               this.mergeFrom(unfinishedMessage);
            }

         }

         // Reached only when parsing succeeded, so parsedMessage is assigned here.
         if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
         }

         return this;
      }

      public DeleteWallPaperReq.Builder mergeFrom(DeleteWallPaperReq other) {
         // Identity shortcut: the default instance carries no id and no unknown fields.
         if (other == DeleteWallPaperReq.getDefaultInstance()) {
            return this;
         } else {
            // Proto3 merge: only a non-empty id overwrites. A builder holding "a" merged with ""
            // keeps "a"; merged with "b" it becomes "b".
            if (!other.getWallpaperId().isEmpty()) {
               this.wallpaperId_ = other.wallpaperId_;
               this.onChanged();
            }

            // Unknown fields from other are merged with the builder's own rather than replacing
            // them.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      @Override
      public final DeleteWallPaperReq.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }

      @Override
      public DeleteWallPaperReq.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return super.setField(field, value);
      }

      @Override
      public DeleteWallPaperReq.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return super.setRepeatedField(field, index, value);
      }

      @Override
      public final DeleteWallPaperReq.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return super.setUnknownFieldsProto3(unknownFields);
      }

      public DeleteWallPaperReq.Builder setWallpaperId(String value) {
         // Null is rejected, but "" is accepted and behaves like clearWallpaperId.
         if (value != null) {
            this.wallpaperId_ = value;
            this.onChanged();
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public DeleteWallPaperReq.Builder setWallpaperIdBytes(ByteString value) {
         if (value != null) {
            // Throws IllegalArgumentException for bytes that are not valid UTF-8, so
            // getWallpaperId can always decode the stored value.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.wallpaperId_ = value;
            this.onChanged();
            return this;
         } else {
            throw new NullPointerException();
         }
      }
   }
}
