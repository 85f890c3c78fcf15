/*
 * Defines a protocol buffer message whose payload is exactly one of five alternatives: a UTF-8
 * group token, a nested LinkDeviceData, SecurityCode or Proxy message, or raw server-config bytes.
 * The choice is tracked by the pair dataCase_ and data_, which must always change together. Bytes
 * come in through the private stream-reading constructors, reached via each type's PARSER and its
 * static parseFrom overloads. Bytes go out through writeTo, whose length getSerializedSize
 * computes and caches. Built messages are not changed afterwards; edits go through each type's
 * Builder, which buildPartial copies into a fresh instance and which toBuilder or mergeFrom fills
 * from an existing one.
 */
package im;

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
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Message holding the oneof: dataCase_ 0 means nothing is set, and 1 to 5 name the field number
 * whose value currently sits in data_. Every getter checks dataCase_ before casting data_, and
 * falls back to a default value when another case is active.
 */
public final class QRCode extends GeneratedMessageV3 implements QRCodeOrBuilder {
   private static final long serialVersionUID = 0L;
   /**
    * Field number of the alternative stored in data_, or 0 when none. It is read before every cast
    * of data_, so setting one without the other would make the getters cast to the wrong type.
    */
   private int dataCase_ = 0;
   /**
    * Holds a String or ByteString for case 1, the nested message for cases 2 to 4, and a
    * ByteString for case 5. For case 1 the getters switch between the String and ByteString forms
    * and keep whichever form was last produced.
    */
   private Object data_;
   /**
    * Cache for isInitialized: -1 means not yet checked and 1 means checked and complete. The first
    * call to isInitialized fills it.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * These field numbers are the same values stored in dataCase_, so GROUP_TOKEN_FIELD_NUMBER 1
    * lines up with DataCase.GROUP_TOKEN and with the tag 10 read by the parser.
    */
   public static final int GROUP_TOKEN_FIELD_NUMBER = 1;
   public static final int LINK_DEVICE_DATA_FIELD_NUMBER = 2;
   public static final int SECURITY_CODE_FIELD_NUMBER = 3;
   public static final int PROXY_FIELD_NUMBER = 4;
   public static final int SERVER_CONFIG_FIELD_NUMBER = 5;
   /**
    * Shared empty instance with no case set, created in the static block. toBuilder and
    * Builder.mergeFrom compare against it by identity to skip copying when there is nothing to
    * copy.
    */
   private static final QRCode DEFAULT_INSTANCE;
   private static final Parser<QRCode> PARSER;

   /**
    * Used by Builder.buildPartial. The superclass takes over the builder's unknown fields, and
    * buildPartial then fills in dataCase_ and data_ itself.
    */
   private QRCode(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Produces an empty message with dataCase_ 0. It serves as DEFAULT_INSTANCE and as the starting
    * state for the parsing constructor.
    */
   private QRCode() {
   }

   /**
    * Reads fields until the input ends or an end-group tag appears. A tag is the field number
    * shifted left three bits plus the wire type, so 10 is field 1 with wire type 2
    * (length-delimited), and 18, 26, 34 and 42 are fields 2 to 5. A later alternative replaces an
    * earlier one, because every case overwrites both dataCase_ and data_.
    */
   private QRCode(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before reading starts, instead of failing later inside a
      // nested readMessage call.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      }

      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

      try {
         boolean done = false;

         while (!done) {
            // readTag returns 0 once the input is exhausted, which case 0 turns into the end of
            // the loop.
            int tag = input.readTag();
            switch (tag) {
               case 0:
                  done = true;
                  break;
               case 10: {
                  // readStringRequireUtf8 throws on invalid UTF-8, so a group token parsed here
                  // always starts out as a valid String.
                  String s = input.readStringRequireUtf8();
                  this.dataCase_ = 1;
                  this.data_ = s;
                  break;
               }
               case 18: {
                  // If LinkDeviceData already appeared earlier in the same input, the new
                  // occurrence is merged into the old one instead of replacing it. For example, a
                  // first occurrence carrying only a token and a second carrying only a key give a
                  // result with both.
                  LinkDeviceData.Builder subBuilder = null;
                  if (this.dataCase_ == 2) {
                     subBuilder = ((LinkDeviceData)this.data_).toBuilder();
                  }

                  // data_ is assigned only after readMessage returns. If readMessage throws, the
                  // unfinished message keeps its previous data_, and that value still agrees with
                  // dataCase_.
                  this.data_ = input.readMessage(LinkDeviceData.parser(), extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom((LinkDeviceData)this.data_);
                     this.data_ = subBuilder.buildPartial();
                  }

                  this.dataCase_ = 2;
                  break;
               }
               case 26: {
                  // Same merge-on-repeat rule as for LinkDeviceData: a second SecurityCode in the
                  // input is merged over the first, and nonzero ids from the later one win.
                  SecurityCode.Builder subBuilder = null;
                  if (this.dataCase_ == 3) {
                     subBuilder = ((SecurityCode)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(SecurityCode.parser(), extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom((SecurityCode)this.data_);
                     this.data_ = subBuilder.buildPartial();
                  }

                  this.dataCase_ = 3;
                  break;
               }
               case 34: {
                  // Same merge-on-repeat rule: a later Proxy occurrence overwrites only the Proxy
                  // fields it actually carries.
                  Proxy.Builder subBuilder = null;
                  if (this.dataCase_ == 4) {
                     subBuilder = ((Proxy)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(Proxy.parser(), extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom((Proxy)this.data_);
                     this.data_ = subBuilder.buildPartial();
                  }

                  this.dataCase_ = 4;
                  break;
               }
               // Server config bytes are kept exactly as read, with no merging; if field 5 appears
               // twice, the last value wins.
               case 42:
                  this.dataCase_ = 5;
                  this.data_ = input.readBytes();
                  break;
               default:
                  // Unrecognised fields are kept in unknownFields so they are written back out by
                  // writeTo. parseUnknownFieldProto3 returns false on an end-group tag, which ends
                  // this message.
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
            }
         }
      } catch (InvalidProtocolBufferException e) {
         // setUnfinishedMessage attaches the partly filled message to the exception, which lets
         // Builder.mergeFrom keep whatever was read before the failure.
         throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
         // Plain I/O errors are wrapped so that callers of the parser only have to catch one
         // checked exception type.
         throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
      } finally {
         // This runs on success and on failure, so even an unfinished message carries the unknown
         // fields read so far.
         this.unknownFields = unknownFields.build();
         this.makeExtensionsImmutable();
      }
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Descriptor held in DeviceMessageDescriptors. It drives reflective access and is also mixed
    * into hashCode.
    */
   public static final Descriptors.Descriptor getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_QRCode_descriptor;
   }

   /**
    * Binds the reflective field accessors to this class and its Builder before returning the table
    * used by the superclass's generic field methods.
    */
   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_QRCode_fieldAccessorTable.ensureFieldAccessorsInitialized(QRCode.class, QRCode.Builder.class);
   }

   /**
    * Converts dataCase_ to the enum. Since dataCase_ only ever holds 0 to 5 in this class, the
    * result is never null.
    */
   public QRCode.DataCase getDataCase() {
      return QRCode.DataCase.forNumber(this.dataCase_);
   }

   /**
    * For the scalar alternatives, cases 1 and 5, this class has no has-method, so callers test
    * those through getDataCase.
    */
   public boolean hasLinkDeviceData() {
      return this.dataCase_ == 2;
   }

   public boolean hasSecurityCode() {
      return this.dataCase_ == 3;
   }

   public boolean hasProxy() {
      return this.dataCase_ == 4;
   }

   /**
    * Returns an empty string when another case is active. If the token is held as a ByteString, it
    * is decoded once and the String is stored back. The store happens only while case 1 is active,
    * so data_ belonging to another alternative is never overwritten.
    */
   public String getGroupToken() {
      Object ref = "";
      if (this.dataCase_ == 1) {
         ref = this.data_;
      }

      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         if (this.dataCase_ == 1) {
            this.data_ = s;
         }

         return s;
      }
   }

   /**
    * The reverse of getGroupToken: it encodes the String to UTF-8 once and caches the ByteString
    * in data_ while case 1 is active. writeTo and getSerializedSize can use either form.
    */
   public ByteString getGroupTokenBytes() {
      Object ref = "";
      if (this.dataCase_ == 1) {
         ref = this.data_;
      }

      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         if (this.dataCase_ == 1) {
            this.data_ = b;
         }

         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * Returns ByteString.EMPTY unless case 5 is set, so an empty config and an unset one look the
    * same here; getDataCase tells them apart.
    */
   public ByteString getServerConfig() {
      return this.dataCase_ == 5 ? (ByteString)this.data_ : ByteString.EMPTY;
   }

   /**
    * Returns the shared default instance instead of null when another case is active, so callers
    * can chain getters without a null check.
    */
   public LinkDeviceData getLinkDeviceData() {
      return this.dataCase_ == 2 ? (LinkDeviceData)this.data_ : LinkDeviceData.getDefaultInstance();
   }

   /**
    * A built message is its own read-only view, so the OrBuilder getter returns the same object as
    * getLinkDeviceData.
    */
   public LinkDeviceDataOrBuilder getLinkDeviceDataOrBuilder() {
      return this.dataCase_ == 2 ? (LinkDeviceData)this.data_ : LinkDeviceData.getDefaultInstance();
   }

   public SecurityCode getSecurityCode() {
      return this.dataCase_ == 3 ? (SecurityCode)this.data_ : SecurityCode.getDefaultInstance();
   }

   public SecurityCodeOrBuilder getSecurityCodeOrBuilder() {
      return this.dataCase_ == 3 ? (SecurityCode)this.data_ : SecurityCode.getDefaultInstance();
   }

   public Proxy getProxy() {
      return this.dataCase_ == 4 ? (Proxy)this.data_ : Proxy.getDefaultInstance();
   }

   public ProxyOrBuilder getProxyOrBuilder() {
      return this.dataCase_ == 4 ? (Proxy)this.data_ : Proxy.getDefaultInstance();
   }

   /**
    * No field of this message is required, so the check always ends in true; the cached byte only
    * saves repeating it.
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
    * Writes at most one alternative, the one named by dataCase_, followed by any unknown fields.
    * writeString accepts data_ in either its String or its ByteString form.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if (this.dataCase_ == 1) {
         GeneratedMessageV3.writeString(output, 1, this.data_);
      }

      if (this.dataCase_ == 2) {
         output.writeMessage(2, (LinkDeviceData)this.data_);
      }

      if (this.dataCase_ == 3) {
         output.writeMessage(3, (SecurityCode)this.data_);
      }

      if (this.dataCase_ == 4) {
         output.writeMessage(4, (Proxy)this.data_);
      }

      if (this.dataCase_ == 5) {
         output.writeBytes(5, (ByteString)this.data_);
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Adds the encoded length of the active alternative to that of the unknown fields and caches
    * the sum in memoizedSize, where -1 means not yet computed. Example: group token "abc" costs
    * one tag byte, one length byte and three data bytes, 5 bytes in all.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.dataCase_ == 1) {
            size += GeneratedMessageV3.computeStringSize(1, this.data_);
         }

         if (this.dataCase_ == 2) {
            size += CodedOutputStream.computeMessageSize(2, (LinkDeviceData)this.data_);
         }

         if (this.dataCase_ == 3) {
            size += CodedOutputStream.computeMessageSize(3, (SecurityCode)this.data_);
         }

         if (this.dataCase_ == 4) {
            size += CodedOutputStream.computeMessageSize(4, (Proxy)this.data_);
         }

         if (this.dataCase_ == 5) {
            size += CodedOutputStream.computeBytesSize(5, (ByteString)this.data_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Two messages are equal when they hold the same case, equal values for that case and equal
    * unknown fields. Objects of any other type are passed to the superclass comparison.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof QRCode)) {
         return super.equals(obj);
      } else {
         QRCode other = (QRCode)obj;
         boolean result = true;
         // Comparing cases first means that two messages holding different alternatives are
         // unequal even when both values are empty.
         result = result && this.getDataCase().equals(other.getDataCase());
         if (!result) {
            return false;
         } else {
            // Case 0 matches no branch, so two messages with nothing set are compared by their
            // unknown fields alone.
            switch (this.dataCase_) {
               case 1:
                  result = result && this.getGroupToken().equals(other.getGroupToken());
                  break;
               case 2:
                  result = result && this.getLinkDeviceData().equals(other.getLinkDeviceData());
                  break;
               case 3:
                  result = result && this.getSecurityCode().equals(other.getSecurityCode());
                  break;
               case 4:
                  result = result && this.getProxy().equals(other.getProxy());
                  break;
               case 5:
                  result = result && this.getServerConfig().equals(other.getServerConfig());
            }

            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
         }
      }
   }

   /**
    * Mixes the descriptor, the active field number and its value, then the unknown fields, using
    * int arithmetic that wraps on overflow. The result is cached in memoizedHashCode, where 0
    * means not computed, so a hash that works out to exactly 0 is recomputed on every call.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         switch (this.dataCase_) {
            case 1:
               // Folding in the field number keeps the same value stored under different cases
               // from adding the same amount to the hash.
               hash = 37 * hash + 1;
               hash = 53 * hash + this.getGroupToken().hashCode();
               break;
            case 2:
               hash = 37 * hash + 2;
               hash = 53 * hash + this.getLinkDeviceData().hashCode();
               break;
            case 3:
               hash = 37 * hash + 3;
               hash = 53 * hash + this.getSecurityCode().hashCode();
               break;
            case 4:
               hash = 37 * hash + 4;
               hash = 53 * hash + this.getProxy().hashCode();
               break;
            case 5:
               hash = 37 * hash + 5;
               hash = 53 * hash + this.getServerConfig().hashCode();
         }

         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * The in-memory parse overloads delegate to PARSER, which runs the stream constructor. They
    * fail with InvalidProtocolBufferException on malformed bytes.
    */
   public static QRCode parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static QRCode parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static QRCode parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static QRCode parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static QRCode parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static QRCode parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * The stream overloads go through parseWithIOException, so an IOException raised by the stream
    * reaches the caller as itself instead of wrapped.
    */
   public static QRCode parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static QRCode parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first and then exactly that many bytes, which lets several
    * messages be read back to back from one stream.
    */
   public static QRCode parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static QRCode parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static QRCode parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static QRCode parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Ignores this instance and returns an empty builder, as the reflective API expects.
    */
   public QRCode.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Starts from the default instance, which toBuilder turns into an empty Builder without a
    * merge.
    */
   public static QRCode.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Copies the fields of prototype into a fresh builder through Builder.mergeFrom.
    */
   public static QRCode.Builder newBuilder(QRCode prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * For the default instance there is nothing to copy, so an empty builder is returned directly;
    * any other instance is merged into a new builder.
    */
   public QRCode.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new QRCode.Builder() : (new QRCode.Builder()).mergeFrom(this);
   }

   /**
    * Used when this message is edited as a child of another builder; the parent is told about
    * changes made through the returned builder.
    */
   protected QRCode.Builder newBuilderForType(BuilderParent parent) {
      QRCode.Builder builder = new QRCode.Builder(parent);
      return builder;
   }

   public static QRCode getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<QRCode> parser() {
      return PARSER;
   }

   public Parser<QRCode> getParserForType() {
      return PARSER;
   }

   public QRCode getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   static {
      // DEFAULT_INSTANCE is assigned before PARSER, and each parse runs the private stream
      // constructor. Checks for complete messages are left to the parse methods inherited from
      // AbstractParser.
      DEFAULT_INSTANCE = new QRCode();
      PARSER = new AbstractParser<QRCode>() {
         public QRCode parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new QRCode(input, extensionRegistry);
         }
      };
   }

   /**
    * Mutable counterpart of QRCode with the same dataCase_ and data_ pair. Once the field builder
    * for a nested case has been created, that field builder owns the nested value and data_ stays
    * null for that case, so every accessor checks both.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<QRCode.Builder> implements QRCodeOrBuilder {
      private int dataCase_;
      private Object data_;
      /**
       * Created lazily by getLinkDeviceDataFieldBuilder. While it is non-null, reads and writes of
       * case 2 go through it instead of data_.
       */
      private SingleFieldBuilderV3<LinkDeviceData, LinkDeviceData.Builder, LinkDeviceDataOrBuilder> linkDeviceDataBuilder_;
      private SingleFieldBuilderV3<SecurityCode, SecurityCode.Builder, SecurityCodeOrBuilder> securityCodeBuilder_;
      private SingleFieldBuilderV3<Proxy, Proxy.Builder, ProxyOrBuilder> proxyBuilder_;

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_fieldAccessorTable.ensureFieldAccessorsInitialized(QRCode.class, QRCode.Builder.class);
      }

      /**
       * Starts with no case set and no field builders, so the first build gives a message equal to
       * the default instance.
       */
      private Builder() {
         this.dataCase_ = 0;
         this.maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
         super(parent);
         this.dataCase_ = 0;
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         if (QRCode.alwaysUseFieldBuilders) {
         }

      }

      /**
       * Resets the oneof to unset and drops data_. Field builders that already exist stay
       * attached, but buildPartial ignores them until their case is chosen again.
       */
      public QRCode.Builder clear() {
         super.clear();
         this.dataCase_ = 0;
         this.data_ = null;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_descriptor;
      }

      public QRCode getDefaultInstanceForType() {
         return QRCode.getDefaultInstance();
      }

      /**
       * Runs buildPartial and then the completeness check. QRCode.isInitialized always returns
       * true, so this never throws.
       */
      public QRCode build() {
         QRCode result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Copies only the alternative named by dataCase_ into a new message, so values left in
       * unused field builders never reach the result. For nested cases the value comes from the
       * field builder whenever one exists, because data_ is null in that state.
       */
      public QRCode buildPartial() {
         QRCode result = new QRCode(this);
         if (this.dataCase_ == 1) {
            result.data_ = this.data_;
         }

         if (this.dataCase_ == 2) {
            if (this.linkDeviceDataBuilder_ == null) {
               result.data_ = this.data_;
            } else {
               result.data_ = this.linkDeviceDataBuilder_.build();
            }
         }

         if (this.dataCase_ == 3) {
            if (this.securityCodeBuilder_ == null) {
               result.data_ = this.data_;
            } else {
               result.data_ = this.securityCodeBuilder_.build();
            }
         }

         if (this.dataCase_ == 4) {
            if (this.proxyBuilder_ == null) {
               result.data_ = this.data_;
            } else {
               result.data_ = this.proxyBuilder_.build();
            }
         }

         if (this.dataCase_ == 5) {
            result.data_ = this.data_;
         }

         // The case number is copied last, after data_, so the returned message is complete;
         // onBuilt then tells the superclass a message was produced.
         result.dataCase_ = this.dataCase_;
         this.onBuilt();
         return result;
      }

      public QRCode.Builder clone() {
         return super.clone();
      }

      public QRCode.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return super.setField(field, value);
      }

      public QRCode.Builder clearField(Descriptors.FieldDescriptor field) {
         return super.clearField(field);
      }

      public QRCode.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return super.clearOneof(oneof);
      }

      public QRCode.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return super.setRepeatedField(field, index, value);
      }

      public QRCode.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return super.addRepeatedField(field, value);
      }

      /**
       * Messages of this exact type take the typed merge below; any other Message goes through the
       * reflective merge in the superclass.
       */
      public QRCode.Builder mergeFrom(Message other) {
         if (other instanceof QRCode) {
            return this.mergeFrom((QRCode)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Merging the default instance changes nothing. Otherwise the other message's active case
       * wins: a group token or server config replaces whatever case was set, while a nested
       * message is merged field by field when the same case is already active here and replaces
       * the current value otherwise.
       */
      public QRCode.Builder mergeFrom(QRCode other) {
         if (other == QRCode.getDefaultInstance()) {
            return this;
         } else {
            switch (other.getDataCase()) {
               case GROUP_TOKEN:
                  this.dataCase_ = 1;
                  // Copies the raw stored form, String or ByteString, so the merge performs no
                  // UTF-8 conversion.
                  this.data_ = other.data_;
                  this.onChanged();
                  break;
               case LINK_DEVICE_DATA:
                  this.mergeLinkDeviceData(other.getLinkDeviceData());
                  break;
               case SECURITY_CODE:
                  this.mergeSecurityCode(other.getSecurityCode());
                  break;
               case PROXY:
                  this.mergeProxy(other.getProxy());
                  break;
               case SERVER_CONFIG:
                  this.setServerConfig(other.getServerConfig());
            }

            // Unknown fields are merged whichever case the other message holds, including none.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * Parses a whole QRCode from the stream and merges it in. If parsing fails, the partly read
       * message is still merged in the finally block before the error is rethrown, so fields read
       * before the failure are kept.
       */
      public QRCode.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         QRCode parsedMessage = null;

         try {
            parsedMessage = QRCode.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (QRCode)e.getUnfinishedMessage();
            // unwrapIOException gives back the underlying IOException when the failure came from
            // the stream rather than from bad data.
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      public QRCode.DataCase getDataCase() {
         return QRCode.DataCase.forNumber(this.dataCase_);
      }

      /**
       * Unsets whichever alternative is active, nested or not. Existing field builders stay
       * attached but are no longer used.
       */
      public QRCode.Builder clearData() {
         this.dataCase_ = 0;
         this.data_ = null;
         this.onChanged();
         return this;
      }

      public boolean hasLinkDeviceData() {
         return this.dataCase_ == 2;
      }

      public boolean hasSecurityCode() {
         return this.dataCase_ == 3;
      }

      public boolean hasProxy() {
         return this.dataCase_ == 4;
      }

      /**
       * Same lazy decoding as the message getter. Because the builder can still change, a later
       * setGroupTokenBytes may switch the stored form back to bytes.
       */
      public String getGroupToken() {
         Object ref = "";
         if (this.dataCase_ == 1) {
            ref = this.data_;
         }

         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (this.dataCase_ == 1) {
               this.data_ = s;
            }

            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getGroupTokenBytes() {
         Object ref = "";
         if (this.dataCase_ == 1) {
            ref = this.data_;
         }

         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            if (this.dataCase_ == 1) {
               this.data_ = b;
            }

            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Choosing the group token discards whatever other alternative was set, because all five
       * share data_.
       */
      public QRCode.Builder setGroupToken(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dataCase_ = 1;
            this.data_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Does nothing unless case 1 is active, so clearing the token never wipes a different
       * alternative.
       */
      public QRCode.Builder clearGroupToken() {
         if (this.dataCase_ == 1) {
            this.dataCase_ = 0;
            this.data_ = null;
            this.onChanged();
         }

         return this;
      }

      /**
       * checkByteStringIsUtf8 rejects invalid UTF-8 before anything is stored, so getGroupToken
       * can always decode the bytes kept here.
       */
      public QRCode.Builder setGroupTokenBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.dataCase_ = 1;
            this.data_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Stores the bytes as given and makes the server config the active case. A null value is
       * refused before any state changes.
       */
      public QRCode.Builder setServerConfig(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dataCase_ = 5;
            this.data_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Reads through the field builder when one exists. Either way the default instance is
       * returned when another case is active.
       */
      public LinkDeviceData getLinkDeviceData() {
         if (this.linkDeviceDataBuilder_ == null) {
            return this.dataCase_ == 2 ? (LinkDeviceData)this.data_ : LinkDeviceData.getDefaultInstance();
         } else {
            return this.dataCase_ == 2 ? this.linkDeviceDataBuilder_.getMessage() : LinkDeviceData.getDefaultInstance();
         }
      }

      /**
       * With no field builder, the value is null-checked and stored in data_. With one, setMessage
       * on the field builder takes it instead. In both paths the case becomes 2, which replaces
       * any other alternative.
       */
      public QRCode.Builder setLinkDeviceData(LinkDeviceData value) {
         if (this.linkDeviceDataBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.data_ = value;
            this.onChanged();
         } else {
            this.linkDeviceDataBuilder_.setMessage(value);
         }

         this.dataCase_ = 2;
         return this;
      }

      /**
       * builderForValue is built right away, so later edits to that builder do not show up here.
       */
      public QRCode.Builder setLinkDeviceData(LinkDeviceData.Builder builderForValue) {
         if (this.linkDeviceDataBuilder_ == null) {
            this.data_ = builderForValue.build();
            this.onChanged();
         } else {
            this.linkDeviceDataBuilder_.setMessage(builderForValue.build());
         }

         this.dataCase_ = 2;
         return this;
      }

      /**
       * Merges into the current LinkDeviceData only when case 2 is active and holds something
       * other than the default instance; otherwise value simply replaces whatever was set.
       * Example: with case 1 active, mergeLinkDeviceData(x) stores x and switches the case to 2.
       */
      public QRCode.Builder mergeLinkDeviceData(LinkDeviceData value) {
         if (this.linkDeviceDataBuilder_ == null) {
            // The identity check against the default instance avoids a builder round trip when
            // there is nothing to merge into.
            if (this.dataCase_ == 2 && this.data_ != LinkDeviceData.getDefaultInstance()) {
               this.data_ = LinkDeviceData.newBuilder((LinkDeviceData)this.data_).mergeFrom(value).buildPartial();
            } else {
               this.data_ = value;
            }

            this.onChanged();
         } else {
            if (this.dataCase_ == 2) {
               this.linkDeviceDataBuilder_.mergeFrom(value);
            } else {
               this.linkDeviceDataBuilder_.setMessage(value);
            }
         }

         this.dataCase_ = 2;
         return this;
      }

      /**
       * Clears data_ only when case 2 is active, so clearing an inactive alternative leaves the
       * current one alone. An existing field builder is reset regardless of the case.
       */
      public QRCode.Builder clearLinkDeviceData() {
         if (this.linkDeviceDataBuilder_ == null) {
            if (this.dataCase_ == 2) {
               this.dataCase_ = 0;
               this.data_ = null;
               this.onChanged();
            }
         } else {
            if (this.dataCase_ == 2) {
               this.dataCase_ = 0;
               this.data_ = null;
            }

            this.linkDeviceDataBuilder_.clear();
         }

         return this;
      }

      /**
       * Returns a nested builder whose edits appear in this builder's next build. Calling it makes
       * case 2 active and drops any other alternative.
       */
      public LinkDeviceData.Builder getLinkDeviceDataBuilder() {
         return (LinkDeviceData.Builder)this.getLinkDeviceDataFieldBuilder().getBuilder();
      }

      /**
       * Prefers the live field-builder view, so callers see edits that have not been built yet
       * without forcing a build.
       */
      public LinkDeviceDataOrBuilder getLinkDeviceDataOrBuilder() {
         if (this.dataCase_ == 2 && this.linkDeviceDataBuilder_ != null) {
            return this.linkDeviceDataBuilder_.getMessageOrBuilder();
         } else {
            return this.dataCase_ == 2 ? (LinkDeviceData)this.data_ : LinkDeviceData.getDefaultInstance();
         }
      }

      /**
       * On first use, creates the field builder seeded with the current LinkDeviceData, or with
       * the default instance if another case was active, and then nulls data_ because the field
       * builder now owns the value. It always sets the case to 2, which is why asking for the
       * nested builder switches the oneof.
       */
      private SingleFieldBuilderV3<LinkDeviceData, LinkDeviceData.Builder, LinkDeviceDataOrBuilder> getLinkDeviceDataFieldBuilder() {
         if (this.linkDeviceDataBuilder_ == null) {
            if (this.dataCase_ != 2) {
               this.data_ = LinkDeviceData.getDefaultInstance();
            }

            // getParentForChildren links the field builder to this builder so that edits made
            // through the nested builder are reported back here.
            this.linkDeviceDataBuilder_ = new SingleFieldBuilderV3<>((LinkDeviceData)this.data_, this.getParentForChildren(), this.isClean());
            this.data_ = null;
         }

         this.dataCase_ = 2;
         this.onChanged();
         return this.linkDeviceDataBuilder_;
      }

      /**
       * Same two-path read as getLinkDeviceData: the field builder when present, data_ otherwise,
       * and the default instance when case 3 is not active.
       */
      public SecurityCode getSecurityCode() {
         if (this.securityCodeBuilder_ == null) {
            return this.dataCase_ == 3 ? (SecurityCode)this.data_ : SecurityCode.getDefaultInstance();
         } else {
            return this.dataCase_ == 3 ? this.securityCodeBuilder_.getMessage() : SecurityCode.getDefaultInstance();
         }
      }

      /**
       * Stores value directly or hands it to the field builder, then makes case 3 active,
       * replacing any other alternative.
       */
      public QRCode.Builder setSecurityCode(SecurityCode value) {
         if (this.securityCodeBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.data_ = value;
            this.onChanged();
         } else {
            this.securityCodeBuilder_.setMessage(value);
         }

         this.dataCase_ = 3;
         return this;
      }

      public QRCode.Builder setSecurityCode(SecurityCode.Builder builderForValue) {
         if (this.securityCodeBuilder_ == null) {
            this.data_ = builderForValue.build();
            this.onChanged();
         } else {
            this.securityCodeBuilder_.setMessage(builderForValue.build());
         }

         this.dataCase_ = 3;
         return this;
      }

      /**
       * Merges field by field only into an active, non-default SecurityCode; otherwise value
       * replaces the current alternative. Nonzero ids in value overwrite the existing ones.
       */
      public QRCode.Builder mergeSecurityCode(SecurityCode value) {
         if (this.securityCodeBuilder_ == null) {
            if (this.dataCase_ == 3 && this.data_ != SecurityCode.getDefaultInstance()) {
               this.data_ = SecurityCode.newBuilder((SecurityCode)this.data_).mergeFrom(value).buildPartial();
            } else {
               this.data_ = value;
            }

            this.onChanged();
         } else {
            if (this.dataCase_ == 3) {
               this.securityCodeBuilder_.mergeFrom(value);
            } else {
               this.securityCodeBuilder_.setMessage(value);
            }
         }

         this.dataCase_ = 3;
         return this;
      }

      /**
       * Leaves another active alternative untouched; an existing field builder is reset even when
       * case 3 is not active.
       */
      public QRCode.Builder clearSecurityCode() {
         if (this.securityCodeBuilder_ == null) {
            if (this.dataCase_ == 3) {
               this.dataCase_ = 0;
               this.data_ = null;
               this.onChanged();
            }
         } else {
            if (this.dataCase_ == 3) {
               this.dataCase_ = 0;
               this.data_ = null;
            }

            this.securityCodeBuilder_.clear();
         }

         return this;
      }

      /**
       * Obtaining this nested builder makes SecurityCode the active alternative, discarding a
       * group token, proxy or any other case.
       */
      public SecurityCode.Builder getSecurityCodeBuilder() {
         return (SecurityCode.Builder)this.getSecurityCodeFieldBuilder().getBuilder();
      }

      public SecurityCodeOrBuilder getSecurityCodeOrBuilder() {
         if (this.dataCase_ == 3 && this.securityCodeBuilder_ != null) {
            return this.securityCodeBuilder_.getMessageOrBuilder();
         } else {
            return this.dataCase_ == 3 ? (SecurityCode)this.data_ : SecurityCode.getDefaultInstance();
         }
      }

      /**
       * Lazily creates the SecurityCode field builder from the current value or from the default
       * instance, then hands ownership to it by nulling data_.
       */
      private SingleFieldBuilderV3<SecurityCode, SecurityCode.Builder, SecurityCodeOrBuilder> getSecurityCodeFieldBuilder() {
         if (this.securityCodeBuilder_ == null) {
            if (this.dataCase_ != 3) {
               this.data_ = SecurityCode.getDefaultInstance();
            }

            this.securityCodeBuilder_ = new SingleFieldBuilderV3<>((SecurityCode)this.data_, this.getParentForChildren(), this.isClean());
            this.data_ = null;
         }

         this.dataCase_ = 3;
         this.onChanged();
         return this.securityCodeBuilder_;
      }

      /**
       * Returns the default Proxy unless case 4 is active, reading through the field builder when
       * one exists.
       */
      public Proxy getProxy() {
         if (this.proxyBuilder_ == null) {
            return this.dataCase_ == 4 ? (Proxy)this.data_ : Proxy.getDefaultInstance();
         } else {
            return this.dataCase_ == 4 ? this.proxyBuilder_.getMessage() : Proxy.getDefaultInstance();
         }
      }

      /**
       * Makes Proxy the active alternative. Without a field builder the value is null-checked
       * first; with one, setMessage on the field builder receives it.
       */
      public QRCode.Builder setProxy(Proxy value) {
         if (this.proxyBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.data_ = value;
            this.onChanged();
         } else {
            this.proxyBuilder_.setMessage(value);
         }

         this.dataCase_ = 4;
         return this;
      }

      public QRCode.Builder setProxy(Proxy.Builder builderForValue) {
         if (this.proxyBuilder_ == null) {
            this.data_ = builderForValue.build();
            this.onChanged();
         } else {
            this.proxyBuilder_.setMessage(builderForValue.build());
         }

         this.dataCase_ = 4;
         return this;
      }

      /**
       * Merges into an active, non-default Proxy so only the non-empty fields of value overwrite;
       * otherwise value replaces whatever alternative was set.
       */
      public QRCode.Builder mergeProxy(Proxy value) {
         if (this.proxyBuilder_ == null) {
            if (this.dataCase_ == 4 && this.data_ != Proxy.getDefaultInstance()) {
               this.data_ = Proxy.newBuilder((Proxy)this.data_).mergeFrom(value).buildPartial();
            } else {
               this.data_ = value;
            }

            this.onChanged();
         } else {
            if (this.dataCase_ == 4) {
               this.proxyBuilder_.mergeFrom(value);
            } else {
               this.proxyBuilder_.setMessage(value);
            }
         }

         this.dataCase_ = 4;
         return this;
      }

      /**
       * Clears only when case 4 is active; an existing Proxy field builder is reset regardless.
       */
      public QRCode.Builder clearProxy() {
         if (this.proxyBuilder_ == null) {
            if (this.dataCase_ == 4) {
               this.dataCase_ = 0;
               this.data_ = null;
               this.onChanged();
            }
         } else {
            if (this.dataCase_ == 4) {
               this.dataCase_ = 0;
               this.data_ = null;
            }

            this.proxyBuilder_.clear();
         }

         return this;
      }

      /**
       * Returns an editable Proxy builder and switches the oneof to case 4 as a side effect.
       */
      public Proxy.Builder getProxyBuilder() {
         return (Proxy.Builder)this.getProxyFieldBuilder().getBuilder();
      }

      public ProxyOrBuilder getProxyOrBuilder() {
         if (this.dataCase_ == 4 && this.proxyBuilder_ != null) {
            return this.proxyBuilder_.getMessageOrBuilder();
         } else {
            return this.dataCase_ == 4 ? (Proxy)this.data_ : Proxy.getDefaultInstance();
         }
      }

      /**
       * Creates the Proxy field builder once, seeded with the current Proxy or the default
       * instance, and from then on data_ stays null for case 4.
       */
      private SingleFieldBuilderV3<Proxy, Proxy.Builder, ProxyOrBuilder> getProxyFieldBuilder() {
         if (this.proxyBuilder_ == null) {
            if (this.dataCase_ != 4) {
               this.data_ = Proxy.getDefaultInstance();
            }

            this.proxyBuilder_ = new SingleFieldBuilderV3<>((Proxy)this.data_, this.getParentForChildren(), this.isClean());
            this.data_ = null;
         }

         this.dataCase_ = 4;
         this.onChanged();
         return this.proxyBuilder_;
      }

      /**
       * Returns ByteString.EMPTY unless case 5 is active, the same rule as the message getter.
       */
      public ByteString getServerConfig() {
         return this.dataCase_ == 5 ? (ByteString)this.data_ : ByteString.EMPTY;
      }

      /**
       * Replaces this builder's unknown fields using the proto3 handling in the superclass.
       */
      public final QRCode.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return super.setUnknownFieldsProto3(unknownFields);
      }

      public final QRCode.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }

      /**
       * Unsets the oneof only when the server config is the active alternative.
       */
      public QRCode.Builder clearServerConfig() {
         if (this.dataCase_ == 5) {
            this.dataCase_ = 0;
            this.data_ = null;
            this.onChanged();
         }

         return this;
      }
   }

   /**
    * Nested message holding a host string, an int32 port, and username and password strings.
    * Fields at their default value are left out when the message is written.
    */
   public static final class Proxy extends GeneratedMessageV3 implements ProxyOrBuilder {
      private static final long serialVersionUID = 0L;
      public static final int HOST_FIELD_NUMBER = 1;
      /**
       * Holds either a String or a ByteString. The getters convert between the two on demand and
       * store the form they produced.
       */
      private volatile Object host_;
      public static final int PORT_FIELD_NUMBER = 2;
      private int port_;
      public static final int USERNAME_FIELD_NUMBER = 3;
      private volatile Object username_;
      public static final int PASSWORD_FIELD_NUMBER = 4;
      private volatile Object password_;
      private byte memoizedIsInitialized;
      private static final Proxy DEFAULT_INSTANCE = new Proxy();
      /**
       * Each parse builds a Proxy by running the private stream constructor below.
       */
      private static final Parser<Proxy> PARSER = new AbstractParser<Proxy>() {
         public Proxy parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new Proxy(input, extensionRegistry);
         }
      };

      private Proxy(GeneratedMessageV3.Builder<?> builder) {
         super(builder);
         this.memoizedIsInitialized = -1;
      }

      /**
       * Empty strings and port 0 are the default values; writeTo omits fields that still hold
       * them.
       */
      private Proxy() {
         this.memoizedIsInitialized = -1;
         this.host_ = "";
         this.port_ = 0;
         this.username_ = "";
         this.password_ = "";
      }

      /**
       * Tags 10, 26 and 34 are fields 1, 3 and 4 as length-delimited strings, and tag 16 is field
       * 2 as a varint. A field seen twice keeps its last value.
       */
      private Proxy(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this();
         if (extensionRegistry == null) {
            throw new NullPointerException();
         }

         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

         try {
            boolean done = false;

            while (!done) {
               int tag = input.readTag();
               switch (tag) {
                  case 0:
                     done = true;
                     break;
                  case 10:
                     this.host_ = input.readStringRequireUtf8();
                     break;
                  case 16:
                     // No range check is made, so any int32 value, negative ones included, is
                     // stored as the port.
                     this.port_ = input.readInt32();
                     break;
                  case 26:
                     this.username_ = input.readStringRequireUtf8();
                     break;
                  case 34:
                     this.password_ = input.readStringRequireUtf8();
                     break;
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
            // Builds the unknown field set even when parsing fails, so an unfinished Proxy still
            // carries the fields read so far.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }
      }

      public final UnknownFieldSet getUnknownFields() {
         return this.unknownFields;
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_Proxy_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_Proxy_fieldAccessorTable.ensureFieldAccessorsInitialized(Proxy.class, Proxy.Builder.class);
      }

      /**
       * Decodes a ByteString host once and stores the String back, so repeated calls do not decode
       * again.
       */
      public String getHost() {
         Object ref = this.host_;
         if (ref instanceof String) {
            return (String)ref;
         } else {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.host_ = s;
            return s;
         }
      }

      /**
       * Encodes the host once and stores the ByteString in host_. writeTo calls this, so after
       * serialization host_ holds bytes until getHost is called again.
       */
      public ByteString getHostBytes() {
         Object ref = this.host_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.host_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      public int getPort() {
         return this.port_;
      }

      /**
       * Same lazy String caching as getHost, applied to username_.
       */
      public String getUsername() {
         Object ref = this.username_;
         if (ref instanceof String) {
            return (String)ref;
         } else {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.username_ = s;
            return s;
         }
      }

      public ByteString getUsernameBytes() {
         Object ref = this.username_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.username_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Same lazy String caching as getHost, applied to password_.
       */
      public String getPassword() {
         Object ref = this.password_;
         if (ref instanceof String) {
            return (String)ref;
         } else {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.password_ = s;
            return s;
         }
      }

      public ByteString getPasswordBytes() {
         Object ref = this.password_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.password_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * No field is required, so the cached check always comes out true.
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
       * Fields at their default value, an empty string or port 0, are skipped, so a Proxy with
       * nothing set writes no bytes apart from its unknown fields.
       */
      public void writeTo(CodedOutputStream output) throws IOException {
         if (!this.getHostBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.host_);
         }

         if (this.port_ != 0) {
            output.writeInt32(2, this.port_);
         }

         if (!this.getUsernameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, this.username_);
         }

         if (!this.getPasswordBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, this.password_);
         }

         this.unknownFields.writeTo(output);
      }

      /**
       * Example: host "h" and port 8080 give 3 bytes for field 1 (tag, length, one character) and
       * 3 for field 2 (one tag byte plus a 2-byte varint, since 8080 is below 16384), 6 bytes in
       * total.
       */
      public int getSerializedSize() {
         int size = this.memoizedSize;
         if (size != -1) {
            return size;
         } else {
            size = 0;
            if (!this.getHostBytes().isEmpty()) {
               size += GeneratedMessageV3.computeStringSize(1, this.host_);
            }

            if (this.port_ != 0) {
               size += CodedOutputStream.computeInt32Size(2, this.port_);
            }

            if (!this.getUsernameBytes().isEmpty()) {
               size += GeneratedMessageV3.computeStringSize(3, this.username_);
            }

            if (!this.getPasswordBytes().isEmpty()) {
               size += GeneratedMessageV3.computeStringSize(4, this.password_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
         }
      }

      /**
       * Strings are compared after decoding, so a host stored as ByteString equals the same host
       * stored as String.
       */
      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         } else if (!(obj instanceof Proxy)) {
            return super.equals(obj);
         } else {
            Proxy other = (Proxy)obj;
            boolean result = true;
            result = result && this.getHost().equals(other.getHost());
            result = result && this.getPort() == other.getPort();
            result = result && this.getUsername().equals(other.getUsername());
            result = result && this.getPassword().equals(other.getPassword());
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
         }
      }

      /**
       * The port is added as its raw int value, and each field is preceded by its field number so
       * that equal values in different fields contribute differently.
       */
      public int hashCode() {
         if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
         } else {
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getHost().hashCode();
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getPort();
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getUsername().hashCode();
            hash = 37 * hash + 4;
            hash = 53 * hash + this.getPassword().hashCode();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }

      /**
       * All in-memory parse overloads go through PARSER and fail with
       * InvalidProtocolBufferException on malformed input.
       */
      public static Proxy parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static Proxy parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Proxy parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static Proxy parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Proxy parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static Proxy parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Proxy parseFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static Proxy parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      /**
       * Reads a varint length prefix and then exactly that many bytes, so Proxy messages can be
       * stored back to back in one stream.
       */
      public static Proxy parseDelimitedFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static Proxy parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static Proxy parseFrom(CodedInputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static Proxy parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Proxy.Builder newBuilderForType() {
         return newBuilder();
      }

      public static Proxy.Builder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static Proxy.Builder newBuilder(Proxy prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      /**
       * The default instance yields an empty builder directly; any other Proxy is merged into a
       * new builder, copying only its non-default fields.
       */
      public Proxy.Builder toBuilder() {
         return this == DEFAULT_INSTANCE ? new Proxy.Builder() : (new Proxy.Builder()).mergeFrom(this);
      }

      protected Proxy.Builder newBuilderForType(BuilderParent parent) {
         Proxy.Builder builder = new Proxy.Builder(parent);
         return builder;
      }

      public static Proxy getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<Proxy> parser() {
         return PARSER;
      }

      public Parser<Proxy> getParserForType() {
         return PARSER;
      }

      public Proxy getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      /**
       * Mutable form of Proxy. Its string fields hold either a String or a ByteString, like the
       * message's fields, and buildPartial copies them as they are.
       */
      public static final class Builder extends GeneratedMessageV3.Builder<Proxy.Builder> implements ProxyOrBuilder {
         private Object host_;
         private int port_;
         private Object username_;
         private Object password_;

         public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_Proxy_descriptor;
         }

         protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_Proxy_fieldAccessorTable.ensureFieldAccessorsInitialized(Proxy.class, Proxy.Builder.class);
         }

         /**
          * The strings start empty and port_ starts at 0 by Java default, so an unused builder
          * builds a Proxy equal to the default instance.
          */
         private Builder() {
            this.host_ = "";
            this.username_ = "";
            this.password_ = "";
            this.maybeForceBuilderInitialization();
         }

         private Builder(BuilderParent parent) {
            super(parent);
            this.host_ = "";
            this.username_ = "";
            this.password_ = "";
            this.maybeForceBuilderInitialization();
         }

         private void maybeForceBuilderInitialization() {
            if (Proxy.alwaysUseFieldBuilders) {
            }

         }

         /**
          * Resets every field to its default value and lets the superclass drop unknown fields.
          */
         public Proxy.Builder clear() {
            super.clear();
            this.host_ = "";
            this.port_ = 0;
            this.username_ = "";
            this.password_ = "";
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_Proxy_descriptor;
         }

         public Proxy getDefaultInstanceForType() {
            return Proxy.getDefaultInstance();
         }

         public Proxy build() {
            Proxy result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         /**
          * Copies the stored references without conversion, so a host held as a ByteString stays a
          * ByteString in the result.
          */
         public Proxy buildPartial() {
            Proxy result = new Proxy(this);
            result.host_ = this.host_;
            result.port_ = this.port_;
            result.username_ = this.username_;
            result.password_ = this.password_;
            this.onBuilt();
            return result;
         }

         public Proxy.Builder clone() {
            return super.clone();
         }

         public Proxy.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
         }

         public Proxy.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
         }

         public Proxy.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
         }

         public Proxy.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
         }

         public Proxy.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
         }

         public Proxy.Builder mergeFrom(Message other) {
            if (other instanceof Proxy) {
               return this.mergeFrom((Proxy)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * Only non-default fields of other overwrite this builder, so a merge can never clear a
          * value. Example: merging a Proxy with port 0 into a builder with port 8080 keeps 8080,
          * while a non-empty host replaces the current host.
          */
         public Proxy.Builder mergeFrom(Proxy other) {
            if (other == Proxy.getDefaultInstance()) {
               return this;
            } else {
               if (!other.getHost().isEmpty()) {
                  // Copies the stored form of other's host directly, avoiding another UTF-8
                  // conversion.
                  this.host_ = other.host_;
                  this.onChanged();
               }

               if (other.getPort() != 0) {
                  this.setPort(other.getPort());
               }

               if (!other.getUsername().isEmpty()) {
                  this.username_ = other.username_;
                  this.onChanged();
               }

               if (!other.getPassword().isEmpty()) {
                  this.password_ = other.password_;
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
          * Merges whatever was parsed, even when parsing fails partway, and then rethrows the
          * error.
          */
         public Proxy.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Proxy parsedMessage = null;

            try {
               parsedMessage = Proxy.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               parsedMessage = (Proxy)e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (parsedMessage != null) {
                  this.mergeFrom(parsedMessage);
               }

            }

            return this;
         }

         public String getHost() {
            Object ref = this.host_;
            if (!(ref instanceof String)) {
               ByteString bs = (ByteString)ref;
               String s = bs.toStringUtf8();
               this.host_ = s;
               return s;
            } else {
               return (String)ref;
            }
         }

         public ByteString getHostBytes() {
            Object ref = this.host_;
            if (ref instanceof String) {
               ByteString b = ByteString.copyFromUtf8((String)ref);
               this.host_ = b;
               return b;
            } else {
               return (ByteString)ref;
            }
         }

         /**
          * Rejects null; any other String, including an empty one, is stored as is.
          */
         public Proxy.Builder setHost(String value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.host_ = value;
               this.onChanged();
               return this;
            }
         }

         /**
          * Resets the host to the default instance's value, the same value a new builder starts
          * with.
          */
         public Proxy.Builder clearHost() {
            this.host_ = Proxy.getDefaultInstance().getHost();
            this.onChanged();
            return this;
         }

         /**
          * Validates UTF-8 before storing the bytes, so getHost can always decode them later.
          */
         public Proxy.Builder setHostBytes(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               checkByteStringIsUtf8(value);
               this.host_ = value;
               this.onChanged();
               return this;
            }
         }

         public int getPort() {
            return this.port_;
         }

         /**
          * Any int is accepted; a value of 0 is then omitted when the built Proxy is written.
          */
         public Proxy.Builder setPort(int value) {
            this.port_ = value;
            this.onChanged();
            return this;
         }

         public Proxy.Builder clearPort() {
            this.port_ = 0;
            this.onChanged();
            return this;
         }

         public String getUsername() {
            Object ref = this.username_;
            if (!(ref instanceof String)) {
               ByteString bs = (ByteString)ref;
               String s = bs.toStringUtf8();
               this.username_ = s;
               return s;
            } else {
               return (String)ref;
            }
         }

         public ByteString getUsernameBytes() {
            Object ref = this.username_;
            if (ref instanceof String) {
               ByteString b = ByteString.copyFromUtf8((String)ref);
               this.username_ = b;
               return b;
            } else {
               return (ByteString)ref;
            }
         }

         /**
          * Rejects null and stores the String; an empty username is later omitted from the
          * encoding.
          */
         public Proxy.Builder setUsername(String value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.username_ = value;
               this.onChanged();
               return this;
            }
         }

         public Proxy.Builder clearUsername() {
            this.username_ = Proxy.getDefaultInstance().getUsername();
            this.onChanged();
            return this;
         }

         /**
          * Checks that the bytes are valid UTF-8 before storing them as the username.
          */
         public Proxy.Builder setUsernameBytes(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               checkByteStringIsUtf8(value);
               this.username_ = value;
               this.onChanged();
               return this;
            }
         }

         public String getPassword() {
            Object ref = this.password_;
            if (!(ref instanceof String)) {
               ByteString bs = (ByteString)ref;
               String s = bs.toStringUtf8();
               this.password_ = s;
               return s;
            } else {
               return (String)ref;
            }
         }

         public ByteString getPasswordBytes() {
            Object ref = this.password_;
            if (ref instanceof String) {
               ByteString b = ByteString.copyFromUtf8((String)ref);
               this.password_ = b;
               return b;
            } else {
               return (ByteString)ref;
            }
         }

         /**
          * Rejects null and stores the String as the password.
          */
         public Proxy.Builder setPassword(String value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.password_ = value;
               this.onChanged();
               return this;
            }
         }

         public Proxy.Builder clearPassword() {
            this.password_ = Proxy.getDefaultInstance().getPassword();
            this.onChanged();
            return this;
         }

         /**
          * Checks that the bytes are valid UTF-8 before storing them as the password.
          */
         public Proxy.Builder setPasswordBytes(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               checkByteStringIsUtf8(value);
               this.password_ = value;
               this.onChanged();
               return this;
            }
         }

         public final Proxy.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
         }

         public final Proxy.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
         }
      }
   }

   /**
    * Read-only view shared by Proxy and Proxy.Builder, so code can read the fields without knowing
    * which of the two it holds.
    */
   public interface ProxyOrBuilder extends MessageOrBuilder {
      String getHost();

      ByteString getHostBytes();

      int getPort();

      String getUsername();

      ByteString getUsernameBytes();

      String getPassword();

      ByteString getPasswordBytes();
   }

   /**
    * Nested message carrying two int32 ids, aliceUid and bobUid, and an agreement byte string.
    * Zero ids and empty agreement bytes are omitted when written.
    */
   public static final class SecurityCode extends GeneratedMessageV3 implements SecurityCodeOrBuilder {
      private static final long serialVersionUID = 0L;
      public static final int ALICE_UID_FIELD_NUMBER = 1;
      private int aliceUid_;
      public static final int BOB_UID_FIELD_NUMBER = 2;
      private int bobUid_;
      public static final int AGREEMENT_FIELD_NUMBER = 3;
      private ByteString agreement_;
      private byte memoizedIsInitialized;
      /**
       * Shared empty SecurityCode, returned by QRCode getters when case 3 is not active.
       */
      private static final SecurityCode DEFAULT_INSTANCE = new SecurityCode();
      private static final Parser<SecurityCode> PARSER = new AbstractParser<SecurityCode>() {
         public SecurityCode parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new SecurityCode(input, extensionRegistry);
         }
      };

      private SecurityCode(GeneratedMessageV3.Builder<?> builder) {
         super(builder);
         this.memoizedIsInitialized = -1;
      }

      /**
       * Zero ids and ByteString.EMPTY are the default values; writeTo omits fields that still hold
       * them.
       */
      private SecurityCode() {
         this.memoizedIsInitialized = -1;
         this.aliceUid_ = 0;
         this.bobUid_ = 0;
         this.agreement_ = ByteString.EMPTY;
      }

      /**
       * Tags 8 and 16 are fields 1 and 2 as varints, and tag 26 is field 3 as length-delimited
       * bytes. A field seen twice keeps its last value.
       */
      private SecurityCode(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this();
         if (extensionRegistry == null) {
            throw new NullPointerException();
         }

         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

         try {
            boolean done = false;

            while (!done) {
               int tag = input.readTag();
               switch (tag) {
                  case 0:
                     done = true;
                     break;
                  case 8:
                     this.aliceUid_ = input.readInt32();
                     break;
                  case 16:
                     this.bobUid_ = input.readInt32();
                     break;
                  case 26:
                     this.agreement_ = input.readBytes();
                     break;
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
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }
      }

      public final UnknownFieldSet getUnknownFields() {
         return this.unknownFields;
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_SecurityCode_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_SecurityCode_fieldAccessorTable.ensureFieldAccessorsInitialized(SecurityCode.class, SecurityCode.Builder.class);
      }

      public int getAliceUid() {
         return this.aliceUid_;
      }

      public int getBobUid() {
         return this.bobUid_;
      }

      /**
       * Returned without copying; ByteString is immutable, so callers cannot change the stored
       * value through it.
       */
      public ByteString getAgreement() {
         return this.agreement_;
      }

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
       * Writes each field only when it differs from its default, then the unknown fields.
       */
      public void writeTo(CodedOutputStream output) throws IOException {
         if (this.aliceUid_ != 0) {
            output.writeInt32(1, this.aliceUid_);
         }

         if (this.bobUid_ != 0) {
            output.writeInt32(2, this.bobUid_);
         }

         if (!this.agreement_.isEmpty()) {
            output.writeBytes(3, this.agreement_);
         }

         this.unknownFields.writeTo(output);
      }

      /**
       * Example: aliceUid 300 costs one tag byte plus a 2-byte varint, 3 bytes in all. A negative
       * id costs 10 bytes for its value, because int32 values are sign-extended to 64 bits on the
       * wire.
       */
      public int getSerializedSize() {
         int size = this.memoizedSize;
         if (size != -1) {
            return size;
         } else {
            size = 0;
            if (this.aliceUid_ != 0) {
               size += CodedOutputStream.computeInt32Size(1, this.aliceUid_);
            }

            if (this.bobUid_ != 0) {
               size += CodedOutputStream.computeInt32Size(2, this.bobUid_);
            }

            if (!this.agreement_.isEmpty()) {
               size += CodedOutputStream.computeBytesSize(3, this.agreement_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
         }
      }

      /**
       * Ids are compared by value and agreements by content, together with the unknown fields.
       */
      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         } else if (!(obj instanceof SecurityCode)) {
            return super.equals(obj);
         } else {
            SecurityCode other = (SecurityCode)obj;
            boolean result = true;
            result = result && this.getAliceUid() == other.getAliceUid();
            result = result && this.getBobUid() == other.getBobUid();
            result = result && this.getAgreement().equals(other.getAgreement());
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
         }
      }

      /**
       * Ids enter the hash as raw ints, and the agreement enters through its content hash. The
       * result is cached after the first call.
       */
      public int hashCode() {
         if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
         } else {
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getAliceUid();
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getBobUid();
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getAgreement().hashCode();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }

      /**
       * In-memory parse overloads delegate to PARSER and reject malformed input with
       * InvalidProtocolBufferException.
       */
      public static SecurityCode parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static SecurityCode parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static SecurityCode parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static SecurityCode parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static SecurityCode parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static SecurityCode parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static SecurityCode parseFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static SecurityCode parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      /**
       * Reads a length-prefixed SecurityCode, so several can be read one after another from the
       * same stream.
       */
      public static SecurityCode parseDelimitedFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static SecurityCode parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static SecurityCode parseFrom(CodedInputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static SecurityCode parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public SecurityCode.Builder newBuilderForType() {
         return newBuilder();
      }

      public static SecurityCode.Builder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static SecurityCode.Builder newBuilder(SecurityCode prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      /**
       * Copies a non-default SecurityCode into a fresh builder through mergeFrom; the default
       * instance gets an empty builder.
       */
      public SecurityCode.Builder toBuilder() {
         return this == DEFAULT_INSTANCE ? new SecurityCode.Builder() : (new SecurityCode.Builder()).mergeFrom(this);
      }

      protected SecurityCode.Builder newBuilderForType(BuilderParent parent) {
         SecurityCode.Builder builder = new SecurityCode.Builder(parent);
         return builder;
      }

      public static SecurityCode getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<SecurityCode> parser() {
         return PARSER;
      }

      public Parser<SecurityCode> getParserForType() {
         return PARSER;
      }

      public SecurityCode getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      /**
       * Mutable form of SecurityCode. The ids start at 0 by Java default, and the agreement starts
       * as ByteString.EMPTY.
       */
      public static final class Builder extends GeneratedMessageV3.Builder<SecurityCode.Builder> implements SecurityCodeOrBuilder {
         private int aliceUid_;
         private int bobUid_;
         private ByteString agreement_;

         public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_SecurityCode_descriptor;
         }

         protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_SecurityCode_fieldAccessorTable.ensureFieldAccessorsInitialized(SecurityCode.class, SecurityCode.Builder.class);
         }

         private Builder() {
            this.agreement_ = ByteString.EMPTY;
            this.maybeForceBuilderInitialization();
         }

         private Builder(BuilderParent parent) {
            super(parent);
            this.agreement_ = ByteString.EMPTY;
            this.maybeForceBuilderInitialization();
         }

         private void maybeForceBuilderInitialization() {
            if (SecurityCode.alwaysUseFieldBuilders) {
            }

         }

         /**
          * Resets both ids to 0 and the agreement to empty, and the superclass clears unknown
          * fields.
          */
         public SecurityCode.Builder clear() {
            super.clear();
            this.aliceUid_ = 0;
            this.bobUid_ = 0;
            this.agreement_ = ByteString.EMPTY;
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_SecurityCode_descriptor;
         }

         public SecurityCode getDefaultInstanceForType() {
            return SecurityCode.getDefaultInstance();
         }

         public SecurityCode build() {
            SecurityCode result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         /**
          * Copies the three fields as they are into a new message and notifies the superclass
          * through onBuilt.
          */
         public SecurityCode buildPartial() {
            SecurityCode result = new SecurityCode(this);
            result.aliceUid_ = this.aliceUid_;
            result.bobUid_ = this.bobUid_;
            result.agreement_ = this.agreement_;
            this.onBuilt();
            return result;
         }

         public SecurityCode.Builder clone() {
            return super.clone();
         }

         public SecurityCode.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
         }

         public SecurityCode.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
         }

         public SecurityCode.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
         }

         public SecurityCode.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
         }

         public SecurityCode.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
         }

         public SecurityCode.Builder mergeFrom(Message other) {
            if (other instanceof SecurityCode) {
               return this.mergeFrom((SecurityCode)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * Nonzero ids in other overwrite the current ones, and the agreement is copied unless
          * other holds the ByteString.EMPTY instance. A zero id therefore never resets an id
          * already set here.
          */
         public SecurityCode.Builder mergeFrom(SecurityCode other) {
            if (other == SecurityCode.getDefaultInstance()) {
               return this;
            } else {
               if (other.getAliceUid() != 0) {
                  this.setAliceUid(other.getAliceUid());
               }

               if (other.getBobUid() != 0) {
                  this.setBobUid(other.getBobUid());
               }

               if (other.getAgreement() != ByteString.EMPTY) {
                  this.setAgreement(other.getAgreement());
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
          * Merges whatever was parsed, even when parsing fails partway, and then rethrows the
          * error.
          */
         public SecurityCode.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            SecurityCode parsedMessage = null;

            try {
               parsedMessage = SecurityCode.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               parsedMessage = (SecurityCode)e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (parsedMessage != null) {
                  this.mergeFrom(parsedMessage);
               }

            }

            return this;
         }

         public int getAliceUid() {
            return this.aliceUid_;
         }

         /**
          * Any int is stored; 0 is then left out when the message is written.
          */
         public SecurityCode.Builder setAliceUid(int value) {
            this.aliceUid_ = value;
            this.onChanged();
            return this;
         }

         public SecurityCode.Builder clearAliceUid() {
            this.aliceUid_ = 0;
            this.onChanged();
            return this;
         }

         public int getBobUid() {
            return this.bobUid_;
         }

         public SecurityCode.Builder setBobUid(int value) {
            this.bobUid_ = value;
            this.onChanged();
            return this;
         }

         public SecurityCode.Builder clearBobUid() {
            this.bobUid_ = 0;
            this.onChanged();
            return this;
         }

         public ByteString getAgreement() {
            return this.agreement_;
         }

         /**
          * Rejects null; any other ByteString, empty or not, becomes the agreement.
          */
         public SecurityCode.Builder setAgreement(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.agreement_ = value;
               this.onChanged();
               return this;
            }
         }

         /**
          * Resets the agreement to the default instance's value, ByteString.EMPTY.
          */
         public SecurityCode.Builder clearAgreement() {
            this.agreement_ = SecurityCode.getDefaultInstance().getAgreement();
            this.onChanged();
            return this;
         }

         public final SecurityCode.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
         }

         public final SecurityCode.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
         }
      }
   }

   /**
    * Read-only view shared by SecurityCode and its Builder.
    */
   public interface SecurityCodeOrBuilder extends MessageOrBuilder {
      int getAliceUid();

      int getBobUid();

      ByteString getAgreement();
   }

   /**
    * Nested message with a UTF-8 token, a key byte string and an existing flag. Fields at their
    * default value are left out when written.
    */
   public static final class LinkDeviceData extends GeneratedMessageV3 implements LinkDeviceDataOrBuilder {
      private static final long serialVersionUID = 0L;
      public static final int TOKEN_FIELD_NUMBER = 1;
      /**
       * Holds a String or a ByteString, converted on demand by getToken and getTokenBytes.
       */
      private volatile Object token_;
      public static final int KEY_FIELD_NUMBER = 2;
      private ByteString key_;
      public static final int EXISTING_FIELD_NUMBER = 3;
      private boolean existing_;
      private byte memoizedIsInitialized;
      private static final LinkDeviceData DEFAULT_INSTANCE = new LinkDeviceData();
      private static final Parser<LinkDeviceData> PARSER = new AbstractParser<LinkDeviceData>() {
         public LinkDeviceData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new LinkDeviceData(input, extensionRegistry);
         }
      };

      private LinkDeviceData(GeneratedMessageV3.Builder<?> builder) {
         super(builder);
         this.memoizedIsInitialized = -1;
      }

      private LinkDeviceData() {
         this.memoizedIsInitialized = -1;
         this.token_ = "";
         this.key_ = ByteString.EMPTY;
         this.existing_ = false;
      }

      /**
       * Tag 10 is the token string, tag 18 the key bytes and tag 24 the existing flag as a varint.
       * A field seen twice keeps its last value.
       */
      private LinkDeviceData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this();
         if (extensionRegistry == null) {
            throw new NullPointerException();
         }

         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

         try {
            boolean done = false;

            while (!done) {
               int tag = input.readTag();
               switch (tag) {
                  case 0:
                     done = true;
                     break;
                  case 10:
                     this.token_ = input.readStringRequireUtf8();
                     break;
                  case 18:
                     this.key_ = input.readBytes();
                     break;
                  case 24:
                     // readBool treats any nonzero varint as true.
                     this.existing_ = input.readBool();
                     break;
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
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }
      }

      public final UnknownFieldSet getUnknownFields() {
         return this.unknownFields;
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_LinkDeviceData_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_QRCode_LinkDeviceData_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkDeviceData.class, LinkDeviceData.Builder.class);
      }

      /**
       * Decodes a ByteString token once and stores the String back for later calls.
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
       * Encodes the token once and stores the bytes; writeTo calls this, so serialization leaves
       * token_ in byte form.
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

      public ByteString getKey() {
         return this.key_;
      }

      public boolean getExisting() {
         return this.existing_;
      }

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
       * The existing flag is written only when true, since false is its default value.
       */
      public void writeTo(CodedOutputStream output) throws IOException {
         if (!this.getTokenBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.token_);
         }

         if (!this.key_.isEmpty()) {
            output.writeBytes(2, this.key_);
         }

         if (this.existing_) {
            output.writeBool(3, this.existing_);
         }

         this.unknownFields.writeTo(output);
      }

      /**
       * Example: existing true adds 2 bytes, tag 24 followed by the value 1; token "ab" adds 4
       * bytes, tag, length and two characters.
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

            if (!this.key_.isEmpty()) {
               size += CodedOutputStream.computeBytesSize(2, this.key_);
            }

            if (this.existing_) {
               size += CodedOutputStream.computeBoolSize(3, this.existing_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
         }
      }

      /**
       * Tokens are compared after decoding, keys by content, and the flag by value, together with
       * the unknown fields.
       */
      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         } else if (!(obj instanceof LinkDeviceData)) {
            return super.equals(obj);
         } else {
            LinkDeviceData other = (LinkDeviceData)obj;
            boolean result = true;
            result = result && this.getToken().equals(other.getToken());
            result = result && this.getKey().equals(other.getKey());
            result = result && this.getExisting() == other.getExisting();
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
         }
      }

      /**
       * Internal.hashBoolean turns the flag into 1231 for true and 1237 for false before it is
       * mixed in.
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
            hash = 53 * hash + this.getKey().hashCode();
            hash = 37 * hash + 3;
            hash = 53 * hash + Internal.hashBoolean(this.getExisting());
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }

      /**
       * In-memory parse overloads delegate to PARSER and reject malformed input with
       * InvalidProtocolBufferException.
       */
      public static LinkDeviceData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static LinkDeviceData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static LinkDeviceData parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static LinkDeviceData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static LinkDeviceData parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static LinkDeviceData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static LinkDeviceData parseFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static LinkDeviceData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static LinkDeviceData parseDelimitedFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static LinkDeviceData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static LinkDeviceData parseFrom(CodedInputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static LinkDeviceData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public LinkDeviceData.Builder newBuilderForType() {
         return newBuilder();
      }

      public static LinkDeviceData.Builder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static LinkDeviceData.Builder newBuilder(LinkDeviceData prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      /**
       * Copies a non-default LinkDeviceData into a fresh builder through mergeFrom; the default
       * instance gets an empty builder.
       */
      public LinkDeviceData.Builder toBuilder() {
         return this == DEFAULT_INSTANCE ? new LinkDeviceData.Builder() : (new LinkDeviceData.Builder()).mergeFrom(this);
      }

      protected LinkDeviceData.Builder newBuilderForType(BuilderParent parent) {
         LinkDeviceData.Builder builder = new LinkDeviceData.Builder(parent);
         return builder;
      }

      public static LinkDeviceData getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<LinkDeviceData> parser() {
         return PARSER;
      }

      public Parser<LinkDeviceData> getParserForType() {
         return PARSER;
      }

      public LinkDeviceData getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      /**
       * Mutable form of LinkDeviceData. The token starts as an empty String, the key as
       * ByteString.EMPTY and the flag as false.
       */
      public static final class Builder extends GeneratedMessageV3.Builder<LinkDeviceData.Builder> implements LinkDeviceDataOrBuilder {
         private Object token_;
         private ByteString key_;
         private boolean existing_;

         public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_LinkDeviceData_descriptor;
         }

         protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_LinkDeviceData_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkDeviceData.class, LinkDeviceData.Builder.class);
         }

         private Builder() {
            this.token_ = "";
            this.key_ = ByteString.EMPTY;
            this.maybeForceBuilderInitialization();
         }

         private Builder(BuilderParent parent) {
            super(parent);
            this.token_ = "";
            this.key_ = ByteString.EMPTY;
            this.maybeForceBuilderInitialization();
         }

         private void maybeForceBuilderInitialization() {
            if (LinkDeviceData.alwaysUseFieldBuilders) {
            }

         }

         public LinkDeviceData.Builder clear() {
            super.clear();
            this.token_ = "";
            this.key_ = ByteString.EMPTY;
            this.existing_ = false;
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_QRCode_LinkDeviceData_descriptor;
         }

         public LinkDeviceData getDefaultInstanceForType() {
            return LinkDeviceData.getDefaultInstance();
         }

         public LinkDeviceData build() {
            LinkDeviceData result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         /**
          * Copies the token reference without conversion, along with the key and the flag, into a
          * new message.
          */
         public LinkDeviceData buildPartial() {
            LinkDeviceData result = new LinkDeviceData(this);
            result.token_ = this.token_;
            result.key_ = this.key_;
            result.existing_ = this.existing_;
            this.onBuilt();
            return result;
         }

         public LinkDeviceData.Builder clone() {
            return super.clone();
         }

         public LinkDeviceData.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
         }

         public LinkDeviceData.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
         }

         public LinkDeviceData.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
         }

         public LinkDeviceData.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
         }

         public LinkDeviceData.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
         }

         public LinkDeviceData.Builder mergeFrom(Message other) {
            if (other instanceof LinkDeviceData) {
               return this.mergeFrom((LinkDeviceData)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * A non-empty token and a key that is not the ByteString.EMPTY instance overwrite the
          * current values. Only a true existing flag is copied, so merging cannot turn true back
          * to false.
          */
         public LinkDeviceData.Builder mergeFrom(LinkDeviceData other) {
            if (other == LinkDeviceData.getDefaultInstance()) {
               return this;
            } else {
               if (!other.getToken().isEmpty()) {
                  this.token_ = other.token_;
                  this.onChanged();
               }

               if (other.getKey() != ByteString.EMPTY) {
                  this.setKey(other.getKey());
               }

               if (other.getExisting()) {
                  this.setExisting(other.getExisting());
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
          * Merges whatever was parsed, even when parsing fails partway, and then rethrows the
          * error.
          */
         public LinkDeviceData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            LinkDeviceData parsedMessage = null;

            try {
               parsedMessage = LinkDeviceData.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               parsedMessage = (LinkDeviceData)e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (parsedMessage != null) {
                  this.mergeFrom(parsedMessage);
               }

            }

            return this;
         }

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
          * Rejects null and stores the String as the token.
          */
         public LinkDeviceData.Builder setToken(String value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.token_ = value;
               this.onChanged();
               return this;
            }
         }

         public LinkDeviceData.Builder clearToken() {
            this.token_ = LinkDeviceData.getDefaultInstance().getToken();
            this.onChanged();
            return this;
         }

         /**
          * Checks that the bytes are valid UTF-8 before storing them as the token, so getToken can
          * always decode them.
          */
         public LinkDeviceData.Builder setTokenBytes(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               checkByteStringIsUtf8(value);
               this.token_ = value;
               this.onChanged();
               return this;
            }
         }

         public ByteString getKey() {
            return this.key_;
         }

         /**
          * Rejects null; an empty key is accepted and later left out of the encoding.
          */
         public LinkDeviceData.Builder setKey(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.key_ = value;
               this.onChanged();
               return this;
            }
         }

         public LinkDeviceData.Builder clearKey() {
            this.key_ = LinkDeviceData.getDefaultInstance().getKey();
            this.onChanged();
            return this;
         }

         public boolean getExisting() {
            return this.existing_;
         }

         /**
          * Stores the flag; false matches the default and is not written out.
          */
         public LinkDeviceData.Builder setExisting(boolean value) {
            this.existing_ = value;
            this.onChanged();
            return this;
         }

         public LinkDeviceData.Builder clearExisting() {
            this.existing_ = false;
            this.onChanged();
            return this;
         }

         public final LinkDeviceData.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
         }

         public final LinkDeviceData.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
         }
      }
   }

   /**
    * Read-only view shared by LinkDeviceData and its Builder.
    */
   public interface LinkDeviceDataOrBuilder extends MessageOrBuilder {
      String getToken();

      ByteString getTokenBytes();

      ByteString getKey();

      boolean getExisting();
   }

   /**
    * Names the five alternatives plus DATA_NOT_SET. Each constant's number equals the field number
    * stored in dataCase_, with 0 meaning nothing is set.
    */
   public static enum DataCase implements Internal.EnumLite {
      GROUP_TOKEN(1),
      LINK_DEVICE_DATA(2),
      SECURITY_CODE(3),
      PROXY(4),
      SERVER_CONFIG(5),
      DATA_NOT_SET(0);

      private final int value;

      private DataCase(int value) {
         this.value = value;
      }

      /**
       * Kept alongside forNumber and returns the same result.
       */
      @Deprecated
      public static QRCode.DataCase valueOf(int value) {
         return forNumber(value);
      }

      /**
       * Returns null for numbers outside 0 to 5 instead of throwing; for example, forNumber(6)
       * yields null.
       */
      public static QRCode.DataCase forNumber(int value) {
         switch(value) {
            case 0:
               return DATA_NOT_SET;
            case 1:
               return GROUP_TOKEN;
            case 2:
               return LINK_DEVICE_DATA;
            case 3:
               return SECURITY_CODE;
            case 4:
               return PROXY;
            case 5:
               return SERVER_CONFIG;
            default:
               return null;
         }
      }

      /**
       * Returns the field number of this alternative, or 0 for DATA_NOT_SET.
       */
      public int getNumber() {
         return this.value;
      }
   }
}
