/*
 * Models a request that carries at most one app setting, either an app language string (field 1)
 * or a CallKit support flag (field 2), held as a protobuf oneof in the pair settingCase_ and
 * setting_. Incoming bytes go through PARSER to the stream constructor, which keeps the value of
 * whichever setting tag arrives last and collects unrecognised fields; writeTo and
 * getSerializedSize emit only the active setting followed by those unknown fields. A built message
 * is not changed through its own API: callers edit a Builder, whose setters switch the case, and
 * buildPartial copies case and value into a new message. equals and hashCode both depend on the
 * active case, its value and the unknown fields.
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

public final class UpdateAppSettingReq extends GeneratedMessageV3 implements UpdateAppSettingReqOrBuilder {
   /**
    * Shared empty message with no setting chosen; newBuilder starts from it, toBuilder compares
    * against it by identity to skip merging, and Builder.mergeFrom returns early when handed it.
    */
   private static final UpdateAppSettingReq DEFAULT_INSTANCE = new UpdateAppSettingReq();
   public static final int APP_LANG_FIELD_NUMBER = 1;
   public static final int SUPPORT_CALLKIT_FIELD_NUMBER = 2;
   /**
    * Every parseFrom and parseDelimitedFrom overload, and Builder.mergeFrom from a stream, ends in
    * this parser, which just runs the stream constructor.
    */
   private static final Parser<UpdateAppSettingReq> PARSER = new AbstractParser<UpdateAppSettingReq>() {
      @Override
      public UpdateAppSettingReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new UpdateAppSettingReq(input, extensionRegistry);
      }
   };
   private static final long serialVersionUID = 0L;
   /**
    * 0 means no setting, 1 the app language and 2 the CallKit flag, matching SettingCase numbers;
    * it decides how setting_ is cast everywhere else.
    */
   private int settingCase_ = 0;
   // Holds the app language (String or ByteString) or the CallKit flag (Boolean), depending on settingCase_.
   private Object setting_;
   /**
    * -1 means not yet checked and 1 means checked and true; isInitialized fills it in.
    */
   private byte memoizedIsInitialized = -1;

   private UpdateAppSettingReq(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   private UpdateAppSettingReq() {
   }

   /**
    * Loops until readTag returns 0 at end of input, or until parseUnknownFieldProto3 returns false
    * at an end-group tag. Tag 10 is field 1 with wire type 2, since 1 << 3 | 2 = 10, and tag 16 is
    * field 2 with wire type 0, since 2 << 3 | 0 = 16.
    */
   private UpdateAppSettingReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any byte is read.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
         boolean done = false;

         try {
            while(!done) {
               int tag = input.readTag();
               if (tag != 0) {
                  if (tag != 10) {
                     if (tag != 16) {
                        if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                           done = true;
                        }
                     } else {
                        this.settingCase_ = 2;
                        // A later tag overwrites an earlier one, so input holding field 1 then
                        // field 2 leaves case 2 and drops the language.
                        this.setting_ = input.readBool();
                     }
                  } else {
                     // readStringRequireUtf8 throws on invalid UTF-8, so a language taken from the
                     // wire is always valid text.
                     String appLang = input.readStringRequireUtf8();
                     this.settingCase_ = 1;
                     this.setting_ = appLang;
                  }
               } else {
                  done = true;
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception so Builder.mergeFrom can still
            // merge what was read before the failure.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on success and failure alike, so even an unfinished message attached to an
            // exception carries the unknown fields gathered so far.
            this.unknownFields = unknownFieldsBuilder.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return ConnConfigDescriptors.internal_static_im_UpdateAppSettingReq_descriptor;
   }

   public static UpdateAppSettingReq getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<UpdateAppSettingReq> parser() {
      return PARSER;
   }

   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Builder newBuilder(UpdateAppSettingReq prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public static UpdateAppSettingReq parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static UpdateAppSettingReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static UpdateAppSettingReq parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static UpdateAppSettingReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static UpdateAppSettingReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static UpdateAppSettingReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static UpdateAppSettingReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static UpdateAppSettingReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static UpdateAppSettingReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static UpdateAppSettingReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static UpdateAppSettingReq parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static UpdateAppSettingReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   @Override
   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return ConnConfigDescriptors.internal_static_im_UpdateAppSettingReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateAppSettingReq.class, Builder.class);
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof UpdateAppSettingReq)) {
         // Objects of other types fall back to the superclass comparison.
         return super.equals(obj);
      } else {
         UpdateAppSettingReq other = (UpdateAppSettingReq)obj;
         // Cases must match first; when both are SETTING_NOT_SET the switch compares nothing and
         // only the unknown fields decide.
         boolean result = this.getSettingCase().equals(other.getSettingCase());
         if (!result) {
            return false;
         }

         switch(this.settingCase_) {
         case 1:
            result = result && this.getAppLang().equals(other.getAppLang());
            break;
         case 2:
            result = result && this.getSupportCallkit() == other.getSupportCallkit();
            break;
         default:
         }

         return !result ? false : this.unknownFields.equals(other.unknownFields);
      }
   }

   /**
    * Returns "" unless the case is 1. A ByteString value is decoded as UTF-8 and the String is
    * cached back into setting_, so later calls skip decoding; the write-back is guarded by the
    * case check so the CallKit flag is never overwritten.
    */
   @Override
   public String getAppLang() {
      Object ref = "";
      if (this.settingCase_ == 1) {
         ref = this.setting_;
      }

      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bytes = (ByteString)ref;
         String appLang = bytes.toStringUtf8();
         if (this.settingCase_ == 1) {
            this.setting_ = appLang;
         }

         return appLang;
      }
   }

   /**
    * Mirror of getAppLang: a String value is encoded once and the ByteString cached in setting_,
    * so setting_ may switch between the two forms over the message's life without changing its
    * meaning.
    */
   @Override
   public ByteString getAppLangBytes() {
      Object ref = "";
      if (this.settingCase_ == 1) {
         ref = this.setting_;
      }

      ByteString bytes;
      if (ref instanceof String) {
         bytes = ByteString.copyFromUtf8((String)ref);
         if (this.settingCase_ == 1) {
            this.setting_ = bytes;
         }
      } else {
         bytes = (ByteString)ref;
      }

      return bytes;
   }

   @Override
   public Parser<UpdateAppSettingReq> getParserForType() {
      return PARSER;
   }

   @Override
   public int getSerializedSize() {
      // -1 means not computed yet. Example: case 2 with true is one tag byte plus one value byte,
      // 2 in all; case 1 with "en" is tag, length and two bytes, 4 in all; unknown fields add
      // their own size.
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.settingCase_ == 1) {
            // computeStringSize accepts setting_ in either its String or ByteString form.
            size = 0 + GeneratedMessageV3.computeStringSize(1, this.setting_);
         }

         if (this.settingCase_ == 2) {
            size = size + CodedOutputStream.computeBoolSize(2, (Boolean)this.setting_);
         }

         size = size + this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   @Override
   public SettingCase getSettingCase() {
      return SettingCase.forNumber(this.settingCase_);
   }

   @Override
   public boolean getSupportCallkit() {
      // Reports false whenever the oneof holds the language or nothing, so a false result alone
      // does not show which case is set.
      return this.settingCase_ == 2 ? (Boolean)this.setting_ : false;
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   @Override
   public int hashCode() {
      // 0 marks the hash as not yet computed, so a hash that happens to equal 0 is recomputed on
      // each call.
      int hash = this.memoizedHashCode;
      if (hash != 0) {
         return hash;
      } else {
         // Mixes in the descriptor, then the field number of the active case (1 or 2) and its
         // value, then the unknown fields, keeping hashes consistent with equals.
         hash = 779 + getDescriptor().hashCode();
         switch(this.settingCase_) {
         case 1:
            hash = (hash * 37 + 1) * 53 + this.getAppLang().hashCode();
            break;
         case 2:
            hash = (hash * 37 + 2) * 53 + Internal.hashBoolean(this.getSupportCallkit());
            break;
         default:
         }

         hash = hash * 29 + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   @Override
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      } else if (isInitialized == 0) {
         return false;
      } else {
         // No field is required, so the first check caches true and every later call returns it.
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   @Override
   public Builder newBuilderForType() {
      return newBuilder();
   }

   @Override
   protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent);
   }

   @Override
   public UpdateAppSettingReq getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public Builder toBuilder() {
      // The default instance has nothing to copy, so it gets a fresh Builder without a merge.
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      if (this.settingCase_ == 1) {
         // The two case checks are exclusive, so at most one setting is written, always before the
         // unknown fields; writeString takes either form of setting_.
         GeneratedMessageV3.writeString(output, 1, this.setting_);
      }

      if (this.settingCase_ == 2) {
         output.writeBool(2, (Boolean)this.setting_);
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Names the three oneof states; forNumber returns null for any number other than 0, 1 or 2, and
    * valueOf is a deprecated alias for it.
    */
   public static enum SettingCase implements Internal.EnumLite {
      APP_LANG(1),
      SUPPORT_CALLKIT(2),
      SETTING_NOT_SET(0);

      private final int value;

      private SettingCase(int value) {
         this.value = value;
      }

      @Deprecated
      public static SettingCase valueOf(int value) {
         return forNumber(value);
      }

      public static SettingCase forNumber(int value) {
         switch(value) {
         case 0:
            return SETTING_NOT_SET;
         case 1:
            return APP_LANG;
         case 2:
            return SUPPORT_CALLKIT;
         default:
            return null;
         }
      }

      @Override
      public int getNumber() {
         return this.value;
      }
   }

   /**
    * Mutable counterpart with its own settingCase_ and setting_ pair; each setter replaces
    * whatever setting was there, and onChanged tells an attached parent builder about the edit.
    */
   public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements UpdateAppSettingReqOrBuilder {
      private int settingCase_ = 0;
      private Object setting_;

      private Builder() {
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.maybeForceBuilderInitialization();
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return ConnConfigDescriptors.internal_static_im_UpdateAppSettingReq_descriptor;
      }

      private void maybeForceBuilderInitialization() {
         boolean alwaysUseFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
      }

      @Override
      public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return super.addRepeatedField(field, value);
      }

      @Override
      public UpdateAppSettingReq build() {
         // The message's isInitialized always returns true here, so this path returns the built
         // message and the exception branch is not reached.
         UpdateAppSettingReq result = this.buildPartial();
         if (result.isInitialized()) {
            return result;
         } else {
            throw newUninitializedMessageException(result);
         }
      }

      @Override
      public UpdateAppSettingReq buildPartial() {
         // The value reference is shared, not copied; that is harmless because String, ByteString
         // and Boolean are immutable. The case is copied even when 0, in which case setting_ stays
         // null in the result.
         UpdateAppSettingReq result = new UpdateAppSettingReq(this);
         if (this.settingCase_ == 1) {
            result.setting_ = this.setting_;
         }

         if (this.settingCase_ == 2) {
            result.setting_ = this.setting_;
         }

         result.settingCase_ = this.settingCase_;
         this.onBuilt();
         return result;
      }

      @Override
      public Builder clear() {
         super.clear();
         this.settingCase_ = 0;
         this.setting_ = null;
         return this;
      }

      /**
       * Only clears when the language is the active case; a CallKit setting is left untouched.
       */
      public Builder clearAppLang() {
         if (this.settingCase_ == 1) {
            this.settingCase_ = 0;
            this.setting_ = null;
            this.onChanged();
         }

         return this;
      }

      @Override
      public Builder clearField(Descriptors.FieldDescriptor field) {
         return super.clearField(field);
      }

      @Override
      public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return super.clearOneof(oneof);
      }

      /**
       * Clears unconditionally, whichever case was set, and calls onChanged even when nothing was
       * set.
       */
      public Builder clearSetting() {
         this.settingCase_ = 0;
         this.setting_ = null;
         this.onChanged();
         return this;
      }

      public Builder clearSupportCallkit() {
         if (this.settingCase_ == 2) {
            this.settingCase_ = 0;
            this.setting_ = null;
            this.onChanged();
         }

         return this;
      }

      @Override
      public Builder clone() {
         return super.clone();
      }

      @Override
      public UpdateAppSettingReq getDefaultInstanceForType() {
         return UpdateAppSettingReq.getDefaultInstance();
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
         return ConnConfigDescriptors.internal_static_im_UpdateAppSettingReq_descriptor;
      }

      @Override
      public String getAppLang() {
         Object ref = "";
         if (this.settingCase_ == 1) {
            ref = this.setting_;
         }

         String appLang;
         if (!(ref instanceof String)) {
            ByteString bytes = (ByteString)ref;
            appLang = bytes.toStringUtf8();
            if (this.settingCase_ == 1) {
               this.setting_ = appLang;
            }
         } else {
            appLang = (String)ref;
         }

         return appLang;
      }

      @Override
      public ByteString getAppLangBytes() {
         Object ref = "";
         if (this.settingCase_ == 1) {
            ref = this.setting_;
         }

         ByteString bytes;
         if (ref instanceof String) {
            bytes = ByteString.copyFromUtf8((String)ref);
            if (this.settingCase_ == 1) {
               this.setting_ = bytes;
            }
         } else {
            bytes = (ByteString)ref;
         }

         return bytes;
      }

      @Override
      public SettingCase getSettingCase() {
         return SettingCase.forNumber(this.settingCase_);
      }

      @Override
      public boolean getSupportCallkit() {
         return this.settingCase_ == 2 ? (Boolean)this.setting_ : false;
      }

      @Override
      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return ConnConfigDescriptors.internal_static_im_UpdateAppSettingReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateAppSettingReq.class, Builder.class);
      }

      @Override
      public final boolean isInitialized() {
         return true;
      }

      @Override
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         // On a parse error the partly read message is still merged in the finally block before
         // the exception propagates, so the builder may keep fields from a failed parse;
         // unwrapIOException rethrows an underlying IOException when there is one.
         UpdateAppSettingReq parsedMessage = null;

         try {
            parsedMessage = UpdateAppSettingReq.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (UpdateAppSettingReq)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      @Override
      public Builder mergeFrom(com.google.protobuf.Message other) {
         if (other instanceof UpdateAppSettingReq) {
            return this.mergeFrom((UpdateAppSettingReq)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Oneof merging replaces rather than combines: a set case in other overwrites this builder's
       * setting, while SETTING_NOT_SET leaves it as it was; the language is copied in whichever
       * String or ByteString form other holds.
       */
      public Builder mergeFrom(UpdateAppSettingReq other) {
         if (other == UpdateAppSettingReq.getDefaultInstance()) {
            return this;
         } else {
            switch(other.getSettingCase()) {
            case APP_LANG:
               this.settingCase_ = 1;
               this.setting_ = other.setting_;
               this.onChanged();
               break;
            case SUPPORT_CALLKIT:
               this.setSupportCallkit(other.getSupportCallkit());
            }

            // Unknown fields are merged after the setting, in every case but the default-instance
            // shortcut.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      @Override
      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }

      /**
       * Null is rejected, but an empty string still selects case 1, and writeTo then emits the
       * field even though its text is empty.
       */
      public Builder setAppLang(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.settingCase_ = 1;
            this.setting_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * checkByteStringIsUtf8 throws IllegalArgumentException on invalid UTF-8, keeping the same
       * guarantee that parsing gives for field 1.
       */
      public Builder setAppLangBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.settingCase_ = 1;
            this.setting_ = value;
            this.onChanged();
            return this;
         }
      }

      @Override
      public Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return super.setField(field, value);
      }

      @Override
      public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return super.setRepeatedField(field, index, value);
      }

      @Override
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
         // Routes to the proto3 variant of the superclass setter.
         return super.setUnknownFieldsProto3(unknownFields);
      }

      /**
       * Stores a boxed Boolean; false still selects case 2 and is written on the wire, unlike
       * clearSupportCallkit, which leaves no setting.
       */
      public Builder setSupportCallkit(boolean value) {
         this.settingCase_ = 2;
         this.setting_ = value;
         this.onChanged();
         return this;
      }
   }
}
